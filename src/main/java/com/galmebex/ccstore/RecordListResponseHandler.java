/*
 * Handles the reply to row 0's record request. A null reply shows a connection toast, a status
 * other than "200" shows an error toast, and otherwise the list is stored and the chain continues.
 * No branch here hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the type "B" records: stores "list" in globalValue.pointRecords, then calls setEcharts
 * for the next step.
 */
final class RecordListResponseHandler implements ApiRequestTask.ResponseListener {
    final ListAdapter adapter;
    final Context context;

    RecordListResponseHandler(ListAdapter listAdapter, Context context) {
        adapter = listAdapter;
        this.context = context;
    }

    @Override
    public final void onResponse(String result) {
        try {
            if (result == null) {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject resultObject = new JSONObject(result);
            // getString coerces the value, so a numeric 200 also matches "200".
            if (resultObject.getString("status").equals("200")) {
                try {
                    // A missing or non-array "list" throws JSONException, which is printed; in
                    // that case setEcharts is not called.
                    JSONArray list = resultObject.getJSONArray("list");
                    adapter.globalValue.pointRecords = list;

                    adapter.setEcharts(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
