/*
 * Converts a stored dp size into pixels for a given context: width and height stay in dp, and each
 * getter converts on request through Utility.dpsToPixels.
 */
package com.galmebex.lib.hybridad;

import android.content.Context;

import com.galmebex.lib.hybridad.ericlib.Size2D;
import com.galmebex.lib.hybridad.ericlib.Utility;

/**
 * A width and height in dp, read back in pixels of the given context's display.
 */
public class SizeDp extends Size2D {

    public int getWidthPixel(Context context) {
        return Utility.dpsToPixels(context, width);
    }

    public int getHeightPixel(Context context) {
        return Utility.dpsToPixels(context, height);
    }
}
