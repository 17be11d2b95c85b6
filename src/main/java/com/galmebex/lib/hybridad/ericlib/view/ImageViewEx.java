/*
 * Sizes an ImageView's layout width and height to match an image's aspect ratio before setting the
 * image. Given one side, the height-to-width ratio of a Bitmap, or of a Drawable's minimum size,
 * yields the other side. Both sides are written to the layout params through ViewEx.setAspect, and
 * most methods return the ratio used.
 */
package com.galmebex.lib.hybridad.ericlib.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewEx {

    private ImageView mImgView;

    public ImageViewEx(ImageView imgView) {
        mImgView = imgView;
    }

    private void prvPrepareDisplayWithCustomizeAspect(ImageView imgView, int width, int height) {
        ViewEx.setAspect(mImgView, width, height);
    }

    /**
     * Here the caller supplies ratio as height over width: width 400 with ratio 0.75 gives height
     * 300, with fractions truncated.
     */
    public void displayWithCustomizeAspectRatio(Bitmap bitmap, int width, double ratio) {
        int height = (int) ((double) width * ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, width, height);
        mImgView.setImageBitmap(bitmap);
    }

    public void displayWithCustomizeAspectRatio(Drawable drawable, int width, double ratio) {
        int height = (int) ((double) width * ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, width, height);
        mImgView.setImageDrawable(drawable);
    }

    /**
     * Reuses the drawable already shown in the view, so one must have been set beforehand.
     */
    public double displayWithCustomizeHeight(int height) {
        return displayWithCustomizeHeight(mImgView.getDrawable(), height);
    }

    public double displayWithCustomizeHeight(Bitmap bitmap, int height) {
        // For a bitmap 200 wide and 100 high with height 300: ratio 0.5, so width is 300 / 0.5 =
        // 600.
        double ratio = bitmap.getHeight() / (double) bitmap.getWidth();
        int newWidth = (int) ((double) height / ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, newWidth, height);
        mImgView.setImageBitmap(bitmap);
        return ratio;
    }

    public double displayWithCustomizeHeight(Drawable drawable, int height) {
        // Minimum sizes are 0 for drawables that declare none; the division then yields an
        // infinite or NaN ratio.
        double ratio = drawable.getMinimumHeight() / (double) drawable.getMinimumWidth();
        int newWidth = (int) ((double) height / ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, newWidth, height);
        mImgView.setImageDrawable(drawable);
        return ratio;
    }

    public double displayWithCustomizeWidth(int width) {
        return displayWithCustomizeWidth(mImgView.getDrawable(), width);
    }

    public double displayWithCustomizeWidth(Bitmap bitmap, int width) {
        double ratio = bitmap.getHeight() / (double) bitmap.getWidth();
        int newHeight = (int) ((double) width * ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, width, newHeight);
        mImgView.setImageBitmap(bitmap);
        return ratio;
    }

    public double displayWithCustomizeWidth(Drawable drawable, int width) {
        double ratio = drawable.getMinimumHeight() / (double) drawable.getMinimumWidth();
        int newHeight = (int) ((double) width * ratio);
        prvPrepareDisplayWithCustomizeAspect(mImgView, width, newHeight);
        mImgView.setImageDrawable(drawable);
        return ratio;
    }

    public static Ratio getAspectRatio(Drawable src) {
        Ratio ratio = new Ratio();
        ratio.width = src.getMinimumWidth();
        ratio.height = src.getMinimumHeight();
        return ratio;
    }

    /**
     * getRatio returns width over height, the inverse of the height-over-width ratio that the
     * display methods return.
     */
    public static class Ratio {
        public int width;
        public int height;

        public double getRatio() {
            return (double) width / (double) height;
        }
    }
}
