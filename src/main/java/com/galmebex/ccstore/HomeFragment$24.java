package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.network.ApiRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$24 implements ResponseListener {
    final /* synthetic */ HomeFragment this$0;

    final /* synthetic */ Context val$context;

    HomeFragment$24(HomeFragment fragment, Context context) {
        this.this$0 = fragment;
        this.val$context = context;
    }

    /**
     * Converts the popular-works list into one extra section row, appends it to
     * globals.weeklyRecommendData, then builds the weekly-recommend layout from the globals.
     */
    @Override
    public void onResponse(String response) {
        JSONObject jsonObject = null;
        JSONObject item;
        JSONArray items;
        try {
            if (response != null) {
                jsonObject = new JSONObject(response);//回傳值放入jsonObject物件中
                // getString throws if "status" is missing, which the outer catch swallows, so
                // nothing is shown.
                String call_status = jsonObject.getString("status");

                if (call_status.equals("200")) {
                    try {
                        if (jsonObject.getJSONArray("list").length() == 0) {
                            jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        JSONObject temp = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                        // Row template; its empty div_item is replaced below with the converted
                        // entries.
                        item = new JSONObject("{\"div_id\":\"7\",\"div_type\":\"M\",\"div_ui_type\":\"MS\",\"div_title\":\"人氣作品\",\"div_sub_title\":\"\",\"div_weight\":\"2\",\"div_item\":[]}");
                        items = new JSONArray();

                        // With an empty list no row is appended, but the layout is still built.
                        if (jsonObject.getJSONArray("list").length() > 0) {
                            //getJSONArray("list")抓出data裡list的內容
                            for (int k = 0; k < jsonObject.getJSONArray("list").length(); k++) {
                                // Only id, title, imgcover, author and summary are copied. get()
                                // throws JSONException if any is missing, which skips the whole
                                // row and the layout call.
                                JSONObject tempItem = new JSONObject();
                                tempItem.put("id", jsonObject.getJSONArray("list").getJSONObject(k).get("id"));
                                tempItem.put("title", jsonObject.getJSONArray("list").getJSONObject(k).get("title"));
                                tempItem.put("imgcover", jsonObject.getJSONArray("list").getJSONObject(k).get("imgcover"));
                                tempItem.put("author", jsonObject.getJSONArray("list").getJSONObject(k).get("author"));
                                tempItem.put("summary", jsonObject.getJSONArray("list").getJSONObject(k).get("summary"));

                                items.put(tempItem);// items 新增 tempItem
                            }
                            //將組裝好的items放入item中
                            item.put("div_item", items);
                            // This appends to the shared list, so each run adds another row. A
                            // null weeklyRecommendData throws here and the layout is never built.
                            this$0.globals.weeklyRecommendData.getJSONArray("list").put(item);
                        }

                        //依全域參數來組織畫面
                        this$0.loadWeeklyRecommend_turn(val$context);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this$0.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
