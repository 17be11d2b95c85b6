/*
 * Preloads a page ad into a WebView held off screen and decides when it may be shown by counting
 * pages. loadAd validates the ids, resets the WebView state and the material picker, and starts an
 * async GET. The result handler parses PageAdData, sets the show threshold from getPageTimes, and
 * prvLoadAd picks a material and loads its URL in a new WebView. When that page finishes, the set
 * is marked loaded and onAdLoaded fires. The caller calls increasePageCounter once per page.
 * getAdView hands over the WebView only when it is loaded and the count has reached the threshold
 * minus one; it then resets the count and at once preloads the next material from the same parsed
 * data.
 */
package com.galmebex.lib.hybridad.pagead;

import android.content.Context;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmebex.lib.hybridad.AdShowCounter;
import com.galmebex.lib.hybridad.Const;
import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.addata.AbsAdData;
import com.galmebex.lib.hybridad.addata.PageAdData;
import com.galmebex.lib.hybridad.addata.SimpleMatterDataList;
import com.galmebex.lib.hybridad.addata.UdnAdMetaData;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpGetStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestPara;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class UdnHybridAdPage {

    private String mDeviceId;
    private UdnHybridAdPageListener mListener;
    private PageAdData mPageAdData;
    /**
     * Replaced by a fresh set on each loadAd and each handover, so isLoaded starts false again and
     * canShowAd is false until the next page finishes.
     */
    private PrvWebViewSet mWebViewSet = new PrvWebViewSet();
    private final PrvPageCounter mPageCounter = new PrvPageCounter();
    /**
     * Cleared on each loadAd so picking restarts for the new data, but not on handover, so
     * successive getAdView calls keep advancing through the same id list.
     */
    private final AdShowCounter.Counter2List mCounter2List = new AdShowCounter.Counter2List();
    /**
     * Used to create every WebView and passed to the request task.
     */
    private final Context mContext;
    private SimpleMatterDataList.SimpleMatterData mSimpMatData; // 之後可以取得廣告素材的資料

    private String mUdnAdUnitId;

    /**
     * Pairs the ad WebView with whether its page has finished loading.
     */
    class PrvWebViewSet {
        private WebView webView; // To show ad
        private boolean isLoaded = false;

        private PrvWebViewSet() {
        }
    }

    class PrvWebViewClient extends WebViewClient {

        private PrvWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The Runnable is built and run at once on the calling thread, so this acts like
            // inline code and nothing is posted.
            new Runnable() {
                @Override
                public void run() {
                    // Writes to whichever set is current when the callback fires, not to the set
                    // that was current when the WebView was made.
                    mWebViewSet.isLoaded = true;
                    if (mListener != null)
                        mListener.onAdLoaded();

                }
            }.run();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mListener != null)
                mListener.onOverrideUrlLoading(url);
            // Each link the ad opens goes to the listener. Returning true stops the WebView from
            // following the link itself.
            return true;
        }
    }

    static class PrvPageCounter {
        private int mCount = 0;
        /**
         * Defaults to 0 until a response sets it.
         */
        private int mShowAdCount;

        private PrvPageCounter() {
        }

        private void increase() {
            mCount++;
        }

        private void initial() {
            mCount = 0;
        }

        private boolean isApproachingShowAdCount() {
            // True once the count reaches threshold minus one. For example, with a threshold of 3
            // this holds after two increases (count 2 ≥ 2). A threshold of 0 or 1 is met at count
            // 0, and a negative threshold is never met.
            return mShowAdCount >= 0 && mCount >= mShowAdCount - 1;
        }

        private void setShowAdCount(int showAdCount) {
            mShowAdCount = showAdCount;
        }
    }

    static class PrvAsyncHttpGetStatic extends AsyncHttpGetStatic<Context> {

        private final WeakReference<UdnHybridAdPage> mPageAdRef;

        private PrvAsyncHttpGetStatic(UdnHybridAdPage udnHybridAdPage) {
            // The context goes to the base class; onPostExecute later checks it through mCRef.
            super(udnHybridAdPage.mContext);
            mPageAdRef = new WeakReference<>(udnHybridAdPage);
        }

        @Override
        public void onPostExecute(AsyncHttpRequestResult asyncHttpRequestResult) {
            super.onPostExecute(asyncHttpRequestResult);

            final Context context = mCRef.get();
            // If the context or the page object has been collected, the result is dropped without
            // any callback.
            if (context == null) {
                return;
            }

            UdnHybridAdPage udnHybridAdPage = mPageAdRef.get();
            if (udnHybridAdPage == null) {
                return;
            }

            if (asyncHttpRequestResult.isSuccess) {
                try {
                    udnHybridAdPage.mPageAdData = new PageAdData();
                    udnHybridAdPage.mPageAdData.from(asyncHttpRequestResult.content, "Page");
                    int showAdCount = udnHybridAdPage.mPageAdData.getPageTimes();
                    // The threshold is set before prvLoadAd, so canShowAd uses the new value.
                    udnHybridAdPage.mPageCounter.setShowAdCount(showAdCount);
                    udnHybridAdPage.prvLoadAd();

                } catch (AbsAdData.UdnAdParseJsonException e) {

                    e.printStackTrace();
                    String logStr = "onPostExecute(): e = " + e;
                    Utility.logE(logStr);

                    UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION;
                    String errMsg = e.toString();
                    udnHybridAdPage.prvOnAdFailedToLoad(errorCode, errMsg);
                }
            } else {
                udnHybridAdPage.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET, asyncHttpRequestResult.errMsg);
            }
        }
    }

    public UdnHybridAdPage(Context context) {
        mContext = context;
    }

    /**
     * Checks the ad unit id before the device id and reports only the first one missing; false
     * means the load stops here.
     */
    private boolean prvCheckLoadAdArgument() {
        UdnAdErrorCode errorCode;
        String errMsg;

        if (mUdnAdUnitId == null) {
            errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID;
            errMsg = "Missing AD-Unit-Id";
        } else if (mDeviceId == null) {
            errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID;
            errMsg = "Missing Device-Id";
        } else {
            return true;
        }
        prvOnAdFailedToLoad(errorCode, errMsg);
        return false;
    }

    private void prvHttpGetAdData(boolean bFromReplaceAd) {
        if (!prvCheckLoadAdArgument())
            return;

        // The previously loaded WebView is discarded before the new request starts, so canShowAd
        // stays false until the new page finishes.
        mWebViewSet = new PrvWebViewSet();
        mCounter2List.clear();
        String url = Const.composeUrl(bFromReplaceAd, mUdnAdUnitId, mDeviceId);
        PrvAsyncHttpGetStatic asyncHttpGetStatic = new PrvAsyncHttpGetStatic(this);
        //noinspection unchecked
        asyncHttpGetStatic.execute(new AsyncHttpRequestPara(url));
    }

    private void prvLoadAd() {
        if (mPageAdData == null) {
            prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,
                "prvLoadAd(): mPageAdData == null");
            return;
        }

        if (!mPageAdData.status()) {
            UdnAdErrorCode errCode = UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE;
            String errMsg = mPageAdData.getErrMsg();
            prvOnAdFailedToLoad(errCode, errMsg);
            return;
        }

        // Same validation chain as the native class: status, next id, then material lookup. Each
        // failure goes to onAdFailedToLoad and leaves mSimpMatData unchanged.
        List<String> idList = mPageAdData.getMatDataList().getIdList();
        String id = mCounter2List.getNextId(idList);
        if (id == null) {
            UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR;
            String errMsg = "prvLoadAd(): id == null";
            prvOnAdFailedToLoad(errorCode, errMsg);
            return;
        }

        SimpleMatterDataList.SimpleMatterData simpMatData = mPageAdData.getMatDataList().get(id);
        if (simpMatData == null) {
            // unexpected error
            UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR;
            String errMsg = "prvLoadAd(): simpMatData == null";
            prvOnAdFailedToLoad(errorCode, errMsg);
            return;
        }

        // Starts loading first, then records the material. Loading finishes later through
        // onPageFinished.
        prvLoadWebView(simpMatData.getUrl());
        mSimpMatData = simpMatData;
    }

    private void prvLoadWebView(String url) {
        // A new WebView is built for every material, and the WebView it replaces is simply
        // dropped.
        WebView webView = new WebView(mContext);
        webView.setWebViewClient(new PrvWebViewClient());
        Utility.setWebView(webView);

        webView.loadUrl(url);
        mWebViewSet.webView = webView;
    }

    private void prvOnAdFailedToLoad(UdnAdErrorCode errCode, String errMsg) {
        if (mListener != null) {
            mListener.onAdFailedToLoad(errCode, errMsg);
        }
    }

    public boolean canShowAd() {
        return mWebViewSet.isLoaded && mPageCounter.isApproachingShowAdCount();
    }

    @Nullable
    public WebView getAdView() {
        if (canShowAd()) {
            // The WebView is taken out and the set replaced, so this object no longer holds it and
            // the caller owns it. The next preload starts before the return; if that preload
            // fails, onAdFailedToLoad fires but this view is still returned.
            WebView retV = mWebViewSet.webView;
            mWebViewSet = new PrvWebViewSet();
            mPageCounter.initial();

            prvLoadAd();
            return retV;
        } else {
            // Null when the page has not finished loading or too few pages have been counted.
            return null;
        }
    }

    public int getPageCounterValue() {
        return mPageCounter.mCount;
    }

    public UdnAdMetaData getUdnAdMetaData() {
        // Null until a material has been chosen.
        return mSimpMatData == null ? null : mSimpMatData.getAdMetaData();
    }

    public void increasePageCounter() {
        mPageCounter.increase();
    }

    public boolean isAdLoaded() {
        // Unlike canShowAd, this ignores the page counter.
        return mWebViewSet.isLoaded;
    }

    public boolean isApproachingShowAdCount() {
        return mPageCounter.isApproachingShowAdCount();
    }

    public void loadAd() {
        prvHttpGetAdData(false);
    }

    public void loadAd(boolean isTest) {
        // isTest is passed as the first argument of Const.composeUrl, as in the native class.
        prvHttpGetAdData(isTest);
    }

    public void setAdListener(UdnHybridAdPageListener listener) {
        mListener = listener;
    }

    // MUST be called before loadAd().
    public void setAdUnitId(String adUnitId) {
        mUdnAdUnitId = adUnitId;
    }

    /**
     * Also required: if it is null, loadAd fails with MISSING_DEVICE_ID, which is checked after
     * the ad unit id.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
}
