/*
 * Continues the home data chain after a section response: with status 200 the JSON becomes
 * globals.bookInfo and loadIndexDivPanel is started for contenttype "2", section "A". Otherwise
 * the chain stops. A null response or a non-200 status shows a toast, and a parse error or any
 * exception from the next step is only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupDivResponseHandler
implements ApiRequestTask.ResponseListener {
    final Context context;
    final HomeFragment fragment;

    GroupDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        String status;
        try {
            if (response == null) {
                // A null response shows a short toast (duration 0 is LENGTH_SHORT) and ends the
                // chain.
                Toast.makeText(fragment.getActivity(), "\u8ACB\u78BA\u8A8D\u7DB2\u8DEF\u9023\u7DDA\u72C0\u614B", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = new JSONObject(response);
                // The status is compared as text, so a numeric 200 matches too; a missing status
                // throws and is only logged.
                status = json.get("status").toString();
                if (status.equals("200")) {
                    // bookInfo is one of the two objects HomeViewFragment requires before it lists
                    // its book page, so that page stays empty when this step fails.
                    fragment.globals.bookInfo = json;
                    fragment.loadIndexDivPanel(context, "2", "A");
                    return;
                }
                // Only non-200 statuses reach here, because the success branch returns; nothing is
                // stored.
                Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
