/*
 * Crops a bitmap to a centred square and paints it through a shader into a circle of the same
 * size, as a Picasso transformation. The input bitmap is recycled once it is no longer needed.
 */
package com.galmebex.ccstore.customclass;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 *
 * Picasso圆形图片转换器
 */
public final class CircleTransformation implements Transformation {
    @Override public final Bitmap transform(Bitmap source) {
        int size=Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the crop on the longer side: a 300x200 source gives size 200, x 50
        // and y 0.
        int x=(source.getWidth() - size) / 2;
        int y=(source.getHeight() - size) / 2;
        Bitmap squaredBitmap=Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may hand back the source object itself when the crop covers all of it, so
        // the source is recycled only when a separate bitmap was made.
        if (squaredBitmap != source) {
            source.recycle();
        }
        Bitmap bitmap=Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        BitmapShader shader=new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r=size / 2f;
        canvas.drawCircle(r, r, r, paint);
        squaredBitmap.recycle();
        return bitmap;
    }
    /**
     * Picasso adds this key to its cache key, so every result of this transformation carries the
     * same "circle" suffix.
     */
    @Override public final String key() {
        return "circle";
    }
}
