/*
 * Picasso transformation that redraws a loaded image as a rounded rectangle on a new ARGB_8888
 * bitmap of the same size. The source is painted through a clamped BitmapShader and then recycled,
 * since Picasso needs the input freed when a different bitmap is returned.
 */
package com.galmebex.ccstore.myutil;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class RoundedCornersTransformation
        implements Transformation {

    private final int radius;
    private final int inset;

    public RoundedCornersTransformation(int radius) {
        this.radius = radius;
        // The inset is fixed at 2 pixels whatever radius is passed.
        this.inset = 2;
    }

    @Override
    public String key() {
        return "rounded";
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // For a 100x80 source the rectangle runs from (2,2) to (98,78). The 2-pixel border and the
        // area outside the rounded corners stay transparent.
        canvas.drawRoundRect(
                new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset),
                radius,
                radius,
                paint);

        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }
}
