/*
 * A RelativeLayout that fetches ad data over HTTP, parses it as JSON, picks the next ad item in
 * sequence and shows that item's URL in a WebView. It keeps three slots: the WebView on screen, a
 * staged reload and a staged replacement. The first loadAd call attaches its WebView at once,
 * while later calls load into the reload slot off-screen until showReloadAd swaps it in. replaceAd
 * reuses the last parsed data without a new request. setAdSize, setAdUnitId and setDeviceId must
 * all be called before loadAd, or the listener gets a failure instead.
 */
package com.galmebex.lib.hybridad.adview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmebex.lib.hybridad.AdShowCounter;
import com.galmebex.lib.hybridad.Const;
import com.galmebex.lib.hybridad.SizeDp;
import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.addata.AbsAdData;
import com.galmebex.lib.hybridad.addata.SimpleAdData;
import com.galmebex.lib.hybridad.addata.SimpleMatterDataList;
import com.galmebex.lib.hybridad.addata.UdnAdMetaData;
import com.galmebex.lib.hybridad.ericlib.Size2D;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpGetStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestPara;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class UdnHybridAdView extends RelativeLayout {

    /**
     * The mode decides which slot receives the new WebView and which listener callbacks fire:
     * NORMAL and RELOAD use the load callbacks, REPLACE uses the replace ones.
     */
    enum PrvLoadAdMode {
        LOAD_AD_MODE_NORMAL,
        LOAD_AD_MODE_RELOAD,
        LOAD_AD_MODE_REPLACE,
    }

    /**
     * Static, and holds the view only weakly, so a pending request does not keep the view alive.
     * The mode is captured so the response is routed to the slot that started it.
     */
    static class PrvAsyncHttpGetStatic extends AsyncHttpGetStatic<Context> {
        private final WeakReference<UdnHybridAdView> mUdnAdViewRef;
        private final PrvLoadAdMode mLoadAdMode;

        private PrvAsyncHttpGetStatic(UdnHybridAdView googleAdView, PrvLoadAdMode loadAdMode) {
            super(googleAdView.getContext());
            mUdnAdViewRef = new WeakReference<UdnHybridAdView>(googleAdView);
            mLoadAdMode = loadAdMode;
        }


        @Override
        public void onPostExecute(AsyncHttpRequestResult result) {
            super.onPostExecute(result);

            // If either the context or the view has been collected, the result is dropped and no
            // listener callback is made.
            Context cRef = mCRef.get();
            if (cRef == null) {
                return;
            }
            UdnHybridAdView udnAdView = mUdnAdViewRef.get();
            if (udnAdView == null) {
                return;
            }


            // (1) HTTP-GET OK ? : 開始 Parse JSON
            if (result.isSuccess) {
                try {
                    // A fresh SimpleAdData replaces the previous one before parsing. The size
                    // label from prvGetBannerSizeString is handed to the parser with the response
                    // body.
                    udnAdView.mSimpAdData = new SimpleAdData();
                    udnAdView.mSimpAdData.from(result.content, udnAdView.prvGetBannerSizeString(udnAdView.mUdnAdViewSize));
                } catch (AbsAdData.UdnAdParseJsonException e) {
                    e.printStackTrace();
                    Utility.logE("onPostExecute(): e = " + e);

                    udnAdView.prvOnAdFailedToLoad(mLoadAdMode, UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION, e.toString());
                    return;
                }
                // Continues in the same mode, so a RELOAD fetch ends up in the reload slot.
                udnAdView.prvLoadAd(mLoadAdMode);
            }

            // (1) HTTP-GET NG
            else {
                udnAdView.prvOnAdFailedToLoad(mLoadAdMode, UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET, result.errMsg);
            }
        }


    }

    /**
     * An inner class so it can write the outer slots and reach the listener. One instance is
     * created per WebView, fixed to the mode that created it.
     */
    class PrvWebViewClient extends WebViewClient {

        private final PrvLoadAdMode mLoadAdMode;

        private PrvWebViewClient(PrvLoadAdMode loadAdMode) {
            mLoadAdMode = loadAdMode;
        }




        @Override
        public void onPageFinished(WebView view, String url) {

            // NORMAL marks mWebViewSet without checking which view finished. RELOAD and REPLACE
            // require the view to be the slot's current WebView, so a late finish from a WebView
            // already superseded by a newer load is ignored and fires no callback.
            switch (mLoadAdMode) {

                case LOAD_AD_MODE_NORMAL:
                    mWebViewSet.isLoaded = true;
                    break;

                case LOAD_AD_MODE_RELOAD:
                    if (view == mReloadWebViewSet.webView) {
                        mReloadWebViewSet.isLoaded = true;
                    } else {
                        Utility.logE("onPageFinished(): view != mReloadWebViewSet.webView");
                        return;
                    }
                    break;

                case LOAD_AD_MODE_REPLACE:
                    if (view == mReplaceWebViewSet.webView) {
                        mReplaceWebViewSet.isLoaded = true;
                    } else {
                        Utility.logE("onPageFinished(): view != mReplaceWebViewSet.webView");
                        return;
                    }
                    break;
            }

            // (2) 通知 User
            if (mListener != null) {
                // A finished reload is reported through onAdLoaded, the same as a first load.
                switch (mLoadAdMode) {

                    case LOAD_AD_MODE_NORMAL:
                    case LOAD_AD_MODE_RELOAD:
                        mListener.onAdLoaded();
                        break;

                    case LOAD_AD_MODE_REPLACE:
                        mListener.onAdReplaced();
                        break;
                }
            }
        }


        /**
         * Every navigation from the ad page goes to the listener. Returning true stops the WebView
         * from following the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mListener != null) {
                mListener.onOverrideUrlLoading(url);
            }

            // 不要繼續 Overriding
            return true;
        }
    }

    /**
     * Groups a slot's URL, its WebView and whether its page has finished. isLoaded is set only in
     * onPageFinished.
     */
    class PrvWebViewSet {
        private String url;
        private WebView webView;
        private boolean isLoaded = false;

        private PrvWebViewSet() {}
    }

    /**
     * The slot currently attached to the layout; prvShowXXXAd replaces it with a staged slot.
     */
    private PrvWebViewSet mWebViewSet = new PrvWebViewSet();
    private PrvWebViewSet mReloadWebViewSet = new PrvWebViewSet();
    private PrvWebViewSet mReplaceWebViewSet = new PrvWebViewSet();

    public enum UdnAdViewSize {
        BANNER_320_100,
        BANNER_300_250,
        BANNER_728_90,
    }

    private UdnHybridAdViewListener mListener;
    private UdnAdViewSize mUdnAdViewSize;
    private String mUdnAdUnitId;
    private String mDeviceId;

    /**
     * Set by the first loadAd, which turns every later loadAd into a RELOAD.
     */
    private boolean mIsLoadAdCalled = false;

    private SimpleAdData mSimpAdData;
    private SimpleMatterDataList.SimpleMatterData mSimpMatData;



    public UdnHybridAdView(Context context) {
        super(context);
    }

    public UdnHybridAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UdnHybridAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UdnHybridAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }





    ////////////////////////////////////////////////////////////////
    //   Private methods
    ////////////////////////////////////////////////////////////////


    private boolean prvCheckLoadAdArgument(PrvLoadAdMode loadAdMode) {
        // Checks run in order: size, then unit id, then device id. Only the first missing value is
        // reported; with both size and unit id null, the error is MISSING_AD_SIZE.
        UdnAdErrorCode errCode = null;
        String errMsg = null;

        if (mUdnAdViewSize == null) {
            errCode = UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_SIZE;
            errMsg = "Missing AD-Size";
        } else if (mUdnAdUnitId == null) {
            errCode = UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID;
            errMsg = "Missing AD-Unit-Id";
        } else if (mDeviceId == null) {
            errCode = UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID;
            errMsg = "Missing Device-Id";
        } else {
            return true;
        }
        prvOnAdFailedToLoad(loadAdMode, errCode, errMsg);

        return false;
    }

    private PrvLoadAdMode prvDecideLoadAdMode() {
        if (mIsLoadAdCalled) {
            return PrvLoadAdMode.LOAD_AD_MODE_RELOAD;
        } else {
            return PrvLoadAdMode.LOAD_AD_MODE_NORMAL;
        }
    }

    /**
     * Reached only after prvCheckLoadAdArgument has confirmed the size is non-null. A switch on a
     * null enum would throw a NullPointerException.
     */
    private String prvGetBannerSizeString(UdnAdViewSize udnAdViewSize) {
        switch (udnAdViewSize) {

            case BANNER_320_100:
                return "Banner_320x100";

            case BANNER_300_250:
                return "Banner_300x250";

            case BANNER_728_90:
                return "Banner_728x90(pad)";
        }

        return "????????";
    }



    private boolean prvHasXXXAd(PrvWebViewSet webViewSet) {
        return (webViewSet != null) && webViewSet.isLoaded;
    }



    /**
     * Validates first, so a missing argument sends no request and leaves mIsLoadAdCalled
     * unchanged.
     */
    private void prvHttpGetAdData(boolean useSampleData, PrvLoadAdMode loadAdMode) {

        if (! prvCheckLoadAdArgument(loadAdMode)) {
            return;
        }

        // 顯示計數歸零
        if (mIsLoadAdCalled) {
            // A repeat load discards any staged replacement and clears the show counters, so
            // rotation starts over on the new data.
            mReplaceWebViewSet = new PrvWebViewSet();
            mCounter2List.clear();

        } else {
            mIsLoadAdCalled = true;
        }

        // useSampleData is passed through to Const.composeUrl together with the unit id and device
        // id.
        String url = Const.composeUrl(useSampleData, mUdnAdUnitId, mDeviceId);
        AsyncHttpRequestPara para = new AsyncHttpRequestPara(url);

        PrvAsyncHttpGetStatic task = new PrvAsyncHttpGetStatic(this, loadAdMode);
        task.execute(para);
    }



    /**
     * Filled in dp by setAdSize and converted to pixels each time a WebView is added.
     */
    private SizeDp mSizeDp = new SizeDp();


    /**
     * Called from the HTTP callback with NORMAL or RELOAD, and directly by replaceAd with REPLACE,
     * which uses whatever data the last fetch parsed.
     */
    private void prvLoadAd(PrvLoadAdMode loadAdMode) {

        if (mSimpAdData == null) {
            prvOnAdFailedToLoad(
                    loadAdMode,
                    UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,
                    "prvLoadAd(): mSimpAdData == null");
            return;
        }


        // (1) 判斷 JSON 裡頭的 status 是否為 true
        if (! mSimpAdData.status()) {
            prvOnAdFailedToLoad(
                    loadAdMode,
                    UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE,
                    mSimpAdData.getErrMsg());
            return;
        }


        // (2) Rotate 廣告 (Sequentially)
        List<String> idList = mSimpAdData.getMatDataList().getIdList();
        // mCounter2List chooses the next id from the parsed list. A null id is reported as an
        // unexpected error.
        String id = mCounter2List.getNextId(idList);
        if (id == null) {
            prvOnAdFailedToLoad(
                    loadAdMode,
                    UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,
                    "prvLoadAd(): id == null");
            return;
        }


        // (3) 挑選此次的 MatData
        SimpleMatterDataList.SimpleMatterData simpMatData = mSimpAdData.getMatDataList().get(id);
        if (simpMatData == null) {
            prvOnAdFailedToLoad(
                    loadAdMode,
                    UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,
                    "prvLoadAd(): simpMatData == null");
            return;
        }


        // (4) Replace, 比較不同 ?
        if (loadAdMode.equals(PrvLoadAdMode.LOAD_AD_MODE_REPLACE)) {
            // 此次的 URL 沒有改變, 省略此次的廣告顯示.
            if (simpMatData.getUrl().equals(mWebViewSet.url)) {
                prvOnAdFailedToLoad(
                        loadAdMode,
                        UdnAdErrorCode.UDN_AD_ERR_CODE_REPLACE_UNCHANGED,
                        "Replace unchanged");
                return;
            }
        }


        // (5) Load 指定的 URL
        prvLoadWebView(simpMatData.getUrl(), loadAdMode);


        // (6) Record SimpleMatterData
        mSimpMatData = simpMatData;
    }



    /**
     * Each call builds a new WebView with its own client. Only NORMAL attaches it right away;
     * RELOAD and REPLACE keep it detached until a show call.
     */
    private void prvLoadWebView(String loadUrl, PrvLoadAdMode loadAdMode) {
        WebView webView = new WebView(getContext());
        WebViewClient webViewClient = new PrvWebViewClient(loadAdMode);
        webView.setWebViewClient(webViewClient);

        Utility.setWebView(webView);
        Utility.disableWebViewScrollBars(webView);
        Utility.disableWebViewScroll(webView);


        // (1) load-url
        webView.loadUrl(loadUrl);


        // (2) 記錄
        switch (loadAdMode) {
            case LOAD_AD_MODE_NORMAL:
                mWebViewSet.url = loadUrl;
                mWebViewSet.webView = webView;

                // 及早 Add-View
                addView(mWebViewSet.webView, mSizeDp.getWidthPixel(getContext()), mSizeDp.getHeightPixel(getContext()));
                break;

            case LOAD_AD_MODE_RELOAD:
                mReloadWebViewSet.url = loadUrl;
                mReloadWebViewSet.webView = webView;
                break;

            case LOAD_AD_MODE_REPLACE:
                mReplaceWebViewSet.url = loadUrl;
                mReplaceWebViewSet.webView = webView;
                break;
        }
    }




    /**
     * Without a listener, failures are dropped silently. REPLACE failures go to
     * onAdFailedToReplace, all others to onAdFailedToLoad.
     */
    private void prvOnAdFailedToLoad(PrvLoadAdMode loadAdMode, UdnAdErrorCode errCode, String errMsg) {
        if (mListener != null) {
            switch (loadAdMode) {
                case LOAD_AD_MODE_NORMAL:
                case LOAD_AD_MODE_RELOAD:
                    mListener.onAdFailedToLoad(errCode, errMsg);
                    break;

                case LOAD_AD_MODE_REPLACE:
                    mListener.onAdFailedToReplace(errCode, errMsg);
                    break;
            }
        }
    }



    /**
     * Detaches the WebView on screen, attaches the staged one and makes the staged set the current
     * slot. Callers then give the source slot a fresh empty set, so the same set is never shown
     * twice.
     */
    private void prvShowXXXAd(PrvWebViewSet webViewSet) {
        // Remove 舊的 webView
        if (mWebViewSet.webView != null) {
            removeView(mWebViewSet.webView);
        }

        // (1) Add new webView
        addView(webViewSet.webView, mSizeDp.getWidthPixel(getContext()), mSizeDp.getHeightPixel(getContext()));

        // (2) Record new web view
        mWebViewSet = webViewSet;
    }




    /**
     * Shared by loads and replacements of this view, and cleared on every repeat loadAd.
     */
    private final AdShowCounter.Counter2List mCounter2List = new AdShowCounter.Counter2List();





    ////////////////////////////////////////////////////////////////
    //   Public / static methods
    ////////////////////////////////////////////////////////////////

    public static void setAdSize(UdnAdViewSize udnAdViewSize, Size2D size2D) {
        // Writes dp dimensions into size2D; for example BANNER_728_90 gives 728 by 90. It is
        // static, so it works without a view instance.
        switch (udnAdViewSize) {

            case BANNER_320_100:
                size2D.width = 320;
                size2D.height = 100;
                break;

            case BANNER_300_250:
                size2D.width = 300;
                size2D.height = 250;
                break;

            case BANNER_728_90:
                size2D.width = 728;
                size2D.height = 90;
                break;
        }
    }




    /**
     * Valid only after prvLoadAd has chosen an item; before that mSimpMatData is null.
     */
    public UdnAdMetaData getUdnAdMetaData() {
        return mSimpMatData.getAdMetaData();
    }



    /**
     * True only once the staged WebView's page has finished loading.
     */
    public boolean hasReloadAd() {
        return prvHasXXXAd(mReloadWebViewSet);
    }

    public boolean hasReplaceAd() {
        return prvHasXXXAd(mReplaceWebViewSet);
    }



    /**
     * Reflects only the slot on screen, not the staged reload or replacement.
     */
    public boolean isLoaded() {
        return mWebViewSet.isLoaded;
    }



    /**
     * The first call loads in NORMAL mode and later calls in RELOAD mode.
     */
    public void loadAd() {
        prvHttpGetAdData(false, prvDecideLoadAdMode());
    }

    public void loadAd(boolean useSampleData) {
        prvHttpGetAdData(useSampleData, prvDecideLoadAdMode());
    }



    /**
     * Makes no network request. It needs data from a previous successful fetch; without any,
     * onAdFailedToReplace receives an unexpected error.
     */
    public void replaceAd() {
        prvLoadAd(PrvLoadAdMode.LOAD_AD_MODE_REPLACE);
    }



    public void setAdListener(UdnHybridAdViewListener listener) {
        mListener = listener;
    }

    /**
     * Stores the enum for the request and also fills mSizeDp, which is used when views are added.
     */
    public void setAdSize(UdnAdViewSize udnAdViewSize) {
        mUdnAdViewSize = udnAdViewSize;
        setAdSize(mUdnAdViewSize, mSizeDp);
    }

    public void setAdUnitId(String adUnitId) {
        mUdnAdUnitId = adUnitId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }




    /** 顯示新廣告
     *  --------------------------
     *    要在 User 呼叫此 API 時,
     *    才從 Memory 將 web-view 拿出來顯示.  (不是一開始就 addView())
     */
    public void showReloadAd() {
        // Does nothing until the reload page has finished. After the swap, the reload slot is
        // emptied so hasReloadAd returns false.
        if (hasReloadAd()) {
            prvShowXXXAd(mReloadWebViewSet);
            mReloadWebViewSet = new PrvWebViewSet();
        }
    }

    /**
     * Same swap as showReloadAd, using the replacement slot; afterwards hasReplaceAd returns false
     * until another replaceAd finishes.
     */
    public void showReplaceAd() {
        if (hasReplaceAd()) {
            prvShowXXXAd(mReplaceWebViewSet);
            mReplaceWebViewSet = new PrvWebViewSet();
        }
    }




} // End of class
