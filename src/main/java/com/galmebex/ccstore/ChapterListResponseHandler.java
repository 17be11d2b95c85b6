/*
 * Handles the reply to a chapter list request. A reply whose status reads 200 is stored as the
 * shared list JSON on the fragment's globals, and HomeFragment.loadCategoryProducts then renders
 * it. Any other status, or a null reply, only hides the loading views. The handler keeps no state
 * beyond its constructor arguments, which it passes through unchanged to the load call.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a "200" reply, stores the list JSON in globals.type1ListJson and builds the product grid
 * starting at index 0.
 */
final class ChapterListResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;
    private final Context ctx;
    private final String listType;
    private final int startIndex;
    private final String listKey;
    private final String listValue;
    private final String listExtra;

    ChapterListResponseHandler(HomeFragment fragment, Context ctx, String listType, String listKey, String listValue, String listExtra) {
        this.fragment = fragment;
        this.ctx = ctx;
        this.listType = listType;
        // Always 0, so every reply loads the grid from its first item.
        this.startIndex = 0;
        this.listKey = listKey;
        this.listValue = listValue;
        this.listExtra = listExtra;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {
                JSONObject jObj = new JSONObject(result);

                // Comparing toString() accepts a status given as the number 200 or as the string
                // "200". A missing status key throws and lands in the outer catch.
                if (jObj.get("status").toString().equals("200")) {
                    try {

                        JSONObject bookList = jObj;
                        JSONArray listData = bookList.getJSONArray("list");
                        // An empty list is swapped for a fixed object holding only message, status
                        // and an empty list, so any other keys of the reply are dropped in that
                        // case.
                        if(listData.length() == 0){
                            bookList = new JSONObject("{" +
                                    "  \"message\": \"200\"," +
                                    "  \"status\": \"200\"," +
                                    "  \"list\": [" +
                                    "  ]" +
                                    "}");
                        }

                        fragment.globals.type1ListJson = bookList;

                        // globals.type1ListJson is already set to this reply when the grid load
                        // starts.
                        fragment.loadCategoryProducts(ctx, listType, startIndex, listKey, listValue, listExtra);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
                }
            } else {
                // A null result is treated as a network failure: a short toast is shown and the
                // loading views are hidden.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
