/*
 * Handles a content response. A null reply toasts a connection hint and a non-200 status toasts a
 * generic error. Status 200 stores the whole parsed object in globalValue.contentJson, then calls
 * sendScore with "2" and the current bookId. Parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationContentHandler implements ApiRequestTask.ResponseListener {
    BookInformationContentHandler(final BookInformationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String res) {
        try {
            if (res != null) {
                JSONObject root = new JSONObject(res);

                if (root.get("status").toString().equals("200")) {
                    Log.d("BookInformation", "content : " + res);
                    // Stored before sendScore is called, so contentJson already holds this reply
                    // when that call runs.
                    fragment.globalValue.contentJson = root;
                    fragment.sendScore(fragment.getContext(), "2", "", fragment.globalValue.bookId, "");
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
}
