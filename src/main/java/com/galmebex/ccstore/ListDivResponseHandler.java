/*
 * Handles the serial-recommend reply for HomeFragment. On status 200 it marks each A1 list entry
 * with div_weight 99 and each A2 entry with 0, stores the reply in the fragment's globals, then
 * either builds the tabs at once or asks for the index sections. A null reply or another status
 * only shows a toast, and parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ListDivResponseHandler implements ResponseListener {
    final  HomeFragment fragment;
    final  Context context;

    ListDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Handles the serial-recommend response. With Constants.TRUE set, the tabs are built right
     * here and the console tab request is never sent.
     */
    @Override
    public void onResponse(String response) {
        JSONObject jsonObject = null;
        try {
            if (response != null) {
                jsonObject = new JSONObject(response);//回傳值放入jsonObject物件中
                // get throws JSONException when status is missing. The toString call lets a
                // numeric 200 and the text "200" compare equal.
                String statusStr = jsonObject.get("status").toString();

                if (statusStr.equals("200")) {

                    if (Constants.TRUE) {
                        JSONObject json = new JSONObject("{\"message\":\"200\",\"status\":\"200\"}");
                        //取得指定tab內容
                        JSONArray itemArray = new JSONArray();

                        //取得指定內容
                        for (int m = 0; m < jsonObject.getJSONArray("list").length(); m++) {
                            // getString throws when an entry has no div_ui_type. The catch below
                            // then ends the handler before serialRecommendData is stored. Entries
                            // of any other type stay out of itemArray.
                            if (jsonObject.getJSONArray("list").getJSONObject(m).getString("div_ui_type").equals("A1")) {
                                itemArray.put(jsonObject.getJSONArray("list").getJSONObject(m));
                                // The weight is written on the last element of itemArray, which is
                                // the entry just put. A1 entries therefore get 99 and A2 entries
                                // get 0.
                                itemArray.getJSONObject(itemArray.length() - 1).put("div_weight", 99);
                            }
                            if (jsonObject.getJSONArray("list").getJSONObject(m).getString("div_ui_type").equals("A2")) {
                                itemArray.put(jsonObject.getJSONArray("list").getJSONObject(m));
                                itemArray.getJSONObject(itemArray.length() - 1).put("div_weight", 0);
                            }
                        }
                        //若為空，list 放空字串
                        json.put("list", itemArray.length() == 0 ? "" : itemArray);
                    }

                    // Stored as received. The div_weight values set above also change these list
                    // entries, because itemArray holds the same JSONObject references.
                    fragment.globals.serialRecommendData = jsonObject;

                    if (Constants.TRUE) {
                        // An empty list is stored so readers of consoleTabLayoutData find a valid
                        // object even though its request is skipped.
                        fragment.globals.consoleTabLayoutData = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                        // firstTabSetup is cleared before setupPager builds the pager. The
                        // TabLayout is bound only after the pager has been set up, so it is bound
                        // to the pages just built.
                        fragment.globals.firstTabSetup = false;
                        //顯示tab有幾個折
                        fragment.setupPager(fragment.viewPager);

                        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                        fragment.showLogoutDialog();
                    } else {
                        // Taken only when Constants.TRUE is false. The tabs then come from the
                        // index-section request, called with the fixed arguments "1" and "AN".
                        fragment.loadIndexDivForFlavor(context, "1", "AN");
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null reply shows the network toast and stores nothing.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
