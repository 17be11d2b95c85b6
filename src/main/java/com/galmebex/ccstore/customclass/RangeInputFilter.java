package com.galmebex.ccstore.customclass;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 编辑框输入限制[数字大小范围]
 * 使用: textView.setFilters(new InputFilter[]{new RangeInputFilter(minVal,maxVal)});
 */

public final class RangeInputFilter implements InputFilter {
    private int maxValue,minValue;
    public RangeInputFilter(String value1, String value2) {
        // Bounds that are not integers throw here.
        this.minValue = Integer.parseInt(value1);
        this.maxValue = Integer.parseInt(value2);
    }
    /**
     * Returning null accepts the edit, and returning "" rejects it. Text that is not a number or
     * overflows int is rejected. Example: with range 1–100, "10" followed by "5" gives 105, which
     * is rejected.
     */
    @Override public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            if (start == end) return null;
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(result);
            if(isInRange(this.minValue, this.maxValue, input)) return null;
            // A shorter entry stays while more digits can still bring it into range: with range
            // 10–20, "1" is kept for "15"; "3" is not.
            for (long low = input, high = input; input > 0 && low <= Math.max(minValue, maxValue); low = low * 10, high = high * 10 + 9) {
                if (high >= Math.min(minValue, maxValue)) return null;
            }
        } catch (NumberFormatException ignored) {}
        return "";
    }
    // Check if input fall within the range
    private boolean isInRange(int a, int b, int c) {
        // Bounds are accepted in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b:c >= b && c <= a;
    }
}
