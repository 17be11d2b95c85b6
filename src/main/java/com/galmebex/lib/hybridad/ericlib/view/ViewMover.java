/*
 * Animates a view inside a RelativeLayout by shifting its margins toward a target offset in equal
 * steps. The constructor records the starting margins and at once starts a Timer whose task fires
 * every totalTimeMillis / totalStep ms. Each tick only posts a message; PrvHandler moves the view
 * on the thread whose Looper it was created with, the constructing thread. Left and top margins
 * grow by the offset while right and bottom shrink by it. On the last step the exact target is
 * applied, the task is cancelled and onFinished is called.
 */
package com.galmebex.lib.hybridad.ericlib.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ViewMover {

    /**
     * Steps taken so far; only the handler changes it, on its one thread.
     */
    private int mCurrentMoveStep = 0;
    private final View mView;
    private final PrvTimer mTimer;
    private final PrvHandler mHandler;
    private final ViewMoverCaller mCaller;
    private final int mTotalStep;
    private final int mExpectedDistX;
    private final int mExpectedDistY;
    private final long mPeriod;
    private final PrvMargin mOriginMargin;

    public static final int DEFAULT_TOTAL_MOVE_STEP = 20;
    public static final long DEFAULT_TOTAL_TIME_MILLIS = 200;

    public ViewMover(View v, int expectedDistX, int expectedDistY) {
        this(v, expectedDistX, expectedDistY, DEFAULT_TOTAL_MOVE_STEP, DEFAULT_TOTAL_TIME_MILLIS, null);
    }

    public ViewMover(View v, int expectedDistX, int expectedDistY, ViewMoverCaller caller) {
        this(v, expectedDistX, expectedDistY, DEFAULT_TOTAL_MOVE_STEP, DEFAULT_TOTAL_TIME_MILLIS, caller);
    }

    public ViewMover(View v, int expectedDistX, int expectedDistY, int totalStep, long totalTimeMillis, ViewMoverCaller caller) {
        mView = v;
        mCaller = caller;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams))
            throw new IllegalArgumentException("ViewMover(): v.getLayoutParams() must be RelativeLayout.LayoutParams!");
        RelativeLayout.LayoutParams relaLayParams = (RelativeLayout.LayoutParams) layoutParams;
        mExpectedDistX = expectedDistX;
        mExpectedDistY = expectedDistY;
        mTotalStep = totalStep;
        // Integer division: defaults 200 / 20 give 10 ms per step. totalStep 0 throws
        // ArithmeticException, and a result of 0 (totalTimeMillis below totalStep) makes
        // Timer.schedule reject the period.
        mPeriod = totalTimeMillis / totalStep;
        mOriginMargin = new PrvMargin(relaLayParams.leftMargin, relaLayParams.rightMargin
                , relaLayParams.topMargin, relaLayParams.bottomMargin);
        mTimer = new PrvTimer();
        // Created on the calling thread, which must have a Looper; it holds the mover only weakly.
        mHandler = new PrvHandler(this);
        mTimer.scheduleMove();
    }

    class PrvTimer extends Timer {

        private TimerTask mTimerTask;

        private PrvTimer() {}

        private void cancelMove() {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }

        /**
         * Any earlier task is cancelled first so only one task posts moves; the first tick comes
         * one period after scheduling.
         */
        void scheduleMove() {
            cancelMove();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(PrvHandler.MSG_MOVE_VIEW);
                }
            };
            schedule(mTimerTask, mPeriod, mPeriod);
        }
    }

    /**
     * Restores the margins captured at construction. While steps remain, the next tick recomputes
     * margins from those originals and moves the view on.
     */
    public void restoreLocation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        layoutParams.leftMargin = mOriginMargin.left;
        layoutParams.rightMargin = mOriginMargin.right;
        layoutParams.topMargin = mOriginMargin.top;
        layoutParams.bottomMargin = mOriginMargin.bottom;
        mView.setLayoutParams(layoutParams);
    }

    static class PrvHandler extends Handler {

        private static final int MSG_MOVE_VIEW = 0;

        private WeakReference<ViewMover> mViewMoverRef;

        PrvHandler(ViewMover viewMover) {
            mViewMoverRef = new WeakReference<ViewMover>(viewMover);
        }

        private int prvComputeDistantValueForCurrentStep(ViewMover vm, int expectedDistVal) {
            // Integer division truncates: step 7 of 20 with distance 100 gives 35, and with
            // distance 30 gives 10 (210 / 20).
            int rez = vm.mCurrentMoveStep * expectedDistVal / vm.mTotalStep;
            if (rez > expectedDistVal)
                return expectedDistVal;
            else
                return rez;
        }

        @Override
        public void handleMessage(Message msg) {
            ViewMover vm = mViewMoverRef.get();
            // Once the mover has been collected, pending messages are ignored.
            if (vm == null)
                return;
            if (msg.what == MSG_MOVE_VIEW) {
                ++vm.mCurrentMoveStep;
                // The final step applies the full distance rather than a truncated fraction, so
                // rounding never leaves the view short. Messages still queued after cancelling
                // push the counter past mTotalStep and match neither branch.
                if (vm.mCurrentMoveStep == vm.mTotalStep) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vm.mView.getLayoutParams();
                    layoutParams.leftMargin = vm.mOriginMargin.left + vm.mExpectedDistX;
                    layoutParams.rightMargin = vm.mOriginMargin.right - vm.mExpectedDistX;
                    layoutParams.topMargin = vm.mOriginMargin.top + vm.mExpectedDistY;
                    layoutParams.bottomMargin = vm.mOriginMargin.bottom - vm.mExpectedDistY;
                    vm.mView.setLayoutParams(layoutParams);
                    vm.mTimer.cancelMove();
                    if (vm.mCaller != null)
                        vm.mCaller.onFinished(vm);
                }
                else if (vm.mCurrentMoveStep < vm.mTotalStep) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vm.mView.getLayoutParams();
                    int xMoveVal = prvComputeDistantValueForCurrentStep(vm, vm.mExpectedDistX);
                    int yMoveVal = prvComputeDistantValueForCurrentStep(vm, vm.mExpectedDistY);
                    layoutParams.leftMargin = vm.mOriginMargin.left + xMoveVal;
                    layoutParams.rightMargin = vm.mOriginMargin.right - xMoveVal;
                    layoutParams.topMargin = vm.mOriginMargin.top + yMoveVal;
                    layoutParams.bottomMargin = vm.mOriginMargin.bottom - yMoveVal;
                    vm.mView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * The constructor takes left, right, top, bottom, unlike Android's setMargins order of left,
     * top, right, bottom.
     */
    static class PrvMargin {
        private final int left;
        private final int right;
        private final int top;
        private final int bottom;

        private PrvMargin(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    public interface ViewMoverCaller {
        void onFinished(ViewMover viewMover);
    }
}
