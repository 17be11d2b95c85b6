// Stand-in for the in-app billing helper's purchase record (see IabHelper).
package com.galmebex.iab.udniablib.util;

public class Purchase {
    String mSku;
    String mOrderId;
    String mToken;
    long mPurchaseTime;

    /**
     * Takes the fields directly; the library parses signed purchase JSON instead.
     */
    public Purchase(String sku, String orderId, String token, long purchaseTime) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mPurchaseTime = purchaseTime;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}
