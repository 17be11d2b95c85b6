/*
 * Clips the image this view draws to a rounded rectangle or a circle. After the normal image is
 * drawn, onDraw paints a black RoundRectShape with a DST_IN paint, which keeps image pixels only
 * where the shape covers them. onLayout sizes that shape and, for circles, derives its radius.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmebex.ccstore.gt.R;

import java.util.Arrays;

/**
 * description:(圖片切圓角) */
public class ShapedImageView extends AppCompatImageView {
    private Paint paint;
    /**
     * 0 draws the image unclipped, 1 uses cornerRadius for every corner, and 2 replaces
     * cornerRadius with half the smaller side at layout time.
     */
    private int shapeType = 0;
    private float cornerRadius = 0;
    /**
     * Created on the first changed layout and only resized after that, so its corner radii stay
     * the ones computed then.
     */
    private Shape shape;

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }
    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    private void init(AttributeSet attrs) {
        // setLayerType is only available on API 11 and greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The hardware layer gives the view its own offscreen buffer, so DST_IN clears pixels
            // only from this view's drawing, not from whatever lies behind it.
            this.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            shapeType = a.getInt(1, 0);
            cornerRadius = a.getDimension(0, 0);
            a.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(porterDuffXfermode);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        final int sour = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        switch (shapeType) {
            case 1:
            //圓角
            case 2:
            //圓形
                if (shape != null) shape.draw(canvas, paint);
                break;
            default:
                break;
        }
        canvas.restoreToCount(sour);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            switch (shapeType) {
                case 2:
                    // Example: a 200 x 120 view gives a radius of 60, so all eight radii are 60. A
                    // non-square view then becomes a pill shape, and a square one becomes a
                    // circle.
                    cornerRadius = (float) Math.min(getWidth(), getHeight()) / 2;
                    break;
                default:
                    break;
            }
            if (shape == null) {
                final float[] radiusArry = new float[8];
                Arrays.fill(radiusArry, cornerRadius);
                shape = new RoundRectShape(radiusArry, null, null);
            }
            shape.resize(getWidth(), getHeight());
        }
    }
}
