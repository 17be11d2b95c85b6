/*
 * Rebuilds the author's book list from a pull-to-refresh reply. On status "200" it replaces the
 * shared allBooks with the reply's list, resets visibleBooks to at most the first 15 entries and
 * asks the adapter to redraw. ScrollLoadListener later appends further pages from allBooks. The
 * finally block stops the refresh spinner after every reply.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AuthorBookListResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    AuthorBookListResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A null response gets a connection toast, and the book data stays as it is.
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataBookViewPager", "content : " + response);


                    // The list is parsed again from its text, so allBooks holds a new array, not
                    // the reply's own.
                    JSONArray data = new JSONArray(jsonObject.getJSONArray("list").toString());
                    // An empty list leaves the load state as it is. A non-empty one sets 998, the
                    // same state that RefreshListener and ScrollLoadListener set before loading.
                    if(data.length()==0) {
                        //如果沒資料，給空陣列
                        data = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}").getJSONArray("list");
                        fragment.appState.allBooks = data;
                    }else{
                        fragment.adapter.setLoadState(998);
                        fragment.appState.allBooks = data;
                    }

                    // Example: 40 books give 15 visible entries (indexes 0 to 14); 9 books give
                    // all 9.
                    fragment.appState.visibleBooks = new JSONArray();
                    if(fragment.appState.allBooks.length()>15){
                        for (int i = 0 ; i< 15 ; i++ ){
                            fragment.appState.visibleBooks.put(fragment.appState.allBooks.getJSONObject(i));
                        }
                    }else{
                        for (int i = 0 ; i< fragment.appState.allBooks.length() ; i++ ){
                            fragment.appState.visibleBooks.put(fragment.appState.allBooks.getJSONObject(i));
                        }
                    }
                    fragment.refreshLayout.setRefreshing(false);
                    fragment.adapter.refreshData(true);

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
        } finally {
            // This also runs after parse errors and failure toasts, so those paths stop the
            // spinner as well.
            fragment.refreshLayout.setRefreshing(false);
        }
    }
}
