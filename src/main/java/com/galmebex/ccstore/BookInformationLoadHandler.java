/*
 * Handles the follow-data response. Status 200 stores the parsed object in globalValue.followData,
 * then asks the fragment to load the writer's publications for the account given at construction.
 * A null reply or any other status ends in a toast instead.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationLoadHandler implements ApiRequestTask.ResponseListener {
    BookInformationLoadHandler(final BookInformationFragment fragment, final String account)
    {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void onResponse(String res) {
        try {
            if (res != null) {
                JSONObject root = new JSONObject(res);

                if (root.get("status").toString().equals("200")) {
                    Log.d("BookInformation", "20180426 content : " + res);
                    // followData is set before loadWriterPublications starts, so it is in place
                    // for that call. Exceptions are only printed and stop the chain.
                    fragment.globalValue.followData = root;
                    fragment.loadWriterPublications(fragment.getContext(), account);
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final BookInformationFragment fragment;
    final String account;
}
