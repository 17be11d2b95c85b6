/*
 * Shows a book author's messages ten at a time inside a NestedScrollView, and pull-to-refresh
 * reloads them from the server. The message data lives in the shared application object.
 * allMessages holds the full list, and displayedMessages is a prefix of it that is followed each
 * time by adapter.loadMessages(true). That prefix is rebuilt to the first ten on creation and
 * after every refresh, and the scroll listener grows it. onCreateView must run first, because
 * onActivityCreated reads the rootView and globalValue it sets. The adapter's loadState is checked
 * by the pager: 996 stops further paging, and 998 is set whenever a page or a refresh starts
 * loading.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookAuthorMessageFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    MessageListAdapter adapter;
    MyGlobalValue globalValue;
    private int pageCount = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception while wiring the views and listeners is only logged. The steps after the
        // failing one are skipped, so the screen can be left partly set up.
        try {
            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.BookInformationAuthorDataMessageViewPager_recycler);
            refreshLayout = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.BookInformationAuthorDataMessageViewPager_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            scrollView = (NestedScrollView) rootView
                    .findViewById(R.id.BookInformationAuthorDataMessageViewPager_NestedScrollView);

            try {
                // Builds displayedMessages from the first min(10, allMessages.length()) entries.
                // For example, 25 stored messages give 10, 7 give all 7, and an empty list gives
                // an empty page. The same block runs again after a refresh.
                globalValue.displayedMessages = new JSONArray();
                if (globalValue.allMessages.length() > 10) {
                    for (int i = 0; i < 10; i++) {
                        globalValue.displayedMessages.put(globalValue.allMessages.getJSONObject(i));
                    }
                } else {
                    for (int i = 0; i < globalValue.allMessages.length(); i++) {
                        globalValue.displayedMessages.put(globalValue.allMessages.getJSONObject(i));
                    }
                }

                adapter = new MessageListAdapter(getActivity(), getActivity(), "PHONE_TYPE");
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setSmoothScrollbarEnabled(true);
                layoutManager.setAutoMeasureEnabled(true);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // Nested scrolling is off so that the enclosing NestedScrollView does the
                // scrolling. That is why paging watches the scroll view rather than the
                // RecyclerView.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                // A first page of fewer than ten items means nothing is left to page in. The load
                // state is set to 996, which the scroll listener checks before appending.
                if (adapter.getItemCount() < 10) {
                    adapter.setLoadState(996);
                }


                // The bottom is reached when scrollY equals the content child's height minus the
                // viewport height. For example, a 3000 px child in a 1200 px view is at the bottom
                // at scrollY 1800. The match must be exact, so a scroll that stops short of that
                // value loads nothing.
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                               int oldScrollX, int oldScrollY) {
                        // Reached the bottom: append the next page of up to 10 messages
                        if (scrollY == v.getChildAt(0).getMeasuredHeight()
                                - v.getMeasuredHeight()) {

                            Log.d("BookInformationAuthorDataMessageViewPager", "20171222 到底了 ");
                            // This unbraced if governs only the loadState check below, and both
                            // must pass. canLoadMore is cleared at once and restored 200 ms later,
                            // so a burst of bottom events appends at most one page. Once loadState
                            // is 996, paging is blocked.
                            if (canLoadMore)
                            if (adapter.loadState != 996) {
                                Log.d("search", "監聽到移動準備載入");
                                canLoadMore = Boolean.FALSE;
                                adapter.setLoadState(998);
                                try {

                                    // Three cases, based on how many messages are still hidden.
                                    // Ten or more appends exactly ten (25 stored and 10 shown
                                    // becomes 20). One to nine appends the rest (25 and 20 becomes
                                    // 25). None sets loadState 996, so later scrolls stop at the
                                    // check above.
                                    if (globalValue.allMessages.length()
                                            - globalValue.displayedMessages.length()
                                            >= 10) {
                                        int count = 10;
                                        // end is fixed before the loop because displayedMessages
                                        // grows with each put. Reading its length in the loop
                                        // condition would keep moving the bound.
                                        int end = globalValue.displayedMessages.length() + count;
                                        for (int i = globalValue.displayedMessages.length();
                                             i < end;
                                             i++) {
                                            globalValue.displayedMessages.put(
                                                    globalValue.allMessages.getJSONObject(i));
                                        }
                                        refreshLayout.setRefreshing(false);
                                        adapter.loadMessages(true);
                                    } else if (globalValue.allMessages.length()
                                            - globalValue.displayedMessages.length() < 10
                                            && globalValue.allMessages.length()
                                            != globalValue.displayedMessages.length()) {
                                        for (int i = globalValue.displayedMessages.length();
                                             i < globalValue.allMessages.length(); i++) {
                                            globalValue.displayedMessages.put(
                                                    globalValue.allMessages.getJSONObject(i));
                                        }
                                        refreshLayout.setRefreshing(false);
                                        adapter.loadMessages(true);
                                    } else if (globalValue.allMessages.length()
                                            == globalValue.displayedMessages.length()) {
                                        adapter.setLoadState(996);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The Handler is created on the UI thread inside this listener, so
                                // the reset also runs there after 200 ms. It reopens the gate
                                // whether or not a page was added.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canLoadMore = Boolean.TRUE;
                                    }
                                }, 200);
                            }

                        }
                    }
                });

                // Item clicks are only logged; the clicked item's string is not used any further
                // here.
                adapter.itemClickListener = new MessageListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(String s) {
                        Log.d("BookInformationAuthorDataMessageViewPager", "點擊事件 : " + s);
                    }
                };

                // Pull-to-refresh replaces the whole message list with a fresh copy from the
                // server and resets paging to the first ten.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        String urlString = "https://bookstore.example/api/Message";
                        try {
                            JSONObject testMessageJson = new JSONObject(
                                    "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reload the author's messages from the server
                        try {
                            // The current book's writer_account selects whose messages to fetch.
                            // If the key is absent, get throws JSONException, which is caught
                            // below, and no request is sent.
                            final String writerAccount = globalValue.bookDetailJson.get("writer_account").toString();
                            // The provider supplies parameter names and values as two arrays of
                            // equal length: type "4" and the writer's account.
                            ApiRequestTask requestTask = new ApiRequestTask(
                                    getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    return new String[]{"type", "writer_account"};
                                }

                                @Override
                                public String[] getParamValues() {
                                    return new String[]{"4", writerAccount};
                                }
                            });
                            requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    try{
                                    // A null body ends the refresh with a toast about the network
                                    // connection. A blank body is treated like a 200 reply with an
                                    // empty list, so the messages are cleared instead of an error
                                    // being shown.
                                    if (content != null) {
                                        JSONObject jsonObject;
                                        if (content.trim().length() > 0) {
                                            adapter.setLoadState(998);
                                            jsonObject = new JSONObject(content);
                                        } else {
                                            jsonObject = new JSONObject(
                                                    "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                        }
                                        String status = jsonObject.get("status")
                                                .toString();
                                        if (status.equals("200")) {
                                            Log.d("BookInformationAuthorDataMessageViewPager", "content : " + content);
                                            // The list is copied by re-parsing its text, and only
                                            // entries whose message_type is "1" or "2" are kept.
                                            // For example, types 1, 3 and 2 give a two-item
                                            // allMessages. An entry without message_type makes
                                            // getString throw, and the outer catch abandons the
                                            // rest of this response.
                                            JSONArray writerData = new JSONArray(
                                                    jsonObject.getJSONArray("list")
                                                            .toString());
                                            globalValue.allMessages = new JSONArray();
                                            for (int i = 0; i < writerData.length();
                                                 i++) {
                                                if (writerData.getJSONObject(i)
                                                        .getString("message_type").equals("1")
                                                        || writerData.getJSONObject(i)
                                                        .getString("message_type")
                                                        .equals("2")) {
                                                    globalValue.allMessages.put(
                                                            writerData.getJSONObject(i));

                                                }
                                            }
                                            // Paging restarts exactly as it does on creation, so
                                            // pages appended by scrolling before the refresh drop
                                            // out of the prefix.
                                            try {
                                                globalValue.displayedMessages = new JSONArray();
                                                if (globalValue.allMessages.length() > 10) {
                                                    for (int i = 0; i < 10; i++) {
                                                        globalValue.displayedMessages.put(globalValue.allMessages.getJSONObject(i));
                                                    }
                                                } else {
                                                    for (int i = 0; i < globalValue.allMessages.length(); i++) {
                                                        globalValue.displayedMessages.put(globalValue.allMessages.getJSONObject(i));
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // loadMessages runs only after both arrays are
                                            // rebuilt, so the adapter reloads against the new
                                            // data.
                                            refreshLayout.setRefreshing(false);
                                            adapter.loadMessages(true);

                                        } else {
                                            // Any status other than "200" stops the spinner and
                                            // shows a generic error toast, and the old messages
                                            // are kept.
                                            refreshLayout.setRefreshing(false);
                                            Toast.makeText(getActivity(),
                                                    "Something Went Wrong",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        refreshLayout.setRefreshing(false);
                                        Toast.makeText(getActivity(),
                                                "請確認網路連線狀態",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }catch (JSONException e) {
                                e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                }
                            };
                            // setRequestType returns the task, which gets the account as its
                            // cookie. It runs on the shared thread-pool executor, so it is not
                            // queued behind other AsyncTasks on the default serial executor.
                            ApiRequestTask reqT=requestTask.setRequestType("0");
                            reqT.cookie =globalValue.account;
                            reqT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.d("BookInformationAuthorDataMessageViewPager", "onActivityCreated Exception");
        }

    }

    /**
     * Gate for the scroll pager: it is true while a bottom event may append a page. Only the
     * scroll listener and its delayed reset read and write it, both on the UI thread.
     */
    Boolean canLoadMore = Boolean.TRUE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_bookinformationauthordatamessageviewpager,
                container, false);
        // The application object is the MyGlobalValue that holds the message arrays, the book
        // details and the account used by the refresh request.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }
}
