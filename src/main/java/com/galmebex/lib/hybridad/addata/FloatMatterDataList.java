/*
 * Material list for float ads, where each child carries a main image, a button image, a link and
 * material metadata read from one ad_list string. The parent class drives parsing by calling
 * prtNewChild and then the child's from().
 */
package com.galmebex.lib.hybridad.addata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatMatterDataList extends AbsMatterDataList<FloatMatterDataList.FloatMatterData> {

    private static final long serialVersionUID = 7239546115462509544L;

    FloatMatterDataList(final AbsAdData.MetaData adMetaData) {
        super(adMetaData);
    }

    @Override
    @Nullable
    public FloatMatterData get(@NonNull String id) {
        // The cast holds because every element of this list is a FloatMatterData; an unknown id
        // gives null.
        return (FloatMatterData)super.get(id);
    }

    @Override
    protected FloatMatterData prtNewChild() {
        // Created through this list instance, so the child is tied to it for getAdMetaData().
        return new FloatMatterData();
    }

    public class FloatMatterData extends AbsMatterDataList<FloatMatterDataList.FloatMatterData>.AbsMatterData {
        private String mButtonImg;
        private String mLink;
        private String mMainImg;

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object obj) {
            if (obj instanceof FloatMatterData) {
                final FloatMatterData mdt = (FloatMatterData) obj;

                // Equal only when all three strings and the metadata match. Objects of other types
                // fall back to the base metadata comparison.
                return (mdt.getMainImg().equals(getMainImg()) &&
                        mdt.getButtonImg().equals(getButtonImg()) &&
                        mdt.getLink().equals(getLink()) &&
                        mdt.getMetaData().equals(getMetaData()));
            } // if(obj instanceof FloatMatterData)

            return super.equals(obj);
        } // public boolean equals(Object obj)

        @Override
        void from(final String matData) throws JSONException {
            // Replaces the base parsing. Every key below is required, and a missing one throws
            // JSONException.
            final JSONObject matJsonObj = new JSONObject(matData);

            mMainImg = matJsonObj.getString("main_image");
            mButtonImg = matJsonObj.getString("button_image");
            mLink = matJsonObj.getString("link");
            mMetaData = MetaData.from(matJsonObj.getJSONObject("metaData"));
        } // void from(final String matData) throws JSONException

        public String getButtonImg() {
            return mButtonImg;
        }

        public String getLink() {
            return mLink;
        }

        public String getMainImg() {
            return mMainImg;
        }

        public boolean hasMainView() {
            // Example: a main_image of "" gives false, and any non-empty value gives true.
            return (mMainImg != null  && !mMainImg.isEmpty());
        }
    } // public class FloatMatterData
} // public class FloatMatterDataList
