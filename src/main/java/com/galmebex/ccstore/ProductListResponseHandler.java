/*
 * Handles the second response of the chain. On status 200 it stores the body as
 * globalValue.type2ListJson, replacing an empty list with a fixed empty-list object. It then sends
 * the third request, built with CategoryParamsProvider and answered by CategoryResponseHandler. A
 * null response shows a connection toast, a non-200 status shows an error toast, and JSON errors
 * are only printed, so any failure stops the chain.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProductListResponseHandler
        implements ApiRequestTask.ResponseListener {
    final BookCategoryMainFragment fragment;
    final Context context;
    final String categoryId;
    final int page;
    final String categoryName;
    final String categoryType;

    ProductListResponseHandler(BookCategoryMainFragment fragment, Context context, String categoryId, int page, String categoryName, String categoryType) {
        this.fragment = fragment;
        this.context = context;
        this.categoryId = categoryId;
        this.page = page;
        this.categoryName = categoryName;
        this.categoryType = categoryType;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject tmpJa = new JSONObject(response);
                // Compares the status as text, so a numeric 200 and the string "200" are treated
                // alike.
                String status = tmpJa.get("status").toString();
                if (status.equals("200")) {
                    try {
                        JSONArray tmpObj = tmpJa.getJSONArray("list");
                        // An empty list becomes {"message":"200","status":"200","list":[]}, so the
                        // stored object always carries string status and message fields.
                        if (tmpObj.length() == 0) {
                            tmpJa = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        // Stored before the next request starts, so it is set even if that request
                        // later fails.
                        this.fragment.globalValue.type2ListJson = tmpJa;
                        // The next request reuses the same context, category and login cookie;
                        // only its parameter provider and its listener change.
                        ApiRequestTask request = new ApiRequestTask(context, MyGlobalValue.getActivity(), new CategoryParamsProvider(fragment, categoryId));
                        request.responseListener = new CategoryResponseHandler(fragment, categoryId, categoryName, categoryType);
                        ApiRequestTask codeRequest = request.setRequestType("0");
                        codeRequest.cookie = this.fragment.globalValue.loginToken;
                        codeRequest.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                                "https://api.example/dcstore/ShowStoreProductList");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                } else {
                    Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                // A null response is taken to mean a network failure, so the user is asked to
                // check the connection.
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
