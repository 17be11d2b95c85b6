/*
 * Handles the first response of the chain begun by loadProductList. On status 200 it stores the
 * body as globalValue.type1ListJson, with an empty list normalized to a fixed object. It then
 * sends the second request through ProductListParamsProvider, passing the page, name and type on
 * to ProductListResponseHandler. A null body, a non-200 status or a JSON error ends the chain with
 * a toast or a printed trace.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProductListResponseHandlerAlt
        implements ApiRequestTask.ResponseListener {
    final BookCategoryMainFragment fragment;
    final Context context;
    final String categoryId;
    final int page;
    final String categoryName;
    final String categoryType;

    ProductListResponseHandlerAlt(BookCategoryMainFragment fragment, Context context, String categoryId, int page, String categoryName, String categoryType) {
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
                // A missing "status" key throws JSONException, which the outer catch only prints.
                String status = tmpJa.get("status").toString();
                if (status.equals("200")) {
                    try {
                        JSONArray tmpObj = tmpJa.getJSONArray("list");
                        // For example, a body of {"status":"200","list":[]} is swapped for
                        // {"message":"200","status":"200","list":[]}; a non-empty list is stored
                        // unchanged.
                        if (tmpObj.length() == 0) {
                            tmpJa = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        this.fragment.globalValue.type1ListJson = tmpJa;
                        // Chains the second request, with the same category and context, from
                        // inside this callback, so the requests run strictly one after another.
                        ApiRequestTask request = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProductListParamsProvider(fragment, categoryId));
                        // page, categoryName and categoryType are forwarded unchanged so that the
                        // last handler can still build BookCategoryFragment.
                        request.responseListener = new ProductListResponseHandler(fragment, context, categoryId, page, categoryName, categoryType);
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
                // A null response means no body was received, so the user is asked to check the
                // network connection.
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
