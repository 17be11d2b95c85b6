/*
 * Pager adapter for pager whose pages are the fragment's pageViews, with the count equal to that
 * array's length. changePageView builds a page only when its slot is still null, and the view
 * stays in the array. destroyItem therefore only detaches it, and a later instantiateItem
 * re-attaches the same view.
 */
package com.galmebex.ccstore;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class ScrollPagerAdapter extends PagerAdapter {
    final NovelChapterFragment fragment;

    ScrollPagerAdapter(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(fragment.pageViews[position]);
    }

    @Override
    public final int getCount() {
        return fragment.pageViews.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (fragment.pageViews[position] == null) {
            Log.d("NovelChapterContent", "20180801 Y 建立 View  : " + position);
            fragment.changePageView(position);
        }
        // The background is applied on every attach, so a returning page shows the current
        // background.
        fragment.applyBackgroundToPage(position);
        Log.d("NovelChapterContent", "20180801 Y 將 View 放入 ViewGroup : " + position);
        container.addView(fragment.pageViews[position]);
        // Each attach installs a new ScrollPageChangeListener on pager, replacing the previous
        // one.
        NovelChapterFragment.ScrollPageChangeListener listener = fragment.new ScrollPageChangeListener();
        fragment.pager.setOnPageChangeListener(listener);
        return fragment.pageViews[position];
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
