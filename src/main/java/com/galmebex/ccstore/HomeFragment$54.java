package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

// Re-checks every 500 ms until the terms and points states are set, then acts on them
final class HomeFragment$54
        implements Runnable {

    final Handler handler;
    final HomeFragment this$0;

    HomeFragment$54(HomeFragment homefragment, Handler handler1) {
        this$0 = homefragment;
        handler = handler1;
    }

    @Override
    public void run() {
        // claimState and consumeState must not be null, since equals on null throws here. "true"
        // goes to terms and resets consumeState to "", so a later run waits again.
        if (this$0.globals.claimState.equals("true")) {
            Log.d("HomeFragment", "20190108 前往服務條款");
            FragmentUtils.FragmentSwitcher.switchPage(this$0.getActivity(), PageTypes.PageType.Fragment_Member, TermsOfServiceFragment.newInstance(), TermsOfServiceFragment.termsPageType());
            this$0.globals.claimState = "false";
            this$0.globals.consumeState = "";
            // Returning without postDelayed ends this poll; removeCallbacks drops any copy of
            // syncRunnable still queued.
            handler.removeCallbacks(this$0.syncRunnable);
            return;
        }
        if (this$0.globals.claimState.equals("false")) {
            Log.d("HomeFragment", "20190108 是否要前往消費紀錄");
            if (this$0.globals.consumeState.equals("true")) {
                HomeFragment.showClaimDialog(this$0);
                this$0.globals.consumeState = "false";
                handler.removeCallbacks(this$0.syncRunnable);
                return;
            }
            if (this$0.globals.consumeState.equals("false")) {
                handler.removeCallbacks(this$0.syncRunnable);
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
            handler.postDelayed(this, 500L);
            return;
        }
    }
}
