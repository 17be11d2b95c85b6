/*
 * Shows a reader's message list in a one-column recycler inside a swipe-refresh layout, and drives
 * four network flows from it. The compose button chains two requests, account data and then the
 * type 4 message list, groups the result into buckets and switches to the send page. Scrolling to
 * the bottom and pulling to refresh both request pages of ten messages, replace or extend the
 * shared message list and have the adapter re-parse it. Tapping an item fetches product detail
 * and, if the item is on the shelf, a type 3 list before switching to the book information page.
 * Data flows through the application-wide MyGlobalValue object and the page counter, so
 * onCreateView must run before onActivityCreated, which uses the root view and global object it
 * sets.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose views are looked up and whose listeners are wired in onActivityCreated. All
 * network responses are written into the shared global object or into the adapter.
 */
public final class MessageReaderFragment extends Fragment {
    /**
     * Builds its rows from the global lists whenever parseMessages is called. Its mCurrentState
     * field also gates paging: state 996 blocks the scroll loader.
     */
    MessageReaderAdapter adapter;
    /**
     * Holds the highest completely visible adapter position, refreshed on every scroll. The scroll
     * listener compares it plus one with the item count to detect that the last row is fully on
     * screen.
     */
    int lastVisiblePosition = 0;
    /**
     * Cleared when a delayed page load is scheduled, so that more idle scroll events during the
     * 300 ms wait do not schedule a second load. Being a boxed Boolean, it is unboxed in each if
     * test.
     */
    Boolean loadingEnabled = true;
    /**
     * The application object, cast in onCreateView. It supplies the account and login token for
     * requests, holds the lists that responses fill, and owns the mask and progress views. It is
     * null until onCreateView has run.
     */
    MyGlobalValue globalValue;
    /**
     * 上拉刷新用變數
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * 畫面下拉用變數
     */
    RecyclerView recyclerView;
    private NestedScrollView scrollView;


    /**
     * Holds only the "page" key. It is set to 1 during setup and on refresh, and incremented by
     * the scroll loader. The key must be present before any get, because the Integer result is
     * unboxed and a missing key would throw.
     */
    Map<String, Integer> pageParams = new HashMap<>();
    /**
     * Rebuilt on each compose tap. It maps "type1" to every message_type 1 item and each id to its
     * message_type 2 items, then is published as globalValue.messageMap.
     */
    Map<String, JSONArray> authorLists = new HashMap<>();
    private Button sendButton;
    /**
     * Inflated in onCreateView and used by onActivityCreated to find every view, which is why the
     * two callbacks must run in that order.
     */
    private View rootView;

    /**
     * Everything runs inside one try block. If any lookup or setup step throws, the exception is
     * only logged and every listener after the failing step stays unattached.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            sendButton = (Button) rootView.findViewById(R.id.MessageReader_Go_MessageReaderSend);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.MessageReader_recycler);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.MessageReader_refresh);
            // The refresh spinner takes the orange color from resources. getResources needs the
            // fragment to be attached, which holds during this callback.
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            scrollView = (NestedScrollView) rootView.findViewById(R.id.MessageReader_NestedScrollView);

            // The counter starts at 1. The scroll loader increments before it reads, so its first
            // request asks for page 2, and pull-to-refresh sets it back to 1.
            pageParams.put("page", 1);

            /**
             撰寫訊息按鈕
             */
            sendButton.setOnClickListener(new View.OnClickListener() {
                // Shows the mask and progress views first. Every failure branch in the two chained
                // responses below calls hideLoadingViews so the screen is not left blocked.
                @Override
                public void onClick(View v) {
                    Log.d("MessageReader", "前往 寫訊息");
                    globalValue.maskView.setVisibility(View.VISIBLE);
                    globalValue.progressView.setVisibility(View.VISIBLE);
                    // The first request sends the account with action select_publish. Its response
                    // list becomes the published message entries.
                    ApiRequestTask isStoreTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                        @Override
                        public String[] getParamNames() {
                            return new String[]{"account", "action"};
                        }

                        @Override
                        public String[] getParamValues() {
                            return new String[]{globalValue.account,"select_publish"};
                        }
                    });
                    isStoreTask.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            try {
                                if (content != null) {
                                    JSONObject jsonContent = new JSONObject(content);
                                    // The status is compared as a string, so both a numeric 200
                                    // and the text "200" count as success. Any other value shows a
                                    // toast and hides the loading views.
                                    if (!jsonContent.get("status").toString().equals("200")) {

                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                        globalValue.hideLoadingViews();

                                    } else {
                                        Log.d("MessageReader", "content : " + content);
                                        // Copies the response list by re-parsing its string form,
                                        // so later appends do not touch the object held by
                                        // jsonContent.
                                        JSONArray jsonArray = new JSONArray(jsonContent.getJSONArray("list").toString());

                                        // Starts from a fixed entry with id "type1" and
                                        // message_type "1", then appends the server items after
                                        // it. For example, three server items give allMessages
                                        // four entries, with the fixed one at index 0.
                                        JSONArray temp = new JSONArray("[{\"title\":\"關注我的讀者\" , \"id\":\"type1\"  , \"imgcover\":\"imgcover\" , \"message_type\":\"1\"}]");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            temp.put(jsonArray.getJSONObject(i));
                                        }


                                        globalValue.allMessages = temp;

                                        // Keeps a named reference to the fragment so the nested
                                        // anonymous provider can reach its globalValue.
                                        final MessageReaderFragment fragment = MessageReaderFragment.this;
                                        // The second request asks for type 4 messages of the
                                        // logged-in writer. It is sent only after the first
                                        // request succeeds, so both lists are set before the page
                                        // switch.
                                        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                            @Override
                                            public String[] getParamNames() {
                                                return new String[]{"type", "writer_account"};
                                            }

                                            @Override
                                            public String[] getParamValues() {
                                                return new String[]{"4", fragment.globalValue.account};
                                            }
                                        });
                                        task.responseListener = new ApiRequestTask.ResponseListener() {


                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    if (response != null) {
                                                        JSONObject JsonContent;
                                                        // A blank or whitespace-only body is treated as a
                                                        // successful empty list. The flow still goes on to
                                                        // the send page, with only the empty "type1" bucket.
                                                        if (response.trim().length() <= 0) {
                                                            JsonContent = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                        } else {
                                                            JsonContent = new JSONObject(response);
                                                        }

                                                        if (!JsonContent.get("status").toString().equals("200")) {
                                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                            globalValue.hideLoadingViews();
                                                        } else {
                                                            Log.d("MessageReader", "content : " + response);
                                                            JSONArray jsonArray = new JSONArray(JsonContent.getJSONArray("list").toString());

                                                            // A fresh map is made on each run, so buckets from
                                                            // an earlier compose tap do not carry over.
                                                            authorLists = new HashMap<String, JSONArray>();


                                                            if (authorLists.get("type1") == null)
                                                                authorLists.put("type1", new JSONArray());


                                                            // Items are sorted by message_type. Type "1" goes to
                                                            // the "type1" bucket; type "2" goes to a bucket
                                                            // keyed by the item's own id, made on first sight;
                                                            // any other type is dropped. For example, items (1),
                                                            // (2, id a), (2, id a) give type1 with one item and
                                                            // a with two. A missing message_type throws
                                                            // JSONException, which is caught below.
                                                            for (int i = 0; i < jsonArray.length(); i++) {


                                                                if (jsonArray.getJSONObject(i).getString("message_type").equals("1")) {
                                                                    authorLists.get("type1").put((jsonArray.getJSONObject(i)));
                                                                } else if (jsonArray.getJSONObject(i).getString("message_type").equals("2")) {
                                                                    if (authorLists.get(jsonArray.getJSONObject(i).getString("id")) == null)
                                                                        authorLists.put(jsonArray.getJSONObject(i).getString("id"), new JSONArray());

                                                                    authorLists.get(jsonArray.getJSONObject(i).getString("id")).put(jsonArray.getJSONObject(i));
                                                                }


                                                            }


                                                            // Publishes the grouped buckets in the global object
                                                            // before the page switch.
                                                            globalValue.messageMap = authorLists;


                                                            //顯示作者資訊和初始訊息清單
                                                            Log.d("MessageReader", "20180504 作者訊息清單，共 " + globalValue.allMessages.length() + " 個搜尋結果");


                                                            // Replaces this page with a new send fragment using
                                                            // the activity's reader type. The loading views are
                                                            // not hidden on this path.
                                                            FragmentUtils.FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), MessageReaderSendFragment.newInstance(), MessageReaderSendFragment.getPageType());

                                                        }
                                                    } else {
                                                        // A null response is reported as a connectivity
                                                        // problem.
                                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                        globalValue.hideLoadingViews();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    globalValue.hideLoadingViews();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    globalValue.hideLoadingViews();
                                                }
                                            }
                                        };
                                        // Sets request type "0" and attaches the login token as
                                        // the cookie before the request is executed.
                                        task.setRequestType("0").cookie = fragment.globalValue.loginToken;
                                        // THREAD_POOL_EXECUTOR lets this request run in parallel
                                        // with other AsyncTasks instead of queueing on the default
                                        // serial executor.
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/Message"); // 網址
                                    }
                                } else {
                                    // Null from the first request also means a connectivity
                                    // problem. The second request is never sent in that case.
                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                    globalValue.hideLoadingViews();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                globalValue.hideLoadingViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                                globalValue.hideLoadingViews();
                            }
                        }
                    };

                    // Runs the first request of the compose chain. Its response callback starts
                    // the second request.
                    isStoreTask.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/AccountData");



                }
            });

            //recyclerview
            adapter = new MessageReaderAdapter(getActivity(), getActivity(), "PHONE_TYPE");
            // A staggered grid with one vertical span lays the rows out as a single list.
            // Auto-measure lets the recycler size itself to its content.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // setHasFixedSize tells the recycler that adapter changes do not alter its own size.
            // Turning off nested scrolling stops it from dispatching nested scroll events to a
            // scrolling parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // Fewer than ten items, the page size used in every list request, sets state 996 at
            // once. For example, with 7 rows the scroll listener never tries to load another page.
            if (adapter.getItemCount() < 10) {
                adapter.setLoadState(996);
            }

            /**
             監測recyclerview滑動，停止在最底端時，延遲0.3s後載入下一頁
             */
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // A load happens only when all four checks pass: loading is enabled, the adapter
                // state is not 996, scrolling has come to rest, and the last row is completely
                // visible. For example, with 10 rows and lastVisiblePosition 9, the test 9 + 1 ==
                // 10 starts a load.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (loadingEnabled) {
                        if (!(adapter.mCurrentState == 996)) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                if (lastVisiblePosition + 1 == adapter.getItemCount()) {

                                    Log.d("search", "監聽到移動準備載入");
                                    // The flag is cleared before the delay, so idle events that
                                    // arrive within the next 300 ms fail the first check.
                                    loadingEnabled = false;


                                    // State 998 is set as soon as the load is scheduled, and set
                                    // again when the delayed run starts.
                                    adapter.setLoadState(998);

                                    // The Handler binds to the looper of the thread that creates
                                    // it. Scroll callbacks run on the main thread, so the Runnable
                                    // and its view updates run there too.
                                    Handler h = new Handler();
                                    // 0.3s後執行Runnable中的run方法
                                    h.postDelayed(new Runnable() {
                                        public void run() {
                                            ArrayList<String> newData = new ArrayList<>();


                                            adapter.setLoadState(998);


                                            // The counter is incremented and then read into a
                                            // final local, so the provider sends a fixed value.
                                            // For example, a counter of 1 sends page 2, and the
                                            // next load sends page 3.
                                            pageParams.put("page", pageParams.get("page") + 1);

                                            final int page = pageParams.get("page");
                                            ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                @Override
                                                public String[] getParamNames() {
                                                    return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                                                }

                                                @Override
                                                public String[] getParamValues() {
                                                    // Type 4 list for the logged-in writer, with an
                                                    // empty id and ten items per page. The page number
                                                    // is sent as its decimal string.
                                                    return new String[]{"4", globalValue.account, "", "10", page + ""};
                                                }
                                            });
                                            task.responseListener = new ApiRequestTask.ResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        if (response != null) {
                                                            JSONObject JsonContent;
                                                            // A blank body is treated as a successful empty
                                                            // list, which leads to the no-more-data branch
                                                            // below.
                                                            if (response.trim().length() <= 0) {
                                                                JsonContent = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                            } else {
                                                                JsonContent = new JSONObject(response);
                                                            }
                                                            // On a non-200 status only a toast is shown. The
                                                            // scroll loader never showed the loading views, so
                                                            // it has nothing to hide.
                                                            if (!JsonContent.get("status").toString().equals("200")) {
                                                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Log.d("MessageReader", "content : " + response);
                                                                JSONArray jsonArray = JsonContent.getJSONArray("list");
                                                                //如果資料回傳狀態為有找到資料
                                                                if (jsonArray.length() != 0) {
                                                                    //如果頁碼為首頁(因為在刷新的那個方法，頁碼一定會被設定為1)，以新資料取代全域變數
                                                                    if (page == 1) {
                                                                        adapter.setLoadState(998);

                                                                        globalValue.messageList = jsonArray;
                                                                        //建立訊息分類
                                                                        adapter.parseMessages(true, true);

                                                                    } else {
                                                                        //頁碼不為首頁
                                                                        //以被返回的資料，擴充全域變數
                                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                                            globalValue.messageList.put(jsonArray.getJSONObject(i));
                                                                        }

                                                                        //建立訊息分類
                                                                        adapter.parseMessages(true, false);

                                                                    }
                                                                } else if (jsonArray.length() == 0) {
                                                                    // An empty page with an empty adapter changes
                                                                    // nothing. With rows already shown, it sets state
                                                                    // 996, so the scroll listener stops requesting pages
                                                                    // until a refresh sets another state.
                                                                    if (adapter.getItemCount() <= 0) {
                                                                        jsonArray = new JSONArray("[]"); // 生成空的jsonarray
                                                                    } else
                                                                        //如果資料回傳長度 資料大小為 0，告訴adapter資料狀態是 "不可再載入"
                                                                    {
                                                                        adapter.setLoadState(996);  // 結束 撈資料
                                                                        //建立訊息分類
                                                                        adapter.parseMessages(true, false);


                                                                    }
                                                                }
                                                                // Stops the refresh spinner after any successful
                                                                // status, whether or not the page had items.
                                                                refreshLayout.setRefreshing(false);
                                                            }


                                                        } else {
                                                            // A null response means the request failed. The
                                                            // toast is the only reaction, and the page counter
                                                            // stays at its incremented value.
                                                            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // Sets request type "0" and sends the login token as
                                            // the cookie, the same way as the refresh request.
                                            task.setRequestType("0").cookie = globalValue.loginToken;
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/Forum"); // 網址


                                            loadingEnabled = true;
                                        }

                                    }, 300);
                                }
                            }
                        }
                    }
                }

                //監測滑動部分

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                    // Scans every span's last completely visible position and keeps the largest.
                    // With one span the array has a single element. When no row is completely
                    // visible the layout manager reports -1 (RecyclerView.NO_POSITION), so the
                    // bottom check can then match only an empty adapter.
                    super.onScrolled(recyclerView, dx, dy);
                    Log.d("MessageReader", "20180504 最後可見的 position : " + lastVisiblePosition);
                    // Reads the layout manager from the fragment's recycler rather than the
                    // callback argument. Both refer to the same recycler here.
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) MessageReaderFragment.this.recyclerView.getLayoutManager();
                    //獲取最後一個完全顯示的ItemPosition
                    int[] lastVisiblePositions = new int[layoutManager.getSpanCount()];
                    layoutManager.findLastCompletelyVisibleItemPositions(lastVisiblePositions);


                    int maxPosition = lastVisiblePositions[0];
                    for (int value : lastVisiblePositions) {
                        if (value > maxPosition) {
                            maxPosition = value;
                        }
                    }


                    int[] firstVisiblePosition = new int[layoutManager.getSpanCount()];
                    layoutManager.findFirstVisibleItemPositions(firstVisiblePosition);


                    // Stores the result for the next onScrollStateChanged. The log lines before
                    // and after show the old and the new value.
                    lastVisiblePosition = maxPosition;

                    Log.d("MessageReader", "20180504 最後可見的 position : " + lastVisiblePosition);
                }
            });

            // The adapter calls back with the tapped item's id. Two chained requests follow:
            // product detail, then, for items on the shelf, its first list page. The chain ends by
            // opening the book information page.
            adapter.listener = new MessageReaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final String id) {


                    Log.d("MessageReader", "20180504 點擊的書本ID " + id);

                    // The mask and progress views stay up until a failure branch hides them or the
                    // page switch replaces this fragment.
                    globalValue.maskView.setVisibility(View.VISIBLE); //api抓資料前
                    globalValue.progressView.setVisibility(View.VISIBLE); //api抓資料前


                    // The context is captured at tap time, and the failure toast uses it.
                    final Context context = getContext();
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                        @Override
                        public String[] getParamNames() {

                            // The product detail request sends only the tapped id.
                            return new String[]{"id"};
                        }

                        @Override
                        public String[] getParamValues() {

                            return new String[]{id};
                        }
                    });
                    task.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                if (response != null) {


                                    JSONObject jobject = new JSONObject(response);
                                    // A non-200 status shows a toast that the book could not be
                                    // found, and hides the loading views.
                                    if (!jobject.get("status").toString().equals("200")) {
                                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                                        globalValue.progressView.setVisibility(View.GONE);
                                        globalValue.hideLoadingViews();
                                    } else {
                                        Log.d("MessageReader", "content : " + response);
                                        // The whole detail object is stored in the global object
                                        // before the shelf check, so it is set even when the item
                                        // turns out to be off the shelf.
                                        globalValue.bookDetailJson = jobject;

                                        // Only the exact string "Y" continues. Any other value
                                        // shows the delisted toast. A missing is_shelf key throws
                                        // JSONException, which the outer catch handles by hiding
                                        // the loading views.
                                        if (globalValue.bookDetailJson.get("is_shelf").toString().equals("Y")) {

                                            final Context context = getContext();

                                            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                @Override
                                                public String[] getParamNames() {

                                                    return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                                                }

                                                @Override
                                                public String[] getParamValues() {

                                                    // Type 3 request for the tapped id: first page, ten
                                                    // items, for the logged-in writer.
                                                    return new String[]{"3", globalValue.account, id, "10", 1 + ""};
                                                }
                                            });
                                            task.responseListener = new ApiRequestTask.ResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        if (response != null) {

                                                            JSONObject JsonContent;
                                                            // A blank body is treated as success with an empty
                                                            // list, so the detail page still opens with an empty
                                                            // contentList.
                                                            if (response.trim().length() <= 0) {
                                                                JsonContent = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                            } else {
                                                                JsonContent = new JSONObject(response);
                                                            }
                                                            if (!JsonContent.get("status").toString().equals("200")) {
                                                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                globalValue.hideLoadingViews();
                                                            } else {
                                                                Log.d("MessageReader", "content : " + response);
                                                                JSONArray jsonArray = JsonContent.getJSONArray("list");

                                                                // The list is stored in the global object, then the
                                                                // page switches to a new
                                                                // BookInformationCommentFragment for this id, with
                                                                // false as the second argument.
                                                                globalValue.contentList = jsonArray;

                                                                //跳轉書本資訊頁
                                                                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), BookInformationCommentFragment.newInstance(id, false), BookInformationCommentFragment.getPageType());

                                                            }
                                                        } else {
                                                            // A null response from the second request is
                                                            // reported as a connectivity problem, and the
                                                            // loading views are hidden.
                                                            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                            globalValue.hideLoadingViews();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        globalValue.hideLoadingViews();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        globalValue.hideLoadingViews();
                                                    }

                                                }
                                            };


                                            // Both requests in this chain carry the login token as
                                            // the cookie, and both run on the thread pool
                                            // executor.
                                            task.setRequestType("0").cookie = globalValue.loginToken;
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/Forum"); // 網址
                                        }

                                        //如果沒上架
                                        else {
                                            // Items that are not on the shelf show a delisted
                                            // message through the global helper, and no second
                                            // request is made.
                                            globalValue.showToast("此作品已下架");
                                            globalValue.hideLoadingViews();
                                        }

                                    }

                                } else {
                                    // A null response from the detail request also hides the
                                    // loading views after the toast.
                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                    globalValue.hideLoadingViews();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                globalValue.hideLoadingViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                                globalValue.hideLoadingViews();
                            }
                        }
                    };
                    task.setRequestType("0").cookie = globalValue.loginToken;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/ShowStoreProduct"); // 網址


                }
            };
            // 下拉重新整理：頁碼歸1後重新載入
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // Pull-to-refresh: the page counter goes back to 1 and the first page is fetched
                // again. A non-empty result replaces the shared message list instead of extending
                // it.
                @Override
                public void onRefresh() {


                    try {
                        JSONObject JsonContent = null;
                        JsonContent = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The reset is needed because the scroll loader moves the counter up. The next
                    // scroll load after a refresh asks for page 2 again.
                    pageParams.put("page", 1);


                    // The page is captured in a final local for the anonymous provider and for the
                    // page check in the response.
                    final int page = pageParams.get("page");
                    ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                        @Override
                        public String[] getParamNames() {
                            return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                        }

                        @Override
                        public String[] getParamValues() {
                            return new String[]{"4", globalValue.account, "", "10", page + ""};
                        }
                    });
                    task.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (response != null) {
                                    JSONObject JsonContent;
                                    if (response.trim().length() <= 0) {
                                        JsonContent = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                    } else {
                                        JsonContent = new JSONObject(response);
                                    }
                                    // On a non-200 status the spinner is stopped before the toast,
                                    // so it does not keep spinning.
                                    if (!JsonContent.get("status").toString().equals("200")) {
                                        refreshLayout.setRefreshing(false);
                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Log.d("MessageReader", "content : " + response);
                                        JSONArray jsonArray = JsonContent.getJSONArray("list");

                                        //如果資料回傳狀態為有找到資料
                                        if (jsonArray.length() != 0) {
                                            //如果頁碼為首頁(因為在刷新的那個方法，頁碼一定會被設定為1)，以新資料取代全域變數
                                            if (page == 1) {
                                                // Setting state 998 here replaces any earlier 996.
                                                // Because the scroll listener only rejects 996,
                                                // paging resumes after a refresh that returns data.
                                                adapter.setLoadState(998);

                                                // The first page replaces the shared list entirely,
                                                // and the adapter re-parses with true as both
                                                // arguments.
                                                globalValue.messageList = jsonArray;

                                                //建立訊息分類
                                                adapter.parseMessages(true, true);


                                            } else {


                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    globalValue.messageList.put(jsonArray.getJSONObject(i));
                                                }

                                                //建立訊息分類
                                                adapter.parseMessages(true, false);

                                            }
                                        } else if (jsonArray.length() == 0) {
                                            // An empty first page with rows already shown keeps
                                            // the old list and sets state 996. For example, if the
                                            // server returns no items while 12 rows are shown,
                                            // those 12 stay and further paging stops.
                                            if (adapter.getItemCount() <= 0) {
                                                jsonArray = new JSONArray("[]"); // 生成空的jsonarray
                                            } else
                                                //如果資料回傳長度 資料大小為 0，告訴adapter資料狀態是 "不可再載入"
                                            {
                                                adapter.setLoadState(996); // 結束 撈資料
                                                //建立訊息分類
                                                adapter.parseMessages(true, false);

                                            }
                                        }
                                        // The spinner is stopped after every successful status,
                                        // whether the list was empty or not.
                                        refreshLayout.setRefreshing(false);
                                    }


                                } else {
                                    // A null response stops the spinner and reports a connectivity
                                    // problem.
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
                    task.setRequestType("0").cookie = globalValue.loginToken;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/dcstore/Forum"); // 網址

                }
            });


        } catch (Exception e) {
            // Only a log line is written. Views found before the failing step stay assigned, but
            // the listeners after it are never attached.
            Log.d("MessageReader", "onActivityCreated Exception");
        }


    }


    /**
     * Inflates the layout without attaching it, since the fragment manager adds the returned view
     * itself. The cast needs the application class to be MyGlobalValue, or it throws
     * ClassCastException. Both fields set here are used by onActivityCreated.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagereader, container, false);

        globalValue = (MyGlobalValue) getActivity().getApplication(); //記得加上type cast，不然抓不到

        return rootView;
    }
}
