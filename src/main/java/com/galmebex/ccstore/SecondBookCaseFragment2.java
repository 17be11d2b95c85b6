/*
 * Shows the user's cloud bookshelf as a list that grows as the user scrolls, and also shows an
 * empty-shelf screen and a network-error screen. Setup publishes its views, adapter and refresh
 * layout into the shared MyGlobalValue application object, where the adapter, sibling fragments
 * and the filter controls also read and write state. Scrolling to the end copies up to ten more
 * entries from globalValue.accountBooks into globalValue.shelfBooks and reloads the adapter.
 * Pull-to-refresh sends two chained shelf requests, content type 1 and then content type 2, and
 * merges the collected or purchased entries into accountBooks sorted by create_date. A long press
 * on a row puts the shared state into edit mode for removal. newInstance must run first to set the
 * pager, and onCreateView must run before onActivityCreated.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment shown inside the bookshelf tab pager. Most of its working state lives in MyGlobalValue
 * rather than in its own fields, so anything it writes there is visible to every other user of
 * that object.
 */
public final class SecondBookCaseFragment2 extends Fragment {

    /**
     * Inflated in onCreateView. onActivityCreated finds every child view through it, so it must be
     * non-null by then.
     */
    private View rootView;
    //Header
    private LinearLayout headerLayout;
    private TextView countText;

    //網路異常
    private RelativeLayout networkAbnormalLayout;
    /**
     * Reloads the page by switching to a new SecondBookCaseFragment, but only when a network is
     * available. Otherwise it shows a toast.
     */
    private Button reloadButton;
    /**
     * Moves the shelf pager to tab 0 when Constants.TRUE holds, and to tab 1 otherwise.
     */
    private Button bookCaseButton;
    //空白頁
    public RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle, emptySubtitle;
    private Button emptyButton;

    /**
     * Static, so every instance shares the pager that was passed to the most recent newInstance
     * call. Edit mode turns off its swiping.
     */
    static BanViewPager shelfPager;
    /**
     * Read from the default display in onActivityCreated. updateEmptyState uses it to work out the
     * empty-shelf image margins.
     */
    private int screenWidth;

    /**
     * The application object, cast in onCreateView. It holds the shared book arrays, login token,
     * flags and views that this fragment reads and publishes.
     */
    MyGlobalValue globalValue;

    /**
     * Installed as globalValue.pendingCounts with keys 0, 1 and 2 set to 1, except when a pending
     * BookInformation page already has a map. Key 2 is reset to 1 by refresh and filter reset, and
     * it is incremented on each scroll load.
     */
    private Map<Integer, Integer> pendingCounts = new HashMap<>();

    RecyclerView recyclerView;
    SecondBookCaseCloudAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    /**
     * The item-touch listener calls it on every intercepted event, so it must be set before
     * touches reach the list. onActivityCreated assigns it right after adding that listener.
     */
    GestureDetector gestureDetector;
    /**
     * Enters edit mode only when the shelf holds at least one book and edit mode is not already
     * on. A second long press while editing therefore changes nothing.
     */
    LongPressListener longPressListener = new LongPressListener() {
        @Override
        public void onLongPress() {
            Log.d("SecondBookCaseCloud", "20180730 長按要關閉單擊功能");
            Log.d("SecondBookCaseCloud", "數量 : "+globalValue.shelfBooks.length());
            if(globalValue.shelfBooks.length()>0){
                if(!globalValue.editMode){
                    globalValue.editMode = true;
                    globalValue.editMode = true;
                    globalValue.topDeleteLayout.setVisibility(View.VISIBLE);
                    // Starts a fresh selection: the count goes to zero and the id list is new.
                    // Checkboxes are hidden, while the delete bar and select-all are flagged as
                    // shown.
                    globalValue.selectedCount = 0;
                    globalValue.showCheckbox = false;
                    globalValue.showDeleteBar = true;
                    globalValue.selectAllVisible = true;
                    globalValue.selectedBookIds = new ArrayList<>();
                    // Turns off pager swiping and pull-to-refresh, and stops any running spinner,
                    // so that horizontal or downward gestures during editing neither change tabs
                    // nor start a reload.
                    shelfPager.setNoScroll(true);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);

                    // The view changes are posted to the UI thread. Every current shelf row is
                    // re-bound so it can draw its edit state, the content root is hidden, and the
                    // bottom bar appears with its remove label.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.shelfAdapter.notifyItemRangeChanged( 0, globalValue.shelfBooks.length());
                            globalValue.bottomDeleteLayout.setVisibility(View.VISIBLE);
                            globalValue.contentRoot.setVisibility(View.GONE);
                            globalValue.deleteButton.setText("移除");
                        }
                    });
                }
            }
        }
    };


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 主要功能: Override Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 開始
     * @param refViewPager 書櫃頁籤的 ViewPager
     */
    public static SecondBookCaseFragment2 newInstance(BanViewPager refViewPager) {
        // Only records the pager in the static field and returns a new fragment. No arguments are
        // attached to the fragment.
        SecondBookCaseFragment2 f = new SecondBookCaseFragment2();
        Bundle args = new Bundle();
        shelfPager = refViewPager;
        return f;
    }

    /**
     * Builds every part of the page. It publishes the views to globalValue, picks the empty or
     * error screen, sets up the list, the long press, scroll paging and the filter reset, and
     * finally sets up pull-to-refresh.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The whole setup runs in one try block. Any exception only logs a message and skips every
        // remaining setup step after the one that threw.
        try {
            // The counts are kept only when returning to a BookInformation page that already has a
            // map. For example, a pending BookInformation page with a null map, or any other
            // pending page, gets this fragment's map with keys 0, 1 and 2 set to 1.
            if (globalValue.pendingPage != PageTypes.PageType.BookInformation
                    || (globalValue.pendingPage == PageTypes.PageType.BookInformation && globalValue.pendingCounts == null)) {
                globalValue.pendingCounts = pendingCounts;
                globalValue.pendingCounts.put(0, 1);
                globalValue.pendingCounts.put(1, 1);
                globalValue.pendingCounts.put(2, 1);
            }

            //寫入螢幕寬度
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();

            //網路異常
            networkAbnormalLayout = (RelativeLayout) rootView.findViewById(R.id.SecondBookCaseCloud_NetworkAbnormal_layout);
            reloadButton =  (Button) rootView.findViewById(R.id.SecondBookCaseCloud_NetworkAbnormal_layout_button_reload);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新讀取頁面資料
                    Log.d("SecondBookCaseCloud", "20181225 reload Data");
                    if(globalValue.isNetworkAvailable(getActivity())){
                        //Fragment Switcher 切換本地端/雲端
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
                    }else{
                        Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bookCaseButton =  (Button) rootView.findViewById(R.id.SecondBookCaseCloud_NetworkAbnormal_layout_button_BookCase);
            bookCaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切換頁籤
                    Log.d("SecondBookCaseCloud", "20181225 換頁籤到本地");
                    shelfPager.setCurrentItem(
                            (Constants.TRUE)? 0 : 1
                    );
                }
            });

            //空白頁
            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.SecondBookCaseCloud_EmptyLayout);
            // Each empty-screen view is also stored in globalValue, because updateEmptyState and
            // other code reach these views through that object.
            globalValue.emptyLayout = emptyLayout;
            emptyImage = (ImageView) rootView.findViewById(R.id.SecondBookCaseCloud_EmptyLayout_imageview);
            globalValue.emptyImage = emptyImage;
            emptyTitle = (TextView) rootView.findViewById(R.id.SecondBookCaseCloud_EmptyLayout_imageview_tv1);
            globalValue.emptyTitle = emptyTitle;
            emptySubtitle = (TextView) rootView.findViewById(R.id.SecondBookCaseCloud_EmptyLayout_imageview_tv2);
            globalValue.emptySubtitle = emptySubtitle;
            emptyButton = (Button) rootView.findViewById(R.id.SecondBookCaseCloud_EmptyLayout_button);
            globalValue.emptyButton = emptyButton;

            // Decides between the empty screen and the network-error screen before the list
            // exists, using the width that was just read.
            updateEmptyState(getContext(), globalValue, screenWidth);

            //統一的點擊事件，把所有要點到的物件都設定點擊
            View.OnClickListener emptyclicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
                        Log.d("SecondBookCaseCloud", "未登入，導向登入頁面");
                        globalValue.pendingPage = PageTypes.PageType.SecondBookCase; //紀錄當前頁面
                        ((MainActivity) getActivity()).openLoginFragment();
                    } else if (globalValue.shelfBooks.length() == 0) {
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), new HomeFragment(), PageTypes.PageType.HomeFragment);
                    }
                }
            };
            //Layout整個點下去
            emptyLayout.setOnClickListener(emptyclicker);

            emptyButton.setOnClickListener(emptyclicker);

            //bookshelf cloud layout
            headerLayout = (LinearLayout)
                    rootView.findViewById(R.id.SecondBookCaseCloud_linearLayout);
            countText = (TextView) rootView.findViewById(R.id.SecondBookCaseCloud_linearLayout_count);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.SecondBookCaseCloud_recyclerView);
            // Publishing the list, and the adapter below, lets code outside this fragment refresh
            // or notify it, as the long-press handler does through globalValue.shelfAdapter.
            globalValue.shelfRecycler = recyclerView;

            final LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);

            adapter = new SecondBookCaseCloudAdapter(getActivity(), getContext());
            globalValue.shelfAdapter = adapter;
            recyclerView.setAdapter(adapter);

            // 長按 (Long Press) 交給 GestureDetector 判斷
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Intercepts only when the detector reports the event as consumed. Otherwise
                    // it returns false, so ordinary taps still reach the rows.
                    if (gestureDetector.onTouchEvent(e)) {
                        return true; // 表示已处理事件
                    }
                    return false; // 不允许拦截事件
                }
            });

            // 一定要初始化, 不初始化沒辦法用
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (longPressListener != null) {
                        // 长按事件处理
                        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (view != null) {
                            int position = recyclerView.getChildLayoutPosition(view);
                            longPressListener.onLongPress();
                        }
                    }
                }
            });

            //載入不足十筆的話可以直接全部顯示完
            if (adapter.getItemCount() < 10)
                adapter.markAllLoaded();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    //當scroll event 事件發生時，判斷目前已經顯示了多少列表資料
                    super.onScrolled(recyclerView, dx, dy);
                    //替目前最後一個顯示項目的索引佈值
                    lastVisibleItem = manager.findLastVisibleItemPosition();

                    Log.d("SecondBookCaseCloud", "20171222 lastVisibleItem : " + lastVisibleItem);
                    Log.d("SecondBookCaseCloud", "20171222 isSlideToBottom:" + MyGlobalValue.isAtBottom(recyclerView));
                    if (lastVisibleItem == -1 && MyGlobalValue.isAtBottom(recyclerView)) {
                        lastVisibleItem = adapter.getItemCount() - 1;
                        Log.d("SecondBookCaseCloud", "20171222 lastVisibleItem : " + lastVisibleItem);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);

                    //其他狀況都不觸發
                    if (!(adapter.footerState == 996))
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                            if (lastVisibleItem + 1 == adapter.getItemCount()) {
                                Log.d("search", "監聽到移動準備載入");

                                adapter.markAllLoaded();  //已顯示完畢
                                // Key 2 is present because resetFilterViews puts it during setup,
                                // before any scroll can happen.
                                globalValue.pendingCounts.put(2, globalValue.pendingCounts.get(2) + 1);  //發出請求，scroll 事件

                                //加個 Delay 讓 RecyclerView 顯示 Loading Dialog
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<JSONObject> tempShelfBooks = new ArrayList<>();
                                        adapter.markAllLoaded();  //已顯示完畢
                                        try {
                                            // If fewer than ten entries remain, all of them are
                                            // appended. For example, 23 account books and 20 on
                                            // the shelf appends indices 20 to 22. Otherwise
                                            // exactly ten are appended: 40 and 20 appends indices
                                            // 20 to 29.
                                            if (globalValue.accountBooks.length() - globalValue.shelfBooks.length() < 10) {
                                                //把剩下的塞到 shelfBooks
                                                int startIndex = globalValue.shelfBooks.length();
                                                int endIndex = globalValue.accountBooks.length();
                                                for (int i = startIndex; i < endIndex; i++) {
                                                    globalValue.shelfBooks.put(globalValue.accountBooks.getJSONObject(i));
                                                }
                                                adapter.markAllLoaded();  //已顯示完畢
                                            } else {
                                                //一次顯示10本
                                                int startIndex = globalValue.shelfBooks.length();
                                                int endIndex = globalValue.accountBooks.length();
                                                for (int i = startIndex; i < startIndex + 10; i++) {
                                                    globalValue.shelfBooks.put(globalValue.accountBooks.getJSONObject(i));
                                                }
                                            }

                                            // The adapter reloads only after the append loop has
                                            // finished. If a lookup throws, the catch blocks below
                                            // print the error, and the shelf keeps what was
                                            // appended before the failure.
                                            adapter.reloadBooks(true, true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 300);
                            }
                        }
                }
            });

            //每次開啟都重置排序的選單
            resetFilterViews();

            //針對refresh重新載入書櫃
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SecondBookCaseCloud_swipe_refresh);
            globalValue.shelfRefreshLayout = refreshLayout;
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            // A refresh clears the filter and the shelf, then fetches content type 1. Only a 200
            // response to that request starts the content type 2 request. The second response
            // builds the combined, sorted accountBooks, which becomes the shelf.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //remove filter
                    resetFilterViews();

                    // The shelf is emptied before the request goes out, so the list stays empty
                    // until a response arrives and the adapter is reloaded.
                    globalValue.shelfBooks = new JSONArray();
                    globalValue.pendingCounts.put(2, 1);

                    ApiRequestTask reloadAllbookTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(),
                            new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    return new String[]{"account", "contenttype"};
                                }

                                @Override
                                public String[] getParamValues() {
                                    // A null or empty token sends the literal account GUEST.
                                    // Otherwise the signed-in account is sent, with content type 1
                                    // in both cases.
                                    if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
                                        return new String[]{
                                                "GUEST",
                                                "1"};
                                    } else {
                                        return new String[]{
                                                globalValue.account,
                                                "1"};
                                    }
                                }
                            })
                            .setRequestType("0");

                    reloadAllbookTask.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String data) {
                            try {
                                JSONObject rawJSONObject = new JSONObject(data);
                                globalValue.novelResponse = rawJSONObject;
                                Log.d("SecondBookCaseCloud", "status : " + globalValue.novelResponse.get("status").toString());
                                // Success is checked by comparing the status as text with "200".
                                // Any other status switches the bookshelf page to offline and
                                // skips the second request.
                                if (globalValue.novelResponse.get("status").toString().equals("200")) {

                                    JSONArray rawJSONArray = rawJSONObject.getJSONArray("list");
                                    // novelBooks, accountBooks and shelfBooks are all rebuilt from
                                    // scratch, so entries from an earlier refresh are not carried
                                    // over.
                                    globalValue.novelBooks = new JSONArray();
                                    globalValue.accountBooks = new JSONArray();
                                    globalValue.shelfBooks = new JSONArray();
                                    for (int i = 0; i < rawJSONArray.length(); i++) {
                                        if (rawJSONArray.getJSONObject(i).getString("contenttype").equals("1")) {
                                            // An entry counts if either flag is "Y". For example,
                                            // is_collection "N" with is_purchase "Y" is kept. Type
                                            // 1 entries reach accountBooks only when a non-empty
                                            // login token exists.
                                            if (rawJSONArray.getJSONObject(i).getString("is_collection").equals("Y") || rawJSONArray.getJSONObject(i).getString("is_purchase").equals("Y")) {
                                                //已收藏
                                                globalValue.novelBooks.put(rawJSONArray.getJSONObject(i));
                                                if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                                                    globalValue.accountBooks.put(rawJSONArray.getJSONObject(i));

                                                }
                                            }
                                        }
                                    }

                                    /*
                                     * 接下來載入 contenttype 2 的書
                                     */
                                    ApiRequestTask reloadAuthorBookTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(),
                                            new ApiRequestTask.ParamsProvider() {
                                                @Override
                                                public String[] getParamNames() {
                                                    return new String[]{"account", "contenttype"};
                                                }

                                                @Override
                                                public String[] getParamValues() {
                                                    // Here only a null token selects GUEST. An empty
                                                    // token still sends globalValue.account.
                                                    if (globalValue.loginToken != null) {
                                                        return new String[]{
                                                                globalValue.account,
                                                                "2"};
                                                    } else {
                                                        return new String[]{
                                                                "GUEST",
                                                                "2"};
                                                    }
                                                }
                                            })
                                            .setRequestType("0");

                                    reloadAuthorBookTask.responseListener = new ApiRequestTask.ResponseListener() {
                                        @Override
                                        public void onResponse(String data) {
                                            try {

                                                JSONObject rawJSONObject = new JSONObject(data);
                                                globalValue.magazineResponse = rawJSONObject;
                                                Log.d("SecondBookCaseCloud", "status : " + globalValue.magazineResponse.get("status").toString());
                                                if (globalValue.magazineResponse.get("status").toString().equals("200")) {

                                                    JSONArray rawJSONArray = rawJSONObject.getJSONArray("list");
                                                    globalValue.magazineBooks = new JSONArray();
                                                    globalValue.magazineCache = new JSONArray();
                                                    for (int i = 0; i < rawJSONArray.length(); i++) {
                                                        // Collected or purchased type 2 entries go into both
                                                        // magazineBooks and accountBooks, with no login
                                                        // check, after the type 1 entries added earlier.
                                                        if (rawJSONArray.getJSONObject(i).getString("contenttype").equals("2"))
                                                            if (rawJSONArray.getJSONObject(i).getString("is_collection").equals("Y") || rawJSONArray.getJSONObject(i).getString("is_purchase").equals("Y")) {
                                                                //已經收藏
                                                                globalValue.magazineBooks.put(rawJSONArray.getJSONObject(i));
                                                                globalValue.accountBooks.put(rawJSONArray.getJSONObject(i));
                                                            }
                                                    }
                                                    /**
                                                     * 排序為時間排序
                                                     */
                                                    globalValue.accountBooks = MyGlobalValue.sortJsonByIntKey(globalValue.accountBooks, "create_date", true);

                                                    //塞到書櫃裏的項目也是總項目
                                                    globalValue.shelfBooks = globalValue.accountBooks;

                                                    // When the hosting slot currently holds a
                                                    // SecondBookCaseFragment, its combined book JSON is
                                                    // rebuilt from the new data.
                                                    Fragment f = globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                                                    if (f instanceof SecondBookCaseFragment) {
                                                        SecondBookCaseFragment secondBookCaseFragment = (SecondBookCaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                                                        secondBookCaseFragment.buildAllBooksJson();
                                                    }

                                                    // Set only on the 200 path of the second response.
                                                    globalValue.loadingFlag = true;
                                                } else {
                                                    // A non-200 second response switches the bookshelf
                                                    // page to offline. The sort, spinner stop and
                                                    // adapter reload below still run.
                                                    SecondBookCaseFragment bookCase = (SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                                                    bookCase.switchToOffline();
                                                }
                                                // Runs after either branch. It stops the refresh
                                                // spinner and reloads the adapter from the re-sorted
                                                // shelf.
                                                globalValue.shelfBooks = MyGlobalValue.sortJsonByIntKey(globalValue.shelfBooks, "create_date", true);
                                                refreshLayout.setRefreshing(false);
                                                adapter.reloadBooks(true, false);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                switchToOfflineIfShown();
                                                refreshLayout.setRefreshing(false);
                                                adapter.reloadBooks(true, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // A timeout and a missing response both only switch the page
                                    // to offline, when it is showing.
                                    reloadAuthorBookTask.timeoutCallback = new ApiRequestTask.TimeoutCallback() {
                                        public void onTimeout() {
                                            /**
                                             * timeout 要做的事情，按確定後要做的事情
                                             */
                                            Log.d("SecondBookCaseCloud", "timeout 要做的事情，按確定後要做的事情");

                                            switchToOfflineIfShown();

                                        }
                                    };

                                    reloadAuthorBookTask.noDataListener = new ApiRequestTask.OnNoDataListener() {
                                        public void onNoData() {
                                            Log.d("SecondBookCaseCloud", "取不到資料或回傳是 null 要做的事情");

                                            switchToOfflineIfShown();

                                        }
                                    };

                                    // The login token is sent as the cookie. For guests it may be
                                    // null or empty.
                                    reloadAuthorBookTask.cookie = globalValue.loginToken;

                                    // Running on the thread-pool executor lets this request run
                                    // alongside other AsyncTasks instead of queuing behind them.
                                    reloadAuthorBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            "https://bookstore.example/shop/MyShelf");


                                } else {

                                    // A non-200 first response never sends the second request.
                                    SecondBookCaseFragment f = (SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                                    f.switchToOffline();
                                }

                            } catch (JSONException e) {
                                // A parse failure of the first response stops the spinner and
                                // switches to offline if the page is showing.
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                switchToOfflineIfShown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    reloadAllbookTask.timeoutCallback = new ApiRequestTask.TimeoutCallback() {
                        public void onTimeout() {
                            /**
                             * timeout 要做的事情，按確定後要做的事情
                             */
                            Log.d("SecondBookCaseCloud", "timeout 要做的事情，按確定後要做的事情");

                            switchToOfflineIfShown();

                        }
                    };

                    reloadAllbookTask.noDataListener = new ApiRequestTask.OnNoDataListener() {
                        public void onNoData() {
                            Log.d("SecondBookCaseCloud", "取不到資料或回傳是 null 要做的事情");

                            switchToOfflineIfShown();

                        }
                    };

                    // The second request copies the same cookie, so both requests use the token as
                    // it was when each one was built.
                    reloadAllbookTask.cookie = globalValue.loginToken;

                    reloadAllbookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "https://bookstore.example/shop/MyShelf");
                }
            });

        } catch (Exception e) {
            Log.d("SecondBookCaseCloud", "onActivityCreated Exception");
        }
    }


    /**
     * 載入摺頁
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 初始化布局
        rootView = inflater.inflate(R.layout.fragment_secondbookcasecloud, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        return rootView;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 主要功能: Utilities
    ////////////////////////////////////////////////////////////////////////////////////////////////

    int lastVisibleItem = 0;

    /**
     * Switches to offline only when fragment_layout currently holds a SecondBookCaseFragment. With
     * any other fragment, or none, it does nothing.
     */
    private void switchToOfflineIfShown() {
        Fragment f = globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
        if (f instanceof SecondBookCaseFragment) {
            ((SecondBookCaseFragment) f).switchToOffline();
        }
    }


    /**
     * 重置排序的選單
     */
    final void resetFilterViews() {

        // Clears the filter text and value, and later the sort value. Filter buttons 1 to 13 go
        // back to black text on the outline drawable. It needs all of these globalValue views to
        // be assigned already. During setup, a missing view throws and the outer catch ends setup.
        globalValue.filterText.setText("");
        globalValue.filterValue = null;
        globalValue.filterButton1.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton1.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton2.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton2.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton3.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton3.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton4.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton4.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton5.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton5.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton6.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton6.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton7.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton7.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.sortValue = null;
        globalValue.filterButton8.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton8.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);
        globalValue.filterButton9.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton9.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton10.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton10.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton11.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton11.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton12.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton12.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);

        globalValue.filterButton13.setTextColor(getResources().getColor(R.color.black));
        globalValue.filterButton13.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);


        // Picasso reloads the default filter icon into the shared image view.
        Picasso.with(getActivity())
                .load(R.drawable.icon_filter)
                .into(globalValue.filterIcon);
        // The icon is resized to 20 dp by 20 dp, converted to pixels, and centred in its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(MyGlobalValue.dpToPx((float) 20, getActivity())), Math.round(MyGlobalValue.dpToPx((float) 20, getActivity())));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        globalValue.filterIcon.setLayoutParams(params);
        // Resets the request count in key 2 to 1, the same value a refresh sets.
        globalValue.pendingCounts.put(2, 1);  //發出請求
    }


    /**
     * 更新置換圖片、文字狀態的方法
     */
    public void updateEmptyState(Context context, MyGlobalValue globalValue, int screenWidth) {

        //用回傳值來決定要秀哪種畫面
        if (
                (globalValue.loginToken == null || globalValue.loginToken.equals(""))
                ) {
            // Logged out and offline: the empty layout is hidden and the network-error layout is
            // shown. Logged out and online: the empty layout is shown with whatever content it
            // already has.
            if (!globalValue.isNetworkAvailable(getActivity())) {
                Log.d("SecondBookCaseCloud", "20181225 沒有網路時要顯示的畫面");
                emptyLayout.setVisibility(View.GONE);  //隱藏emptyLayout
                networkAbnormalLayout.setVisibility(View.VISIBLE);
                return;
            }
            //使用者未登入不顯示文字說明
            globalValue.emptyLayout.setVisibility(View.VISIBLE);
            return;
        } else if (globalValue.shelfBooks != null && globalValue.shelfBooks.length() == 0 && globalValue.isNetworkAvailable(getActivity())) {
            //設定使用者有登入
            globalValue.emptyLayout.setVisibility(View.VISIBLE);
            //設定使用者有登入，但是書櫃是空的
            globalValue.emptyImage.setImageResource(R.drawable.pic_goindex);
            // measure(0, 0) passes UNSPECIFIED specs, so the image reports its natural size before
            // any layout pass.
            globalValue.emptyImage.measure(0, 0);
            int width = globalValue.emptyImage.getMeasuredWidth();
            int height = globalValue.emptyImage.getMeasuredHeight();

            int w = screenWidth;
            // 圖片置中，左右邊距各差 30
            int l = (w - globalValue.emptyImage.getMeasuredWidth()) / 2 - 30;
            int r = (w - globalValue.emptyImage.getMeasuredWidth()) / 2 + 30;

            Log.d("SecondBookCaseCloud", "width " + w);
            Log.d("SecondBookCaseCloud", "getWidth " + globalValue.emptyImage.getMeasuredWidth());
            Log.d("SecondBookCaseCloud", "leftMargin " + l);
            Log.d("SecondBookCaseCloud", "RightMargin " + r);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin is 100 dp converted to pixels for the given context.
            params.setMargins(l, Math.round(MyGlobalValue.dpToPx((float) 100, context)), r, 0);
            globalValue.emptyImage.setLayoutParams(params);

            globalValue.emptyTitle.setText("書架空空的 ...");

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title sits below the image with a 10 dp gap and spans the full width.
            params2.addRule(RelativeLayout.BELOW, R.id.SecondBookCaseCloud_EmptyLayout_imageview);
            params2.setMargins(0, Math.round(MyGlobalValue.dpToPx((float) 10, context)), 0, 0);
            globalValue.emptyTitle.setLayoutParams(params2);

            // The subtitle and button text are set only in this logged-in, empty, online branch.
            globalValue.emptySubtitle.setVisibility(View.VISIBLE);
            globalValue.emptySubtitle.setText("到市集找本喜歡的作品吧！");

            globalValue.emptyButton.setText("前往市集");
        } else if(!globalValue.isNetworkAvailable(getActivity())){
            // Reached when logged in and offline, whatever the shelf size. For example, zero books
            // with no network shows the error layout, not the empty-shelf art.
            Log.d("SecondBookCaseCloud", "20181225 沒有網路時要顯示的畫面");
            emptyLayout.setVisibility(View.GONE);  //隱藏emptyLayout
            networkAbnormalLayout.setVisibility(View.VISIBLE);
        }else {
            //設定使用者有登入
            globalValue.emptyLayout.setVisibility(View.GONE);
        }

    }


    /**
     * 書櫃項目長按時的回呼
     */
    public interface LongPressListener {
        /**
         * Called when a long press lands on a shelf row. The fragment's implementation switches
         * the shared state into edit mode.
         */
        void onLongPress();
    }

}
