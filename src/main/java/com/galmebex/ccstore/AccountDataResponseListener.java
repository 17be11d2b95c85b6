/*
 * Handles the AccountData reply in the logged-in branch of the book-detail request chain. On
 * status "200" it keeps the whole reply in the shared app state as contentJson. It then requests
 * the user's shelf from MyShelf, sending the login token as cookie, so ShelfResponseListener runs
 * next. A non-200 status or a null reply ends the chain with a toast, and parse errors are only
 * printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountDataResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final Context context;

    AccountDataResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // status is compared as text, so both a numeric 200 and the string "200" pass.
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "content : " + response);

                    fragment.appState.contentJson = jsonObject;

                    // ShelfParams reads the shared account and the contenttype of bookDetailJson
                    // from app state, so both need to be set before this request.
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ShelfParams(fragment));
                    task.responseListener = new ShelfResponseListener(fragment, context);           //設定接收後執行
                    ApiRequestTask request = task.setRequestType("1");
                    request.cookie = fragment.appState.loginToken;
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/MyShelf");  //設定要執行的Api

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
