/*
 * Handles one FollowControl reply for a single row. On status 200 it applies the action code to
 * the adapter's flag arrays, to the captured holder's views and to the object at the same position
 * in globalValue.followNovelList and displayNovelList, and it sends a tracking event. Pausing a
 * follow (5) while author messages are still on chains a code 7 request whose reply comes back to
 * a new instance of this class. Every other success asks for the book list with type 5, which
 * BookListResponseListener handles. A null reply or another status shows a toast, and parse errors
 * are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies one FollowControl reply to the row captured at tap time. It updates the adapter arrays,
 * the row's views, and the same index in globalValue.followNovelList and bookList, so both lists
 * must share the adapter's order.
 */
final class FollowResponseListener implements ApiRequestTask.ResponseListener {
    final MessageFollowManagementBookAdapter adapter;
    final String actionType;
    /**
     * Adapter position captured at tap time. It indexes the adapter arrays and both global lists,
     * so those must keep the same order and length until the reply arrives.
     */
    final int position;
    /**
     * The views of this holder are changed directly, without notifying the adapter.
     */
    final MessageFollowManagementBookAdapter.BookViewHolder holder;
    final Context context;
    final String bookId;

    FollowResponseListener(MessageFollowManagementBookAdapter adapter, String actionType, int position, MessageFollowManagementBookAdapter.BookViewHolder holder, Context context, String bookId) {
        this.adapter = adapter;
        this.actionType = actionType;
        this.position = position;
        this.holder = holder;
        this.context = context;
        this.bookId = bookId;
    }

    @Override
    public void onResponse(String responseData) {
        try{
            if(responseData != null){
                // Unlike the book-list listener, blank text is not replaced here, so an empty
                // reply throws JSONException and is only printed.
                final JSONObject objApiName = new JSONObject(responseData);
                String output_api_status = objApiName.get("status").toString();

                //0:成功回傳
                if (output_api_status.equals("200")){

                    Log.d("MessageFollowManagementBookAdapter", "content : " + responseData);

                    //05:暫停關注商品
                    if(actionType.equals("5")){

                        // The flag is set along with the views so that a later rebind in
                        // onBindViewHolder shows the same state.
                        adapter.isCancelFlags[position] = "Y";

                        holder.deleteButton.setText("關注");
                        holder.deleteButton.setTextColor(adapter.activity.getResources().getColor(R.color.white));
                        holder.deleteButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);

                        // If either list has no object at this index, getJSONObject throws. The
                        // flag and views above stay changed, and the follow-up request below is
                        // skipped.
                        adapter.globalValue.followNovelList.getJSONObject(position).put("is_cancel","Y");
                        adapter.globalValue.displayNovelList.getJSONObject(position).put("is_cancel","Y");

                        GaTracker.trackEvent(context, "訊息", "作品關注管理 - 關閉通知", adapter.bookTitles[position],
                                "訊息" + "/" + "動態消息" + "/" + "關注管理" + "/" + "作品");

                        // 關閉後，就要關閉[接收由作者發佈之商品訊息]的狀態。
                    }
                    //06:恢復關注商品
                    else if (actionType.equals("6")) {

                        adapter.isCancelFlags[position] = "N";

                        holder.deleteButton.setText("關注中");
                        holder.deleteButton.setTextColor(adapter.activity.getResources().getColor(R.color.black));
                        holder.deleteButton.setBackgroundResource(R.drawable.rectangle_color_line_background_white);

                        adapter.globalValue.followNovelList.getJSONObject(position).put("is_cancel", "N");
                        adapter.globalValue.displayNovelList.getJSONObject(position).put("is_cancel", "N");

                        GaTracker.trackEvent(context, "訊息", "作品關注管理 - 開啟通知", adapter.bookTitles[position],
                                "訊息" + "/" + "動態消息" + "/" + "關注管理" + "/" + "作品");
                    }
                    //07:暫停接收由作者發佈之商品訊息
                    else if(actionType.equals("7")){

                        // Codes 7 and 8 only touch the bell icon and the author-message flag; the
                        // follow button is left as it is.
                        adapter.isCancelWriterMessageFlags[position] = "Y";
                        holder.notifyIcon.setImageResource(R.drawable.icon_belloff);
                        adapter.globalValue.followNovelList.getJSONObject(position).put("is_cancel_writer_message", "Y");
                        adapter.globalValue.displayNovelList.getJSONObject(position).put("is_cancel_writer_message", "Y");

                        GaTracker.trackEvent(context, "訊息", "作品關注管理 - 不接收作者訊息", adapter.bookTitles[position],
                                "訊息" + "/" + "動態消息" + "/" + "關注管理" + "/" + "作品");

                    }
                    //08:恢復接收由作者發佈之商品訊息
                    else if(actionType.equals("8")){

                        adapter.isCancelWriterMessageFlags[position] = "N";
                        holder.notifyIcon.setImageResource(R.drawable.icon_bellon);
                        adapter.globalValue.followNovelList.getJSONObject(position).put("is_cancel_writer_message", "N");
                        adapter.globalValue.displayNovelList.getJSONObject(position).put("is_cancel_writer_message", "N");

                        GaTracker.trackEvent(context, "訊息", "作品關注管理 - 接收作者訊息", adapter.bookTitles[position],
                                "訊息" + "/" + "動態消息" + "/" + "關注管理" + "/" + "作品");
                    }

                    //暫停關注商品直接補打預設接收系統播通知
                    if(actionType.equals("5") && adapter.isCancelWriterMessageFlags[position].equals("N")){

                        // Reached only for code 5 while author messages are still on ("N"). A
                        // second request with code 7 stops them too. Its listener carries the same
                        // position and holder and sets the flag to "Y"; since 7 skips this branch,
                        // it then refreshes the book list.
                        String type = "7";

                        //07:暫停接收由作者發佈之商品訊息
                        String api_name = "FollowControl";
                        String url = "https://api.bookstore.example/dcstore/" + api_name;

                        FollowParamsProvider followParamsProvider = new FollowParamsProvider(adapter,type, bookId);

                        ApiRequestTask myHttp = new ApiRequestTask(context, MyGlobalValue.getActivity(),followParamsProvider);
                        FollowResponseListener followResponseListener = new FollowResponseListener(adapter, type,position,holder, context, bookId);

                        myHttp.responseListener = followResponseListener;
                        ApiRequestTask typedHttp = myHttp.setRequestType("1");
                        typedHttp.cookie = adapter.globalValue.loginToken;
                        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks
                        // instead of queuing it on the default serial executor.
                        typedHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    }
                    else{

                        //更新書籍清單
                        ApiRequestTask myHttpAction = new ApiRequestTask(context, MyGlobalValue.getActivity(),new BookListParamsProvider(adapter, "5"));

                        // Every other success refreshes the list with type "5" and request type
                        // "0", and BookListResponseListener stores that reply in globalValue.
                        BookListResponseListener bookListResponseListener = new BookListResponseListener(adapter, context);

                        myHttpAction.responseListener = bookListResponseListener;
                        ApiRequestTask typedHttpAction = myHttpAction.setRequestType("0");
                        typedHttpAction.cookie = adapter.globalValue.loginToken;
                        typedHttpAction.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/dcstore/Message");
                    }
                }
                else {
                    // A non-200 status changes nothing; the flags, views and lists keep their
                    // previous values.
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();//這裡會寫exception的錯誤訊息哪一行
        }
    }
}
