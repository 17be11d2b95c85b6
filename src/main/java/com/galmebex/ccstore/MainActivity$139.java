package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.IabResult;

/**
 * Callback for when the in-app billing setup has finished
 */
final class MainActivity$139 implements IabHelper.OnIabSetupFinishedListener {
    final MainActivity activity;

    MainActivity$139(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onIabSetupFinished(IabResult iabresult) {
        Log.d("MainActivity", "20180104 Setup finished.");

        // A failed setup only logs and returns, so inventory is never queried.
        if (!iabresult.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d("MainActivity", (new StringBuilder("20180104 Problem setting up In-app Billing: ")).append(iabresult).toString());
            return;
        }
        // billingHelper can be null by the time this callback runs. The inventory query is then
        // skipped.
        if (activity.billingHelper == null) return;
        Log.d("MainActivity", "20180104 Setup successful. Querying inventory.");
        MainActivity.access$8600(activity);
    }
}
