/*
 * Parses a book-detail reply for the author book pager, records a tracking event labelled with the
 * screen name, and starts the chapter request on the thread-pool executor with the login token as
 * cookie. A non-200 reply or a null response shows a toast and hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the first response of the chain a book click starts. It stores the book details, sends a
 * tracking event, then requests the chapter list handled by BookChapterResponseListener.
 */
final class AuthorBookInfoResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final Context context;

    AuthorBookInfoResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // toString() lets a numeric or string status match "200".
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "content : " + response);
                    // This is stored first, because later steps read contenttype, writer_account,
                    // id and imgcover from it.
                    fragment.appState.bookDetailJson = jsonObject;

                    // Together with the reply's fields this forms the tracked path: contenttype
                    // "2", main_category "A", sub_category "B" and title "T" give
                    // "市集/出版創作/作品頁/A/B/T".
                    String label = "";
                    // An unmatched contenttype leaves label empty, so the tracked path gets an
                    // empty segment, as in "市集//作品頁/...".
                    switch (jsonObject.get("contenttype").toString()) {
                        //讀小說
                        case "1":
                            label = "讀小說";
                            break;
                        //出版創作
                        case "2":
                            label = "出版創作";
                            break;
                        //有聲書
                        case "3":
                            label = "有聲書";
                            break;
                    }

                    //TrackEvent
                    GaTracker.trackEvent(
                            context,
                            "作品頁來源",          // what happened? (category)
                            "分類頁",              // which object was manipulated? (action)
                            fragment.appState.gaScreenName,                                                  // what label should we use? (label)
                            "市集/" + label + "/作品頁/" + jsonObject.get("main_category")
                                    .toString() + "/" + jsonObject.get("sub_category").toString() + "/" + jsonObject.get("title").toString()
                    );

                    // This stays "" unless appState.account is non-null and non-empty, so null is
                    // never passed to BookChapterParams.
                    String account = "";
                    // The nested checks skip the equals call when account is null.
                    if(fragment.appState.account != null)
                        if(!fragment.appState.account.equals(""))
                            account = fragment.appState.account;

                    // BookChapterParams gets the account worked out above, so a guest sends an
                    // empty string.
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new BookChapterParams(fragment, account));
                    task.responseListener = new BookChapterResponseListener(fragment, context);  //設定接收後執行
                    ApiRequestTask request = task.setRequestType("1");
                    // The cookie is set before executeOnExecutor, because the task begins on that
                    // call.
                    request.cookie = fragment.appState.loginToken;
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of waiting in the default serial queue.
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/ShowStoreProductChapter");  //設定要執行的Api
                } else {
                    // This toast uses the constructor's context, while the null branch below uses
                    // the fragment's activity.
                    Toast toast = Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT);
                    toast.show();

                    // The loading views are hidden on failure so the screen does not stay covered.
                    fragment.appState.loadingView.setVisibility(View.GONE);
                    fragment.appState.hideLoadingViews();
                }
            } else {
                // Null means no reply arrived; unlike the non-200 branch, loadingView itself is
                // not set to GONE here.
                Toast toast = Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
                fragment.appState.hideLoadingViews();
            }
        } catch (JSONException e) {
            // A missing key such as contenttype or title throws inside the try; both catches only
            // print, so the loading views stay shown and no chapter request is sent.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
