/*
 * Material list for native ads, where each child carries a title, an image, a link, a summary and
 * material metadata read from one ad_list string. The parent class drives parsing by calling
 * prtNewChild and then the child's from(), and lookups by id go through the narrowed get(String).
 */
package com.galmebex.lib.hybridad.addata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMatterDataList extends AbsMatterDataList<NativeMatterDataList.NativeMatterData> {
    private static final long serialVersionUID = 5778009559564621275L;

    NativeMatterDataList(final AbsAdData.MetaData adMetaData) {
        super(adMetaData);
    }

    @Override
    @Nullable
    public NativeMatterData get(@NonNull String id) {
        // The cast holds because every element of this list is a NativeMatterData; an unknown id
        // gives null.
        return (NativeMatterData)super.get(id);
    }

    @Override
    protected NativeMatterData prtNewChild() {
        // Created through this list instance, so the child can reach the list's ad metadata in
        // getAdMetaData().
        return new NativeMatterData();
    }

    public class NativeMatterData extends AbsMatterDataList<NativeMatterData>.AbsMatterData {
        private String mImage;
        private String mLink;
        private String mSummary;
        private String mTitle;

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(final Object obj) {
            if(obj instanceof NativeMatterData) {
                final NativeMatterData mdt = (NativeMatterData)obj;

                // Equal only when all four strings and the metadata match. Objects of other types
                // fall back to the base metadata comparison.
                return (mdt.getTitle().equals(getTitle()) &&
                        mdt.getImage().equals(getImage()) &&
                        mdt.getLink().equals(getLink()) &&
                        mdt.getSummary().equals(getSummary()) &&
                        mdt.getMetaData().equals(getMetaData()));
            } // if(obj instanceof NativeMatterDataList.NativeMatterData)

            return super.equals(obj);
        } // public boolean equals(final Object obj)

        @Override
        void from(final String matData) throws JSONException {
            // Replaces the base parsing without calling it. All five keys are required, and a
            // missing one throws JSONException, which stops the list's from() loop.
            final JSONObject matJsonObj = new JSONObject(matData);

            mTitle = matJsonObj.getString("title");
            mImage = matJsonObj.getString("image");
            mLink = matJsonObj.getString("link");
            mSummary = matJsonObj.getString("summary");
            mMetaData = MetaData.from(matJsonObj.getJSONObject("metaData"));
        } // void from(final String matData) throws JSONException

        public String getImage() {
            return mImage;
        }

        public String getLink() {
            return mLink;
        }

        public String getSummary() {
            return mSummary;
        }

        public String getTitle() {
            return mTitle;
        }
    } // public class NativeMatterData
}
