package com.galmebex.ccstore;

final class UserInformationFragment$3$1 implements Runnable {
    final UserInformationFragment$3 host;

    UserInformationFragment$3$1( UserInformationFragment$3 _pcls3) {
        host = _pcls3;
    }

    @Override
    public final void run() {
        // Runs after the 200 ms delay; 0 is View.VISIBLE.
        host.fragment.versionText.setVisibility(0);
    }
}
