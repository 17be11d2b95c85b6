/*
 * Pull-to-zoom scroll view that tells a UserInformationOtherFragment to show or hide a menu as the
 * content scrolls past scrollThreshold. It also carries a ScalingRunnable that eases a stretched
 * header back toward its base height. Only the two-argument constructor attaches the scroll
 * listener, so a view built with the one-argument constructor sends no menu calls.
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
import com.galmebex.ccstore.UserInformationOtherFragment;

public class CustomUserInformationOther extends PullToZoomScrollViewEx {

    private static final String TAG = PullToZoomScrollViewEx.class.getSimpleName();

    /**
     * Ease-out curve (t - 1)^5 + 1: at t = 0.8 it gives 1 - 0.00032 = 0.99968, so nearly all of
     * the shrink happens early.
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
     * Read on every scroll change; with the default of 0, any offset above 0 shows the menu.
     */
    public Integer scrollThreshold = 0;
    /**
     * Decides whether ScalingRunnable resizes mZoomView as well as the container.
     */
    private boolean isZoomed = false;
    public CustomUserInformationOther(Context context) {
        super(context);
    }

    private Boolean isScaling = false;
    private int headerHeight;
    private FrameLayout zoomContainer;
    private UserInformationOtherFragment actionTracker;

    private ScalingRunnable talRun;

    public CustomUserInformationOther(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.talRun = new ScalingRunnable();

        //记录滚动，显示菜单
        this.actionTracker = new UserInformationOtherFragment();
        ((InternalScrollView) mRootView).setOnScrollViewChangedListener
                (new OnScrollViewChangedListener() {
                    @Override
                    public void onInternalScrollChanged(int x, int y, int oldX, int oldY) {
                        Log.d("CustomUserInformation", "top  = " + String.valueOf(y));
                        // The check below reads getScrollY on the root view, not the y argument.
                        Log.d("CustomUserInformation", "onScrollChanged --> getScrollY() = " + mRootView.getScrollY());

                        // A single threshold with no gap: at 200, offset 201 shows, 199 hides and
                        // exactly 200 sends neither call.
                        if (mRootView.getScrollY() > CustomUserInformationOther.this.scrollThreshold) {
                            CustomUserInformationOther.this.actionTracker.toggleMenu("show");
                        } else if (mRootView.getScrollY() < CustomUserInformationOther.this.scrollThreshold) {
                            CustomUserInformationOther.this.actionTracker.toggleMenu("hide");
                        }
                    }
                });
    }

    final class ScalingRunnable implements Runnable {
        protected long duration;
        /**
         * Starts true, so run returns at once until scale, duration and startTime are set and this
         * is cleared.
         */
        protected boolean finished = true;
        protected float scale;
        protected long startTime;

        ScalingRunnable() {

        }

        @Override
        public void run() {
            float currentScale;
            // Runs only while not finished and scale is above 1. startTime must use
            // SystemClock.currentThreadTimeMillis like progress.
            if (CustomUserInformationOther.this.mZoomView != null && !this.finished && this.scale > 1.0D) {
                float progress = ((float) SystemClock.currentThreadTimeMillis() - (float) this.startTime) / (float) this.duration;
                // At progress 1 the curve gives exactly 1, so currentScale becomes 1, fails the
                // check below and ends the loop; later progress pushes it under 1 with the same
                // result.
                currentScale = this.scale - (this.scale - 1.0F) * COUNT_INTERPOLATOR.getInterpolation(progress);
                ViewGroup.LayoutParams localLayoutParams = CustomUserInformationOther.this.zoomContainer.getLayoutParams();

                Log.d(TAG, "ScalingRunnable --> f2 = " + String.valueOf(currentScale));

                if (currentScale > 1.0F) {
                    // With headerHeight 240 and currentScale 1.25 the container is set to 300 px.
                    localLayoutParams.height = (int) (CustomUserInformationOther.this.headerHeight * currentScale);
                    CustomUserInformationOther.this.zoomContainer.setLayoutParams(localLayoutParams);
                    if (CustomUserInformationOther.this.isZoomed) {
                        ViewGroup.LayoutParams localLayoutParams1 = CustomUserInformationOther.this.mZoomView.getLayoutParams();
                        localLayoutParams1.height = (int) (currentScale * CustomUserInformationOther.this.headerHeight);
                        CustomUserInformationOther.this.mZoomView.setLayoutParams(localLayoutParams1);
                    }
                    // Reposts each frame until currentScale is no longer above 1.
                    CustomUserInformationOther.this.post(this);
                    return;
                }
                this.finished = true;
            }
        }
    }
}
