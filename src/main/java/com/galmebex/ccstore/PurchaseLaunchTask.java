/*
 * Starts an in-app billing purchase for one product ID from the owning fragment's activity. The
 * result goes to the fragment's purchase-finished listener under request code 10001, which the
 * fragment's onActivityResult checks before it queries the inventory again.
 */
package com.galmebex.ccstore;

import com.galmebex.iab.udniablib.util.IabHelper;

final class PurchaseLaunchTask implements Runnable {
    final String sku;
    final int requestCode;
    final UserInformationReserveValueFragment owner;

    @Override
    public void run() {
        try {
            if (owner.iabHelper != null) {
                // Clears the helper's async-in-progress mark so that an earlier operation still
                // flagged as running does not make the launch below fail.
                owner.iabHelper.flagEndAsync();
            }

            owner.iabHelper.launchPurchaseFlow(owner.getActivity(), sku, requestCode,
                    owner.purchaseFinishedListener, "abcdefghijklmnopqrstuvwxyz");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    PurchaseLaunchTask(final UserInformationReserveValueFragment fragment, final String sku_data) {
        this.owner = fragment;
        this.sku = sku_data;
        this.requestCode = 10001;
    }
}
