/*
 * A mutable pair of ints with no unit of its own; SizeDp reads them as dp.
 */
package com.galmebex.lib.hybridad.ericlib;

public class Size2D {
    public int width;
    public int height;
}
