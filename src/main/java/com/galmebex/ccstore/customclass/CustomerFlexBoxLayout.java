/*
 * ViewGroup that places children left to right and wraps to a new row when the next one would
 * reach the right padding edge, with dp gaps between items and between rows. onMeasure walks the
 * children to find the widest row and the sum of row heights plus gaps. onLayout repeats the same
 * wrapping walk over the measured sizes to place each child. The gap setters request no layout, so
 * new gaps show only after the next measure and layout.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class CustomerFlexBoxLayout extends ViewGroup {

    private int horizontalSpace;
    private int verticalSpace;

    private int screenWidth;
    /**
     * Captured once at construction for dpToPx.
     */
    private float density;

    public CustomerFlexBoxLayout(Context context) {
        this(context, null);
    }

    public CustomerFlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds half up: 5 dp at density 1.5 is 7.5, and adding 0.5 before truncating gives 8 px.
     */
    private int dpToPx(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned on every layout pass.
        {
            // 一个子view的最大左边界
            int left = getPaddingLeft();
            // 一个子view的最大上边界
            int top = getPaddingTop();
            // Tallest child in the current row, used as the step down when wrapping.
            int height = 0;

            int size = getChildCount();
            for (int i = 0; i < size; ++i) {
                // The first child always sits at the padding corner, however wide it is.
                View child = getChildAt(i);
                // 上面一行的高度
                if (i > 0) {
                    // The previous child's height is folded in before the wrap test, so the
                    // finished row counts its last item.
                    if (getChildAt(i - 1).getMeasuredHeight() > height) {
                        height = getChildAt(i - 1).getMeasuredHeight();
                    }
                    // 设置子view左边界
                    left += getChildAt(i - 1).getMeasuredWidth() + dpToPx(horizontalSpace);
                    // 判断是否超过可用宽度
                    if ((left + child.getMeasuredWidth()) >= getWidth() - getPaddingRight()) {
                        // The right edge reaching the limit wraps too: in a 300 px view with 10 px
                        // right padding, a 90 px child at left 200 ends at 290 and moves down.
                        left = getPaddingLeft();
                        top = top + height + dpToPx(verticalSpace);
                        height = 0;
                    }
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    /**
     * The value is in dp and is used in both onMeasure and onLayout.
     */
    public void setHorizontalSpace(int value) {
        horizontalSpace = value;
    }

    public void setVerticalSpace(int value) {
        verticalSpace = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.e("====", "onMeasure: widthSpecSize=" + widthSpecSize + ", widthSpecMode=" + widthSpecMode);

        int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        // 最终值
        int width = 0;
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // GONE children take no space; if the last child is GONE the open row is closed here,
            // since continue skips the end-of-loop check.
            if (childView.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    // 最后一个了，要加上去
                    height += lineHeight;
                    width = Math.max(width, lineWidth);
                }
                continue;
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            Log.e("=====", "childWidth 1: " + childWidth);

            // Starts a new row when the next child would not fit in the width inside the padding.
            // As in onLayout, a child that ends exactly on the limit wraps too.
            int hSpace = lineWidth > 0 ? dpToPx(horizontalSpace) : 0;
            if (lineWidth > 0 && lineWidth + hSpace + childWidth >= widthSpecSize - getPaddingLeft() - getPaddingRight()) {
                // 这个是一行宽度和的最大值
                width = Math.max(width, lineWidth);
                // 将lineWidth重置
                // 高度+其他行的高度
                height += lineHeight + dpToPx(verticalSpace);
                // The wrapped child opens the new row, so its size seeds both counters.
                lineHeight = childHeight;
                lineWidth = childWidth;
            } else {
                // 累加
                lineWidth = lineWidth + hSpace + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last row is never closed by a wrap, so its height and width are added here.
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // EXACTLY keeps the parent's size; otherwise the content size plus padding is used.
        setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : width + getPaddingLeft() + getPaddingRight(),
                heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize : height + getPaddingTop() + getPaddingBottom());
    }
}
