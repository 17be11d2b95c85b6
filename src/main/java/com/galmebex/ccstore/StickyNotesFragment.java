/*
 * Shows the sticky-note list for the current project, using state shared through the application
 * object (MyGlobalValue) and one of its loading gates. onCreateView inflates the layout and binds
 * globalValue, then onActivityCreated runs initViews and then setClickListeners, and installs a
 * handler that runs both again when it gets message 1001. setupRecyclerView gives the adapter the
 * shared notes in pages of ten, copying entries from the full noteList into noteListCopy as the
 * user scrolls to the bottom. The refresh listener reloads noteList from the server and resets
 * noteListCopy to its first ten entries. Clicks stay blocked until loadingFlag is set true by a
 * delayed runnable.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickyNotesFragment extends Fragment {

    /**
     * Static holder for the fragment most recently built by newInstance; each call overwrites it.
     */
    private static Fragment instance;
    private View rootView;

    //View
    private FrameLayout statusBarView;
    private ImageView backButton;
    private ImageView searchButton;
    private RelativeLayout emptyLayout;
    private RelativeLayout addNoteLayout;
    private RecyclerView recyclerView;
    /**
     * Also published as globalValue.noteAdapter so other screens can reach the same adapter.
     */
    StickyNotesAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    // 遮罩層
    private RelativeLayout maskLayout;

    //recyclerView 參數
    private int lastVisiblePosition = 0;

    // 全域變數
    MyGlobalValue globalValue;

    // 是否可再載入更多
    private Boolean canLoadMore = true;

    /**
     * Builds a new fragment each time and records it in the static instance field before returning
     * it.
     */
    public static StickyNotesFragment newInstance() {
        instance = new StickyNotesFragment();
        return (StickyNotesFragment) instance;
    }

    public static PageType getPageType() {
        return PageType.EditorCreativeToolsStickyNotes;
    }

    private void initViews() {
        // Marks this page as the active reader type in shared state before any view work, so code
        // reading readerType sees this page.
        MyGlobalValue.readerType = PageType.EditorCreativeToolsStickyNotes;

        globalValue.contentRoot.setVisibility(View.GONE);

        // 透明StatusBar
        int identifier = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Despite its name, this holds the status bar height in pixels, read from the system dimen
        // resource, and it sizes the spacer view below.
        int resourceId = getActivity().getResources().getDimensionPixelSize(identifier);
        statusBarView = (FrameLayout) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_statusbar);
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, resourceId);
        statusBarView.setLayoutParams(statusBarParams);
        // On API 21 and above the layout draws under a fully transparent status bar (colour 0),
        // and the spacer sized above keeps content clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            // clear FLAG_TRANSLUCENT_STATUS
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0);
        }

        // 設定滑動返回
        ((SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1)).attachActivity(MyGlobalValue.getActivity());

        //檢視列表下方遮罩物件
        maskLayout = (RelativeLayout) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_Mask);
        // The mask and its progress bar are stored in shared state so the rest of the app can show
        // or hide this page's overlay.
        globalValue.maskView = maskLayout;
        // Preventing touch event from penetrating the bottom layer
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_Mask_progressbar);
        globalValue.maskProgressBar = progressBar;

        // 此頁上方返回鈕
        backButton = (ImageView) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_TopLayout_back);
        // Enlarges the back button's hit area, since the icon itself is small.
        MyGlobalValue.expandTouchArea(backButton);

        // 此頁上方搜尋鈕
        searchButton = (ImageView) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_TopLayout_search);

        // 此頁無資料頁面
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_EmptyLayout);
        // Shared so other screens can show or hide the empty view of this page.
        globalValue.noteEmptyLayout = emptyLayout;

        // 此頁新增資料頁
        addNoteLayout = (RelativeLayout) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_AddData_layout);
        // translationY is absolute, so every initViews call leaves this layout 25 dp up.
        addNoteLayout.animate().translationY(-Math.round(MyGlobalValue.dpToPx(25, getContext()))).setDuration(10);
        addNoteLayout.setVisibility(View.VISIBLE);

        //此頁以便利貼列表 recyclerView物件
        recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_recycler);
        // Pull-to-refresh is switched off right after setup; the refresh listener attached in
        // setupRecyclerView can only fire while it is enabled.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.EditorCreativeToolsStickyNotes_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        refreshLayout.setEnabled(false);

        // 無資料頁於無便利貼時顯示出來
        JSONArray noteListTemp = globalValue.noteList;
        // noteList must already be set. setupRecyclerView hides the empty view again once notes exist.
        if (noteListTemp.length() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Must run after the views above are found, because setupRecyclerView uses emptyLayout,
        // recyclerView and refreshLayout.
        setupRecyclerView();

        trackPageView();
    }

    /**
     * Must run after initViews, since every listener is attached to a view that initViews looks
     * up.
     */
    private void setClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("EditorCreativeToolsStickyNotes", "onClick --> 左上角返回 ");

                // clickCount counts taps since it was last reset; only the first tap while
                // loadingFlag is true goes on, so a double tap can't pop two pages. Example: taps
                // 1 and 2 give counts 1 and 2, and only count 1 passes.
                globalValue.clickCount++;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    // After backDelay the flag is restored and the back press runs; clickCount is
                    // not reset here, so later taps stay ignored until the loading runnable in
                    // onActivityCreated sets it to 0.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            globalValue.loadingFlag = true;
                            // The fragment may be detached by the time the delay ends, so the back
                            // press runs only while an activity is still attached.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("EditorCreativeToolsStickyNotes", "onClick --> 右上角搜尋 ");
            }
        });

        //empty default layout按鈕事件
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("EditorCreativeToolsStickyNotes", "onClick --> 無資料時顯示 ");


                // This handler and the add-note handler run the same steps: clear the shared
                // noteJson, show the mask and progress view, then switch to the edit page.
                globalValue.noteJson = null;
                globalValue.maskView.setVisibility(View.VISIBLE);
                globalValue.progressView.setVisibility(View.VISIBLE);
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorCreativeToolsStickyNotes, StickyNoteEditFragment.newInstance(), StickyNoteEditFragment.getPageType());
            }
        });

        //有資料時「新增」資料按鈕事件
        addNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("EditorCreativeToolsStickyNotes", "onClick --> 新增便利貼 ");

                globalValue.noteJson = null;
                globalValue.maskView.setVisibility(View.VISIBLE);
                globalValue.progressView.setVisibility(View.VISIBLE);
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorCreativeToolsStickyNotes, StickyNoteEditFragment.newInstance(), StickyNoteEditFragment.getPageType());
            }
        });
    }

    /**
     * The screen name is a fixed path followed by the header title's current text, so it is read
     * when this runs.
     */
    private void trackPageView() {
        GaTracker.trackScreenView(getContext(), "創作/創作工具/便利貼/主頁/" + globalValue.headerTitleView.getText());
    }

    public void setupRecyclerView() {
        try {
            //改為以JsonObject做為單位，方便checkedStatus的修改

            globalValue.noteListCopy = globalValue.noteList;
            // Hides the empty view once notes exist, undoing the check in initViews.
            if (globalValue.noteList.length() > 0) {
                emptyLayout.setVisibility(View.GONE);
            }
            // A fresh adapter is built on every call, and the shared noteAdapter reference is
            // replaced with it.
            adapter = new StickyNotesAdapter(getActivity(), getActivity(), "PHONE_TYPE");
            globalValue.noteAdapter = adapter;

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // Item size changes don't resize the list view, so the list skips extra layout passes.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            //禁用NestedScrolling冒泡，否則滑動會整個畫面摺縮
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setLayoutManager(layoutManager);
            // Below ten items the list is treated as fully loaded (996), so the bottom-of-list
            // check below never starts a load.
            recyclerView.setAdapter(adapter);

            //監聽使用者滑動事件(判定滑至最底)，更新資料
            if (adapter.getItemCount() < 10) {
                //當資料沒超過10筆時，關閉監聽是否到底的滑動事件(若條件啟動，則會在空白處持續loading)
                // 996: 已全部載入
                adapter.setLoadState(996);
            }

            // Loading starts only when scrolling stops (idle) and the last visible row is the
            // adapter's last item, e.g. lastVisiblePosition 9 with 10 items.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (canLoadMore) {
                        final int loadStatus = adapter.loadState;
                        if (loadStatus != 996 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                            // 目前已達最底層
                            Log.d("search",  "監聽到移動準備載入");
                            // canLoadMore blocks further loads until the 200 ms runnable below
                            // sets it back, so repeated idle events don't load the same page
                            // twice.
                            canLoadMore = false;

                            // 998: 載入中
                            adapter.setLoadState(998);
                            try {
                                // 準備取資料
                                if (globalValue.noteList.length() - globalValue.noteListCopy.length() >= 10) {
                                    // Example: noteList has 25 and the copy 10; the gap 15 is at
                                    // least 10, so indices 10 to 19 are appended, leaving the copy
                                    // at 20.
                                    int end = globalValue.noteListCopy.length() + 10;
                                    for (int i = globalValue.noteListCopy.length(); i < end; i++) {
                                        globalValue.noteListCopy.put( globalValue.noteList.getJSONObject(i));
                                    }
                                    refreshLayout.setRefreshing(false);
                                    adapter.refreshNotes(true, false, 0);
                                } else {
                                    // Example continued: gap 5 is under 10 and not zero, so
                                    // indices 20 to 24 are appended and the copy matches noteList.
                                    if ((globalValue.noteList.length() - globalValue.noteListCopy.length()) < 10 && globalValue.noteList.length() != globalValue.noteListCopy.length()) {
                                        for (int i = globalValue.noteListCopy.length(); i < globalValue.noteList.length(); i++) {
                                            globalValue.noteListCopy.put( globalValue.noteList.getJSONObject(i));
                                        }
                                        refreshLayout.setRefreshing(false);
                                        adapter.refreshNotes(true, false, 0);
                                    } else if (globalValue.noteList.length() - globalValue.noteListCopy.length() >= 10 || globalValue.noteList.length() == globalValue.noteListCopy.length()) {
                                        // With the two lists the same length nothing is left to
                                        // add, so the state becomes 996 and no later scroll starts
                                        // a load.
                                        adapter.setLoadState(996);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Re-arms loading 200 ms after this pass ends, even when it ended in a
                            // JSONException.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    canLoadMore = true;
                                }
                            }, 200);
                        }
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Tracks the last visible row on every scroll step so the idle check above can
                    // compare it with the item count.
                    super.onScrolled(recyclerView, dx, dy);

                    //更新當前可見位置
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });

            //設定便利貼點擊事件
            adapter.listener = new StickyNotesAdapter.OnNoteClickListener() {
                @Override
                public void onNoteClick(String s) {
                    Log.d("EditorCreativeToolsStickyNotes", "點擊事件 : " + s);
                }
            };

            // 下拉更新事件
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Marks the adapter as loading (998) before the request is sent; only a 200
                    // response calls refreshNotes.
                    adapter.setLoadState(998);
                    // Appending an empty string turns projectUid into the string sent as the
                    // project_id value.
                    final String projectId = globalValue.projectUid + "";
                    // Request parameters are matched by position: type=select, account and
                    // project_id.
                    ApiRequestTask submitNote = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                        @Override
                        public String[] getParamNames() {

                            return new String[]{"type", "account", "project_id"};
                        }

                        @Override
                        public String[] getParamValues() {

                            return new String[]{"select", globalValue.account, projectId};
                        }
                    });

                    submitNote.responseListener = new ApiRequestTask.ResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            try {
                                if (content != null) {
                                    // A null content is handled as a connection failure and shows
                                    // the network toast; non-null content is parsed as JSON.
                                    JSONObject responseJSON = new JSONObject(content);
                                    // The status value is compared as text, so both a numeric 200
                                    // and the string "200" count as success.
                                    if (responseJSON.get("status").toString().equals("200")) {

                                        Log.d("EditorCreativeToolsStickyNotes", "content : " + content);

                                        JSONArray noteArray = responseJSON.getJSONArray("list");
                                        // The fetched list is sorted on the integer note_id key
                                        // before it replaces the shared full list.
                                        globalValue.noteList = MyGlobalValue.sortJsonByIntKey(noteArray, "note_id", true);

                                        // The shown list restarts from its first page: at most ten
                                        // entries. Example: 25 notes give a copy of indices 0 to
                                        // 9; 6 notes give all 6.
                                        globalValue.noteListCopy = new JSONArray();
                                        if (globalValue.noteList.length() > 10) {
                                            for (int i = 0; i < 10; i++) {
                                                globalValue.noteListCopy.put( globalValue.noteList.getJSONObject(i));
                                            }
                                        } else {
                                            for (int i = 0; i < globalValue.noteList.length(); i++) {
                                                globalValue.noteListCopy.put( globalValue.noteList.getJSONObject(i));
                                            }
                                        }

                                        // Stops the refresh spinner and redraws the adapter only
                                        // on success; the error and null branches leave both as
                                        // they were.
                                        refreshLayout.setRefreshing(false);
                                        adapter.refreshNotes(true, false, 0);


                                    } else {
                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ApiRequestTask request = submitNote.setRequestType("0");
                    // The login token goes as the request cookie, and the task runs on the shared
                    // thread pool so it can run in parallel with other async tasks.
                    request.cookie = globalValue.loginToken;
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://notes.example/api/Note"});
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

                // Message 1001 rebuilds the page: it hides loadingView, re-enables clicks, runs
                // initViews and setClickListeners again, then hides the loading views. Other
                // message codes are ignored.
                globalValue.handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            //解鎖，計時開啟點擊事件(自行設定，免按到多層。即使loading動畫看不見也不能按)
                            case 1001:
                                globalValue.loadingView.setVisibility(View.GONE);
                                globalValue.loadingFlag = true;
                                initViews();
                                // 活動設置
                                setClickListeners();
                                globalValue.hideLoadingViews();
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Page setup runs here rather than in onCreateView because initViews calls
                // getActivity() and uses the global views the activity provides.
                initViews();
                setClickListeners();
                //计时结束後隐藏Loading，开启点击事件
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // After loadingDelay, clicks are unlocked and clickCount goes back to 0,
                        // which lets the back button work again.
                        globalValue.loadingFlag = true;
                        globalValue.clickCount = 0;

                        globalValue.hideLoadingViews();
                    }
                }, globalValue.loadingDelay);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("EditorCreativeToolsStickyNotes", "onActivityCreated Exception");

        }

    }

    /**
     * Inflates the layout without attaching it to the container, and binds globalValue, which
     * every other method of this fragment uses.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //找出此Fragment對應layout檔
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsstickynotes, container, false);

        // 全域變數
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Clicks start locked; the delayed runnable or handler message 1001 from onActivityCreated
        // unlocks them.
        globalValue.loadingFlag = false;
        return rootView;
    }
}
