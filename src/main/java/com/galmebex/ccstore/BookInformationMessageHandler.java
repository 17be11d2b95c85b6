/*
 * Handles the writer-message response. It splits the returned list by message type into
 * globalValue.allMessages and globalValue.messageList, then switches to a
 * BookInformationAuthorFragment for the account given at construction. A null reply toasts a
 * connection hint and a non-200 status toasts a generic error.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.myutil.FragmentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationMessageHandler implements ApiRequestTask.ResponseListener {
    BookInformationMessageHandler(final BookInformationFragment fragment, final String account)
    {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void onResponse(String res) {
        try {
            if (res != null) {
                JSONObject root = null;
                // A blank or whitespace-only reply is treated as status 200 with an empty list, so
                // both lists end up empty and the author page still opens. Only a null reply
                // counts as a connection failure.
                if(res.trim().length() > 0) {
                    root = new JSONObject(res);
                } else {
                    String str = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
                    root = new JSONObject(str);
                }
                if (root.get("status").toString().equals("200")) {
                    Log.d("BookInformation", "content : " + res);
                    // Round-tripping through text copies the list, so the items put into the
                    // global arrays are new objects, separate from root.
                    JSONArray arr = new JSONArray(root.getJSONArray("list").toString());
                    // Both arrays are replaced on every reply, so messages from an earlier call
                    // never pile up.
                    fragment.globalValue.allMessages = new JSONArray();
                    fragment.globalValue.messageList = new JSONArray();
                    for(int i = 0; i < arr.length(); i++) {
                        // Types 1 and 2 go to allMessages, and 3 and 4 to messageList; any
                        // other type is dropped. An item without "message_type" throws, which
                        // aborts the loop and the page switch.
                        if(arr.getJSONObject(i).getString("message_type").equals("1") || arr.getJSONObject(i).getString("message_type").equals("2")) {
                            fragment.globalValue.allMessages.put(arr.getJSONObject(i));
                        } else if(arr.getJSONObject(i).getString("message_type").equals("3") || arr.getJSONObject(i).getString("message_type").equals("4")) {
                            fragment.globalValue.messageList.put(arr.getJSONObject(i));
                        }
                    }
                    // The page switch runs only after the whole loop. Its page type comes from
                    // MyGlobalValue.getReaderType rather than a fixed BookInformation type.
                    FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), MyGlobalValue.getReaderType(), BookInformationAuthorFragment.newInstance(account), BookInformationAuthorFragment.getPageType());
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
