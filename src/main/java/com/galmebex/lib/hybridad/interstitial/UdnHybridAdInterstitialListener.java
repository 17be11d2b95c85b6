/*
 * Load-result and close callbacks of the full-screen ad; AdExampleActivity calls show() from
 * onAdLoaded.
 */
package com.galmebex.lib.hybridad.interstitial;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

public interface UdnHybridAdInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onAdClosed();
}
