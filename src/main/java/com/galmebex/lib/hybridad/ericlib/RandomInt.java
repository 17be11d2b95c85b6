package com.galmebex.lib.hybridad.ericlib;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * This class generates random signed integer with specified range, in both older and new
 * Android APIs.  The default minimal 0 is adopted for minimum value.
 */
public class RandomInt {

// ===== member =====

    private final Random mRandom;
    private final int mMinValue, mMaxValue;


// ===== constructor =====

    /**
     * Random integer range 0 to maxValue, both inclusive, i.e. 0 and maxValue included.
     */
    public RandomInt(int maxValue) {
        this(0, maxValue);
    }

    /**
     * Random integer range minValue to maxValue, both inclusive, i.e. both minValue and
     * maxValue included.
     * @param minValue Minimum value, inclusive.
     * @param maxValue Maximum value, inclusive.
     */
    public RandomInt(int minValue, int maxValue) {
        super();
        mMinValue = minValue;
        mMaxValue = maxValue;
        // From API 21 the per-thread generator is used, so no Random instance is kept.
        if (Utility.isAboveApiLevel21()) { // ThreadLocalRandom is used instead
            mRandom = null;
        }
        else {
            mRandom = new Random();
        }
    }


// ===== public method =====

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int get() {
        // This needs minValue <= maxValue, maxValue below Integer.MAX_VALUE and a range size that
        // fits in an int. Otherwise nextInt() throws IllegalArgumentException. Example: (3, 5)
        // gives nextInt(3), which is 0..2, plus 3, so 3..5.
        if (mRandom == null)
            return ThreadLocalRandom.current().nextInt(mMinValue, mMaxValue + 1); // Android API 21 above implementation
        else
            return mRandom.nextInt(mMaxValue - mMinValue + 1) + mMinValue; // Self implementation for Android API Level below 21
    }
}
