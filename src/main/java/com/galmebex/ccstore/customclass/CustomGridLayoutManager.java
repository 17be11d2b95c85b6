/*
 * Grid layout manager that lets a RecyclerView shrink to its content height when the rows fit in
 * the space offered. onMeasure measures the first item of each row through the recycler and sums
 * those heights. If the total is below the given height it sets the size itself; otherwise it
 * defers to GridLayoutManager's own measuring.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Copy of the span count, used as the step from one row's first item to the next.
     */
    private int spanCount;
    /**
     * Output buffer reused on each call: index 0 gets the width and index 1 the height, margins
     * included.
     */
    private int[] measuredSize = new int[2];

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        int measureHeight = 0;

        // 每行测量一个子view，累加行高
        for (int i = 0; i < getItemCount(); i = i + spanCount) {
            int widthSize = View.MeasureSpec.makeMeasureSpec(width, 0);
            int heightSize = View.MeasureSpec.makeMeasureSpec(i, 0);
            measureScrapChild(recycler, i, widthSize, heightSize, measuredSize);
            // One height per row: 7 items with spanCount 3 visit positions 0, 3 and 6, so three
            // rows are summed.
            measureHeight += measuredSize[1];
        }

        if (measureHeight < height) {
            // In EXACTLY mode the given height is kept even when the content is shorter.
            if (heightMode != View.MeasureSpec.EXACTLY) {
                height = measureHeight;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                                   int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        super.measureChildWithMargins(view, 0, 0);
        if (view != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight() + getDecoratedLeft(view) + getDecoratedRight(view),
                    layoutParams.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom() + getPaddingBottom() + getDecoratedBottom(view),
                    layoutParams.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
            measuredDimension[1] = getDecoratedMeasuredHeight(view) + layoutParams.bottomMargin + layoutParams.topMargin;
            // Handing the view back to the recycler leaves it free for the real layout pass.
            recycler.recycleView(view);
        }
    }
}
