package com.galmebex.lib.hybridad.addata;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native ad response. It has no extra top-level fields.
 */
public class NativeAdData extends AbsAdData {
    private NativeMatterDataList mNativeMatDataList;

    public NativeMatterDataList getMatDataList() {
        return mNativeMatDataList;
    } // public NativeMatterDataList getMatDataList()

    @Override
    protected void prtParseAdListStr(final List<String> adStrList) throws JSONException {
        // Uses the ad metadata, which the base parser assigns before it calls this method.
        mNativeMatDataList = new NativeMatterDataList(getMetaData());
        mNativeMatDataList.from(adStrList);
    } // protected void prtParseAdListStr(final List<String> adStrList) throws JSONException

    @Override
    protected void prtParseExtraData(final JSONObject jsonObj) {
        // Nothing to do for now.
    } // protected void prtParseExtraData(final JSONObject jsonObj)
} // public class NativeAdData
