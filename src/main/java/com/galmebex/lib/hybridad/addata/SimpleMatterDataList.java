/*
 * Material list for simple and page ads, where each child holds one url plus material metadata
 * read from one ad_list string. The parent class builds the children through prtNewChild and their
 * from(), and get(String) narrows the lookup result to this child type.
 */
package com.galmebex.lib.hybridad.addata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMatterDataList extends AbsMatterDataList<SimpleMatterDataList.SimpleMatterData> {
    private static final long serialVersionUID = 5372953728330996974L;

    SimpleMatterDataList(final AbsAdData.MetaData adMetaData) {
        super(adMetaData);
    }

    @Override
    @Nullable
    public SimpleMatterData get(@NonNull String id) {
        // The cast holds because every element of this list is a SimpleMatterData; an unknown id
        // gives null.
        return (SimpleMatterData)super.get(id);
    }

    @Override
    protected SimpleMatterData prtNewChild() {
        // Created through this list instance, so the child is tied to it for getAdMetaData().
        return new SimpleMatterData();
    }

    public class SimpleMatterData extends AbsMatterDataList<SimpleMatterData>.AbsMatterData {
        private String mUrl;

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object obj) {
            if (obj instanceof SimpleMatterData) {
                final SimpleMatterData mdt = (SimpleMatterData) obj;

                // Equal only when the url and the metadata both match.
                return (mdt.getUrl().equals(getUrl()) &&
                        mdt.getMetaData().equals(getMetaData()));
            } // if(obj instanceof SimpleMatterData)

            return super.equals(obj);
        } // public boolean equals(Object obj)

        @Override
        void from(final String matData) throws JSONException {
            // Replaces the base parsing. Both url and metaData are required, and either one
            // missing throws JSONException.
            final JSONObject matJsonObj = new JSONObject(matData);

            mUrl = matJsonObj.getString("url");
            mMetaData = MetaData.from(matJsonObj.getJSONObject("metaData"));
        } // void from(final String matData) throws JSONException

        public String getUrl() {
            return mUrl;
        }

        @Override
        public String toString() {
            // Example: url "u" with metadata {c, g, 1, m} prints as {u, {c, g, 1, m}}.
            return ("{" + mUrl + ", " + mMetaData + "}");
        }
    } // public class SimpleMatterData
} // public class SimpleMatterDataList extends AbsMatterDataList<SimpleMatterData>
