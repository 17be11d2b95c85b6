/*
 * Load-result and link-tap callbacks of the page ad; there is no replace or close callback.
 */
package com.galmebex.lib.hybridad.pagead;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

public interface UdnHybridAdPageListener {
    void onAdLoaded();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onOverrideUrlLoading(String url);
}
