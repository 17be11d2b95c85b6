/*
 * Handles a points reply. On status "200" it parses the body with PointsResponse.parse and stores
 * the point list on the adapter. It puts the same list reference into globalValue.udnPointData and
 * then opens ConsumerRecordsFragment. A null reply or any other status only shows a toast.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class UdnPointResponseHandler implements ApiRequestTask.ResponseListener {
    final ListAdapter adapter;

    UdnPointResponseHandler(ListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final void onResponse(String result) {
        try {
            if (result == null) {
                // Toasts use MyGlobalValue.getActivity() rather than the adapter's activity.
                Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d("UserInformation_v1_reader_adapter", "content : " + String.valueOf(result));
            JSONObject resultObject = new JSONObject(result);
            if (resultObject.get("status").toString().equals("200")) {
                PointsResponse response = PointsResponse.parse(result);
                adapter.points = response.points;
                adapter.globalValue.udnPointData = adapter.points;

                // If parsing left points null, this size() call throws; the generic catch prints
                // the exception, and the page switch below does not happen.
                Log.d("UserInformation_v1_reader_adapter", "20180104 getUdnPointData().size() : " + String.valueOf(adapter.globalValue.udnPointData.size()));

                FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.UserInformation_v1, ConsumerRecordsFragment.newInstance(), ConsumerRecordsFragment.getPageType());
            } else {
                Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
