/*
 * Lets a ViewPager's swiping be switched off at runtime: while noScroll is true, touch
 * interception and touch handling both return false without reaching ViewPager, so drags pass on
 * to children or parents and the pager stays on its page.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BanViewPager extends ViewPager {

    /**
     * False by default, so the pager swipes normally until setNoScroll(true) is called.
     */
    private boolean noScroll = false;

    public BanViewPager(Context context) {
        super(context);
    }

    public BanViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !noScroll && super.onInterceptTouchEvent(event);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 禁止滚动时ViewPager不处理滑动事件
        return !noScroll && super.onTouchEvent(event);
    }

}
