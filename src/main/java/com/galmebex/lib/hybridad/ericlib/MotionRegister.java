package com.galmebex.lib.hybridad.ericlib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The instance of this class is used to register and analyze the motion between DOWN and UP MotionEvent.
 * The methods of this instance should be called respectively:
 *   <ul>
 *   <li> startMotion(): When receiving a DOWN event, call this. </li>
 *   <li> endMotion(): When receiving an UP event, call this to check motion. </li>
 *   </ul>
 * Note:
 *   <ul>
 *   <li> Android provides similar functionality in {@link android.view.GestureDetector}. </li>
 *   </ul>
 */
public class MotionRegister {
    private final int CHECK_DIST, MIN_FLING_VELOCITY, MAX_FLING_VELOCITY;
    private PrvMotionEventData mTouchDownEventData;

    // ===== Constructor =====
    public MotionRegister(Context context) {
        super();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Both values are in pixels scaled to screen density. The velocities below are in pixels
        // per second, the same unit as the two fling limits.
        CHECK_DIST = configuration.getScaledTouchSlop();
        MIN_FLING_VELOCITY = configuration.getScaledMinimumFlingVelocity();
        MAX_FLING_VELOCITY = configuration.getScaledMaximumFlingVelocity();
    }

    // ===== private method =====
    private MotionDirection prvDecideMoveDirection(float dv,
    MotionDirection d1, MotionDirection d2) {
        // A move shorter than the touch slop gives no direction, even if its speed passed the
        // fling check. A negative delta picks d2 (left or up), a positive one d1.
        return (Math.abs(dv) < CHECK_DIST) ?
            MotionDirection.MOTION_DIR_NONE :
            (dv < 0) ? d2 : d1;
    }

    // ===== public class =====
    public class MotionInfo {
        private final MotionDirection mDirection;
        private final float mVelocity;

        private MotionInfo(MotionDirection direction, float velocity) {
            super();
            mDirection = direction;
            mVelocity = velocity;
        }

        public MotionDirection getDirection() {
            return mDirection;
        }

        public float getVelocity() {
            return mVelocity;
        }
    }

    // ===== private class =====
    static class PrvMotionEventData {
        private final float mX, mY;
        private final long mEventTime;

        private PrvMotionEventData(MotionEvent evt) {
            super();
            // Raw screen coordinates, so the deltas stay correct even if the view itself moves
            // during the gesture.
            mX = evt.getRawX();
            mY = evt.getRawY();
            mEventTime = evt.getEventTime();
        }
    }

    // ===== Enumeration =====
    public enum MotionDirection {
        MOTION_DIR_NONE, MOTION_DIR_LEFT, MOTION_DIR_RIGHT, MOTION_DIR_UP, MOTION_DIR_DOWN
    }

    // ===== public method =====
    public MotionInfo endMotion(MotionEvent evt) {
        // Without a pending startMotion(), including a second endMotion() in a row, the result is
        // no motion with velocity 0.
        if (mTouchDownEventData == null) {
            return new MotionInfo(MotionDirection.MOTION_DIR_NONE, 0f);
        }

        final PrvMotionEventData tuData = new PrvMotionEventData(evt);
        // Event times are in milliseconds, so this is a millisecond duration. If it is zero, a
        // moved axis gives Infinity and an unmoved one NaN, and both fail the checks below.
        final long durationNS = tuData.mEventTime - mTouchDownEventData.mEventTime;
        final float dx = tuData.mX - mTouchDownEventData.mX;
        final float dy = tuData.mY - mTouchDownEventData.mY;
        final float vx = Math.abs(dx) * 1000f / durationNS; // *1000f : per millisecond -> per second
        final float vy = Math.abs(dy) * 1000f / durationNS;

        float velocity;
        MotionDirection direction;
        // Equal speeds on both axes fall through to no motion. Example: dx = 300 px over 100 ms
        // gives vx = 3000 px/s.
        if ((vx > vy) && (vx >= MIN_FLING_VELOCITY) && (vx <= MAX_FLING_VELOCITY)) {
            velocity = vx;
            direction = prvDecideMoveDirection(dx, MotionDirection.MOTION_DIR_RIGHT, MotionDirection.MOTION_DIR_LEFT);
        }
        else if ((vy > vx) && (vy >= MIN_FLING_VELOCITY) && (vy <= MAX_FLING_VELOCITY)) {
            velocity = vy;
            direction = prvDecideMoveDirection(dy, MotionDirection.MOTION_DIR_DOWN, MotionDirection.MOTION_DIR_UP);
        }
        else {
            velocity = 0f;
            direction = MotionDirection.MOTION_DIR_NONE;
        }
        mTouchDownEventData = null; // clean myself
        return new MotionInfo(direction, velocity);
    }

    public void startMotion(MotionEvent evt) {
        mTouchDownEventData = new PrvMotionEventData(evt);
    }
}
