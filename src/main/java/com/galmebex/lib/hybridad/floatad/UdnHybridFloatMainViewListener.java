/*
 * Package-private callbacks from the floating ad's main view to its owner, including a right
 * fling.
 */
package com.galmebex.lib.hybridad.floatad;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

interface UdnHybridFloatMainViewListener {
    void onAdLoaded();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onFlingRight();

    void onOverrideUrlLoading(String url);
}
