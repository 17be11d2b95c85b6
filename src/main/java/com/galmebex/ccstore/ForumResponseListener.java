/*
 * Ends the book-detail chain by storing the forum comments, hiding the loading view and opening
 * the book-information page. On status "200" the reply's list becomes commentArray in app state.
 * openBookDetail then receives the current bookId, the account, the cover image from
 * bookDetailJson and a new BookInformationFragment. Failure paths only show a toast or print the
 * error.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ForumResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    ForumResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject;
                // A blank reply counts as success with an empty list, so a book without comments
                // still opens its page.
                if(response.trim().length() > 0) jsonObject = new JSONObject(response);
                else jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "content : " + response);
                    JSONArray array = jsonObject.getJSONArray("list");

                    fragment.appState.commentArray = array;

                    // An empty account is passed to openBookDetail as "GUEST". A bookDetailJson
                    // without imgcover throws here, after the loading view is already hidden, and
                    // the page is not opened.
                    fragment.appState.loadingView.setVisibility(View.GONE);

                    //switch content
                    fragment.appState.openBookDetail(fragment.appState.bookId,
                            fragment.appState.account == "" ? "GUEST" : fragment.appState.account,
                            fragment.appState.bookDetailJson.get("imgcover").toString(),
                            PageTypes.PageType.BookInformationAuthorData,
                            BookInformationFragment.newInstance(),
                            BookInformationFragment.getPageType());
                } else {
                    Toast toast = Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
