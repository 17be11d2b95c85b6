/*
 * Shows a user's followed novels in a scrolling list that grows ten entries at a time, and reloads
 * the whole set from the server on pull-to-refresh. onCreateView inflates the layout and grabs the
 * application object. onActivityCreated, which the fragment lifecycle runs afterwards, then wires
 * the views, adapter, scroll listener and refresh listener. The full list lives in
 * app.followNovelList and the shown slice in app.displayNovelList, both on the shared
 * MyGlobalValue; paging and refresh both rebuild that slice and then call
 * adapter.refreshData(true). The isLoading flag and adapter.loadState together decide whether a
 * scroll to the bottom may append another batch.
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
 * All setup happens in onActivityCreated, which relies on rootView and app having been set by
 * onCreateView first.
 */
public final class MessageFollowManagementBookFragment extends Fragment{
    /**
     * Application-wide object holding the follow lists, account and login token; read and replaced
     * from the scroll and refresh callbacks.
     */
    MyGlobalValue app;
    private View rootView;
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;

    MessageFollowManagementBookAdapter adapter;
    /**
     * Index of the last item on screen, updated on every scroll event and compared against the
     * adapter's item count to spot the bottom of the list.
     */
    int lastVisiblePosition = 0;
    /**
     * True when no delayed batch load is pending; cleared when one is scheduled and set again once
     * it has run, so idle events during the 300 ms delay do not schedule a second load.
     */
    Boolean isLoading = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception during setup, such as a missing view, is caught at the end and only
        // logged, leaving the fragment partly wired.
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.MessageFollowManagementBook_recycler);
            // 列表更新
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.MessageFollowManagementBook_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            scrollView = (NestedScrollView) rootView.findViewById(R.id.MessageFollowManagementBook_NestedScrollView);

            try {
                // 先顯示前10筆
                app.displayNovelList = new JSONArray();
                if(app.followNovelList.length() > 10) {
                    for (int i = 0; i < 10; i++) {
                        app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                    }
                }
                else {
                    for (int i = 0; i < app.followNovelList.length(); i++) {
                        app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                    }
                }
                // The adapter is built without passing the list; it is filled through
                // app.displayNovelList and refreshData.
                adapter = new MessageFollowManagementBookAdapter(this.getActivity(), this.getActivity(), "PHONE_TYPE");
                final LinearLayoutManager manager = new LinearLayoutManager(this.getActivity());
                manager.setSmoothScrollbarEnabled(true);
                manager.setAutoMeasureEnabled(true);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(manager);
                // With fewer than 10 entries the first slice already holds everything, so paging
                // is switched off from the start.
                recyclerView.setAdapter(adapter);
                // 996: 不需要再載入
                if(adapter.getItemCount() < 10)
                    adapter.setLoadState(996);

                // 加載更多
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Loads the next batch only when scrolling has stopped, the last item is on
                    // screen, paging is not marked finished and no load is pending.
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // 当前状态为停止滑动 状态SCROLL_STATE_IDLE是当屏幕停止滚动时为0；
                        // 当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
                        // 由于用户的操作，屏幕产生惯性滑动时为2
                        //加载更多功能的代码
                        if(isLoading) {
                            // Bottom check example: with 10 items shown and lastVisiblePosition 9,
                            // 9+1 equals the count of 10.
                            if (adapter.loadState != 996 && newState == RecyclerView.SCROLL_STATE_IDLE
                                    && lastVisiblePosition+1 == adapter.getItemCount()) {
                            Log.d("search", "監聽到移動準備載入");
                                isLoading = false;
                            // 延遲後再加入下一批資料
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs 300 ms later on the main thread, since the Handler is
                                    // created inside a scroll callback. Picks one of three cases
                                    // from how many entries are still hidden.
                                    try {
                                        // Ten or more hidden: appends exactly ten. Example with 25
                                        // total and 10 shown: 15 remain, so indices 10 to 19 are
                                        // added and 20 are shown.
                                        if (app.followNovelList.length() - app.displayNovelList.length() >= 10) {
                                            int end = app.displayNovelList.length() + 10;
                                            for (int i = app.displayNovelList.length(); i < end; i++) {
                                                app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                                            }
                                            adapter.setLoadState(998);
                                            refreshLayout.setRefreshing(false);
                                            adapter.refreshData(true);
                                        } else if (app.followNovelList.length() - app.displayNovelList.length() >= 10 || app.followNovelList.length() == app.displayNovelList.length()) {
                                            adapter.setLoadState(996);
                                        } else {
                                            // Fewer than ten but some hidden: appends the rest.
                                            // With 25 total and 20 shown, indices 20 to 24 are
                                            // added, and the next bottom scroll lands in the
                                            // branch above.
                                            for (int i = app.displayNovelList.length(); i < app.followNovelList.length(); i++) {
                                                app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                                            }
                                            adapter.setLoadState(998);
                                            refreshLayout.setRefreshing(false);
                                            adapter.refreshData(true);
                                        }
                                    }catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                    // Reset even after a JSONException so paging is not blocked
                                    // for good.
                                    isLoading = true;
                                }
                            }, 300);
                        }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Kept in a field because onScrollStateChanged receives no position of its
                        // own.
                        lastVisiblePosition = manager.findLastVisibleItemPosition();
                        Log.d("MessageFollowManagementBook", "20171222 lastVisibleItem : " + lastVisiblePosition);
                    }
                });

                // 項目點擊事件
                adapter.bookClickListener = new MessageFollowManagementBookAdapter.OnBookClickListener() {
                    // Only logs the tapped book ID; no navigation is done here.
                    @Override
                    public void onItemClick(String BookID) {
                        Log.d("MessageFollowManagementBook", "點擊事件 : " + BookID);
                    }
                };

                // SwipeRefreshLayout refresh
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                       // Pull-to-refresh posts the account and type to the
                                                       // follow endpoint with the login token as cookie. On
                                                       // success it replaces the shared lists and restarts
                                                       // paging from the first ten.
                                                       @Override
                                                       public void onRefresh() {
                                                           ApiRequestTask task1 = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                               @Override
                                                               public String[] getParamNames() {
                                                                   return new String[]{"account", "type"};
                                                               }

                                                               @Override
                                                               public String[] getParamValues() {
                                                                   return new String[]{app.account, "9"};
                                                               }
                                                           });
                                                           // Handles three outcomes: no content, which is
                                                           // treated as a network problem; a status other than
                                                           // "200"; and success. The first two stop the spinner
                                                           // and show a toast.
                                                           task1.responseListener = new ApiRequestTask.ResponseListener() {
                                                               @Override
                                                               public void onResponse(String content) {
                                                                   try {
                                                                       if (content != null) {
                                                                           JSONObject result = new JSONObject(content);
                                                                           // toString lets the check match whether status
                                                                           // arrives as the string "200" or the number 200.
                                                                           if (result.get("status").toString().equals("200")) {
                                                                               Log.d("MessageFollowManagementBook", "content : " + content);
                                                                               app.followData = result;
                                                                               // The new array replaces the old one, and the shown
                                                                               // slice is reset so it is rebuilt from index 0
                                                                               // below.
                                                                               app.followNovelList = app.followData.getJSONArray("follow_novel_list");
                                                                               app.displayNovelList = new JSONArray();
                                                                               try {
                                                                                   new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                               } catch (JSONException e) {
                                                                                   e.printStackTrace();
                                                                               }catch(Exception e) {
                                                                                   e.printStackTrace();
                                                                               }
                                                                               try {
                                                                                   // Same first-ten rule as the initial setup.
                                                                                   if(app.followNovelList.length() > 10) {
                                                                                       for (int i = 0; i < 10; i++) {
                                                                                           app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                                                                                       }
                                                                                   }
                                                                                   else {
                                                                                       for (int i = 0; i < app.followNovelList.length(); i++) {
                                                                                           app.displayNovelList.put(app.followNovelList.getJSONObject(i));
                                                                                       }
                                                                                   }
                                                                               } catch (JSONException e) {
                                                                                   e.printStackTrace();
                                                                               }

                                                                               // Set to 998 so paging can resume after a refresh
                                                                               // even if an earlier scroll had reached the end and
                                                                               // set 996. With fewer than ten entries, the next
                                                                               // bottom scroll finds nothing hidden and sets 996
                                                                               // again.
                                                                               adapter.setLoadState(998);
                                                                               refreshLayout.setRefreshing(false);
                                                                               adapter.refreshData(true);
                                                                           } else {
                                                                               refreshLayout.setRefreshing(false);
                                                                               Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                           }
                                                                       } else {
                                                                           refreshLayout.setRefreshing(false);
                                                                           Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                       }
                                                                   } catch (JSONException e) {
                                                                       e.printStackTrace();
                                                                   }catch(Exception e) {
                                                                       e.printStackTrace();
                                                                   }
                                                               }
                                                           };
                                                           // The task returned by setRequestType is the one
                                                           // given the cookie and started.
                                                           ApiRequestTask task2 = task1.setRequestType("0");
                                                           task2.cookie = app.loginToken;
                                                           // Runs on the thread pool executor so this request
                                                           // does not wait behind other AsyncTasks on the
                                                           // default serial executor.
                                                           task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/FollowControl");
                                                       }
                                                   }
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Only a fixed message is logged; the exception itself is dropped.
            Log.d("MessageFollowManagementBook", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored for onActivityCreated, which looks up all child views through it.
        rootView = inflater.inflate(R.layout.fragment_messagefollowmanagementbook,container,false);
        // 全域變數
        app = (MyGlobalValue)   getActivity().getApplication();

        // app is set here, before onActivityCreated reads its lists, so the hosting activity's
        // Application must be a MyGlobalValue or the cast throws.
        return rootView;
    }
}
