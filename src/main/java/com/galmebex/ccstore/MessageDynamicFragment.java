/*
 * Shows the news feed ten entries at a time in a RecyclerView. The whole feed lives in
 * globalValue.typeList, while messageArray holds the part shown so far. showFirstPage refills
 * messageArray, and scrolling to the bottom appends the next ten. The adapter's load state tells
 * the scroll listener whether more remains (996 stops paging, 997 marks a load in progress). A
 * pull to refresh replaces typeList from the server and starts again from the first page.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 動態消息 of MessageFragment: the news of followed authors and works (Message type 5, loaded
 * by MessageFragment into globalValue.typeList), shown ten at a time through globalValue.messageArray
 * and MessageDynamicAdapter. Pull-to-refresh asks Message type 5 again; the 關注管理 button opens
 * the follow management page.
 */
public final class MessageDynamicFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    MessageDynamicAdapter adapter;
    MyGlobalValue globalValue;

    /**
     * Position of the last visible row, refreshed on every scroll and read when scrolling stops.
     */
    int lastVisibleItem = 0;
    /**
     * False while a delayed page load is queued, so a second idle event cannot append the same
     * range twice.
     */
    Boolean canLoadMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagedynamic, container, false);
        // Assumes the application object is a MyGlobalValue; any other class throws
        // ClassCastException here.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.MessageDynamic_recycler);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.MessageDynamic_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

            // messageArray is rebuilt before the adapter is created and its item count is checked
            // below.
            showFirstPage();
            adapter = new MessageDynamicAdapter(getActivity(), getContext(), "PHONE_TYPE");
            globalValue.messageAdapter = adapter;
            final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // 996: 沒有更多資料可載入
            if (adapter.getItemCount() < 10) {
                // A first page shorter than ten rows is treated as the end of the feed, so paging
                // is off from the start.
                adapter.setLoadState(996);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = manager.findLastVisibleItemPosition();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads more only when no load is pending, paging has not ended, the list has
                    // come to rest and its final row is in view; with 10 rows that means
                    // lastVisibleItem is 9.
                    if (canLoadMore && adapter.loadState != 996
                            && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                        canLoadMore = false;
                        // 997: 載入中
                        adapter.setLoadState(997);
                        // The Handler is created on the UI thread, so after the 300 ms delay the
                        // append and the adapter calls also run there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int shown = globalValue.messageArray.length();
                                    // Example: with 10 shown of 25, end is 20 and entries 10 to 19
                                    // are appended; the next load gives end 25 and appends the
                                    // last five.
                                    int end = Math.min(shown + 10, globalValue.typeList.length());
                                    for (int i = shown; i < end; i++) {
                                        globalValue.messageArray.put(globalValue.typeList.getJSONObject(i));
                                    }
                                    // Reaching the end of typeList sets 996 to stop paging;
                                    // otherwise 998 lets the next scroll load again.
                                    adapter.setLoadState(end == globalValue.typeList.length() ? 996 : 998);
                                    adapter.loadData(true);
                                } catch (JSONException e) {
                                    // On a JSON error the state stays 997, which is not 996, so a
                                    // later scroll can try again.
                                    e.printStackTrace();
                                }
                                // Re-armed after a successful append and after a JSON error.
                                canLoadMore = true;
                            }
                        }, 300);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh refetches the whole feed; the spinner is stopped in the reply
                    // handler.
                    loadMessages();
                }
            });

            rootView.findViewById(R.id.MessageDynamic_FollowManagement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MessageDynamic", "前往 關注管理");
                    // Switches from the MessageFragment page type to the follow management page.
                    FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.MessageFragment,
                            MessageFollowManagementFragment.newInstance(), MessageFollowManagementFragment.getPageType());
                }
            });
        } catch (Exception e) {
            // A failure anywhere above is only logged, which can leave the later listeners unset.
            Log.d("MessageDynamic", "onActivityCreated Exception");
        }
    }

    // The first page: at most ten entries of the whole feed
    private void showFirstPage() throws JSONException {
        // A new array is made each time, so a refresh drops every page that scrolling appended.
        globalValue.messageArray = new JSONArray();
        // Copies min(10, typeList length) entries; an empty typeList leaves messageArray empty.
        for (int i = 0; i < globalValue.typeList.length() && i < 10; i++) {
            globalValue.messageArray.put(globalValue.typeList.getJSONObject(i));
        }
    }

    private void loadMessages() {
        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"type", "reader_account"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{"5", globalValue.account};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                // The spinner stops before anything else, so it ends on every reply, a null one
                // included.
                refreshLayout.setRefreshing(false);
                try {
                    if (content == null) {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A blank body counts as an empty list, as in MessageFragment.
                    JSONObject json = new JSONObject(content.trim().length() > 0 ? content : "{\"status\":\"200\",\"list\":[]}");
                    if (json.get("status").toString().equals("200")) {
                        // The new list replaces the old one. For example, 11 entries give state
                        // 998 and 10 give 996, because the first page already shows ten.
                        globalValue.typeList = json.getJSONArray("list");
                        showFirstPage();
                        adapter.setLoadState(globalValue.typeList.length() > 10 ? 998 : 996);
                        adapter.loadData(true);
                    } else {
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Invalid JSON, or a missing status or list, is only printed, and the old feed
                    // stays in place.
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask request = task.setRequestType("0");
        // The login token is sent as the request cookie.
        request.cookie = globalValue.loginToken;
        // The thread pool executor runs this request alongside other AsyncTasks instead of
        // queueing it behind them on the default serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Message");
    }
}
