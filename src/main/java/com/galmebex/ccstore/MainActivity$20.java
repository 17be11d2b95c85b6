package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class MainActivity$20 implements ApiRequestTask.ParamsProvider {
    final MainActivity activity;
    final String account;

    MainActivity$20(MainActivity mainActivity, String str) {
        activity = mainActivity;
        account = str;
    }


    @Override
    public final String[] getParamNames() {
        // Keys pair with getValues by position. Both arrays must keep the same order and length.
        return  (new String[] {
                "id",
                "order_by",
                "account"
        });
    }

    @Override
    public final String[] getParamValues() {
        //preparing data to post
        Log.d("MainActivity",activity.globalValue.account ==null?"true":"false");
        // account is the value captured at construction, not globalValue.account, which is only
        // logged as null or not.
        return (new String[] {
                activity.globalValue.bookId,
                "chapter",
                account
        });
    }
}
