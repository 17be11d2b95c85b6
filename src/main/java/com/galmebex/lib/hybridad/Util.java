/*
 * Static helpers that destroy a WebView after a delay and keep a stored flag marking the finger
 * motion hint as shown.
 */
package com.galmebex.lib.hybridad;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.galmebex.lib.hybridad.ericlib.Utility;

public class Util {
    private Util() {
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller needs one, and destroy
     * runs the zoom controls timeout plus 1000 ms later.
     */
    public static void destroyWebView(@NonNull final WebView $webView) {

        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    $webView.destroy();
                }
            },
            ViewConfiguration.getZoomControlsTimeout() + 1000L
        );
    }

    public static final String PREF_KEY_FINGER_MOTION_IS_DONE = "fingerMotionIsDone";

    /**
     * Returns false until registerFingerMotionIsDone has stored true under the same key.
     */
    public static boolean isFingerMotionDone(Context context) {
        return Utility.Preference.getInstance(context).getBoolean(PREF_KEY_FINGER_MOTION_IS_DONE, false);
    }

    public static void registerFingerMotionIsDone(Context context) {
        Utility.Preference.getInstance(context).putBoolean(PREF_KEY_FINGER_MOTION_IS_DONE, true);
    }
}
