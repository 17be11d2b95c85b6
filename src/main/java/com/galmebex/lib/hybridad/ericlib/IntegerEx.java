/*
 * Parses an integer with a fallback; surrounding spaces are trimmed first, so " 42 " gives 42 and
 * "4x" gives the default.
 */
package com.galmebex.lib.hybridad.ericlib;

public class IntegerEx {

    // A string that is not an integer gives defaultValue.
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
