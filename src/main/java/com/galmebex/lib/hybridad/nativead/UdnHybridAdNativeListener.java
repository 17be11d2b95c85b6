/*
 * Load and replace results of the native ad; there is no link callback, because the host draws the
 * ad and opens it itself.
 */
package com.galmebex.lib.hybridad.nativead;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

public interface UdnHybridAdNativeListener {
    void onAdLoaded();

    void onAdReplaced();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onAdFailedToReplace(UdnAdErrorCode errorCode, String errMsg);
}
