/*
 * Turns the terms reply into a shown page. On status "200" it displays the "content" field under
 * the terms title and sets loadingFlag. A null reply or any other status shows a toast and calls
 * hideLoadingViews. The agreed version handed in by ListAdapter is only logged beside the reply's
 * "ver".
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class TermsResponseHandler implements ApiRequestTask.ResponseListener {
    final ListAdapter adapter;
    final String agreedVersion;
    final Context context;

    TermsResponseHandler(ListAdapter listAdapter, String agreedVersion, Context context) {
        adapter = listAdapter;
        this.agreedVersion = agreedVersion;
        this.context = context;
    }

    @Override
    public final void onResponse(String result) {
        try {
            if (result == null) {
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globalValue.hideLoadingViews();
                return;
            }

            JSONObject resultObject = new JSONObject(result);
            // get().toString() matches the status whether the JSON holds it as a string or as a
            // number.
            if (resultObject.get("status").toString().equals("200")) {
                Log.d("UserInformation_v1_reader_adapter", "content : " + String.valueOf(result));

                Log.d("UserInformation_v1_reader_adapter", "同意之服務條款版本：" + agreedVersion);
                Log.d("UserInformation_v1_reader_adapter", "最新服務條款版本：" + String.valueOf(resultObject.get("ver").toString()));
                Log.d("UserInformation_v1_reader_adapter", "同意之服務條款版本：" + String.valueOf(resultObject.get("content").toString()));

                resultObject.get("ver").toString().equals(agreedVersion);
                // Passes false as the last argument, while the menu rows that open pages by
                // address pass true.
                adapter.globalValue.showNovelContent("服務條款", resultObject.get("content").toString(), false);

                adapter.globalValue.loadingFlag = true;
            } else {
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                adapter.globalValue.hideLoadingViews();
            }
        } catch (JSONException e) {
            // Parse failures are only printed; neither hideLoadingViews nor loadingFlag is touched
            // on this path.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
