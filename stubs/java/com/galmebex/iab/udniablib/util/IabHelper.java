// Stand-in for the in-app billing helper (Google Play billing is not reachable here). Setup succeeds, the
// inventory holds no purchase and every purchase flow ends unpaid. Only a test's own call to
// recordPurchase puts a purchase into the inventory.
package com.galmebex.iab.udniablib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library helper, every listener is called on the caller's thread before the method
 * returns, and no operation is tracked as in progress, so IabAsyncInProgressException is never
 * thrown.
 */
public class IabHelper {

    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final List<Purchase> recorded = new ArrayList<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: an owned, unconsumed purchase that later inventory queries return. */
    public static void recordPurchase(Purchase purchase) {
        synchronized (recorded) {
            recorded.add(purchase);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inv = new Inventory();
        synchronized (recorded) {
            for (Purchase p : recorded) {
                inv.purchases.put(p.getSku(), p);
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    }

    /** No payment can be made here: the flow ends at once as cancelled, with no purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    }

    /**
     * Success depends only on the recorded list: a purchase that was never recorded, or was
     * already consumed, gets response 8.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean owned;
        synchronized (recorded) {
            owned = recorded.remove(purchase);
        }
        listener.onConsumeFinished(purchase, owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned"));
    }

    /** No purchase flow is ever left waiting for a result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() throws IabAsyncInProgressException {
    }
}
