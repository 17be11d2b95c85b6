// Stand-in for the in-app billing helper's product details (see IabHelper).
package com.galmebex.iab.udniablib.util;

/**
 * Nothing sets these fields, so every getter returns null.
 */
public class SkuDetails {
    String mTitle;
    String mPrice;
    String mPriceCurrencyCode;

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
