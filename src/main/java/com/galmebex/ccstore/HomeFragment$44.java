package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$44
    implements ApiRequestTask.ResponseListener {

    final Context context;
    final HomeFragment this$0;

    HomeFragment$44(HomeFragment homefragment, Context context1) {
        this$0 = homefragment;
        context = context1;
    }

    @Override
    public void onResponse(String s) {
        String s1;
        try {
            // A null response shows a short toast and stops before planInfo or notices are
            // touched.
            if (s == null) {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", 0).show();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                s1 = jsonobject.get("status").toString();
                // Only a "200" status stores planInfo and chains the notice load with "2" and
                // "AN"; any other status shows a toast.
                if (s1.equals("200")) {
                    this$0.globals.planInfo = jsonobject;
                    HomeFragment.loadNoticeInfo(this$0, context, "2", "AN");
                    return;
                }
                Toast.makeText(this$0.getActivity(), "Something Went Wrong", 0).show();
                return;
            }
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
