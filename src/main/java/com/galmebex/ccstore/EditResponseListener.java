/*
 * Handles the reply to an article edit. On status 200 it stores the reply in
 * globalValue.articleJson and reloads the chapter list, passing on the action type and position.
 * Otherwise it shows a toast.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class EditResponseListener implements ApiRequestTask.ResponseListener {
    final EditorChapterAdapter adapter;
    final Context context;
    final int position;
    final String actionType;
    final int internalPosition;

    EditResponseListener(final EditorChapterAdapter adapter,
                         final Context context,
                         final int position,
                         final String actionType,
                         final int internalPosition) {
        this.adapter = adapter;
        this.context = context;
        this.position = position;
        this.actionType = actionType;
        this.internalPosition = internalPosition;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);
                // toString lets both a numeric 200 and the string "200" pass. A reply without
                // status throws JSONException, which is only printed.
                if (json.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationChapterAdapter", "content : " + content);

                    adapter.globalValue.articleJson = json;
                    // internalPosition is the adapter position read when OK was tapped in the row
                    // menu, and it is the one handed to loadArticleList.
                    adapter.loadArticleList(context, actionType, internalPosition);
                } else {
                    final Toast toast = Toast.makeText(adapter.activity,
                            "Something Went Wrong B ", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                // A null content is treated as a network failure, and the toast asks the user to
                // check the connection.
                final Toast toast = Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
