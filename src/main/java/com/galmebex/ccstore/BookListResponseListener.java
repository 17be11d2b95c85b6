/*
 * Handles the reply of a book-list request. A status of 200 stores the whole returned list in
 * globalValue.typeList, copies at most its first ten entries into a fresh globalValue.messageArray
 * and then drives globalValue.messageAdapter. Other statuses and a null reply show a toast, and
 * parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookListResponseListener implements ApiRequestTask.ResponseListener {
    final MessageFollowManagementBookAdapter adapter;
    final Context context;

    BookListResponseListener(MessageFollowManagementBookAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String responseData) {

        try{
            if(responseData != null){
                final JSONObject objApiName;

                // Blank or whitespace-only text is treated as a successful reply with an empty
                // list, so the shared lists end up empty rather than raising a parse error.
                if (responseData.trim().length() > 0){
                    objApiName = new JSONObject(responseData);
                }
                else{
                    objApiName = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                }

                // A reply without a status key throws JSONException here, caught below, and
                // nothing shared is changed.
                String output_api_status = objApiName.get("status").toString();

                if (output_api_status.equals("200")) {

                    Log.d("MessageFollowManagementBookAdapter", "content : " + responseData);
                    //0:所回傳的書本
                    final JSONArray bookList = new JSONArray(objApiName.getJSONArray("list").toString());

                    //將所有書籍列表做儲存
                    adapter.globalValue.typeList = bookList;

                    //將前10本書籍列表做儲存
                    try {
                        // Rebuilt on every success so entries from an earlier reply never remain.
                        adapter.globalValue.messageArray = new JSONArray();

                        // Keeps the first ten books: 25 books give indices 0 to 9, and 7 books
                        // give all seven.
                        if (adapter.globalValue.typeList.length() > 10) {
                            for(int i=0;i<10;i++){
                                adapter.globalValue.messageArray.put(adapter.globalValue.typeList.getJSONObject(i));
                            }
                        }
                        else{
                            for(int i=0;i<adapter.globalValue.typeList.length();i++){
                                adapter.globalValue.messageArray.put(adapter.globalValue.typeList.getJSONObject(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //部分列表更新
                    //這幾行只是為了要設定一下加載的類型為載入新資料
                    adapter.globalValue.messageAdapter.setLoadState(998);

                    // Both calls go to the adapter held in globalValue; this listener's adapter
                    // field is used only to reach globalValue.
                    adapter.globalValue.messageAdapter.loadData(true);
                }
                else{
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            }
            else{
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            // Any other exception is printed too, so this callback never throws to its caller.
            e.printStackTrace();//這裡會寫exception的錯誤訊息哪一行
        }
    }
}
