/*
 * Handles the Score reply, which both the guest and the logged-in branches reach, and picks the
 * last steps before the book page opens. On status "200" it stores the reply as ratingJson and
 * then branches on the book's writer_account. A non-empty account fetches the writer's data
 * through ContentStateResponseListener before the forum request. An empty one clears writerInfo
 * and requests the forum directly. Either way, ForumResponseListener runs last.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ScoreResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    /**
     * bookId is used only in the log line; the next requests read the book id from bookDetailJson.
     */
    final String bookId;

    ScoreResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment, String bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                Log.d("BookInformationAuthorDataBookViewPager", "20180503 content " + bookId + " : " + response);

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "20180503 content : " + response);
                    fragment.appState.ratingJson = jsonObject;

                    Log.d("BookInformationAuthorDataBookViewPager", "20180425 writer_account : " + fragment.appState.bookDetailJson.get("writer_account").toString());
                    // An absent writer_account throws JSONException at the log line above; the
                    // error is only printed and the chain stops there.
                    if (!fragment.appState.bookDetailJson.get("writer_account").toString().equals("")) {

                        ApiRequestTask task = new ApiRequestTask(fragment.getContext(), MyGlobalValue.getActivity(), new ContentStateParams(fragment, fragment.appState.bookDetailJson.get("writer_account").toString()));
                        task.responseListener = new ContentStateResponseListener(fragment);
                        ApiRequestTask request = task.setRequestType("1");
                        request.cookie = fragment.appState.loginToken;
                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/AccountData");  //設定要執行的Api
                    } else {
                        // writerInfo lives in shared app state, so clearing it keeps a value from
                        // an earlier book from staying behind.
                        fragment.appState.writerInfo = null;
                        // This is the same Forum request that ContentStateResponseListener builds,
                        // so both branches reach ForumResponseListener with the same arguments.
                        ApiRequestTask task = new ApiRequestTask(fragment.getContext(), MyGlobalValue.getActivity(), new AuthorBookForumParams(fragment, "3", fragment.appState.bookDetailJson.getString("id") + "", "10"));
                        task.responseListener = new ForumResponseListener(fragment);
                        ApiRequestTask request = task.setRequestType("1");
                        request.cookie = fragment.appState.loginToken;
                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Forum");
                    }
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
