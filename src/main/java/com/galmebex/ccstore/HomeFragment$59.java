package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the purchase list and loads it; a non-200 status shows a toast, and a null response shows
 * a short toast.
 */
final class HomeFragment$59
    implements ApiRequestTask.ResponseListener {

    final Context context;
    final HomeFragment this$0;

    HomeFragment$59(HomeFragment homefragment, Context context1) {
        this$0 = homefragment;
        context = context1;
    }

    @Override
    public void onResponse(String s) {
        String s1;
        try {
            if (s == null) {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", 0).show();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                // getString throws when status is missing, and the outer catch only logs it.
                s1 = jsonobject.getString("status");
                if (s1.equals("200")) {
                    // A missing "list", or a failure inside loadPurchaseList, is caught here and
                    // only logged, with no toast.
                    try {
                        JSONArray jsonarray = jsonobject.getJSONArray("list");
                        // purchaseList is set before loadPurchaseList runs.
                        this$0.globals.purchaseList = jsonarray;
                        HomeFragment.loadPurchaseList(this$0, context);
                        return;
                    }
                    catch (JSONException jsonexception) {
                        jsonexception.printStackTrace();
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                } else {
                    Toast.makeText(this$0.getActivity(), "Something Went Wrong", 0).show();
                    return;
                }
            }
        }
        catch (JSONException jsonexception1) {
            jsonexception1.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
