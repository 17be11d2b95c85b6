/*
 * Polls the shared claimState and consumeState strings on the fragment's Handler until they decide
 * an outcome. A claim of "true" opens the terms page, a claim of "false" with consume "true" opens
 * the unclaimed points dialog, and both "false" simply stop. Each finishing branch rewrites the
 * states so that a later run does not repeat the action, and while the values are undecided the
 * instance posts itself again.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

// Re-checks every 500 ms until the terms and points states are set, then acts on them
final class SyncCheckRunnable
        implements Runnable {

    final Handler handler;
    final HomeFragment fragment;

    SyncCheckRunnable(HomeFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        // claimState and consumeState must not be null, since equals on null throws here. "true"
        // goes to terms and resets consumeState to "", so a later run waits again.
        if (fragment.globals.claimState.equals("true")) {
            Log.d("HomeFragment", "20190108 前往服務條款");
            FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.Fragment_Member, TermsOfServiceFragment.newInstance(), TermsOfServiceFragment.getPageType());
            fragment.globals.claimState = "false";
            fragment.globals.consumeState = "";
            // Returning without postDelayed ends this poll; removeCallbacks drops any copy of
            // syncRunnable still queued.
            handler.removeCallbacks(fragment.syncRunnable);
            return;
        }
        if (fragment.globals.claimState.equals("false")) {
            Log.d("HomeFragment", "20190108 是否要前往消費紀錄");
            if (fragment.globals.consumeState.equals("true")) {
                // consumeState is set to "false" after the dialog, so a second run with the same
                // claimState stops without showing it again.
                fragment.showUnclaimedPointsDialog();
                fragment.globals.consumeState = "false";
                handler.removeCallbacks(fragment.syncRunnable);
                return;
            }
            if (fragment.globals.consumeState.equals("false")) {
                // Both "false" means there is nothing to show, and the poll ends here.
                handler.removeCallbacks(fragment.syncRunnable);
                return;
            } else {
                Log.d("HomeFragment", "20190108 等等等 B");
                // Values other than "true" or "false", including "", keep polling every 500 ms
                // with no retry limit.
                handler.postDelayed(this, 500L);
                return;
            }
        } else {
            Log.d("HomeFragment", "20190108 等等等 A");
            // Any claimState other than "true" or "false" also keeps waiting, with no limit.
            handler.postDelayed(this, 500L);
            return;
        }
    }
}
