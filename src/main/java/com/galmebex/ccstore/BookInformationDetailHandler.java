/*
 * Handles the book-detail response. With status 200 it keeps the parsed object in
 * globalValue.bookInfoJson and switches to a new BookInformationFragment. Otherwise it shows a
 * toast: a connection hint for a null reply and a generic error for any other status.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationDetailHandler implements ApiRequestTask.ResponseListener {
    BookInformationDetailHandler(final BookInformationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String res) {
        try {
            if (res != null) {
                JSONObject root = new JSONObject(res);

                if (root.get("status").toString().equals("200")) {
                    Log.d("BookInformation", "20180425 content : " + res);
                    // Set before the switch below, so bookInfoJson holds this reply by the time
                    // the fresh instance from newInstance is shown.
                    fragment.globalValue.bookInfoJson = root;
                    FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.BookInformation, BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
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
