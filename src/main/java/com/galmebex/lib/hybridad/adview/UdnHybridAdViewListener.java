/*
 * Callbacks of the banner WebView ad: the load and replace results, and link taps, which the host
 * handles itself, as AdExampleActivity does by opening the in-app browser.
 */
package com.galmebex.lib.hybridad.adview;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

public interface UdnHybridAdViewListener {
    void onAdLoaded();

    void onAdReplaced();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onAdFailedToReplace(UdnAdErrorCode errorCode, String errMsg);

    void onOverrideUrlLoading(String url);
}
