/*
 * Pull-to-zoom scroll view for a user screen that drives a UserInformationFragment's top layout
 * from the scroll position. The two-argument constructor attaches a listener to the inner scroll
 * view, and the listener compares its offset with scrollThreshold on every change. ScalingRunnable
 * eases a stretched header back toward its base height over a duration. On each frame it resizes
 * the container and, when isZoomed is set, the zoom view.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.galmebex.ccstore.UserInformationFragment;

public class CustomUserInformation extends PullToZoomScrollViewEx {

    /**
     * Uses the library superclass's simple name as the log tag.
     */
    private static final String TAG = PullToZoomScrollViewEx.class.getSimpleName();

    /**
     * Ease-out curve (t - 1)^5 + 1: 0 maps to 0 and 1 to 1, with most of the change early.
     */
    private static final Interpolator COUNT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            float t = input - 1.0F;
            return t * t * t * t * t + 1.0F;
        }
    };

    public Integer zoomOffset = 0;
    /**
     * Read on every scroll change; at the default of 0 the show point is 50 px and the hide point
     * 10 px.
     */
    public Integer scrollThreshold = 0;
    /**
     * Decides whether ScalingRunnable also resizes mZoomView along with the container.
     */
    private boolean isZoomed = false;
    public CustomUserInformation(Context context) {
        super(context);
    }

    private Boolean isScaling = false;
    private int headerHeight;
    private FrameLayout zoomContainer;
    private UserInformationFragment scrollTracker;

    private ScalingRunnable talRun;

    public CustomUserInformation(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.talRun = new ScalingRunnable();

        //记录滚动，显示標題
        this.scrollTracker = new UserInformationFragment();
        ((InternalScrollView) mRootView).setOnScrollViewChangedListener
                (new OnScrollViewChangedListener() {
                    @Override
                    public void onInternalScrollChanged(int x, int y, int oldX, int oldY) {
                        // The decisions below read getScrollY on the root view rather than the y
                        // argument.
                        Log.d("CustomUserInformation", "top  = " + String.valueOf(y));
                        Log.d("CustomUserInformation", "onScrollChanged --> getScrollY() = " + mRootView.getScrollY());
                        // The gap between the two points stops small moves from toggling: with
                        // scrollThreshold 100, above 150 shows, below 110 hides, and 110 to 150
                        // keeps the current state.
                        if(mRootView.getScrollY() > CustomUserInformation.this.scrollThreshold + 50) {
                            CustomUserInformation.this.scrollTracker.animateTopLayout("show", CustomUserInformation.this.mRootView.getScrollY());
                        }
                        else if(mRootView.getScrollY() < CustomUserInformation.this.scrollThreshold + 10) {
                            CustomUserInformation.this.scrollTracker.animateTopLayout("hide", CustomUserInformation.this.mRootView.getScrollY());
                        }
                    }
                });
    }

    final class ScalingRunnable implements Runnable {
        protected long duration;
        /**
         * Starts true, so run does nothing until scale, duration and startTime are set and this is
         * cleared.
         */
        protected boolean finished = true;
        protected float scale;
        protected long startTime;

        ScalingRunnable() {

        }

        @Override
        public void run() {
            float currentScale;
            // Runs only while not finished and scale is above 1. progress is the fraction of the
            // duration that has elapsed.
            if (CustomUserInformation.this.mZoomView != null && !this.finished && this.scale > 1.0D) {
                // Elapsed time is thread CPU time, so startTime must come from the same clock; a
                // zero duration makes progress infinite or NaN.
                float progress = ((float) SystemClock.currentThreadTimeMillis() - (float) this.startTime) / (float) this.duration;
                // currentScale falls from scale toward 1. For example, scale 1.5 at progress 0.5 gives 1.5 - 0.5 *
                // 0.96875, about 1.016.
                currentScale = this.scale - (this.scale - 1.0F) * COUNT_INTERPOLATOR.getInterpolation(progress);
                ViewGroup.LayoutParams localLayoutParams = CustomUserInformation.this.zoomContainer.getLayoutParams();

                Log.d(TAG, "ScalingRunnable --> f2 = " + String.valueOf(currentScale));

                if (currentScale > 1.0F) {
                    // With headerHeight 300 and currentScale 1.2 the container becomes 360 px; the
                    // int cast truncates.
                    localLayoutParams.height = (int) (CustomUserInformation.this.headerHeight * currentScale);
                    CustomUserInformation.this.zoomContainer.setLayoutParams(localLayoutParams);
                    if (CustomUserInformation.this.isZoomed) {
                        ViewGroup.LayoutParams localLayoutParams1 = CustomUserInformation.this.mZoomView.getLayoutParams();
                        localLayoutParams1.height = (int) (currentScale * CustomUserInformation.this.headerHeight);
                        CustomUserInformation.this.mZoomView.setLayoutParams(localLayoutParams1);
                    }
                    // Reposts itself for the next frame until currentScale reaches 1, then marks itself
                    // finished.
                    CustomUserInformation.this.post(this);
                    return;
                }
                this.finished = true;
            }
        }
    }
}
