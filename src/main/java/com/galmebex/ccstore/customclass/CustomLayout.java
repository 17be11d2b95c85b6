/*
 * RelativeLayout that copies the left, top and right system window insets into an array whenever
 * the framework delivers them on API 20 or newer, then applies the default fitting either way.
 * getInsets returns that array itself, so callers see later updates.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomLayout extends RelativeLayout {
    private int[] insets = new int[4];

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            this.insets[0] = insets.left;
            this.insets[1] = insets.top;
            this.insets[2] = insets.right;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }

    public final int[] getInsets() {
        return this.insets;
    }
}
