/*
 * RecyclerView that ignores the height spec it is given and always measures with an AT_MOST bound
 * of a very large value, so content sets the height.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomViewRecyclerView extends RecyclerView {

    public Context context;

    public CustomViewRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomViewRecyclerView(Context paramContext, AttributeSet attrs) {
        super(paramContext, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
