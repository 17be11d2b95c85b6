/*
 * Pager adapter for pager2 whose pages are the fragment's novelPageViews, with the page count
 * equal to that array's length. createPage builds a view only when its slot is still null, and the
 * view stays in the array. destroyItem therefore only detaches a page, and a later instantiateItem
 * re-attaches the same view.
 */
package com.galmebex.ccstore;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class NovelPagerAdapter extends PagerAdapter {
    final NovelChapterFragment fragment;

    NovelPagerAdapter(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(fragment.novelPageViews[position]);
    }

    @Override
    public final int getCount() {
        return fragment.novelPageViews.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (fragment.novelPageViews[position] == null) {
            Log.d("NovelChapterContent", "20180801 N 建立 View  : " + position);
            fragment.createPage(position);
        }
        // The background is applied on every attach, so a returning page shows the current
        // background.
        fragment.applyBackgroundToSecondaryPage(position);
        Log.d("NovelChapterContent", "20180801 N 將 View 放入 ViewGroup : " + position);
        container.addView(fragment.novelPageViews[position]);
        // Each attach installs a new NovelPageChangeListener on pager2, replacing the one set
        // before.
        NovelChapterFragment.NovelPageChangeListener listener = fragment.new NovelPageChangeListener();
        fragment.pager2.setOnPageChangeListener(listener);
        return fragment.novelPageViews[position];
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
