/*
 * A plain ImageView subclass with the two constructors needed to create it in code and from XML
 * layouts; it adds no behavior, so only its type marks the floating ad's button.
 */
package com.galmebex.lib.hybridad.floatad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The floating ad's button: the collapsed ad, shown as an image in a corner of the host layout.
 * Its layout params must be MarginLayoutParams (see UdnHybridAdFloat).
 */
public class UdnHybridFloatButtonView extends ImageView {

    public UdnHybridFloatButtonView(Context context) {
        super(context);
    }

    public UdnHybridFloatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
