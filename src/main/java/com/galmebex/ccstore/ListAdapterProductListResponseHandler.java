/*
 * Chains two requests. The list from the first response is kept in the shared globals, and only
 * then is the product list request built and sent on the thread-pool executor, with the login
 * token as its cookie. Its handler therefore runs apart from this one. A null result, a non-200
 * status or a JSON error ends the chain before the second request is made.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the type "S" records: stores "list" in globalValue.useRecordsJson, then requests the
 * point product list with AppIdRequestParams, whose result goes to UdnPointResponseHandler.
 */
final class ListAdapterProductListResponseHandler implements ApiRequestTask.ResponseListener {
    final ListAdapter adapter;
    final Context context;

    ListAdapterProductListResponseHandler(ListAdapter listAdapter, Context context) {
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
            // A missing status key throws JSONException here, which the outer handler only prints.
            if (resultObject.getString("status").equals("200")) {
                try {
                    JSONArray list = resultObject.getJSONArray("list");
                    // The list is stored before the second request starts, so it is already in
                    // place when UdnPointResponseHandler runs.
                    adapter.globalValue.useRecordsJson = list;

                    ApiRequestTask requestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AppIdRequestParams(adapter, context));

                    requestTask1.responseListener = new UdnPointResponseHandler(adapter);
                    // setRequestType returns the task, and the cookie and the execution are
                    // applied to that returned object.
                    ApiRequestTask requestTask2 = requestTask1.setRequestType("0");
                    requestTask2.cookie = adapter.globalValue.loginToken;
                    // Constants.TRUE selects the Gt product endpoint; both endpoints receive the
                    // same appid and store parameters.
                    requestTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.TRUE ? "https://upoints.galmebex.com/upt/GetGtIAPUPointProduct.jsp" : "https://upoints.galmebex.com/upt/GetIAPUPointProduct.jsp");
                } catch (JSONException e) {
                    // An error here stops only the second request; if getJSONArray succeeded, the
                    // list has already been stored.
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
