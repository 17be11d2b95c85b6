// Stand-in for com.github.frank-zhu:pullzoom-view PullToZoomScrollViewEx (not served here): a
// vertical scroll view whose content is a header (zoom view under header view) and a content view.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends LinearLayout {
    public ScrollView mRootView;
    protected View mZoomView;
    private View mHeaderView;
    private final FrameLayout mHeaderContainer;
    private final LinearLayout mRootContainer;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, this reads no zoom, header or content layout from the attributes, and
     * pulling down at the top never stretches the zoom view; the setters are the only way to fill
     * it.
     */
    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRootView = new InternalScrollView(context, null);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mRootContainer.addView(mHeaderContainer);
        mRootView.addView(mRootContainer);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ScrollView getPullRootView() {
        return mRootView;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView);
    }

    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        mHeaderContainer.addView(zoomView, 0);
    }

    public void setScrollContentView(View contentView) {
        while (mRootContainer.getChildCount() > 1) {
            mRootContainer.removeViewAt(1);
        }
        mRootContainer.addView(contentView);
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
    }

    public interface OnScrollViewChangedListener {
        void onInternalScrollChanged(int left, int top, int oldLeft, int oldTop);
    }

    public class InternalScrollView extends ScrollView {
        private OnScrollViewChangedListener onScrollViewChangedListener;

        public InternalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setOnScrollViewChangedListener(OnScrollViewChangedListener listener) {
            onScrollViewChangedListener = listener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollViewChangedListener != null) {
                onScrollViewChangedListener.onInternalScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
