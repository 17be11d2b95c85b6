/*
 * Handles a category product reply for HomeFragment. A 200 reply is stored, with an empty list
 * normalised, and then loadMoreProducts continues with the list type, key, value and extra
 * captured at construction. A non-200 or missing reply ends loading, and the connection toast
 * appears only when no reply came.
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
 * On a "200" reply, stores the list JSON in globals.type2ListJson and loads the paged list for the
 * given key, value and extra.
 */
final class CategoryProductResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;
    private final Context ctx;
    /**
     * Forwarded to loadMoreProducts ahead of the key, value and extra.
     */
    private final String listType;
    private final int selSectionIndex;
    private final String listKey;
    private final String listValue;
    private final String listExtra;

    CategoryProductResponseHandler(HomeFragment fragment, Context ctx, String listType, int selSectionIndex, String listKey, String listValue, String listExtra) {
        this.fragment = fragment;
        this.ctx = ctx;
        this.listType = listType;
        this.selSectionIndex = selSectionIndex;
        this.listKey = listKey;
        this.listValue = listValue;
        this.listExtra = listExtra;
    }

    @Override
    public void onResponse(String result) {
        try {
            // A null result means no reply arrived. The user gets a connection toast and loading
            // is hidden.
            if (result != null) {
                JSONObject jObj = new JSONObject(result);

                // toString() lets a numeric or string status match; a missing status key throws
                // into the outer catch.
                if (jObj.get("status").toString().equals("200")) {
                    // The nested try keeps list errors apart from reply-level errors, though both
                    // catches only print.
                    try {

                        // Starts as the reply itself and is replaced only when its list is empty.
                        JSONObject bookList = jObj;

                        // A missing "list" throws JSONException, which the inner catch only logs.
                        // categoryJson then keeps its previous value.
                        JSONArray listData = bookList.getJSONArray("list");

                        // An empty list becomes a fresh object with status and message "200" and
                        // an empty list, which drops any other top-level fields.
                        if(listData.length() == 0){
                            bookList = new JSONObject("{" +
                                    "  \"message\": \"200\"," +
                                    "  \"status\": \"200\"," +
                                    "  \"list\": [" +
                                    "  ]" +
                                    "}");
                        }

                        fragment.globals.type2ListJson = bookList;

                        // globals.type2ListJson already holds this reply when loadMoreProducts starts.
                        fragment.loadMoreProducts(ctx, listType, listKey, listValue, listExtra);

                    } catch (JSONException e) {
                        // This inner catch only prints, so loading stays shown and
                        // loadMoreProducts is not called when the list cannot be read.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status hides loading without a message.
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            }

        } catch (JSONException e) {
            // The outer catch covers malformed JSON and a missing status key; it only prints, so
            // the loading views stay as they are.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
