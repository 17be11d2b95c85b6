/*
 * Reloads the author's book list when the user pulls to refresh. It resets the adapter's load
 * state and then posts an AccountData "select_publish" request for the writer of the current book.
 * AuthorBookListResponseListener then rebuilds the list and stops the spinner.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    RefreshListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重設loadState
        fragment.adapter.setLoadState(998);
        try{
            // A bookDetailJson without writer_account throws JSONException before the request
            // starts. This request uses type "0" and attaches no cookie.
            final Context context = fragment.getContext();
            //重新取得作者的作品列表
            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new PublishSelectParams(fragment, fragment.appState.bookDetailJson.get("writer_account").toString()));
            task.responseListener = new AuthorBookListResponseListener(fragment);   //設定接收後執行
            task.setRequestType("0")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/AccountData");  //設定要執行的Api
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
