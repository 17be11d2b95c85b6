/*
 * Shows the messages for the current book's writer in a list that pages in ten at a time.
 * onCreateView inflates the layout and fetches the MyGlobalValue application object; Android then
 * calls onActivityCreated, which builds the list from them. Paging and refresh both work on two
 * JSONArrays held on that global: messageList holds every loaded message, and visibleMessages
 * holds the leading part paged in so far. Scrolling the NestedScrollView to its end appends the
 * next ten and reloads the adapter. Pulling to refresh fetches the writer's messages from the
 * server, keeps types 3 and 4, and resets to the first ten.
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

public final class BookInformationFragment2 extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    private NestedScrollView scrollView;
    MyGlobalValue globalValue;
    BookInformationAuthorDataAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    private int pageIndex = 0;
    /**
     * Blocks a second load while scroll events keep firing at the bottom. A delayed task sets it
     * back to true 200 ms after each load.
     */
    Boolean loadingEnabled = true;
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // rootView and globalValue come from onCreateView, which Android runs before this
            // method.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.BookInformationAuthorDataDynamicViewPager_recycler);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.BookInformationAuthorDataDynamicViewPager_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            scrollView = (NestedScrollView) rootView.findViewById(R.id.BookInformationAuthorDataDynamicViewPager_NestedScrollView);
            try {

                // The window starts afresh each time the view is created and holds min(10, size)
                // messages from the front. For example, 25 messages give 10, 7 give 7, and an
                // empty list leaves visibleMessages empty.
                globalValue.visibleMessages = new JSONArray();
                if (globalValue.messageList.length() > 10) {
                    for (int index = 0; index < 10; index++) {
                        globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                    }
                } else {
                    for (int index = 0; index < globalValue.messageList.length(); index++) {
                        globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                    }
                }
                adapter = new BookInformationAuthorDataAdapter(getActivity(), getActivity(), "PHONE_TYPE");

                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setSmoothScrollbarEnabled(true);
                // Auto-measure lets the layout manager measure its full content height, and
                // switching off nested scrolling leaves scrolling to the outer NestedScrollView.
                // This is why the end of the list is detected on scrollView and not on the
                // RecyclerView.
                layoutManager.setAutoMeasureEnabled(true);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                // When the adapter reports fewer than 10 rows, state 996 is set so the scroll
                // listener below never tries to page.
                if (adapter.getItemCount() < 10) {
                    adapter.setLoadState(996); // 已全數載完
                }

                //Listenser
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The bottom is reached when scrollY equals the child's height minus the
                        // viewport height, which is the largest possible offset. For example, a
                        // 3000px child in an 1800px view is at the bottom at scrollY 1200.
                        if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                            Log.d("BookInformationAuthorDataDynamicViewPager", "20171222 到底了 ");
                            if (loadingEnabled) {
                                // State 996 marks that there is nothing more to page in.
                                if (adapter.loadState != 996) {
                                    Log.d("search", "監聽到移動準備載入");
                                    loadingEnabled = false;
                                    adapter.setLoadState(998); // 載入新資料

                                    try {
                                        // For example, with 25 messages and 10 visible, 15 remain,
                                        // so indexes 10 to 19 are appended and 20 become visible.
                                        // On the next load 5 remain, so the else-if branch appends
                                        // indexes 20 to 24. After that the counts are equal, and
                                        // the last branch sets 996.
                                        if ((globalValue.messageList.length() - globalValue.visibleMessages.length()) >= 10) {
                                            int end = globalValue.visibleMessages.length() + 10;
                                            for (int index = globalValue.visibleMessages.length(); index < end; index++) {
                                                globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                                            }
                                            refreshLayout.setRefreshing(false);
                                            adapter.loadData(true);
                                        } else if (((globalValue.messageList.length() - globalValue.visibleMessages.length()) < 10) && (globalValue.messageList.length() != globalValue.visibleMessages.length())) {
                                            for (int index = globalValue.visibleMessages.length(); index < globalValue.messageList.length(); index++) {
                                                globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                                            }
                                            refreshLayout.setRefreshing(false);
                                            adapter.loadData(true);
                                        } else {
                                            adapter.setLoadState(996); // 已全數載完
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Handler() binds to the Looper of the thread running this
                                    // scroll callback, and re-enables loading after 200 ms whether
                                    // or not anything was appended.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingEnabled = true;
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }
                });
                //實作 ItemView 本身的 Listener
                adapter.itemClickListener = new BookInformationAuthorDataAdapter.OnItemClickListener() {
                    public void onItemClick(String title) {
                        Log.d("BookInformationAuthorDataDynamicViewPager", "點擊事件 : " + title);
                    }
                };
                //------------------------------------------------------------------------SwipeRefreshLayout
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        JSONObject res = null;
                        try {
                            res = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The request pairs "type" with "4" and "writer_account" with the
                            // account from bookDetailJson. If that key is missing, get throws
                            // JSONException; the catch at the end of onRefresh takes it and no
                            // request is sent.
                            final ApiRequestTask requestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                String[] keys = new String[]{"type", "writer_account"};
                                String[] values = new String[]{"4", globalValue.bookDetailJson.get("writer_account").toString()};

                                @Override
                                public String[] getParamNames() {
                                    return keys;
                                }

                                @Override
                                public String[] getParamValues() {
                                    return values;
                                }
                            });
                            requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    try {
                                        if (content != null) {
                                            JSONObject jsonObject;
                                            // A blank response is treated as status 200 with an
                                            // empty list, so messageList and visibleMessages both
                                            // end up empty. Only a non-blank response sets state
                                            // 998.
                                            if (content.trim().length() > 0) {
                                                adapter.setLoadState(998); // 載入新資料
                                                jsonObject = new JSONObject(content);
                                            } else {
                                                jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                            }
                                            String result = jsonObject.get("status").toString();
                                            if (result.equals("200")) {
                                                Log.d("BookInformationAuthorDataDynamicViewPager", "content : " + content);
                                                JSONArray tempArray;
                                                // The list is copied by parsing its text into a new
                                                // array, so the filtering loop below reads a
                                                // separate array.
                                                tempArray = new JSONArray(jsonObject.getJSONArray("list").toString());

                                                // filter message
                                                globalValue.messageList = new JSONArray();
                                                for (int index = 0; index < tempArray.length(); index++) {
                                                    // 篩選 message_type 3 與 4
                                                    if (tempArray.getJSONObject(index).getString("message_type").equals("3") || tempArray.getJSONObject(index).getString("message_type").equals("4")) {
                                                        globalValue.messageList.put(tempArray.getJSONObject(index));
                                                    }
                                                }

                                                try {
                                                    // This is the same first-ten window as in the
                                                    // initial setup, so a refresh always returns the
                                                    // list to its first page.
                                                    globalValue.visibleMessages = new JSONArray();
                                                    if (globalValue.messageList.length() > 10) {
                                                        for (int index = 0; index < 10; index++) {
                                                            globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                                                        }
                                                    } else {
                                                        for (int index = 0; index < globalValue.messageList.length(); index++) {
                                                            globalValue.visibleMessages.put(globalValue.messageList.getJSONObject(index));
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                refreshLayout.setRefreshing(false);
                                                adapter.loadData(true);
                                            } else {
                                                // A status other than "200" leaves both arrays as
                                                // they were and only stops the indicator.
                                                refreshLayout.setRefreshing(false);
                                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // A null content is taken as a network failure; the
                                            // arrays are left unchanged.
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
                            // setRequestType returns the task that is then configured and run; the
                            // cookie is set from globalValue.account. THREAD_POOL_EXECUTOR lets
                            // the request run alongside other AsyncTasks instead of queueing on
                            // the default serial executor.
                            ApiRequestTask configuredTask = requestTask.setRequestType("0");
                            configuredTask.cookie = globalValue.account;
                            configuredTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/Message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any failure during setup, such as a missing view, is only logged, and whatever was
            // not yet wired stays unset.
            Log.d("BookInformationAuthorDataDynamicViewPager", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_bookinformationauthordatadynamicviewpager, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }
}
