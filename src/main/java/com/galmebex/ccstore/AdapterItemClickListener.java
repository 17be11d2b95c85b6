/*
 * Reacts to a tap on a book in the author's list. It records the tapped id as the shared current
 * book and requests that product from ShowStoreProduct, sending the login token as cookie;
 * AuthorBookInfoResponseListener handles the reply.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AdapterItemClickListener implements BookInformationAdapter.OnItemClickListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    AdapterItemClickListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(String bookId) {
        Log.d("BookInformationAuthorDataBookViewPager", "點擊事件 : " + bookId);
        // Later steps read this shared bookId, such as BookChapterParams and the Score request
        // built in ShelfResponseListener.
        fragment.appState.bookId = String.valueOf(bookId);
        final Context context = fragment.getContext();
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AuthorBookIdParams(fragment));
        task.responseListener = new AuthorBookInfoResponseListener(fragment, context);  //設定接收後執行
        ApiRequestTask request = task.setRequestType("1");
        request.cookie = fragment.appState.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/ShowStoreProduct");  //設定要執行的Api
    }
}
