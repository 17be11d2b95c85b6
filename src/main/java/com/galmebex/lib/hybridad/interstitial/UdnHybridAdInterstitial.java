/*
 * Fetches one interstitial ad and holds its rendered WebView in static state until
 * InterstitialActivity claims it. loadAd() checks the unit and device ids, requests the ad data
 * over HTTP, picks one matter id with AdShowCounter and starts loading that matter's URL in a new
 * WebView. When the page finishes, isLoaded() turns true and the shared listener gets onAdLoaded.
 * show() then starts the activity, which takes the view through consumeWebView(). The listener,
 * the WebView holder and the activity reference are static, so all instances share them, and a new
 * load drops any view still waiting.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmebex.lib.hybridad.AdShowCounter;
import com.galmebex.lib.hybridad.Const;
import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.addata.AbsAdData;
import com.galmebex.lib.hybridad.addata.SimpleAdData;
import com.galmebex.lib.hybridad.addata.SimpleMatterDataList;
import com.galmebex.lib.hybridad.addata.UdnAdMetaData;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpGetStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestPara;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestResult;

import java.lang.ref.WeakReference;
import java.util.List;

///
/// 使用範例：
/// UdnHybridAdInterstitial adInterstitial = new UdnHybridAdInterstitial(xxx.this);
/// adInterstitial.setAdUnitId("xxxxxxx");                                                      // 若不設定, loadAd() 會回報錯誤(沒有id)
/// adInterstitial.setDeviceId("yyyyyyy");                                                      // 若不設定, loadAd() 會回報錯誤(沒有id)
/// adInterstitial.setAdListener(new UdnHybridAdInterstitialListener()
/// {
///     @Override
///     public void onAdLoaded()
///     {
///     }
/// });
/// adInterstitial.loadAd();
/// if (adInterstitial.isLoaded())
///     adInterstitial.show();                                                                  // 要判斷有沒有 loaded, 且要在 UI thread 中 show
///
public class UdnHybridAdInterstitial
{
    /**
     * Set only after a successful response picks a matter; getUdnAdMetaData reads its metadata.
     */
    private SimpleMatterDataList.SimpleMatterData mSimpMatData;
    private String                          mUdnAdUnitId;
    private String                          mDeviceId;
    private final Context                   mContext;

    /**
     * Shared by every instance and by InterstitialActivity; the last setAdListener call wins.
     */
    static UdnHybridAdInterstitialListener  stListener;
    private static PrvWebViewSet            stWebViewSet;
    /**
     * Holds the activity only between its onResume and onPause.
     */
    private static WeakReference<InterstitialActivity> stInterstitialActivityRef;

    public UdnHybridAdInterstitial(final Context context)
    {
        mContext = context;
    }

    // hands the preloaded WebView over once; later calls get null until the next load
    static WebView consumeWebView()
    {
        if( stWebViewSet==null )
            return null;
        WebView ret = stWebViewSet.webView;
        stWebViewSet = null;
        return ret;
    }

    ///
    /// member function
    ///
    private void prvHttpGetAdData( boolean smart_phone_mode )
    {
        // Clearing the holder first makes isLoaded() false and show() a no-op until the new page
        // finishes, including when the id checks below fail.
        stWebViewSet = null;
        String url ;
        if( mUdnAdUnitId==null )
        {
            prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID,"Missing AD-Unit-Id");
            return ;
        }
        if( mDeviceId==null )
        {
            prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID,"Missing Device-Id");
            return ;
        }
        // Both ids are required whatever smart_phone_mode is; the flag only feeds
        // Const.composeUrl.
        url = Const.composeUrl(smart_phone_mode,mUdnAdUnitId,mDeviceId);
        AsyncHttpRequestPara para = new AsyncHttpRequestPara(url);
        new PrvAsyncHttpGetStatic(this).execute(para);
    }

    private void prvLoadWebView( String url )
    {
        // A fresh holder with isLoaded false replaces any earlier one, and the page is built with
        // the stored context.
        stWebViewSet = new PrvWebViewSet();
        stWebViewSet.webView = new WebView(mContext);
        // This client only marks the holder loaded. InterstitialActivity installs its own client
        // once it takes the view.
        stWebViewSet.webView.setWebViewClient(new PrvWebViewClient());
        Utility.setWebView(stWebViewSet.webView);
        stWebViewSet.webView.loadUrl(url);
    }

    private void prvOnAdFailedToLoad( final UdnAdErrorCode errCode,final String errMsg)
    {
        if( stListener !=null )
            stListener.onAdFailedToLoad(errCode,errMsg);
    }

    ///
    /// static function or class
    ///
    static class PrvAsyncHttpGetStatic extends AsyncHttpGetStatic<Context>
    {
        private final WeakReference<UdnHybridAdInterstitial> mUdnAdInterstitialRef ;

        /**
         * The ad object is held weakly so a pending request does not keep it alive. The context
         * goes to the base class, which exposes it as mCRef.
         */
        private PrvAsyncHttpGetStatic( final  UdnHybridAdInterstitial udnAdInterstitial )
        {
            super(udnAdInterstitial.mContext);
            mUdnAdInterstitialRef = new WeakReference<UdnHybridAdInterstitial>(udnAdInterstitial);
        }

        @Override
        public void onPostExecute( AsyncHttpRequestResult rslt )
        {
            super.onPostExecute(rslt);
            // If the context or the ad object has been collected, the result is dropped without
            // any listener callback.
            Context context = mCRef.get();
            if( context==null )
                return;

            UdnHybridAdInterstitial udnBanner = mUdnAdInterstitialRef.get();
            if( udnBanner==null )
                return;

            List<String>        id_list;
            String              id;
            SimpleAdData        simAdData;

            // Each failure reports its own error code and stops: network error, a false status in
            // the JSON, a parse exception, no chosen id, and finally an id missing from the matter
            // list.
            if( !rslt.isSuccess )
            {
                udnBanner.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET,rslt.errMsg);
                return;
            }
            try
            {
                simAdData = new SimpleAdData();
                // The response content is parsed with the "Interstitial_" argument, and a false
                // status is reported with the message taken from the data.
                simAdData.from(rslt.content, "Interstitial_");
                if (!simAdData.status() )
                {
                    udnBanner.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE, simAdData.getErrMsg());
                    return;
                }
            }
            catch(AbsAdData.UdnAdParseJsonException e)
            {
                e.printStackTrace();
                Utility.logE("onPostExecute(): e = "+e);
                udnBanner.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION,e.toString());
                return;
            }
            id_list = simAdData.getMatDataList().getIdList();
            // AdShowCounter.Counter2List chooses which of the returned ids to show next, and a
            // null choice ends the load as an unexpected error.
            id = new AdShowCounter.Counter2List().getNextId(id_list);
            if( id==null )
            {
                udnBanner.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,"onPostExecute(): id == null");
                return;
            }
            SimpleMatterDataList.SimpleMatterData simpMatData = simAdData.getMatDataList().get(id);
            if( simpMatData==null )
            {
                udnBanner.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,"onPostExecute(): simpMatData == null");
                return;
            }
            // The URL starts loading first, then the matter is saved for getUdnAdMetaData.
            udnBanner.prvLoadWebView(simpMatData.getUrl());
            udnBanner.mSimpMatData = simpMatData;
        }
    }

    /**
     * Pairs the preloaded WebView with a flag that stays false until its page first finishes.
     */
    static class PrvWebViewSet
    {
        private WebView         webView;
        private boolean         isLoaded;

        private PrvWebViewSet()
        {
            isLoaded = false ;
        }
    }

    class PrvWebViewClient extends WebViewClient
    {
        private PrvWebViewClient()
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The holder is null once the activity has consumed the view or a new load has
            // started, and in that case no onAdLoaded is sent.
            if( stWebViewSet==null )
                return;
            stWebViewSet.isLoaded = true ;
            if( stListener!=null )
                stListener.onAdLoaded();
        }
    }

    ///
    /// static member function
    ///
    static void registerInterstitialActivity( final InterstitialActivity ia )
    {
        stInterstitialActivityRef = new WeakReference<InterstitialActivity>(ia);
    }

    static void unregisterInterstitialActivity(  )
    {
        // Assumes a matching registerInterstitialActivity call, since a null reference here would
        // throw.
        stInterstitialActivityRef.clear();
        stInterstitialActivityRef = null ;
    }

    ///
    /// public member function
    ///
    public UdnAdMetaData    getUdnAdMetaData()  { return mSimpMatData.getAdMetaData(); }
    /**
     * True only after the page has finished and before the activity takes the view.
     */
    public boolean          isLoaded()          { return (stWebViewSet!=null && stWebViewSet.isLoaded); }

    //
    // 無論 smart_phone_mode 與否, 都要設定 mUdnAdUnitId / mDeviceId
    //
    public void loadAd()                    { prvHttpGetAdData(false); }
    public void loadAd( boolean smart_phone_mode)    { prvHttpGetAdData(smart_phone_mode); }

    /**
     * Stored statically, so it replaces the listener set through any other instance.
     */
    public void setAdListener( UdnHybridAdInterstitialListener l ) { stListener = l;}

    public void setAdUnitId( String v ) { mUdnAdUnitId = v; }
    public void setDeviceId( String a ) { mDeviceId = a; }

    public void show(){ show(new InterstitialActivity.InterstitialAdParameter()); }
    /**
     * Only checks that a WebView is held, not that it has finished loading, so callers should test
     * isLoaded() first. Without a held view it just logs and returns.
     */
    public void show( InterstitialActivity.InterstitialAdParameter iap)
    {
        if( stWebViewSet==null )
        {
            Utility.logE("show(): stWebViewSet == null");
            return;
        }
        InterstitialActivity.show(mContext,iap);
    }

}
