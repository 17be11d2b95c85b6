/*
 * Handles the terms reply: on status 200 it logs the agreed and latest versions, passes the terms
 * text to globals.showNovelContent, then sets globals.loadingFlag. A non-200 status or null
 * content shows a toast and hides the loading views. JSON errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the writer terms from the Terms reply. version is the agreed version, used here only in
 * logs.
 */
final class WriterInfoTermsResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final String version;
    final Context context;

    WriterInfoTermsResponseHandler(WriterInfoAdapter adapter, String version, Context context) {
        this.adapter = adapter;
        this.version = version;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {

                JSONObject json = new JSONObject(content);

                // status is compared as text, so both the number 200 and the string "200" pass; a
                // missing status key throws JSONException.
                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "content : " + content);

                    // ver and content must both exist. A missing key throws JSONException before
                    // anything is shown.
                    Log.d("UserInformation_v1_writer_adapter", "同意之服務條款版本：" + version);
                    Log.d("UserInformation_v1_writer_adapter", "最新服務條款版本：" + json.get("ver").toString());
                    Log.d("UserInformation_v1_writer_adapter", "同意之服務條款版本：" + json.get("content").toString());

                    json.get("ver").toString().equals(version);

                    adapter.globals.showNovelContent("創作條款", json.get("content").toString(),false);

                    // Set only after the terms have been handed to showNovelContent.
                    adapter.globals.loadingFlag = true;
                } else {
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    adapter.globals.hideLoadingViews();
                    return;
                }
            } else {
                // A null reply reaches here only when the task had no noDataListener, since
                // ApiRequestTask sends null or empty results there first.
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globals.hideLoadingViews();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
