/*
 * Handles the book-information reply and picks the next request by login state. The reply goes to
 * setBookInfo before its status is checked. On status "200" a guest with no login token goes
 * straight to the Score request. A logged-in user goes through AccountData and MyShelf first, and
 * both branches meet in ScoreResponseListener. Any other status shows a book-not-found toast and
 * hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class BookChapterResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final Context context;

    BookChapterResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A null response makes this constructor throw, and the catch below only prints the
            // error.
            JSONObject jsonObject = new JSONObject(response);
            // setBookInfo is called before the status check, so it also receives replies that are
            // not "200".
            fragment.appState.setBookInfo(jsonObject);
            Log.d("BookInformationAuthorDataBookViewPager", "status : " + jsonObject.get("status").toString());
            if (jsonObject.get("status").toString().equals("200")) {
                // The guest Score request carries no cookie; the logged-in branch attaches the
                // token to its AccountData request.
                if (fragment.appState.loginToken == null || fragment.appState.loginToken == "") {
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AuthorBookScoreParams(fragment, fragment.appState.bookId));
                    task.responseListener = new ScoreResponseListener(fragment, fragment.appState.bookId);   //設定接收後執行
                    task.setRequestType("1")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Score");  //設定要執行的Api
                } else {
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new SelectActionParams(fragment));
                    task.responseListener = new AccountDataResponseListener(fragment, context);  //設定接收後執行
                    ApiRequestTask request = task.setRequestType("1");
                    request.cookie = fragment.appState.loginToken;
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/AccountData");  //設定要執行的Api
                }
            } else {
                Toast toast = Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT);
                toast.show();

                // Both the shared loadingView and the other loading views are hidden here, because
                // ForumResponseListener, which hides loadingView on success, is not reached on
                // this path.
                fragment.appState.loadingView.setVisibility(View.GONE);
                fragment.appState.hideLoadingViews();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
