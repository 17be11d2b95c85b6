/*
 * Applies a reloaded follow-data reply to BookInformationAuthorFragment. On status 200 it stores
 * the whole reply, rereads its follower list and shows the new follower count. A null reply or any
 * other status shows a toast. The follow button keeps the text AttentionResponseListener set.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class FollowListResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorFragment fragment;

    FollowListResponseListener(BookInformationAuthorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null){
                JSONObject object = new JSONObject(content);
                if (object.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorData", "20180426 content : " + content);

                    // The whole reply replaces globals.followData, so a later initViews reads
                    // "follow_me_list" from it. A reply lacking that key throws after this store,
                    // leaving followMeList and the count unchanged.
                    fragment.globals.followData = object;

                    fragment.followMeList = fragment.globals.followData.getJSONArray("follow_me_list");
                    fragment.attentionCountView.setText(
                            fragment.followMeList.length()+""
                    );
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
