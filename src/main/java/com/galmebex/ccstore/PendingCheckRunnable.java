/*
 * Polls globals.consumeState on the handler's queue until the value settles. "true" opens the
 * unclaimed-points dialog once, "false" ends the poll, and any other value reposts this runnable.
 * The state and the dialogShown flag both live in the fragment's shared globals, so whatever code
 * sets consumeState decides when the dialog appears.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;

// Re-checks every 500 ms for the points state, then shows the claim dialog if needed
final class PendingCheckRunnable
        implements Runnable {

    /**
     * This handler reposts this runnable, and it is also used to remove fragment.pendingRunnable
     * when the poll ends.
     */
    final Handler handler;
    final HomeFragment fragment;

    PendingCheckRunnable(HomeFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("HomeFragment", "20190108 Contoso 首頁 自動登入 同意服務條款 返回首頁 判斷 點數視窗  : " + fragment.globals.consumeState);
        if (fragment.globals.consumeState.equals("true")) {
            // If a dialog is already shown, polling stops so a second dialog never opens.
            if (fragment.globals.dialogShown.booleanValue()) {
                Log.d("HomeFragment", "20190108 Contoso 首頁 自動登入 同意服務條款 返回首頁 判斷 點數視窗  -- 登出");
                // Any queued run of fragment.pendingRunnable is removed so the poll does not start
                // again.
                handler.removeCallbacks(fragment.pendingRunnable);
                return;
            } else {
                Log.d("HomeFragment", "20190108 Contoso 首頁 自動登入 同意服務條款 返回首頁 判斷 點數視窗  -- 出現");
                fragment.showUnclaimedPointsDialog();
                // Setting "false" after showing means the dialog appears once; returning without a
                // repost ends the poll.
                fragment.globals.consumeState = "false";
                return;
            }
        }
        if (fragment.globals.consumeState.equals("false")) {
            Log.d("HomeFragment", "20190108 Contoso 首頁 自動登入 同意服務條款 返回首頁 判斷 點數視窗  -- 點數正常");
            // This run does not repost itself, and queued copies of pendingRunnable are cleared.
            handler.removeCallbacks(fragment.pendingRunnable);
        } else {
            // consumeState must not be null. Values other than "true" or "false" repost every 500
            // ms without limit.
            handler.postDelayed(this, 500L);
            return;
        }
    }
}
