/*
 * ScrollView that takes a touch gesture away from its children once the finger has moved further
 * vertically than the system touch slop since the press.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollViewSecondBookCase extends ScrollView {
    private int downX;
    private int downY;
    /**
     * Display-scaled distance in pixels, set by every constructor.
     */
    private int touchSlop;

    public CustomScrollViewSecondBookCase(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollViewSecondBookCase(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomScrollViewSecondBookCase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the start point fixed while the content itself
                // scrolls.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // Only vertical travel counts: with a slop of 16, a 20 px move intercepts and a 10
                // px move falls through to ScrollView's own rules.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;//拦截
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
