package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationListHandler implements ApiRequestTask.ResponseListener {
    BookInformationListHandler(final BookInformationFragment fragment, final String account)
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
                    Log.d("BookInformation", "content : " + res);
                    // Copies the list by round-tripping through text, so later changes to
                    // allBooks does not touch root. A missing "list" key throws and skips the rest.
                    JSONArray arr = new JSONArray(root.getJSONArray("list").toString());
                    // An empty list is replaced by an empty array parsed from a fixed template.
                    // Either way, on status 200 allBooks is an array, never null.
                    if(arr.length()==0)
                    {
                        String str = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";

                        JSONObject jsonObj = new JSONObject(str);
                        arr = jsonObj.getJSONArray("list");
                        fragment.globalValue.allBooks = arr;
                    }
                    else
                        fragment.globalValue.allBooks = arr;
                    fragment.globalValue.bookDetailJson.get("id");
                    // Next in the chain: the typed list with type "4" and the same account.
                    fragment.loadWriterMessages(fragment.getContext(), "4", account);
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
