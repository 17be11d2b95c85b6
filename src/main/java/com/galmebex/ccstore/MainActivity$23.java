package com.galmebex.ccstore;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.StartAppTask;

final class MainActivity$23 implements StartAppTask.ResultListener {
    final MainActivity activity;

    MainActivity$23(MainActivity mainActivity) {
        activity = mainActivity;
    }


    @Override
    public final void onFinished(Boolean success, String start_Error_Code) {
        // Checked for null first so equals cannot throw. Only the timeout code leads to
        // access$13200; other codes are ignored.
        if(start_Error_Code != null){
            if(start_Error_Code.equals(PublicVariable.udn_login_status_timeout_code)) {
                MainActivity.access$13200(activity);
            }
        }
    }
}
