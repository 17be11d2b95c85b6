/*
 * Shows the bookshelf's reading-record tab: a pull-to-refresh RecyclerView of reading records, an
 * empty-state panel and a network-error panel. onCreateView inflates the layout and fetches the
 * MyGlobalValue application object, and onActivityCreated, which the fragment lifecycle runs after
 * it, finds the views and attaches the listeners. A refresh posts account and datatype to the
 * shelf endpoint, keeps at most 30 records sorted by last_reading_date in globals.allRecords,
 * copies them into globals.visibleRecords and asks the adapter to reload. Scrolling to the last
 * row at rest appends up to ten more entries from allRecords to visibleRecords.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 書架的閱讀紀錄頁籤
 */
public final class SecondBookCaseReadingRecordFragment extends Fragment {

    /**
     * Application object cast in onCreateView; it holds the login token, account, record arrays
     * and paging counts that this fragment reads and overwrites.
     */
    MyGlobalValue globals;
    private View rootView;
    public RelativeLayout emptyLayout;
    private LinearLayout listLayout;
    private TextView countText;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyTitle, emptySubtitle;
    private Button emptyButton;
    /**
     * Shown in place of the empty panel whenever the network check fails, whether or not the user
     * is logged in.
     */
    private RelativeLayout networkErrorLayout;
    private Button reloadButton,bookCaseButton;


    SwipeRefreshLayout refreshLayout;
    /**
     * Also published as globals.readingRecordAdapter, so code holding the application object can
     * reach the same adapter instance.
     */
    ReadingRecordAdapter adapter;
    /**
     * Read in onActivityCreated; here it only feeds the margin values that are logged for the
     * empty-state image.
     */
    private int screenWidth;
    /**
     * Static, so every instance shares the pager passed to the most recent newInstance call; the
     * bookshelf button uses it to change tabs.
     */
    static BanViewPager pager;

    /**
     * Returns a fragment with no arguments; the only state it sets is the static pager.
     */
    public static SecondBookCaseReadingRecordFragment newInstance(BanViewPager viewPager) {
        SecondBookCaseReadingRecordFragment s = new SecondBookCaseReadingRecordFragment();
        Bundle args = new Bundle();
        pager=viewPager;
        return s;
    }

    /**
     * All setup runs inside one try block, so an exception at any step skips the remaining wiring
     * and leaves only a log line. It relies on rootView and globals from onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

        // && binds tighter than ||, so the counts are reset unless a BookInformation page is
        // pending and counts already exist. The reset points globals.pendingCounts at this
        // fragment's own pageCounts map, so later puts change both.
        if(globals.pendingPage!= PageTypes.PageType.BookInformation || globals.pendingPage== PageTypes.PageType.BookInformation  && globals.pendingCounts==null ){
            globals.pendingCounts=pageCounts;
            globals.pendingCounts.put(0,1);
            globals.pendingCounts.put(1,1);
            globals.pendingCounts.put(2,1);
        }

            // Display.getWidth/getHeight give the raw display size in pixels; screenHeight is read
            // but not used further.
            WindowManager wm1 = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm1.getDefaultDisplay().getWidth();
            int screenHeight = wm1.getDefaultDisplay().getHeight();

            networkErrorLayout = rootView.findViewById(R.id.SecondBookCaseReadingRecord_NetworkAbnormal_layout);
            reloadButton = rootView.findViewById(R.id.SecondBookCaseReadingRecord_NetworkAbnormal_layout_button_reload);
            // With a network connection, reload replaces the whole bookshelf page with a new
            // SecondBookCaseFragment instead of refetching this tab; without one, it shows a
            // toast.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "20181225 reload Data");
                    if (globals.isNetworkAvailable(getActivity())) {


                        FragmentUtils.FragmentSwitcher.switchPage(
                                getActivity(), MyGlobalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());

                    } else {
                        Toast toast = Toast.makeText(getActivity(), "請檢查您的網路狀態！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            bookCaseButton = rootView.findViewById(R.id.SecondBookCaseReadingRecord_NetworkAbnormal_layout_button_BookCase);
            // Moves the shared pager to item 0 when Constants.TRUE holds, otherwise to item 1.
            bookCaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "20181225 換頁籤到本地");
                    if (Constants.TRUE) {
                        pager.setCurrentItem(0);// 到本地
                    } else {
                        pager.setCurrentItem(1);
                    }
                }
            });


            emptyLayout = rootView.findViewById(R.id.SecondBookCaseReadingRecord_EmptyLayout);
            emptyImage = rootView.findViewById(R.id.SecondBookCaseReadingRecord_EmptyLayout_imageview);
            emptyTitle = rootView.findViewById(R.id.SecondBookCaseReadingRecord_EmptyLayout_imageview_tv1);
            emptySubtitle = rootView.findViewById(R.id.SecondBookCaseReadingRecord_EmptyLayout_imageview_tv2);
            emptyButton = rootView.findViewById(R.id.SecondBookCaseReadingRecord_EmptyLayout_button);
            final Context context = this.getContext();
            // A null or empty loginToken counts as logged out; in that state only the generic
            // empty panel or the network-error panel is shown.
            if (globals.loginToken == null || globals.loginToken.equals("")) {
                /** 未登入情況下 */
                if (globals.isNetworkAvailable(getActivity())){
                  emptyLayout.setVisibility(View.VISIBLE);


                }
                else {

                    Log.d(TAG,"20181225 沒有網路時要顯示的畫面");
                    emptyLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // The custom empty panel needs all three: a non-null visibleRecords, zero records
                // in it and a network connection. Any other logged-in case hides the empty panel,
                // and without a network it also shows the error panel.
                if (globals.visibleRecords != null && globals.visibleRecords.length() == 0&& globals.isNetworkAvailable(getActivity())) {
                    /** 有登入但沒有閱讀紀錄 */


                    emptyLayout.setVisibility(View.VISIBLE);

                    emptyImage.setImageResource(R.drawable.pic_readrecord);
                    // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so the measured
                    // size is the drawable's natural size before it is laid out.
                    emptyImage.measure(0, 0);
                    int width = emptyImage.getMeasuredWidth();
                    int height = emptyImage.getMeasuredHeight();
                    // For example, a 1080 px screen and a 400 px image give (680 / 2) - 30 = 310
                    // and 340 + 30 = 370. Both values are only logged; the layout below centres
                    // the image with a rule instead.
                    int leftMargin = ((screenWidth - emptyImage.getMeasuredWidth()) / 2) - 30;
                    int rightMargin = ((screenWidth - emptyImage.getMeasuredWidth()) / 2) + 30;

                    Log.d(TAG, "width " + screenWidth);
                    Log.d(TAG, "getWidth " + emptyImage.getMeasuredWidth());
                    Log.d(TAG, "leftMargin " + leftMargin);
                    Log.d(TAG, "RightMargin " + rightMargin);
                    RelativeLayout.LayoutParams pic = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Top margin of 100 dp converted to pixels and rounded, placing the image
                    // below the top of the panel.
                    pic.setMargins(0, Math.round(MyGlobalValue.dpToPx(100, context)), 0, 0);
                    pic.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    emptyImage.setLayoutParams(pic);
                    emptyTitle.setText("沒有閱讀紀錄\n" + "在市集或書架瀏覽的作品都會記錄在此\n" + "最多紀錄30筆，可隨時清除");

                    RelativeLayout.LayoutParams txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Keeps the title under the image at a gap of 20 dp; the subtitle is hidden,
                    // so the title carries the whole message.
                    txt.addRule(RelativeLayout.BELOW, R.id.SecondBookCaseReadingRecord_EmptyLayout_imageview);
                    txt.setMargins(0, Math.round(MyGlobalValue.dpToPx(20, context)), 0, 0);
                    emptyTitle.setLayoutParams(txt);
                    emptySubtitle.setVisibility(View.GONE);
                    emptySubtitle.setText("沒有閱讀紀錄\n" + "在市集或書架瀏覽的作品都會記錄在此\n" + "最多紀錄30筆，可隨時清除");

                    emptyButton.setText("去逛逛");
                } else {
                    if (globals.isNetworkAvailable(getActivity())){

                        emptyLayout.setVisibility(View.GONE);

                    }
                    else {

                        Log.d(TAG,"20181225 沒有網路時要顯示的畫面");
                        emptyLayout.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    }

                }

            }
            // A logged-out tap stores SecondBookCase as the pending page before opening login, so
            // the flow can return here afterwards. A logged-in tap goes to the home page only when
            // there are no visible records; otherwise it does nothing. The empty button below
            // repeats this logic.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (globals.loginToken == null || globals.loginToken.equals("")) {
                        Log.d(TAG, "未登入，導向登入頁面");
                        globals.pendingPage = PageTypes.PageType.SecondBookCase; //儲存接下來要做的事
                        ((MainActivity) getActivity()).openLoginFragment();
                    } else {
                        if (globals.visibleRecords.length() == 0) {
                            FragmentUtils.FragmentSwitcher.switchPage(
                                    getActivity(), MyGlobalValue.getReaderType(), new HomeFragment(), PageTypes.PageType.HomeFragment);
                        }

                    }
                }
            });
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (globals.loginToken == null || globals.loginToken.equals("")) {
                        Log.d(TAG, "未登入，導向登入頁面");
                        globals.pendingPage = PageTypes.PageType.SecondBookCase; //儲存接下來要做的事
                        ((MainActivity) getActivity()).openLoginFragment();
                    } else {
                        if (globals.visibleRecords.length() == 0) {
                            FragmentUtils.FragmentSwitcher.switchPage(
                                    getActivity(), MyGlobalValue.getReaderType(), new HomeFragment(), PageTypes.PageType.HomeFragment);
                        }

                    }
                }
            });

            listLayout = rootView.findViewById(R.id.SecondBookCaseReadingRecord_linearLayout);
            countText = rootView.findViewById(R.id.SecondBookCaseReadingRecord_linearLayout_count);

            recyclerView = rootView.findViewById(R.id.SecondBookCaseReadingRecord_recyclerView);
            /** 加入recyclerView */
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            // The adapter is created before any refresh, so its item count at this point reflects
            // whatever the shared state already holds.
            adapter = new ReadingRecordAdapter(getActivity(), getContext());
            globals.readingRecordAdapter = adapter;
            recyclerView.setAdapter(adapter);
            // Fewer than 10 items means there is no further page to load, so the adapter is marked
            // as fully loaded from the start.
            if (adapter.getItemCount() < 10) {
                adapter.markAllLoaded();
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // No paging happens while the adapter's footerState is 996. Otherwise a load
                    // starts only when scrolling comes to rest with the last adapter position
                    // visible, using the position saved by onScrolled.
                    if (adapter.footerState != 996) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && lastVisiblePosition + 1 == adapter.getItemCount()) {
                            Log.d("search", "監聽到移動準備載入");
                            adapter.markAllLoaded();

                            // Raises the page count stored under key 0; a refresh sets it back to
                            // 1.
                            globals.pendingCounts.put(0, globals.pendingCounts.get(0) + 1);
                            Handler handler = new Handler();
                            // Records are appended 300 ms after the scroll stops, on the handler
                            // of the thread that created it.
                            handler.postDelayed(new Runnable() {
                                public void run() {


                                    new ArrayList<String>();

                                    adapter.markAllLoaded();

                                    try {
                                        // Copies either the rest of allRecords or the next ten, so
                                        // getJSONObject stays within range. For example, with 25
                                        // records and 10 visible, 15 remain and indices 10-19 are
                                        // copied; with 20 visible, 5 remain and indices 20-24 are
                                        // copied and paging is marked complete.
                                        if (globals.allRecords.length() - globals.visibleRecords.length() < 10) {
                                        for (int i = globals.visibleRecords.length(); i < globals.allRecords.length(); i++) {

                                                globals.visibleRecords.put(globals.allRecords.getJSONObject(i));
                                            }
                                            adapter.markAllLoaded();

                                        } else {
                                            int start = globals.visibleRecords.length();
                                            for (int i = start; i < start + 10; i++) {
                                                globals.visibleRecords.put(globals.allRecords.getJSONObject(i));
                                            }

                                        }

                                        // Asks the adapter to reload after visibleRecords has
                                        // grown; errors during copying are printed and the reload
                                        // is skipped.
                                        adapter.loadRecords(true);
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

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Saved for onScrollStateChanged, which compares it with the adapter's item
                    // count.
                    lastVisiblePosition = manager.findLastVisibleItemPosition();
                    Log.d(TAG, "20171222 lastVisibleItem : " + lastVisiblePosition);
                    Log.d(TAG, "20171222 isSlideToBottom:" + MyGlobalValue.isAtBottom(recyclerView));
                    // findLastVisibleItemPosition returns -1 when no position is found; if the
                    // list is also at the bottom, the last item is treated as visible so paging
                    // can still start.
                    if (lastVisiblePosition == -1 && MyGlobalValue.isAtBottom(recyclerView)) {
                        lastVisiblePosition = adapter.getItemCount() - 1;
                        Log.d(TAG, "20171222 lastVisibleItem : " + lastVisiblePosition);
                    }
                }
            });

            // 下拉更新
            refreshLayout = rootView.findViewById(R.id.SecondBookCaseReadingRecord_swipe_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Clears the visible list and resets page count 0 before the request, so the
                    // list starts from empty even if the request fails.
                    globals.visibleRecords = new JSONArray();

                    globals.pendingCounts.put(0, 1);

                    ApiRequestTask task = new ApiRequestTask(
                            getContext(),
                            MyGlobalValue.getActivity(),
                            new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    String[] paramNames = {"account", "datatype"};
                                    return paramNames;
                                }

                                @Override
                                public String[] getParamValues() {
                                    // A non-null token sends the stored account, and a null token
                                    // sends "GUEST"; datatype is always "1".
                                    if (globals.loginToken != null) {
                                        String[] paramValues = {globals.account, "1"};
                                        return paramValues;
                                    } else {
                                        String[] paramValues = {"GUEST", "1"};
                                        return paramValues;
                                    }
                                }
                            });

                    task.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String responseStr) {
                            try {
                                JSONObject tempJson = new JSONObject(responseStr);
                                globals.responseJson = tempJson;

                                Log.d(TAG, "status : " + globals.responseJson.get("status").toString());
                                // Only a status of "200" rebuilds the record arrays; any other
                                // status switches the bookshelf fragment in the main container to
                                // its offline view.
                                if (globals.responseJson.get("status").toString().equals("200")) {
                                    JSONArray jastObj = null;
                                    jastObj = tempJson.getJSONArray("list");
                                    globals.allRecords = new JSONArray();
                                    globals.visibleRecords = new JSONArray();

                                    for (int i = 0; i < jastObj.length(); i++) {

                                        // Records are kept only for a non-empty login token, so a
                                        // guest response leaves allRecords empty.
                                        if (globals.loginToken != null && !globals.loginToken.equals("")) {

                                                globals.allRecords.put(jastObj.getJSONObject(i));


                                        }

                                    }

                                    // Sorts by the integer last_reading_date key with the flag set
                                    // to true, then copies the result into a new array in the same
                                    // order.
                                    globals.allRecords = MyGlobalValue.sortJsonByIntKey(globals.allRecords, "last_reading_date", true);
                                    JSONArray moveFavList = new JSONArray();
                                    for (int i = 0; i < globals.allRecords.length(); i++) {
                                        moveFavList.put(globals.allRecords.getJSONObject(i));
                                    }
                                    globals.allRecords = moveFavList;
                                    // Caps the list at 30, as the empty-state text says; for
                                    // example, 45 returned records keep the first 30 after
                                    // sorting.
                                    if (globals.allRecords.length() > 30) {
                                        JSONArray reduceList = new JSONArray();
                                        for (int i = 0; i < 30; i++) {
                                            reduceList.put(globals.allRecords.getJSONObject(i));
                                        }
                                        globals.allRecords = reduceList;
                                    }
                                    // A refresh shows every kept record at once, up to 30, rather
                                    // than only the first ten.
                                    for (int i = 0; i < globals.allRecords.length(); i++) {
                                        globals.visibleRecords.put(globals.allRecords.getJSONObject(i));
                                    }
                                    globals.loadingFlag = true;
                                }
                                else{

                                    ((SecondBookCaseFragment) globals.fragmentManager.findFragmentById(R.id.fragment_layout)).switchToOffline();
                                }

                                // Sorts the visible list again after either branch; when the
                                // status was not 200 it is still the empty array set at the start
                                // of the refresh.
                                globals.visibleRecords = MyGlobalValue.sortJsonByIntKey(globals.visibleRecords, "last_reading_date", true);

                                // Stops the spinner before the adapter reloads; the generic
                                // exception handler also stops it.
                                refreshLayout.setRefreshing(false);

                                adapter.loadRecords(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                            }

                        }

                    };

                    // Request type "0" is set here, and the timeout, no-data and cookie settings
                    // below go on the task it returns.
                    ApiRequestTask pageTask = task.setRequestType("0");
                    pageTask.timeoutCallback = new ApiRequestTask.TimeoutCallback() {
                        @Override
                        public void onTimeout() {
                            Log.d(TAG, "timeout 要做的事情，按確定後要做的事情");
                            // Checks that the main container holds a SecondBookCaseFragment before
                            // casting, so a timeout after leaving the bookshelf does nothing.
                            if (globals.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) globals.fragmentManager.findFragmentById(R.id.fragment_layout)).switchToOffline();
                            }

                        }
                    };
                    pageTask.noDataListener = new ApiRequestTask.OnNoDataListener() {
                        @Override
                        public void onNoData() {
                            Log.d(TAG, "取不到資料或回傳是 null 要做的事情");
                            // This path casts without a type check, so any exception is caught and
                            // printed.
                            try {
                                ((SecondBookCaseFragment) globals.fragmentManager.findFragmentById(R.id.fragment_layout)).switchToOffline();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    // Sends the login token as the request cookie; it is null for a guest.
                    pageTask.cookie = globals.loginToken;
                    // Runs on the shared thread pool, so this request does not wait for other
                    // AsyncTasks that are queued on the serial executor.
                    pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shelf.example/dcstore/MyShelf");
                }
            });
        }
catch (Exception e){
            // Any setup failure is only logged, and the fragment stays up with whatever was wired
            // before the failure.
            Log.d(TAG,"onActivityCreated Exception");

}

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_secondbookcasereadingrecord, container, false);
        // Fetched here, before onActivityCreated uses it, and cast to the app's application class.
        globals = (MyGlobalValue) this.getActivity().getApplication();

        return rootView;
    }

    private static final String TAG = "SecondBookCaseReadingRecord";
    /**
     * Last row position seen by onScrolled; it starts at 0 and drives the paging check.
     */
    int lastVisiblePosition = 0;
    /**
     * Instance map that onActivityCreated may install as globals.pendingCounts, with keys 0, 1 and
     * 2 set to 1.
     */
    private Map<Integer, Integer> pageCounts = new HashMap<>();
}
