/*
 * Handles the writer's account-data reply in the book-detail chain. On status "200" it stores the
 * reply as writerInfo in app state. It then requests the book's forum comments from Forum, sending
 * the login token, so ForumResponseListener runs next. A non-200 status or a null reply ends the
 * chain with a toast.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentStateResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    ContentStateResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "20180425 content : " + response);
                    fragment.appState.writerInfo = jsonObject;

                    // The book id comes from bookDetailJson, not from the shared bookId. A missing
                    // id throws JSONException, which is only printed. The other arguments are
                    // passed through as "3" and "10".
                    ApiRequestTask task = new ApiRequestTask(fragment.getContext(), MyGlobalValue.getActivity(), new AuthorBookForumParams(fragment, "3", fragment.appState.bookDetailJson.getString("id") + "", "10"));
                    task.responseListener = new ForumResponseListener(fragment);
                    ApiRequestTask request = task.setRequestType("1");
                    request.cookie = fragment.appState.loginToken;
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Forum");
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
