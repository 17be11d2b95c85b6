/*
 * Host callbacks of the floating ad; the two boolean queries decide whether the library or the
 * host shows the button again, and AdExampleActivity answers false to both.
 */
package com.galmebex.lib.hybridad.floatad;

import com.galmebex.lib.hybridad.UdnAdErrorCode;

public interface UdnHybridAdFloatListener {
    void onAdLoaded();

    void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg);

    void onOverrideUrlLoading(String url);

    /** true: the host shows the button itself after a swipe out. */
    boolean shouldOverrideButtonAppearAfterSwipeOut();

    /** true: the host shows the button itself after scrolling stops. */
    boolean shouldOverrideButtonAppearAfterScroll();
}
