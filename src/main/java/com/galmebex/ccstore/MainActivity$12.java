package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.tools.snslogin.LoginListener;

final class MainActivity$12 implements LoginListener {
    final MainActivity activity;

    MainActivity$12(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void Login_Confirm_Click(boolean is_Confirm_Login) {
        Log.d("LoginListener", "Login_OK");
        // Confirm acts only after Login_Success has set the flag. The flag is cleared first, so
        // repeated confirms run access$13100 once.
        if (activity.loginFlag) {
            activity.loginFlag = false;
            MainActivity.access$13100(activity);
        }
    }

    @Override
    public final void Login_Failed() {
        Log.d("LoginListener", "Login_Failed");
        // A failure clears the flag, so a later confirm does nothing.
        activity.loginFlag = false;
    }

    @Override
    public final void Login_Success() {
        Log.d("LoginListener", "Login_OK");
        activity.loginFlag = true;
    }
}
