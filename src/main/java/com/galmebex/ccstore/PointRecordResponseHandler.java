/*
 * Handles the PointRecord response. When the status is 200 and the body has a list array, it
 * switches to the payment page. A non-200 status or a null body shows a toast, and parse errors
 * are only printed.
 */
package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class PointRecordResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;

    PointRecordResponseHandler(WriterInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);
                if (json.getString("status").equals("200")) {
                    try {
                        // The returned array is thrown away; the call only checks that list
                        // exists. When it is missing, getJSONArray throws JSONException, the inner
                        // catch prints it and the page switch is skipped.
                        json.getJSONArray("list");
                        FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.UserInformation_v1, UserInformationPaymentFragment.newInstance(), UserInformationPaymentFragment.getPageType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
