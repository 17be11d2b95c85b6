/*
 * Shows the followed authors in a RecyclerView, copying them ten at a time from
 * globals.followWriters into globals.displayedWriters. onCreateView inflates the layout and caches
 * the application globals; onActivityCreated then uses both to fill the first page, set up the
 * adapter and attach listeners. Stopping a scroll with the last item visible appends the next
 * batch after a short delay, and the canLoadMore flag and the adapter's load status stop a second
 * batch from starting meanwhile. A swipe refresh asks the server for the follow list again,
 * replaces followWriters and restarts paging from the first ten.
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

/**
 * The list data is read from and written to the shared MyGlobalValue object rather than kept in
 * the fragment, so any other code reading displayedWriters sees each page change.
 */
public final class MessageFollowManagementAuthorFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private NestedScrollView nestedScrollView;
    MessageFollowAuthorAdapter adapter;
    MyGlobalValue globals;

    /**
     * Position of the last visible row, updated on every scroll event and checked against the item
     * count when scrolling stops.
     */
    int lastVisibleItem = 0;
    /**
     * Cleared when a batch load is scheduled and set again once the delayed load finishes, so
     * repeated idle events at the bottom start only one load.
     */
    Boolean canLoadMore = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_messagefollowmanagementauthor, container, false);
        // onActivityCreated depends on both rootView and globals being set here first.
        globals = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception during setup is only logged, leaving the fragment with whatever had been
        // set up before it.
        try {
            recyclerView = rootView.findViewById(R.id.MessageFollowManagementAuthor_recycler);
            refreshLayout = rootView.findViewById(R.id.MessageFollowManagementAuthor_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            nestedScrollView = rootView.findViewById(R.id.MessageFollowManagementAuthor_NestedScrollView);

            try {

                // A new array each time the view is built, so the displayed list restarts from the
                // first page.
                globals.displayedWriters = new JSONArray();
                // Copies at most the first ten entries; for example, 23 followed writers give
                // indices 0–9, while 4 give all four.
                if (globals.followWriters.length() > 10) {
                    for (int position = 0; position < 10; position++) {
                        globals.displayedWriters.put(globals.followWriters.getJSONObject(position));
                    }
                } else {
                    for (int position = 0; position < globals.followWriters.length(); position++) {
                        globals.displayedWriters.put(globals.followWriters.getJSONObject(position));
                    }
                }

                //Set Adapter
                adapter = new MessageFollowAuthorAdapter(getActivity(), getActivity(), "PHONE_TYPE");
                final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setSmoothScrollbarEnabled(true);
                manager.setAutoMeasureEnabled(true);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);

                // 996: 沒有更多資料可載入
                if (adapter.getItemCount() < 10) {
                    // When the adapter reports fewer than ten items, everything fitted on the
                    // first page, so paging is switched off from the start.
                    adapter.setLoadStatus(996);
                }

                //Scroll Listener
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int d1, int d2) {
                        super.onScrolled(recyclerView, d1, d2);
                        // Kept for onScrollStateChanged, which gets no position of its own.
                        lastVisibleItem = manager.findLastVisibleItemPosition();
                        Log.d("MessageFollowManagementAuthor", "20171222 lastVisibleItem : " + lastVisibleItem);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        if (canLoadMore) {
                            if (adapter.loadStatus != 996) {
                                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so loading starts
                                // only once scrolling has stopped with the last item on screen.
                                if (newState == 0 && (lastVisibleItem + 1) == adapter.getItemCount()) {
                                    Log.d("search", "監聽到移動準備載入");
                                    // Cleared before the delayed task is posted, so further idle
                                    // events are ignored until it has run.
                                    canLoadMore = false;
                                    // 998: 載入中
                                    adapter.setLoadStatus(998);
                                    // The Handler is created on the thread that delivers scroll
                                    // callbacks, so the batch is appended on that same thread 300
                                    // ms later.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Number of followed writers not yet shown.
                                                int dataDifference = globals.followWriters.length() - globals.displayedWriters.length();
                                                // Worked example with 23 writers and 10 shown: a
                                                // difference of 13 appends indices 10–19, the next
                                                // load sees 3 and appends 20–22, and the one after
                                                // that sees 0 and sets the no-more status.
                                                if (dataDifference >= 10) {
                                                    int i = globals.displayedWriters.length() + 10;
                                                    for (int k = globals.displayedWriters.length(); k < i; k++) {
                                                        globals.displayedWriters.put(globals.followWriters.getJSONObject(k));
                                                    }
                                                    globals.displayedWriters = globals.displayedWriters;
                                                    refreshLayout.setRefreshing(false);
                                                    adapter.parseAuthors(true);
                                                } else if (dataDifference < 10 && dataDifference != 0) {
                                                    // With fewer than ten left, copies the rest up to
                                                    // the end of followWriters.
                                                    for (int k = globals.displayedWriters.length(); k < globals.followWriters.length(); k++) {
                                                        globals.displayedWriters.put(globals.followWriters.getJSONObject(k));
                                                    }
                                                    refreshLayout.setRefreshing(false);
                                                    adapter.parseAuthors(true);
                                                } else {
                                                    // Nothing left to show; from now on the scroll
                                                    // listener skips loading, because it checks this
                                                    // status first.
                                                    adapter.setLoadStatus(996);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Comes after the try block, so it resets after a
                                            // success, after the no-more case and after a JSON
                                            // error alike.
                                            canLoadMore = true;
                                        }
                                    }, 300);
                                }
                            }
                        }
                    }
                });

                //點擊事件
                adapter.itemClickListener = new MessageFollowAuthorAdapter.OnAuthorClickListener() {
                    @Override
                    public void onAuthorClick(String authorName) {
                        Log.d("MessageFollowManagementAuthor", "點擊事件 : " + authorName);
                    }
                };

                // Pull-to-refresh fetches the whole follow list again, rather than the next page.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {

                            @Override
                            public String[] getParamNames() {
                                return new String[]{"account", "type"};
                            }

                            @Override
                            public String[] getParamValues() {

                                // Sends the logged-in account together with a fixed type value of
                                // "9".
                                return new String[]{globals.account, "9"};
                            }
                        });
                        // A null reply is treated as a connection problem, and any status other
                        // than 200 shows a generic error toast.
                        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                            @Override
                            public void onResponse(String jsonResult) {

                                try {
                                    if (jsonResult != null) {
                                        JSONObject jsonObject = new JSONObject(jsonResult);
                                        // The status is compared as text, so both a numeric 200
                                        // and the string "200" match.
                                        if (jsonObject.get("status").toString().equals("200")) {

                                            Log.d("MessageFollowManagementAuthor", "content : " + jsonResult);

                                            globals.followData = jsonObject;
                                            // Replacing followWriters and emptying
                                            // displayedWriters resets paging to the first ten
                                            // entries of the new list.
                                            globals.followWriters = jsonObject.getJSONArray("follow_writer_list");

                                            globals.displayedWriters = new JSONArray();
                                            try {

                                                JSONObject dataArray = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                if (globals.followWriters.length() > 10) {
                                                    for (int position = 0; position < 10; position++) {
                                                        globals.displayedWriters.put(globals.followWriters.getJSONObject(position));
                                                    }
                                                } else {
                                                    for (int position = 0; position < globals.followWriters.length(); position++) {
                                                        globals.displayedWriters.put(globals.followWriters.getJSONObject(position));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Setting the loading status instead of 996 lets the
                                            // scroll listener page again, since it only stops on
                                            // 996, even if an earlier list had run out.
                                            adapter.setLoadStatus(998);
                                            refreshLayout.setRefreshing(false);
                                            adapter.parseAuthors(true);

                                        } else {
                                            // Stops the spinner before reporting that the server's
                                            // status was not 200.
                                            refreshLayout.setRefreshing(false);
                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        refreshLayout.setRefreshing(false);
                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        ApiRequestTask postRequest = apiRequestTask.setRequestType("0");
                        // The login token from globals is sent as the request cookie.
                        postRequest.cookie = globals.loginToken;
                        // Runs on AsyncTask's shared thread pool, so this request does not wait
                        // behind other tasks on the serial executor.
                        postRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/FollowControl"});
                    }
                });

            } catch (JSONException e) {
                // getJSONObject throws this when a followWriters entry is missing or not an
                // object; the setup steps after that point are then skipped.
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("MessageFollowManagementAuthor", "onActivityCreated Exception");
        }
    }

}
