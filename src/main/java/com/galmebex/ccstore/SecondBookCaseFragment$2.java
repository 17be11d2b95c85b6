package com.galmebex.ccstore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Select-all button: each press flips selectAllFlag and redraws the visible books.
 */
final class SecondBookCaseFragment$2 implements View.OnClickListener {
    // 全選按鈕
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$2(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onClick(View v) {
        bookCase.globalValue.changedFlag = true;
        bookCase.globalValue.selectAllFlag = bookCase.globalValue.selectAllFlag ? false : true;

        // In filter mode only cloudAdapter is refreshed. With no sortedBooks, a fixed range of 5
        // items is still notified.
        if (bookCase.globalValue.isFilterMode) {
            if (bookCase.globalValue.sortedBooks.length() > 0) {
                bookCase.globalValue.cloudAdapter.notifyItemRangeChanged(0, bookCase.globalValue.sortedBooks.length());
            } else {
                bookCase.globalValue.cloudAdapter.notifyItemRangeChanged(0, 5);
            }
        } else {
            // Rebinding a new layout manager and adapter forces every item to redraw with the new
            // flag. A layoutType other than "list" or "grid" redraws nothing.
            if (bookCase.globalValue.layoutType.equals("list")) {
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(bookCase.getContext());
                bookCase.globalValue.recyclerView.setLayoutManager(mLayoutManager);
                bookCase.globalValue.recyclerView.setAdapter(bookCase.globalValue.listAdapter);
            } else if (bookCase.globalValue.layoutType.equals("grid")) {
                GridLayoutManager gridLayoutManager;
                // Wide screens use 5 grid columns, others 3.
                if (bookCase.globalValue.wideScreen) {
                    gridLayoutManager = new GridLayoutManager(bookCase.getContext(), 5);
                } else {
                    gridLayoutManager = new GridLayoutManager(bookCase.getContext(), 3);
                }
                bookCase.globalValue.recyclerView.setLayoutManager(gridLayoutManager);
                bookCase.globalValue.recyclerView.setAdapter(bookCase.globalValue.gridAdapter);
            }
        }


    }
}
