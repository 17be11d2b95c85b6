/*
 * Turns the server's reply to a role-relation request into updates of the relation list screen.
 * When the reply's status is "200", a "select" reply stores the returned list on the shared global
 * value and has the adapter rebuild its rows. A "delete" reply resets the touched row to
 * unselected with its cancel control hidden. It then sends a new "select" request, whose reply
 * comes back through a fresh handler of this type, so a successful delete is followed by a reload
 * of the relations. A null reply or any other status shows a toast, and JSON errors are only
 * logged.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RelationResponseHandler implements ResponseListener {
    final RolesEditSettingAdapter adapter;
    /**
     * Either "select" or "delete"; after a 200 reply any other value changes nothing.
     */
    final String action;
    final RolesEditSettingAdapter.ItemViewHolder holder;
    final Context context;
    RelationResponseHandler(final RolesEditSettingAdapter adapter, final String action, final RolesEditSettingAdapter.ItemViewHolder holder, final Context context) {
        this.adapter = adapter;
        this.action = action;
        this.holder = holder;
        this.context = context;
    }
    @Override
    public final void onResponse(final String resultString) {
        try {
            if (resultString != null) {
                final JSONObject Jobject = new JSONObject(resultString);
                // The status is compared as text through toString, so a numeric 200 and a string
                // "200" both pass.
                if (Jobject.get("status").toString().equals("200")) {
                    Log.d("EditorCreativeToolsRolesEditSettingAdapter", "content : " + resultString);
                    if(action.equals("select")) {
                        // Both the full list and the working list are set from the same reply, and
                        // loadRoles(true) then rebuilds the rows from them and notifies the view.
                        adapter.globalValue.relationListAll = Jobject.getJSONArray("list");
                        adapter.globalValue.relationList = Jobject.getJSONArray("list");
                        adapter.loadRoles(true);
                    } else if (action.equals("delete")) {
                        {
                            // The row is cleared at once, before the reload answers, so the
                            // removed relation disappears without waiting for the network.
                            this.holder.selectImage.setImageResource(R.drawable.icon_clicknone);
                            this.holder.cancelLayout.setVisibility(View.INVISIBLE);
                            final ApiRequestTask mApiRequestTask = new ApiRequestTask(this.context, MyGlobalValue.getActivity(), new RelationSettingParams(this.adapter, "select", adapter.globalValue.projectUid + "", ""));
                            // The holder is passed on only to fill the constructor; the "select"
                            // branch never reads it.
                            mApiRequestTask.responseListener = new RelationResponseHandler(this.adapter, "select", this.holder, context);
                            final ApiRequestTask requestTask = mApiRequestTask.setRequestType("0");
                            requestTask.cookie = adapter.globalValue.loginToken;
                            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Relation");
                        }
                    }
                } else {
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (final JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
