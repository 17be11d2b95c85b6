/*
 * Builds one screen in code that runs all five ad kinds together: a vertical column holds the
 * banner, the native views, the page-ad button and slot, and the interstitial button, while the
 * floating ad's views lie over it in the root FrameLayout. Each ad gets its unit id, device id and
 * listener before loadAd is called. Every listener sends failures to failed() and link taps to
 * openLink(). The floating ad also follows the activity lifecycle through onResume and onPause.
 */
package com.galmebex.lib.hybridad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.adview.UdnHybridAdView;
import com.galmebex.lib.hybridad.adview.UdnHybridAdViewListener;
import com.galmebex.lib.hybridad.addata.NativeMatterDataList;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.floatad.UdnHybridAdFloat;
import com.galmebex.lib.hybridad.floatad.UdnHybridAdFloatListener;
import com.galmebex.lib.hybridad.floatad.UdnHybridFloatButtonView;
import com.galmebex.lib.hybridad.floatad.UdnHybridFloatMainView;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.lib.hybridad.interstitial.UdnHybridAdInterstitial;
import com.galmebex.lib.hybridad.interstitial.UdnHybridAdInterstitialListener;
import com.galmebex.lib.hybridad.nativead.UdnHybridAdNative;
import com.galmebex.lib.hybridad.nativead.UdnHybridAdNativeListener;
import com.galmebex.lib.hybridad.pagead.UdnHybridAdPage;
import com.galmebex.lib.hybridad.pagead.UdnHybridAdPageListener;
import com.squareup.picasso.Picasso;

/**
 * How a host uses the ad library: a banner, a native ad, a page ad shown every few pages, an
 * interstitial and a floating ad on one screen. Every ad link opens in the in-app browser. The ad
 * unit ids are the material positions of the ad server ("banner", "native", "page",
 * "interstitial", "float"); the intent extra "native" picks another native position.
 */
public class AdExampleActivity extends Activity {
    public static final String DEVICE_ID = "example-device";

    /**
     * A one-element array that holds the most recent failure from any ad; it stays null until an
     * ad fails, and each later failure overwrites it.
     */
    final UdnAdErrorCode[] lastError = new UdnAdErrorCode[1];
    UdnHybridAdView bannerView;
    UdnHybridAdNative nativeAd;
    UdnHybridAdPage pageAd;
    UdnHybridAdInterstitial interstitialAd;
    UdnHybridAdFloat floatAd;
    UdnHybridFloatButtonView floatButtonView;
    TextView nativeTitle;
    ImageView nativeImage;
    FrameLayout pageSlot;
    Button nextPage;
    Button interstitialButton;
    /**
     * Set only in the interstitial's onAdClosed and never reset, so it records whether any
     * interstitial has been closed.
     */
    boolean interstitialClosed;

    private void openLink(String url) {
        // Link taps from every ad arrive here, so all of them open in the same browser style,
        // given by PRIMARY_COLOR_WHITE.
        InAppBrowserActivity.show(this, url, InAppBrowserActivity.PRIMARY_COLOR_WHITE);
    }

    private void failed(UdnAdErrorCode errorCode, String errMsg) {
        lastError[0] = errorCode;
        Utility.logE("ad failed: " + errorCode + " " + errMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // A FrameLayout root lets the floating ad's views be stacked above the column later on,
        // because children added later are drawn on top.
        root.addView(column);
        setContentView(root);

        // Banner: a WebView of 320x100 dp; taps on its links come back to the listener.
        bannerView = new UdnHybridAdView(this);
        bannerView.setAdSize(UdnHybridAdView.UdnAdViewSize.BANNER_320_100);
        bannerView.setAdUnitId("banner");
        bannerView.setDeviceId(DEVICE_ID);
        // The listener is set before loadAd so that the first load result already has a receiver.
        bannerView.setAdListener(new UdnHybridAdViewListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdReplaced() { }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onAdFailedToReplace(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onOverrideUrlLoading(String url) { openLink(url); }
        });
        column.addView(bannerView);
        bannerView.loadAd();

        // Native: data only; the host shows title and image and opens the link on a tap.
        nativeTitle = new TextView(this);
        nativeImage = new ImageView(this);
        column.addView(nativeTitle);
        // These are raw pixels, not dp: 200 by 120 px, so the image's physical size varies with
        // screen density.
        column.addView(nativeImage, new LinearLayout.LayoutParams(200, 120));
        nativeAd = new UdnHybridAdNative();
        String nativePosition = getIntent().getStringExtra("native");
        // Without the extra, getStringExtra returns null and the default position "native" is
        // used.
        nativeAd.setAdUnitId(nativePosition != null ? nativePosition : "native");
        nativeAd.setDeviceId(DEVICE_ID);
        nativeAd.setAdListener(new UdnHybridAdNativeListener() {
            // A fresh load and a replacement both go through showNative, which rebinds the text,
            // the image and the click target to the current data.
            @Override public void onAdLoaded() { showNative(); }
            @Override public void onAdReplaced() { showNative(); }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onAdFailedToReplace(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
        });
        nativeAd.loadAd();

        // Page ad: preloaded, handed out once enough pages were turned.
        nextPage = new Button(this);
        nextPage.setText("Next page");
        column.addView(nextPage);
        pageSlot = new FrameLayout(this);
        column.addView(pageSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        pageAd = new UdnHybridAdPage(this);
        pageAd.setAdUnitId("page");
        pageAd.setDeviceId(DEVICE_ID);
        pageAd.setAdListener(new UdnHybridAdPageListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onOverrideUrlLoading(String url) { openLink(url); }
        });
        pageAd.loadAd();
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised first so that getAdView can judge whether this page is
                // due; a null result leaves the slot's current content untouched.
                pageAd.increasePageCounter();
                WebView adView = pageAd.getAdView();
                if (adView != null) {
                    // Clearing first matters: adding a view that still has a parent throws
                    // IllegalStateException, and the same WebView may be handed out again.
                    pageSlot.removeAllViews();
                    pageSlot.addView(adView);
                }
            }
        });

        // Interstitial: shown full screen as soon as it is loaded.
        interstitialAd = new UdnHybridAdInterstitial(this);
        interstitialAd.setAdUnitId("interstitial");
        interstitialAd.setDeviceId(DEVICE_ID);
        interstitialAd.setAdListener(new UdnHybridAdInterstitialListener() {
            // It is shown from the load callback, so each button tap fetches a new interstitial
            // and displays it as soon as it arrives.
            @Override public void onAdLoaded() { interstitialAd.show(); }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onAdClosed() { interstitialClosed = true; }
        });
        interstitialButton = new Button(this);
        interstitialButton.setText("Interstitial");
        interstitialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitialAd.loadAd();
            }
        });
        column.addView(interstitialButton);

        // Floating ad: a full-screen main view and a corner button over the content.
        UdnHybridFloatMainView floatMainView = new UdnHybridFloatMainView(this);
        // Added after the column, so it is drawn above all of the content.
        root.addView(floatMainView);
        floatButtonView = new UdnHybridFloatButtonView(this);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        buttonParams.rightMargin = Utility.dpsToPixels(this, 16);
        buttonParams.bottomMargin = Utility.dpsToPixels(this, 16);
        // Added last, so the button sits above the main view as well.
        root.addView(floatButtonView, buttonParams);
        floatAd = new UdnHybridAdFloat(this, floatMainView, floatButtonView);
        floatAd.setAdUnitId("float");
        floatAd.setDeviceId(DEVICE_ID);
        floatAd.setAdListener(new UdnHybridAdFloatListener() {
            @Override public void onAdLoaded() { floatAd.show(); }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { failed(errorCode, errMsg); }
            @Override public void onOverrideUrlLoading(String url) { openLink(url); }
            // Returning false to both queries leaves it to the library to show the button again
            // after a swipe or a scroll.
            @Override public boolean shouldOverrideButtonAppearAfterSwipeOut() { return false; }
            @Override public boolean shouldOverrideButtonAppearAfterScroll() { return false; }
        });
        floatAd.loadAd();
    }

    private void showNative() {
        // Read again after each success callback, so the views and the click target always follow
        // the latest ad.
        final NativeMatterDataList.NativeMatterData data = nativeAd.getNativeMatterData();
        nativeTitle.setText(data.getTitle());
        // Picasso loads the image asynchronously and sets it into nativeImage when it is ready.
        Picasso.with(this).load(data.getImage()).into(nativeImage);
        // One listener serves both the title and the image; it captures this data object, so a
        // later replacement installs a new listener with the new link.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(data.getLink());
            }
        };
        nativeTitle.setOnClickListener(open);
        nativeImage.setOnClickListener(open);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume, while onPause forwards before super.onPause, so the
        // floating ad is active only between the two.
        floatAd.onResume();
    }

    @Override
    protected void onPause() {
        floatAd.onPause();
        super.onPause();
    }
}
