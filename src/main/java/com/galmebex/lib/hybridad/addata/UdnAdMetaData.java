/*
 * Pairs the two metadata halves of one shown ad in a single value; both references are fixed at
 * construction, and the constructor is package-private, so only addata classes create it.
 */
package com.galmebex.lib.hybridad.addata;

/**
 * The metadata of one shown ad: the ad-level part (ad name, material position) and the part of
 * the chosen material (campaign, group, id, material name).
 */
public class UdnAdMetaData {
    private final AbsAdData.MetaData mAdMetaData;
    private final AbsMatterDataList.MetaData mMatterMetaData;

    UdnAdMetaData(AbsAdData.MetaData adMetaData, AbsMatterDataList.MetaData matterMetaData) {
        mAdMetaData = adMetaData;
        mMatterMetaData = matterMetaData;
    }
}
