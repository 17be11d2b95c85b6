package com.galmebex.lib.hybridad.addata;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple ad response. It has no extra top-level fields.
 */
public class SimpleAdData extends AbsAdData {

    private SimpleMatterDataList mSimMatDataList;

    public SimpleMatterDataList getMatDataList() {
        return mSimMatDataList;
    }

    @Override
    protected void prtParseAdListStr(List<String> adStrList) throws JSONException {
        // Uses the ad metadata, which the base parser assigns before it calls this method.
        mSimMatDataList = new SimpleMatterDataList(getMetaData());
        mSimMatDataList.from(adStrList);
    } // protected void prtParseAdListStr(List<String> adStrList) throws JSONException

    @Override
    protected void prtParseExtraData(JSONObject jsonObj){
        // Nothing to do for Simple-Ad-Type.
    } // protected void prtParseExtraData(JSONObject jsonObj)
} // public class SimpleAdData extends AbsAdData
