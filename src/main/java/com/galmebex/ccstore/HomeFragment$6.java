package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A null response or a non-200 status hides the empty and loading views. Exceptions leave them
 * shown.
 */
final class HomeFragment$6
    implements ApiRequestTask.ResponseListener {

    final String tag;
    final HomeFragment this$0;

    HomeFragment$6(HomeFragment homefragment, String s) {
        this$0 = homefragment;
        tag = s;
    }

    @Override
    public void onResponse(String s) {
        try {
            if (s == null) {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", 0).show();
                this$0.globals.emptyView.setVisibility(View.GONE);
                this$0.globals.hideLoadingViews();
            } else {
                JSONObject jsonobject = new JSONObject(s);
                if (jsonobject.get("status").toString().equals("200")) {
                    Log.d("HomeFragment", (new StringBuilder()).append("content : ").append(s).toString());
                    // Re-parsing the list text gives categoryList its own array, not shared with
                    // the response object.
                    JSONArray jsonarray = new JSONArray(jsonobject.getJSONArray("list").toString());
                    // An empty list is replaced by the empty "list" array of a fixed literal
                    // response.
                    if (jsonarray.length() == 0)
                        jsonarray = (new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}")).getJSONArray("list");
                    MyGlobalValue myglobalvalue = this$0.globals;
                    myglobalvalue.categoryList = jsonarray;
                    // The category content load uses the fragment's current context, "4" and the
                    // captured tag.
                    HomeFragment.loadCategoryContent(this$0, this$0.getContext(), "4", tag);
                    return;
                }
                this$0.globals.emptyView.setVisibility(View.GONE);
                this$0.globals.hideLoadingViews();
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
