package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$39
implements ApiRequestTask.ResponseListener {
    final Context context;
    final HomeFragment this$0;

    HomeFragment$39(HomeFragment homefragment, Context context1) {
        this$0 = homefragment;
        context = context1;
    }

    @Override
    public void onResponse(String s) {
        String s1;
        try {
            if (s == null) {
                // A null response shows a short toast (duration 0 is LENGTH_SHORT) and ends the
                // chain.
                Toast.makeText(this$0.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", 0).show();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                // The status is compared as text, so a numeric 200 matches too; a missing status
                // throws and is only logged.
                s1 = jsonobject.get("status").toString();
                if (s1.equals("200")) {
                    this$0.globals.bookInfo = jsonobject;
                    HomeFragment.loadSubscribeStatus(this$0, context, "2", "A");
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
