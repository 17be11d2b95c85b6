package com.galmebex.ccstore;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.galmebex.ccstore.myutil.GaTracker;

/**
 * Tab positions depend on tab count. Three tabs are records, local and all. Two tabs drop records,
 * so local becomes 0.
 */
final class SecondBookCaseFragment$34 implements TabLayout.OnTabSelectedListener {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$34(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (bookCase.tabLayout.getTabCount() == 3) { // 書櫃有三個分頁時
            if (tab.getPosition() == 0) { // 在"閱讀紀錄"
                // The records tab hides both the layout toggle and the search bar.
                bookCase.showTypeButton.setVisibility(View.GONE);
                bookCase.showTypeLayout.setVisibility(View.GONE);
                bookCase.searchImage.setVisibility(View.GONE);
                bookCase.searchLayout.setVisibility(View.GONE);
                GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "閱讀紀錄/" + "主頁");
            } else if (tab.getPosition() == 1) { // 在"本地"
                bookCase.showTypeButton.setVisibility(View.VISIBLE);
                bookCase.showTypeLayout.setVisibility(View.VISIBLE);
                bookCase.searchImage.setVisibility(View.GONE);
                bookCase.searchLayout.setVisibility(View.GONE);
                // The touch area is expanded each time the local tab is selected. Only the local
                // tab shows the layout toggle.
                MyGlobalValue.expandTouchArea(bookCase.showTypeButton);

                GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "本地/" + "主頁");
            } else { // 在"全部"
                bookCase.showTypeButton.setVisibility(View.GONE);
                bookCase.showTypeLayout.setVisibility(View.GONE);
                bookCase.searchImage.setVisibility(View.VISIBLE);
                bookCase.searchLayout.setVisibility(View.VISIBLE);
                GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "全部/" + "主頁");
            }
        } else { // 書櫃只有兩個分頁時
            if (tab.getPosition() == 0) { // 在"本地"
                bookCase.showTypeButton.setVisibility(View.VISIBLE);
                bookCase.showTypeLayout.setVisibility(View.VISIBLE);
                bookCase.searchImage.setVisibility(View.GONE);
                bookCase.searchLayout.setVisibility(View.GONE);
                MyGlobalValue.expandTouchArea(bookCase.showTypeButton);
                GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "本地/" + "主頁");
            } else { // 在"全部"
                bookCase.showTypeButton.setVisibility(View.GONE);
                bookCase.showTypeLayout.setVisibility(View.GONE);
                bookCase.searchImage.setVisibility(View.VISIBLE);
                bookCase.searchLayout.setVisibility(View.VISIBLE);
                GaTracker.trackScreenView(bookCase.getContext(), "書架/" + "全部/" + "主頁");
            }
        }
    }

    /**
     * Unselecting and reselecting do nothing, so reselecting sends no extra screen view.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
