package com.galmebex.lib.hybridad.addata;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page ad response. It adds a required page count.
 */
public class PageAdData extends AbsAdData {
    private SimpleMatterDataList mSimpMatDataList;
    /**
     * Stays -1 until a successful parse sets it, for example when status is false.
     */
    private int mPageTimes = -1;

    public SimpleMatterDataList getMatDataList() {
        return mSimpMatDataList;
    } // public SimpleMatterDataList getMatDataList()

    public int getPageTimes() {
        return mPageTimes;
    }

    @Override
    protected void prtParseAdListStr(List<String> adStrList) throws JSONException {
        mSimpMatDataList = new SimpleMatterDataList(getMetaData());
        mSimpMatDataList.from(adStrList);
    } // protected void prtParseAdListStr(List<String> adStrList) throws JSONException

    @Override
    protected void prtParseExtraData(JSONObject jsonObj) throws AbsAdData.UdnAdParseJsonException, JSONException {
        // A required integer. A missing or non-numeric value throws JSONException.
        mPageTimes = jsonObj.getInt("ad_page_times");
        // A page ad needs at least 2 page times
        if (mPageTimes < 2) {
            // Aborts the base parse before metadata and the list are read. mPageTimes still keeps
            // the rejected value.
            throw new AbsAdData.UdnAdParseJsonException(
                    "prtParseExtraData(): adData.mPageTimes < Const.MIN_PAGE_AD_PAGE_TIMES ( = " +
                            mPageTimes + ")");
        } // if(mPageTimes < 2)
    } // protected void prtParseExtraData(JSONObject jsonObj) throws AbsAdData.UdnAdParseJsonException, JSONException
} // public class PageAdData extends AbsAdData
