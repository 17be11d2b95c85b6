package com.galmebex.iab.udniablib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.IabResult;
import com.galmebex.iab.udniablib.util.Inventory;
import com.galmebex.iab.udniablib.util.Purchase;

/**
 * Wraps IabHelper and keeps one caller listener per operation kind. Failed results are only
 * logged, so the caller's listener is called only on success. Setup is the exception: its listener
 * gets every result.
 */
public class IabTools {

    private static final String TAG = "IabTools";
    private IabHelper mIabHelper;
    /**
     * Only the latest listener passed for each operation is kept, so a later call replaces it
     * before an earlier callback has fired.
     */
    private PurchaseItemListener purchaseItemListener;
    private ConsumeItemListener consumeItemListener;
    private QueryInventoryProgressListener queryInventoryProgressListener;

    public static interface IabStartSetupListener {
        public void start(IabResult result);
    }
    public static interface PurchaseItemListener {
        public void progress(IabResult result, Purchase info);
    }
    public static interface ConsumeItemListener {
        public void progress(Purchase purchase, IabResult result);
    }
    public static interface QueryInventoryProgressListener {
        public void progress(IabResult result, Inventory inventory);
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            if (queryInventoryProgressListener != null) {
                queryInventoryProgressListener.progress(result, inventory);
            }
        }
    };

    /**
     * Listener that's called when we finish a purchase flow.
     */
    private IabHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }

            if (purchaseItemListener != null) {
                purchaseItemListener.progress(result, purchase);
            }
        }
    };

    /**
     * Listener called when consumption is complete.
     */
    private IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (mIabHelper == null) return;

            if (result.isFailure()) {
                // failed to consume
                Log.d(TAG, "Failed to consume: " + result);
                return;
            }
            Log.d(TAG, "Consumption successful. Provisioning.");
            if (consumeItemListener != null) {
                consumeItemListener.progress(purchase, result);
            }
        }
    };

    /**
     * The helper is only built here; startSetup is what starts it. The key is passed on unchecked.
     */
    public IabTools(Context context, String base64EncodedPublicKey) {
        mIabHelper = new IabHelper(context, base64EncodedPublicKey);
    }

    /**
     * 消耗某個已購買的商品
     * @param purchase 要消耗的已購買商品
     * @param consumeItemListener 商品消耗完成後的監聽器
     */
    public void consumeItem(Purchase purchase, ConsumeItemListener consumeItemListener) {
        // With no helper the call does nothing, and the listener is not stored.
        if (mIabHelper != null) {
            // The listener is stored before the call. If another async operation is running, the
            // call throws, the exception is only printed, the caller gets no callback, and the
            // stored listener is still replaced.
            this.consumeItemListener = consumeItemListener;
            try {
                mIabHelper.consumeAsync(purchase, onConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 購買商品
     * @param activity 啟動購買流程的 Activity
     * @param productId 商品 SKU
     * @param requestCode 購買流程的 request code
     * @param developerPayLoadText developer payload
     * @param purchaseItemListener 商品購買成功後的監聽器
     */
    public void purchaseItem(Activity activity, String productId, int requestCode, String developerPayLoadText, PurchaseItemListener purchaseItemListener) {
        if (mIabHelper != null) {
            // As in consumeItem, the listener is replaced even when the launch throws.
            this.purchaseItemListener = purchaseItemListener;
            try {
                mIabHelper.launchPurchaseFlow(activity, productId, requestCode, iabPurchaseFinishedListener, developerPayLoadText);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 從 Google Play 取得商品和訂閱的資訊
     * @param queryInventoryProgressListener 商品和訂閱取得的資訊監聽器
     */
    public void queryInventory(QueryInventoryProgressListener queryInventoryProgressListener) {
        if (mIabHelper != null) {
            // As in consumeItem, the listener is replaced even when the query throws.
            this.queryInventoryProgressListener = queryInventoryProgressListener;
            try {
                mIabHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 啟動設定內購物件
     * @param iabStartSetupListener 設定內購物件完成後的監聽器
     */
    public void startSetup(IabStartSetupListener iabStartSetupListener) {
        if (mIabHelper != null) {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    // A failed setup does not return here, so the caller's listener below still
                    // runs.
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mIabHelper == null) return;

                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // the listener receives the result, successful or not
                    if (iabStartSetupListener != null) {
                        iabStartSetupListener.start(result);
                    }
                }
            });
        }
    }

}
