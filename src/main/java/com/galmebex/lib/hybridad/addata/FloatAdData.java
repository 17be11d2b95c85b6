package com.galmebex.lib.hybridad.addata;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Float ad response. It has no extra top-level fields.
 */
public class FloatAdData extends AbsAdData {
    private FloatMatterDataList mFloatMatDataList;

    public FloatMatterDataList getMatDataList() {
        return mFloatMatDataList;
    } // public FloatMatterDataList getMatDataList()

    @Override
    protected void prtParseAdListStr(List<String> adStrList) throws JSONException {
        // getMetaData() already holds "ad_metaData" at this point, because the base parser assigns
        // it before parsing the list.
        mFloatMatDataList = new FloatMatterDataList(getMetaData());
        mFloatMatDataList.from(adStrList);
    } // protected void prtParseAdListStr(List<String> adStrList) throws JSONException

    @Override
    protected void prtParseExtraData(JSONObject jsonObj) {
    } // protected void prtParseExtraData(JSONObject jsonObj)
} // public class FloatAdData
