/*
 * Exercises the hybrid ad library through AdExampleActivity. Native, banner, floating-button, page
 * and interstitial ads are requested, and each test waits in idleUntil for the background request
 * before checking what was shown. Link taps are simulated either with performClick or by calling
 * the WebView client's shouldOverrideUrlLoading directly. Every link is expected to start
 * InAppBrowserActivity with the target in its url extra. FinishingWebView is installed only for
 * the page and interstitial tests; the last test drives UdnHybridAdPage by itself to check the
 * error codes for missing ids and a refused position.
 */
package com.galmebex.lib.hybridad.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.lib.hybridad.interstitial.InterstitialActivity;
import com.galmebex.lib.hybridad.pagead.UdnHybridAdPage;
import com.galmebex.lib.hybridad.pagead.UdnHybridAdPageListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdExampleActivityTest {

    /** Plays the page renderer: each loaded page reports started and finished, as a real WebView does. */
    @Implements(WebView.class)
    public static class FinishingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The started and finished client callbacks run first, then super records the URL.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /** Runs the main looper until the ad request (a background task) has answered. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of running posted main-thread tasks and sleeping 10 ms, about five
        // seconds, so results from background threads can arrive; the last call fails with "timed
        // out" if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void nativeAdShowsAndItsLinkOpensTheInAppBrowser() throws Exception {
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        // A non-empty title is taken as the sign that the native ad has been bound.
        idleUntil(() -> activity.nativeTitle.getText().length() > 0);
        assertEquals("Read The Harbour Lights", activity.nativeTitle.getText().toString());

        activity.nativeTitle.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://books.example/dcstore/StoreBook.do?id=1001", started.getStringExtra("url"));

        // the browser page: loads the link, its close button ends it
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, started).setup().get();
        // The browser is built from the captured intent, so it receives the url extra exactly as
        // the ad sent it.
        WebView page = browser.findViewById(com.galmebex.lib.hybridad.R.id.wvWebView);
        assertEquals("https://books.example/dcstore/StoreBook.do?id=1001", shadowOf(page).getLastLoadedUrl());
        browser.findViewById(com.galmebex.lib.hybridad.R.id.ivClose).performClick();
        // isFinishing shows the close button ended the browser activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void emptyAdListReachesTheFailureCallback() throws Exception {
        // The "native" extra set to "empty" selects the empty-list case; the expected result is
        // UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION, not a load with nothing in it.
        Intent intent = new Intent().putExtra("native", "empty");
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class, intent).setup().get();
        // Waits until the first slot of lastError holds a code.
        idleUntil(() -> activity.lastError[0] != null);
        assertEquals(UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION, activity.lastError[0]);
    }

    /**
     * Takes the next started activity and checks that it is the in-app browser with the given url
     * extra; if nothing was started, getComponent on null throws and the test fails.
     */
    private static void assertOpensInBrowser(AdExampleActivity activity, String url) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void bannerLoadsItsCreativeAndALinkTapOpensTheBrowser() throws Exception {
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        // The banner view has no child until its ad arrives; its first child is then the
        // creative's WebView.
        idleUntil(() -> activity.bannerView.getChildCount() > 0);
        WebView banner = (WebView) activity.bannerView.getChildAt(0);
        assertEquals("https://adapi.example/prod/creative/banner1.html", shadowOf(banner).getLastLoadedUrl());

        // Calls the client directly, as the WebView would when the creative follows a link; the
        // returned boolean is not checked.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://books.example/dcstore/StoreBook.do?id=1002");
        assertOpensInBrowser(activity, "https://books.example/dcstore/StoreBook.do?id=1002");
    }

    @Test
    public void floatingButtonShowsTheServerImageAndOpensTheLink() throws Exception {
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        idleUntil(() -> activity.floatButtonView.getVisibility() == View.VISIBLE);
        // A non-null drawable shows that the button's image was set by the time the button became
        // visible.
        assertTrue(activity.floatButtonView.getDrawable() != null);

        activity.floatButtonView.performClick();
        assertOpensInBrowser(activity, "https://books.example/dcstore/StoreBook.do?id=1001");
    }

    @Test
    @Config(shadows = FinishingWebView.class)
    public void pageAdIsHandedOutAtThePageThresholdAndItsLinkOpensTheBrowser() throws Exception {
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        idleUntil(() -> activity.pageAd.isAdLoaded());
        // the server's page times are 2: no ad on the first page, it is due one page ahead
        assertFalse(activity.pageAd.canShowAd());

        // Turning the page while an ad is due puts that ad's creative in pageSlot as a WebView.
        activity.nextPage.performClick();
        WebView page = (WebView) activity.pageSlot.getChildAt(0);
        String first = shadowOf(page).getLastLoadedUrl();
        // Either creative may come first, so page1 and page2 are both accepted; the second check
        // below depends on which one it was.
        assertTrue(first, first.matches("https://adapi.example/prod/creative/page[12].html"));
        // handed out: the counter starts over and the next material is loading
        assertEquals(0, activity.pageAd.getPageCounterValue());
        // After an ad is handed out, isAdLoaded stays false until the next creative arrives, so
        // the wait below must come before the next page turn.
        assertFalse(activity.pageAd.isAdLoaded());

        // the show counter rotates: the next page ad is the material not yet shown
        idleUntil(() -> activity.pageAd.isAdLoaded());
        activity.nextPage.performClick();
        String second = shadowOf((WebView) activity.pageSlot.getChildAt(0)).getLastLoadedUrl();
        // If the first page showed page1, the second must show page2, and the other way round.
        assertEquals(first.contains("page1") ? "https://adapi.example/prod/creative/page2.html"
                : "https://adapi.example/prod/creative/page1.html", second);
        page = (WebView) activity.pageSlot.getChildAt(0);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://books.example/dcstore/StoreBook.do?id=1003");
        assertOpensInBrowser(activity, "https://books.example/dcstore/StoreBook.do?id=1003");
    }

    @Test
    @Config(shadows = FinishingWebView.class)
    public void interstitialShowsItsPageFullScreenAndClosingReportsToTheCaller() throws Exception {
        final AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        activity.interstitialButton.performClick();
        // The interstitial starts its screen only after its request answers, so the test peeks
        // without consuming until an intent is queued, then takes it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());

        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
        RelativeLayout root = screen.findViewById(com.galmebex.lib.hybridad.R.id.rlRootView);
        // The creative's WebView is the first child of the root layout.
        WebView page = (WebView) root.getChildAt(0);
        assertEquals("https://adapi.example/prod/creative/interstitial1.html", shadowOf(page).getLastLoadedUrl());

        // the open-browser button hands the page to the system browser
        screen.findViewById(com.galmebex.lib.hybridad.R.id.ivOpenBrowser).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        // ACTION_VIEW with the creative's address as data lets whichever browser handles it open
        // the page.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://adapi.example/prod/creative/interstitial1.html", view.getDataString());

        screen.findViewById(com.galmebex.lib.hybridad.R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());
        // interstitialClosed shows that closing reached the caller's listener in
        // AdExampleActivity, not only the screen's own finish.
        assertTrue(activity.interstitialClosed);
    }

    @Test
    public void missingIdsAndARefusedPositionReachTheListenerWithTheirCodes() throws Exception {
        AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
        final List<UdnAdErrorCode> codes = new ArrayList<>();
        // A fresh page ad with no ids set, so each loadAd call below stops at a different check.
        UdnHybridAdPage page = new UdnHybridAdPage(activity);
        page.setAdListener(new UdnHybridAdPageListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) { codes.add(errorCode); }
            @Override public void onOverrideUrlLoading(String url) { }
        });
        // No ad unit id set yet: MISSING_AD_UNIT_ID is expected.
        page.loadAd();
        page.setAdUnitId("");
        // After setAdUnitId(""), the expected code is MISSING_DEVICE_ID, because no device id has
        // been set yet.
        page.loadAd();
        page.setDeviceId(AdExampleActivity.DEVICE_ID);
        page.loadAd();   // the server answers status false for an empty position
        // The final assertion requires the three codes in the same order as the three loadAd
        // calls.
        idleUntil(() -> codes.size() == 3);
        assertEquals(Arrays.asList(UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID,
                UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID, UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE), codes);
    }
}
