/*
 * Holds the parsed materials of one ad as a list, with each element built by a subclass factory
 * and filled from one JSON string. from() turns the raw strings into children in input order, and
 * get(String) and getIdList() then look materials up by their metadata id. Children are
 * inner-class instances, so each one reaches the ad-level metadata held by its owning list and
 * pairs it with its own material metadata in getAdMetaData().
 */
package com.galmebex.lib.hybridad.addata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMatterDataList<C extends AbsMatterDataList.AbsMatterData> extends ArrayList<C> {
    private static final long serialVersionUID = -8774159084866252053L;
    /**
     * Ad-level metadata handed in by the owning ad data and shared by all children of this list.
     */
    private final AbsAdData.MetaData mAdMetaData;

    /**
     * Must return a new child bound to this list; from() calls it once per input string.
     */
    protected abstract C prtNewChild();

    protected AbsMatterDataList(final AbsAdData.MetaData adMetaData) {
        mAdMetaData = adMetaData;
    }

    /**
     * A JSONException on any string stops the loop, and the children parsed before it stay in the
     * list.
     */
    void from(final List<String> matDataList) throws JSONException {
        for (String e : matDataList) {
            C mDataListNode = prtNewChild();
            mDataListNode.from(e);
            add(mDataListNode);
        } // for(String e : matDataList)
    } // void from(final List<String> matDataList)

    /**
     * Overloads ArrayList.get(int). It scans in list order and returns the first child whose id
     * matches, or null when none does. With ids "a", "b", "a", get("a") returns the first element.
     */
    @Nullable
    public AbsMatterDataList<C>.AbsMatterData get(@NonNull String id) {
        for(final C e : this) {
            if (e.getMetaData().getId().equals(id)) {
                return e;
            } // if(e.getMetaData().getId().equals(id))
        } // for(final C e : this)

        return null;
    } // public AbsMatterDataList<C>.AbsMatterData get(String id)

    /**
     * Ids come out in list order, and duplicates are kept.
     */
    public List<String> getIdList() {
        List<String> ret = new ArrayList<String>();

        for(final C e : this) {
            ret.add(e.getMetaData().getId());
        } // for(final C e : this)

        return ret;
    }

    /**
     * Non-static inner class, so each child is created through a list instance and can read that
     * list's mAdMetaData.
     */
    public abstract class AbsMatterData {
        /**
         * Set by from(). A child that was never parsed has null here, and get(String), getIdList()
         * and toString() would then throw NullPointerException.
         */
        protected MetaData mMetaData;

        @Override
        public boolean equals(Object obj) {
            // Matching metadata alone makes two materials equal here, even across subclasses. The
            // subclass overrides fall back on this for objects of a different type.
            if (obj instanceof AbsMatterDataList.AbsMatterData) {
                return (((AbsMatterData) obj).getMetaData().equals(getMetaData()));
            } // if(obj instanceof AbsMatterData)

            return super.equals(obj);
        } // public boolean equals(Object obj)

        /**
         * This base parsing reads only the metaData object. The subclasses override it without
         * calling it and read metaData themselves.
         */
        void from(final String matData) throws JSONException {
            final JSONObject jsonObj = new JSONObject(matData);

            mMetaData = MetaData.from(jsonObj.getJSONObject("metaData"));
        } // void from(final String matData) throws JSONException

        public UdnAdMetaData getAdMetaData() {
            // Builds a new object on each call from the list's ad metadata and this material's
            // metadata.
            return new UdnAdMetaData(mAdMetaData, mMetaData);
        } // public UdnAdMetaData getAdMetaData()

        public MetaData getMetaData() {
            return mMetaData;
        }

        @Override
        public String toString() {
            return mMetaData.toString();
        }
    } // public abstract class AbsMatterData

    public static class MetaData {
        private String mCampaignName;
        private String mGroupName;
        private String mId;
        private String mMaterialName;

        /**
         * All four keys are required. A missing key throws JSONException, which AbsAdData.from()
         * rethrows as a parse exception.
         */
        public static MetaData from(final JSONObject jsonObj) throws JSONException {
            final MetaData metaData = new MetaData();
            metaData.mCampaignName = jsonObj.getString("campaign_name");
            metaData.mGroupName = jsonObj.getString("group_name");
            metaData.mId = jsonObj.getString("id");
            metaData.mMaterialName = jsonObj.getString("material_name");

            return metaData;
        } // public static MetaData from(final JSONObject jsonObj) throws JSONException

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MetaData) {
                final MetaData mdt = (MetaData)obj;

                // Two metadata objects are equal only when all four string fields match.
                return (mdt.getMaterialName().equals(getMaterialName()) &&
                        mdt.getCampaignName().equals(getCampaignName()) &&
                        mdt.getGroupName().equals(getGroupName()) &&
                        mdt.getId().equals(getId()));
            } // if(obj instanceof MetaData)

            return super.equals(obj);
        } // public boolean equals(Object obj)

        public String getCampaignName() {
            return mCampaignName;
        }

        public String getGroupName() {
            return mGroupName;
        }

        public String getId() {
            return mId;
        }

        public String getMaterialName() {
            return mMaterialName;
        }

        @Override
        public String toString() {
            return "{" + mCampaignName + ", " + mGroupName + ", " + mId + ", " + mMaterialName + "}";
        }
    }
}
