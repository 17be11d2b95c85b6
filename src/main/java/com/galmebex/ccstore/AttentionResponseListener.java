/*
 * Handles the reply to a follow or unfollow request sent from BookInformationAuthorFragment. On
 * status 200 it flips the fragment's follow button to match actionType, logs a tracking event, and
 * starts a second request that reloads the writer's follow data; FollowListResponseListener
 * handles that reply. A null reply or any other status shows a toast. JSON errors are only
 * printed.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class AttentionResponseListener implements ApiRequestTask.ResponseListener {

    final BookInformationAuthorFragment fragment;
    final String actionType;

    AttentionResponseListener(BookInformationAuthorFragment fragment, String actionType) {
        this.fragment = fragment;
        this.actionType = actionType;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null){
                // Calling toString() on the status value lets both a numeric 200 and the string
                // "200" pass. A reply with no status key throws JSONException, which is caught at
                // the end with no toast.
                if (new JSONObject(content).get("status").toString().equals("200")) {

                    Log.d("BookInformationAuthorData", "20180426 content : " + content);
                    String actionType;

                    // actionType "1" means the request just sent was type 1, so the button now
                    // shows "關注中"; any other value returns it to "關注". The local variable of the
                    // same name shadows the field and holds the event's action text, "關注" or
                    // "取消關注".
                    if (this.actionType.equals("1")) {
                        fragment.attentionActionButton.setText("關注中");
                        fragment.attentionActionButton.setTextColor(fragment.getActivity().getResources().getColor(R.color.black));
                        fragment.attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_white);
                        actionType = "關注";
                    } else {
                        fragment.attentionActionButton.setText("關注");
                        fragment.attentionActionButton.setTextColor(fragment.getActivity().getResources().getColor(R.color.white));
                        fragment.attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);
                        actionType = "取消關注";
                    }

                    try {
                        String label = "";
                        Log.d("BookInformationAuthorData", "GA PageView: " + fragment.tabPosition) ;
                        // Uses the same label scheme as the fragment's trackPageView. A
                        // tabPosition outside 0 to 2, such as the -999 held before the pager is
                        // set up, leaves the label empty, but the event is still sent.
                        switch (fragment.tabPosition) {
                            case 0: label = "市集/" + fragment.channelName +"/作者簡介 - 作品/"+ fragment.globals.writerInfo.get("writer_nickname").toString(); break;
                            case 1: label = "市集/" + fragment.channelName +"/作者簡介 - 訊息/"+ fragment.globals.writerInfo.get("writer_nickname").toString(); break;
                            case 2: label = "市集/" + fragment.channelName +"/作者簡介 - 動態/"+ fragment.globals.writerInfo.get("writer_nickname").toString(); break;
                            default: break;
                        }

                        GaTracker.trackEvent(fragment.getContext(), "作者頁", actionType,
                                fragment.globals.writerInfo.get("writer_nickname").toString(), label);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // reload follow list
                    ApiRequestTask attentionTask = new ApiRequestTask(
                            fragment.getContext(),
                            MyGlobalValue.getActivity(),
                            new AuthorRequestParams(
                                    fragment,
                                    "10"
                            )
                    );
                    attentionTask.responseListener = new FollowListResponseListener(fragment);
                    // This reload runs even when tracking failed, because that block catches its
                    // own exceptions. Unlike the follow request, it gets request type "0" and no
                    // cookie. Type "10" is passed through AuthorRequestParams with the writer's
                    // account.
                    attentionTask
                            .setRequestType("0")
                            .executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://story.galmebex.com/dcstore/FollowControl"
                            );
                } else {
                    // The button keeps its old text here, so the next tap sends the same type
                    // again.
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
