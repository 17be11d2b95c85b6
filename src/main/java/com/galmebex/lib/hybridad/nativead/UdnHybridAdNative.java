/*
 * Fetches native-ad data over HTTP, parses it and picks one ad material, which the caller then
 * reads through getters; every outcome is reported only through listener calls. loadAd checks that
 * the ad unit id and device id are set, builds the URL with Const.composeUrl and starts an async
 * GET. The result handler parses the content into a NativeAdData and passes it to prvLoadAd2,
 * which asks a Counter2List for the next material id and stores that material. replaceAd reruns
 * only that picking step on the data already parsed, so it depends on an earlier successful load;
 * without one it reports onAdFailedToReplace.
 */
package com.galmebex.lib.hybridad.nativead;

import android.content.Context;

import com.galmebex.lib.hybridad.AdShowCounter;
import com.galmebex.lib.hybridad.Const;
import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.addata.AbsAdData;
import com.galmebex.lib.hybridad.addata.NativeAdData;
import com.galmebex.lib.hybridad.addata.NativeMatterDataList;
import com.galmebex.lib.hybridad.addata.UdnAdMetaData;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpGetStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestPara;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class UdnHybridAdNative {

    private String mDeviceId;
    private UdnHybridAdNativeListener mListener;
    private NativeAdData mNativeAdData;
    /**
     * Stays null until prvLoadAd2 succeeds; getNativeMatterData returns it as is.
     */
    private NativeMatterDataList.NativeMatterData mNativeMatData; // 之後可以取得廣告素材的資料

    /**
     * Nothing in this class clears the picker, so its state carries across every load and
     * replacement.
     */
    private final AdShowCounter.Counter2List mCounter2List = new AdShowCounter.Counter2List();

    private String mUdnAdUnitId;

    /**
     * Static, with only a weak reference to the ad object, so a pending request does not keep that
     * object alive; if it has been collected, the result is dropped.
     */
    static class PrvAsyncHttpGetStatic extends AsyncHttpGetStatic<Context> {

        private final WeakReference<UdnHybridAdNative> mUdnAdNativeRef;

        private PrvAsyncHttpGetStatic(UdnHybridAdNative udnHybridAdNative) {
            // No Context is passed; this handler never reads one.
            super(null);
            mUdnAdNativeRef = new WeakReference<>(udnHybridAdNative);
        }

        @Override
        public void onPostExecute(AsyncHttpRequestResult asyncHttpRequestResult) {
            super.onPostExecute(asyncHttpRequestResult);

            UdnHybridAdNative udnHybridAdNative = mUdnAdNativeRef.get();
            // A collected owner gets no callback at all, not even a failure.
            if (udnHybridAdNative == null) {
                return;
            }

            if (asyncHttpRequestResult.isSuccess) {
                try {
                    // The new object is assigned before parsing, so after a parse exception
                    // mNativeAdData holds the new, unparsed object rather than the earlier one.
                    udnHybridAdNative.mNativeAdData = new NativeAdData();
                    udnHybridAdNative.mNativeAdData.from(asyncHttpRequestResult.content, "Native");
                    // false selects the load path: success goes to onAdLoaded and failure to
                    // onAdFailedToLoad.
                    udnHybridAdNative.prvLoadAd2(false);

                } catch (AbsAdData.UdnAdParseJsonException e) {

                    e.printStackTrace();
                    String logStr = "onPostExecute(): e = " + e;
                    Utility.logE(logStr);

                    UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION;
                    String errMsg = e.toString();
                    udnHybridAdNative.prvOnAdFailedToLoad(false, errorCode, errMsg);
                }
            } else {
                udnHybridAdNative.prvOnAdFailedToLoad(false, UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET, asyncHttpRequestResult.errMsg);
            }
        }
    }

    /**
     * The flag only shapes the URL; the missing-id errors always go to onAdFailedToLoad, even when
     * the flag is true. The ad unit id is checked first, so only one missing value is reported.
     */
    private void prvHttpGetAdData(boolean bFromReplaceAd) {
        if (mUdnAdUnitId == null) {
            prvOnAdFailedToLoad(false, UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID, "Missing AD-Unit-Id");
            return;
        }

        if (mDeviceId == null) {
            prvOnAdFailedToLoad(false, UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID, "Missing Device-Id");
            return;
        }

        String url = Const.composeUrl(bFromReplaceAd, mUdnAdUnitId, mDeviceId);
        PrvAsyncHttpGetStatic asyncHttpGetStatic = new PrvAsyncHttpGetStatic(this);
        asyncHttpGetStatic.execute(new AsyncHttpRequestPara(url));
    }


    /**
     * Shared by the first load (false) and by replaceAd (true). It checks the parsed status, takes
     * the next id, looks up its material, and only then overwrites mNativeMatData, so any failure
     * keeps the previous material.
     */
    private void prvLoadAd2(boolean bFromReplaceAd) {
        if (mNativeAdData == null) {
            prvOnAdFailedToLoad(bFromReplaceAd, UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR,
                "prvLoadAd2(): mNativeAdData == null");
            return;
        }

        if (!mNativeAdData.status()) {
            UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE;
            String errMsg = mNativeAdData.getErrMsg();
            prvOnAdFailedToLoad(bFromReplaceAd, errorCode, errMsg);
            return;
        }

        List<String> idList = mNativeAdData.getMatDataList().getIdList();
        // A null id is reported as an unexpected error rather than retried.
        String id = mCounter2List.getNextId(idList);
        if (id == null) {
            UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR;
            String errMsg = "prvLoadAd2(): id == null";
            prvOnAdFailedToLoad(bFromReplaceAd, errorCode, errMsg);
            return;
        }

        NativeMatterDataList.NativeMatterData nativeMatData = mNativeAdData.getMatDataList().get(id);
        if (nativeMatData == null) {
            // unexpected error
            UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR;
            String errMsg = "prvLoadAd2(): nativeMatData == null";
            prvOnAdFailedToLoad(bFromReplaceAd, errorCode, errMsg);
            return;
        }

        if (bFromReplaceAd) {
            // If the picker lands on the material already shown, it reports REPLACE_UNCHANGED and
            // keeps the current one.
            if (mNativeMatData != null && mNativeMatData.equals(nativeMatData)) {
                // Prevent from replacing with the same ad.
                UdnAdErrorCode errorCode = UdnAdErrorCode.UDN_AD_ERR_CODE_REPLACE_UNCHANGED;
                String errMsg = "Replace unchanged";
                prvOnAdFailedToLoad(bFromReplaceAd, errorCode, errMsg);
                return;
            }

            mNativeMatData = nativeMatData;

            if (mListener != null)
                mListener.onAdReplaced();

        } else {
            mNativeMatData = nativeMatData;
            if (mListener != null)
                mListener.onAdLoaded();
        }
    }

    /**
     * Routes each error to the replace or the load callback; without a listener, errors are
     * silently dropped.
     */
    private void prvOnAdFailedToLoad(boolean bFromReplaceAd, UdnAdErrorCode errCode, String errMsg) {
        if (mListener != null) {
            if (bFromReplaceAd) {
                mListener.onAdFailedToReplace(errCode, errMsg);
            } else {
                mListener.onAdFailedToLoad(errCode, errMsg);
            }
        }
    }


    public NativeMatterDataList.NativeMatterData getNativeMatterData() {
        return mNativeMatData;
    }

    public UdnAdMetaData getUdnAdMetaData() {
        // Precondition: a material must already have been chosen. Otherwise mNativeMatData is null
        // and this throws NullPointerException.
        return mNativeMatData.getAdMetaData();
    }

    public void loadAd() {
        prvHttpGetAdData(false);
    }

    /**
     * isTest is passed straight through as the first argument of Const.composeUrl.
     */
    public void loadAd(boolean isTest) {
        prvHttpGetAdData(isTest);
    }

    public void replaceAd() {
        // Makes no network request; it reuses the data from the last loadAd.
        prvLoadAd2(true);
    }

    public void setAdListener(UdnHybridAdNativeListener listener) {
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
