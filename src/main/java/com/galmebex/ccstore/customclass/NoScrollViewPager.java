/*
 * A ViewPager whose swiping can be switched off at run time. While pagingEnabled is false, both
 * touch hooks return false without calling the pager, so it neither intercepts nor consumes
 * touches and its children still receive them. An IllegalArgumentException from the pager's own
 * touch handling is printed and treated as not handled.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts true in both constructors, so paging works normally until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled;
    public NoScrollViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }
    public boolean getPagingEnabled() {
        return pagingEnabled;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            boolean result = false;
            if (pagingEnabled && super.onInterceptTouchEvent(event)) {
                result = true;
            }
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            boolean result = false;
            if (pagingEnabled && super.onTouchEvent(event)) {
                result = true;
            }
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
