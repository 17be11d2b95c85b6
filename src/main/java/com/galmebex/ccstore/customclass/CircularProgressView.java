/*
 * Draws a filled disc, a full ring around it and a clockwise progress arc over that ring, all
 * centred in the view. The constructor reads size and colours from styled attributes once and
 * builds every paint from them. onDraw recomputes the centre from the current width and height on
 * each pass, so the drawing follows resizes. setProgress stores the value and posts an invalidate,
 * so it may be called off the UI thread.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.gt.R;

public class CircularProgressView extends View {
    private float radius;   // 半径
    private float strokeWidth;  // 进度条的宽度
    private int fillColor;      // 填充的颜色
    private int progressColor;  // 进度条颜色
    private int frameColor;     // 边框颜色
    private int progress;       // 进度
    private int maxProgress = 100;  // 最大进度
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint framePaint;
    private Paint textPaint;
    private Paint labelPaint;
    private float arcRadius;
    private float textHeight;   // 文字的高度
    private int centerX;
    private int centerY;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TasksCompletedView,
                0, 0);
        // Attributes are read through the private index constants declared below; the defaults of
        // 80 and 10 are in pixels.
        radius = a.getDimension(TasksCompletedView_radius, 80F);
        strokeWidth = a.getDimension(TasksCompletedView_strokeWidth, 10F);
        fillColor = a.getColor(TasksCompletedView_fillColor, Color.WHITE);
        progressColor = a.getColor(TasksCompletedView_progressColor, Color.WHITE);
        frameColor = a.getColor(TasksCompletedView_frameColor, Color.WHITE);
        // Arcs are stroked along their centre line, so with the defaults the ring path lies at 80
        // + 10 / 2 = 85 and its stroke covers 80 to 90, just outside the disc.
        arcRadius = radius + strokeWidth / 2;

        /**
         * 填充内部的画笔
         */
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        /**
         * 边框的画笔
         */
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(getResources().getColor(R.color.frame));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);

        /**
         * 进度的画笔
         */
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        /**
         * 文字的画笔
         */
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        int textColor = getResources().getColor(R.color.black);
        textPaint.setColor(textColor);
        Log.d("20180518","20180518 " + radius);
        textPaint.setTextSize(42F);

        //中间label的画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(textColor);
        // Label size is a quarter of the radius: 20 px with the default radius of 80.
        labelPaint.setTextSize(radius/2/2);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent-to-descent span of the text paint, rounded up to whole pixels.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private static final int TasksCompletedView_radius = 1;

    private static final int TasksCompletedView_fillColor = 0;

    private static final int TasksCompletedView_progressColor = 3;
    private static final int TasksCompletedView_frameColor = 2;

    private static final int TasksCompletedView_strokeWidth = 4;

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        canvas.drawCircle(centerX, centerY, radius, fillPaint);//画圆圈

        // 画边框
        final RectF oval2 = new RectF();// 确定圆弧的外接矩形
        oval2.left = (centerX - arcRadius); // 左上角x
        oval2.top = (centerY - arcRadius);// 左上角y
        oval2.right = centerX - arcRadius + arcRadius * 2;// 右下角x
        oval2.bottom = centerY - arcRadius + arcRadius * 2;// 右下角y
        // A 360-degree sweep from 0 draws the whole ring as a track under the progress arc.
        canvas.drawArc(oval2, 0, 360, false, framePaint);//描绘圆弧

        // Negative progress skips the arc and leaves only the disc and ring.
        if (progress >= 0) {
            // 画圆弧
            final RectF oval = new RectF();// 确定圆弧的外接矩形
            oval.left = (centerX - arcRadius); // 左上角x
            oval.top = (centerY - arcRadius);// 左上角y
            oval.right = centerX - arcRadius + arcRadius * 2;// 右下角x
            oval.bottom = centerY - arcRadius + arcRadius * 2;// 右下角y
            // Starts at -90 degrees, the top, and sweeps clockwise by progress / maxProgress of a
            // turn: 25 of 100 gives 0.25 * 360 = 90 degrees. The float cast keeps the division
            // from truncating to 0.
            canvas.drawArc(oval, -90, ((float) progress) / maxProgress * 360, false, progressPaint);//描绘圆弧
        }
    }

    /**
     * No clamping is done; values over maxProgress just sweep a full circle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
