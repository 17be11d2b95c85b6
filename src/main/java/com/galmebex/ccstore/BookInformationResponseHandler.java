/*
 * Handles the book-info response and routes by fragment.lastClickSource. Every parsed reply goes
 * to globalValue.setBookInfo. On status 200, the read and directory buttons open the directory
 * page, the book-information button sends a score or loads the shelf, and any other source
 * rebuilds the directory list. Each named source is cleared to "" after use, so the next reply
 * falls to the default path.
 */
package com.galmebex.ccstore;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationResponseHandler implements ApiRequestTask.ResponseListener {
    BookInformationResponseHandler(final BookInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String res) {
        try {
            // A null or malformed reply throws here and is only printed; unlike the other
            // handlers, no toast is shown.
            JSONObject root = new JSONObject(res);
            // Called before the status check, so a non-200 reply still replaces the stored book
            // info.
            fragment.globalValue.setBookInfo(root);
            Log.d("BookInformation", "status : " + root.get("status").toString());

            if (root.get("status").toString().equals("200")) {
                // lastClickSource must be non-null; a null value throws here, the catch swallows
                // it, and no page opens.
                if(fragment.lastClickSource.equals("bookinformation_bt_read"))
                {
                    // The read button and the directory button lead to the same
                    // BookInformationDirectoryFragment.
                    FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.BookInformation, BookInformationDirectoryFragment.newInstance(), BookInformationDirectoryFragment.getPageType());
                    fragment.lastClickSource = "";
                }

                else if(fragment.lastClickSource.equals("bookinformation_bt_go_directory"))
                {
                    FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.BookInformation, BookInformationDirectoryFragment.newInstance(), BookInformationDirectoryFragment.getPageType());
                    fragment.lastClickSource = "";
                }
                else if(fragment.lastClickSource.equals("bookinformation_bt_go_bookinformation"))
                {
                    // Guests, with no token, submit a score; logged-in users load their shelf
                    // instead.
                    if(fragment.globalValue.loginToken == null || fragment.globalValue.loginToken.equals(""))
                    {
                        fragment.sendScore(fragment.getContext(), "2", "", fragment.globalValue.bookId, "");
                    }
                    else
                        fragment.loadMyShelf(fragment.getContext());
                    fragment.lastClickSource = "";

                }
                else
                {
                    // Default path: the directory adapter is rebuilt on every response. Guests
                    // only get the plus icon; logged-in users load their shelf.
                    fragment.directoryAdapter = new BookInformationDirectoryAdapter(fragment.getActivity(), fragment.getContext(),"PHONE_TYPE","1");
                    fragment.directoryList.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                    fragment.directoryList.setAdapter(fragment.directoryAdapter);

                    if (fragment.globalValue.loginToken == null || fragment.globalValue.loginToken.equals("")){
                        fragment.rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcaseplus);
                    } else {
                        fragment.loadMyShelf(fragment.getContext());
                    }
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final BookInformationFragment fragment;
}
