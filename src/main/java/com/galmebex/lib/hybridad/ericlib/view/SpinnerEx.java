/*
 * Forces a Spinner to close its dropdown by reflectively calling its own onDetachedFromWindow; any
 * reflection failure is printed and ignored.
 */
package com.galmebex.lib.hybridad.ericlib.view;

import android.widget.Spinner;

import java.lang.reflect.Method;

public class SpinnerEx {

    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
