/*
 * Layout helpers for a View. Static methods produce unique view IDs and read a view's position on
 * screen or in its parent. An instance wraps one View and edits its layout params. Every setter
 * changes the existing LayoutParams object in place and passes it back through setLayoutParams so
 * a new layout is requested, so the view must already have layout params.
 */
package com.galmebex.lib.hybridad.ericlib.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewEx {

    private View mView;

    public ViewEx(View v) {
        mView = v;
    }

    //generateViewId()不一定在那個API version會有, 所以需要另寫一個自己的implementation.
    private static final AtomicInteger mNextGeneratedViewId = new AtomicInteger(1);
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return View.generateViewId();
        // Compare-and-set loop: the current value is returned and the counter advanced only if no
        // other thread changed it meanwhile, otherwise it retries. Returning 0x00FFFFFF leaves 1
        // for the next call.
        for (;;) {
            final int result = mNextGeneratedViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (mNextGeneratedViewId.compareAndSet(result, newValue))
                return result;
        }
    }

    public static ScreenLoc getCenterOnScreen(@NonNull View v) {
        int [] loc = new int[2];
        v.getLocationOnScreen(loc);
        ScreenLoc rez = new ScreenLoc(loc[0], loc[1]);
        // Integer halving: a view at screen x 10 that is 101 wide gives center x 60.
        rez.x += v.getWidth() / 2;
        rez.y += v.getHeight() / 2;
        return rez;
    }

    public static float getCenterX(View v) {
        // Relative to the parent via getLeft and computed in float, so a 101-wide view at left 10
        // gives 60.5.
        return v.getLeft() + v.getWidth() / 2.0f;
    }

    public static float getCenterY(View v) {
        return v.getTop() + v.getHeight() / 2.0f;
    }

    public static ScreenLoc getLocationOnScreen(@NonNull View v) {
        int [] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new ScreenLoc(loc[0], loc[1]);
    }

    public static void setAspect(View v, int width, int height) {
        ViewGroup.LayoutParams layoutParam = v.getLayoutParams();
        layoutParam.width = width;
        layoutParam.height = height;
        v.setLayoutParams(layoutParam);
    }

    public void dispatchKeyBackEvent() {
        // A down then an up event are sent so the view sees a complete back key press.
        mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public void setAspect(int width, float multiplier) {
        // Height is width times multiplier, truncated: 300 and 0.75 give 225.
        setAspect(mView, width, (int) (width * multiplier));
    }

    public void setAspect(int width, int height) {
        setAspect(mView, width, height);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParam = mView.getLayoutParams();
        layoutParam.height = height;
        mView.setLayoutParams(layoutParam);
    }

    public boolean setLayoutGravity(int gravity) {
        ViewGroup.LayoutParams layoutParam = mView.getLayoutParams();
        // Only LinearLayout and FrameLayout params carry gravity here; any other type returns
        // false and leaves the view untouched.
        if (layoutParam instanceof LinearLayout.LayoutParams)
            ((LinearLayout.LayoutParams) layoutParam).gravity = gravity;
        else if (layoutParam instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams) layoutParam).gravity = gravity;
        else
            return false;
        mView.setLayoutParams(layoutParam);
        return true;
    }

    public boolean setMargins(int left, int top, int right, int bottom) {
        // Returns false before changing anything when the params hold no margins.
        if (!(mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return false;
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        layoutParam.setMargins(left, top, right, bottom);
        mView.setLayoutParams(layoutParam);
        return true;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParam = mView.getLayoutParams();
        layoutParam.width = width;
        mView.setLayoutParams(layoutParam);
    }

    public static class ScreenLoc {
        public int x;
        public int y;

        public ScreenLoc(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
