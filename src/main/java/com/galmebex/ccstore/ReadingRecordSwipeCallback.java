/*
 * Adapts ItemTouchHelper to a SwipeActions listener, which decides whether swiping and long-press
 * dragging are on and receives each move and swipe as adapter positions. The row at adapter
 * position 0 gets no movement flags, so it can be neither dragged nor swiped. Every other row
 * drags up or down and swipes toward start or end, and moves between rows of different view types
 * are refused.
 */
package com.galmebex.ccstore;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ReadingRecordSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * The two boolean methods are consulted on every enable check, and the two callbacks receive
     * adapter positions.
     */
    public interface SwipeActions {

        boolean isSwipeAllowed();

        boolean isLongDragAllowed();

        void onItemMoved(int sourcePosition, int targetPosition);

        void onItemSwiped(int position);
    }

    /**
     * Must be non-null, since the enable checks and every callback call it directly.
     */
    private final SwipeActions listener;

    public ReadingRecordSwipeCallback(SwipeActions refListener) {
        this.listener = refListener;
    }

    @Override public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int top = ItemTouchHelper.UP;
        int bottom = ItemTouchHelper.DOWN;
        if (viewHolder.getAdapterPosition() == 0) {
            return 0;
        }
        int left = ItemTouchHelper.START;
        int right = ItemTouchHelper.END;
        return makeMovementFlags(top | bottom, left | right);
    }

    @Override public final boolean isItemViewSwipeEnabled() {
        return listener.isSwipeAllowed();
    }

    @Override public final boolean isLongPressDragEnabled() {
        return listener.isLongDragAllowed();
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Returning true makes ItemTouchHelper treat the move as done.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The swipe direction i is ignored, so start and end swipes are reported the same way.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
