/*
 * Parses one ad response JSON into a status, an error message, an ad type, ad-level metadata and
 * the raw ad_list strings, then lets a subclass turn those strings into typed material. from()
 * runs the whole flow in a fixed order: it checks the status, validates the ad type, calls
 * prtParseExtraData, reads ad_metaData, collects ad_list and finally calls prtParseAdListStr. Each
 * JSONException is rethrown as UdnAdParseJsonException, so callers handle a single checked
 * exception.
 */
package com.galmebex.lib.hybridad.addata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAdData {

    /**
     * Stays empty when from() returns early on a false status, because ad_type is only read after
     * the status check.
     */
    private String mAdType = "";
    private String mErrMsg;
    private boolean mStatus;
    /**
     * Starts as an empty MetaData with null fields and is replaced only when the status is true
     * and ad_metaData parses.
     */
    private MetaData mMetaData = new MetaData();
    /**
     * from() appends to this list without clearing it, so a second call on the same object adds
     * the new entries after the old ones.
     */
    private List<String> mAdStrList = new ArrayList<String>();

    protected abstract void prtParseAdListStr(final List<String> adStrList) throws JSONException;
    protected abstract void prtParseExtraData(final JSONObject jsonObj) throws JSONException, UdnAdParseJsonException;

    public AbsAdData() {
    }

    public void from(final String adJsonStr, final String adType) throws UdnAdParseJsonException {
        JSONObject jsonObj;

        try { // JSONObject type
            jsonObj = new JSONObject(adJsonStr);

            mStatus = jsonObj.getBoolean("status");
            mErrMsg = jsonObj.getString("error_message");

            // A false status ends parsing after the two fields above, so the getters then return
            // the empty type, the default metadata and no materials.
            if (!mStatus) {
                return;
            }

            mAdType = jsonObj.getString("ad_type");

            // Float and interstitial ad types only need to match the prefix
            switch (adType) {
                // Prefix rule example: an expected "Float_" accepts an ad_type of "Float_Top". The
                // default branch needs exact equality, so an expected "Native" rejects "Native2".
                // A null adType fails in the switch with a NullPointerException, not a parse
                // exception.
                case "Float_":
                case "Interstitial_":
                    if (!mAdType.startsWith(adType)) {
                        throw new AbsAdData.UdnAdParseJsonException( // 意外的廣告類型錯誤
                                "AbsAdData.from(): Unexpected Ad-Type. \n" +
                                        "Expected Ad-Type = " + adType + ", " + "actual Ad-Type = " + mAdType);
                    } // if(!mAdType.startsWith(adType))
                    break;

               default: {
                   if (!mAdType.equals(adType)) {
                       throw new AbsAdData.UdnAdParseJsonException( // 意外的廣告類型錯誤
                               "AbsAdData.from(): Unexpected Ad-Type. \n" +
                                       "Expected Ad-Type = " + adType + ", " + "actual Ad-Type = " + mAdType);
                   } // if(!mAdType.equals(adType))
               }
            } // switch

            // Runs before ad_metaData is read, so a subclass cannot use getMetaData() here. A
            // UdnAdParseJsonException thrown here passes straight out, because only JSONException
            // is caught.
            this.prtParseExtraData(jsonObj); // Parse extra data
            // This must be set before prtParseAdListStr below, since subclasses pass getMetaData()
            // into the material lists they build.
            this.mMetaData = MetaData.from(jsonObj.getJSONObject("ad_metaData"));
        } catch (JSONException e) {
            e.printStackTrace();

            throw new AbsAdData.UdnAdParseJsonException("AbsAdData.from(): " + e.toString());
        } // try

        try { // JSONArray type
            JSONArray jsonArr = jsonObj.getJSONArray("ad_list");

            // An empty ad_list counts as a parse error, so a successful from() always hands at
            // least one string to the subclass.
            if ((jsonArr.length() == 0)) {
                throw new UdnAdParseJsonException("AbsAdData.from(): jsonArr.length() == 0");
            } // if(jsonArr.length() == 0)

            for (int i = 0; i < jsonArr.length(); i++) {
                mAdStrList.add(jsonArr.getString(i));
            }

            // Receives the same list object that getAdStrList() returns.
            this.prtParseAdListStr(mAdStrList);
        } catch (JSONException e) {
            throw new AbsAdData.UdnAdParseJsonException(
                    "AbsAdData.from(): " + e.getMessage());
        } // try
    } // public void from(final String adJsonStr, final String adType)

    public List<String> getAdStrList() {
        return mAdStrList;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public MetaData getMetaData() {
        return mMetaData;
    }

    public boolean status() {
        return mStatus;
    }

    public static class UdnAdParseJsonException extends Exception {
        private static final long serialVersionUID = -2072139798036512715L;
        /**
         * Package-private constructor, so only classes in this package can create the exception.
         */
        UdnAdParseJsonException(String msg) {
            super(msg);
        }
    }

    /**
     * Ad-level metadata that subclasses pass by reference into each material list built from this
     * response.
     */
    static class MetaData {
        private String mAdName;
        private String mMaterialPosition;

        static MetaData from(final JSONObject jsonObj) throws JSONException {
            final MetaData metaData = new MetaData();
            metaData.mAdName = jsonObj.getString("ad_name");
            metaData.mMaterialPosition = jsonObj.getString("material_position");

            return metaData;
        }

        String getAdName() {
            return mAdName;
        }

        String getMaterialPosition() {
            return mMaterialPosition;
        }
    }
}
