/*
 * Shows a book's chapter directory in a RecyclerView, with a button that flips the sort order and
 * a close button that goes back. All book data and screen state live on the application object
 * MyGlobalValue: bookInfoJson, directorySortOrder, sortPending, loadingFlag and clickCount.
 * onCreateView resets the sort state, and onActivityCreated builds the views and listeners right
 * away. It also stores a handler that rebuilds them on message 1001 and arms the close button
 * after backDelay. When the first page of the list is full, initAdapter calls loadChapters, whose
 * response replaces the book info and reloads the adapter.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInformationDirectoryFragment extends Fragment {

    // 靜態變數
    private static final String TAG = "BookInformationDirectory";

    /**
     * Takes no arguments, because everything the screen shows is read from globalValue.
     */
    public static BookInformationDirectoryFragment newInstance() {
        BookInformationDirectoryFragment bookInformationDirectoryFragment = new BookInformationDirectoryFragment();
        return bookInformationDirectoryFragment;
    }

    /**
     * The same constant is written into MyGlobalValue.readerType by setupViews, and the
     * loadChapters callback compares against it.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.BookInformationDirectory;
    }

    private int pageMode = 0;

    //全域變數
    private MyGlobalValue globalValue;

    // 介面宣告
    private View rootView;
    /**
     * A spacer given the status bar's height, so content starts below the transparent status bar
     * set up for Lollipop and later.
     */
    private FrameLayout statusBarView;
    private RecyclerView recyclerView;
    /**
     * Replaced by each sort toggle, so refreshList always reloads the adapter currently attached
     * to the RecyclerView.
     */
    private BookInformationDirectoryAdapter adapter;
    private ImageView orderImage, closeImage;

    //mask宣告
    private RelativeLayout maskLayout;
    private ProgressBar maskProgressBar;

    /**
     * 佈局views
     */
    private void setupViews() {
        // Marks this page as current, so a chapter response that arrives after the user has left
        // is not applied.
        MyGlobalValue.readerType = PageTypes.PageType.BookInformationDirectory;
        globalValue.contentRoot.setVisibility(View.VISIBLE);

        // Looks up the platform's status_bar_height dimension. Its pixel size is applied through
        // LinearLayout params, so the spacer's parent must be a LinearLayout.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = (FrameLayout) rootView.findViewById(
                R.id.fragment_bookinformation_directory_statusbar);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        statusBarView.setLayoutParams(param);

        // On API 21 and above, the layout extends under a transparent status bar, which is why the
        // spacer above is sized to cover it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明化狀態列
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        SwipeBackLayout_V1 layout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);

        layout.attachActivity(MyGlobalValue.getActivity());

        //遮罩
        maskLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationDirectory_Mask);
        // The mask and its progress bar are published on globalValue so they can be toggled from
        // outside this fragment.
        globalValue.maskView = maskLayout;
        // The empty listener consumes taps, so touches on the mask do not reach the views beneath
        // it.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        maskProgressBar = (ProgressBar) rootView.findViewById(R.id.BookInformationDirectory_Mask_progressbar);
        globalValue.maskProgressBar = maskProgressBar;


        orderImage = (ImageView) rootView.findViewById(R.id.order_img);
        MyGlobalValue.expandTouchArea(orderImage);
        // Resets to ascending every time setupViews runs, including the rebuild triggered by
        // message 1001.
        globalValue.directorySortOrder = "sort";

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bookinformatio_directoryn_recycle);
        closeImage = (ImageView) rootView.findViewById(R.id.editorBookin_x_btn);
        MyGlobalValue.expandTouchArea(closeImage);
        try {
            // Exactly 200 entries means the first page came back full and more chapters may exist.
            // The sort button stays hidden until loadChapters has replaced the list.
            if (globalValue.bookInfoJson.getJSONArray("list").length() == 200) {
                orderImage.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //章節列表
        initAdapter();

        //GA
        try {
            JSONObject list = globalValue.bookDetailJson;
            // Builds the screen path from content type, categories and title. Content types other
            // than "1", "2" and "3" send nothing, and a missing key is caught and printed.
            switch (list.get("contenttype").toString()) {
                case "1": //讀小說
                    GaTracker.trackScreenView(getContext(), "市集/讀小說/目錄頁/" + list.get("main_category").toString() + "/" + list.get("sub_category").toString() + "/" + list.get("title").toString());
                    break;
                case "2": //出版創作
                    GaTracker.trackScreenView(getContext(), "市集/出版創作/目錄頁/" + list.get("main_category").toString() + "/" + list.get("sub_category").toString() + "/" + list.get("title").toString());
                    break;
                case "3": //有聲書
                    GaTracker.trackScreenView(getContext(), "市集/有聲書/目錄頁/" + list.get("main_category").toString() + "/" + list.get("sub_category").toString() + "/" + list.get("title").toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重整目錄，即時更新
     */
    public void refreshList() {
        Log.d(TAG,"20190128 購買章節後，如果前一頁是書籍目錄，就即時更新 : 更新");
        // adapter is null until initAdapter has run, so this needs setupViews to have completed
        // first.
        adapter.loadData(true);
    }

    /**
     * 章節列表載入
     */
    private void initAdapter() {
        try {
            adapter = new BookInformationDirectoryAdapter(getActivity(), getContext(), "PHONE_TYPE", "2");
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            //未滿200筆 ---> 996 底部無按鈕，此章節結束
            //滿200筆 ---> 997，再呼叫api載入章節
            if (adapter.getItemCount() < 200) {
                adapter.setLoadState(996, false);
                orderImage.setVisibility(View.VISIBLE);
            } else {
                adapter.setLoadState(997, false);
                // Empty strings are sent for amount_per_page and page.
                loadChapters(getContext(), "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 呼叫目錄的api，重新call
     *
     * @param mContext      context
     * @param amountPerPage 每頁筆數
     * @param page          頁數
     */
    private void loadChapters(Context mContext, final String amountPerPage, final String page) {
        final String account;
        // A null or empty account is both sent as an empty string. The value is captured once,
        // when the request is built.
        if (globalValue.account != null && !globalValue.account.equals("")) {
            account = globalValue.account;
        } else {
            account = "";
        }

        // Parameter values are supplied through the provider when the task asks for them, so
        // bookId is read at that time rather than here.
        ApiRequestTask mBookInfoInfo = new ApiRequestTask(mContext, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id", "order_by", "account", "amount_per_page", "page"};
            }

            @Override
            public String[] getParamValues() {
                Log.d(TAG, (globalValue.account == null) + "");
                return new String[]{globalValue.bookId, "chapter", account, amountPerPage, page};
            }
        });
        mBookInfoInfo.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject body = new JSONObject(result);
                    Log.d(TAG, "status : " + body.get("status").toString());
                    // Only status "200" is applied. Other statuses are ignored, and parse errors
                    // are caught and printed.
                    if (body.get("status").toString().equals("200")) {
                        if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformationDirectory) { //頁面還是目錄才載入資料
                            // Applies the response only while the stored list still holds at least
                            // 200 entries. It then replaces the book info, reloads the adapter and
                            // shows the sort button hidden earlier.
                            if (globalValue.bookInfoJson.getJSONArray("list").length() >= 200) {
                                globalValue.setBookInfo(body);
                                adapter.loadData(true);
                                orderImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The login token goes in as the cookie. THREAD_POOL_EXECUTOR runs this task in parallel
        // instead of on AsyncTask's default serial executor.
        ApiRequestTask pagedTask = mBookInfoInfo.setRequestType("0");
        pagedTask.cookie = globalValue.loginToken;
        pagedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * 監聽事件
     */
    private void setupListeners() {
        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookInformationDirectoryAdapter newAdapter;
                // Flips directorySortOrder between "sort" and "reversesort" and sets sortPending.
                // It then swaps the icon and attaches a new adapter and layout manager. The order
                // is changed before the adapter is constructed.
                if (globalValue.directorySortOrder.equals("sort")) {
                    globalValue.sortPending = true;

                    globalValue.directorySortOrder = "reversesort";
                    orderImage.setImageResource(R.drawable.icon_orderdown);
                    newAdapter = new BookInformationDirectoryAdapter(getActivity(), getContext(), "PHONE_TYPE", "2");
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(newAdapter);
                } else {
                    globalValue.sortPending = true;

                    globalValue.directorySortOrder = "sort";
                    orderImage.setImageResource(R.drawable.icon_orderup);
                    newAdapter = new BookInformationDirectoryAdapter(getActivity(), getContext(), "PHONE_TYPE", "2");
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(newAdapter);
                }
                // Keeps the field on the new adapter so refreshList reloads the list that is on
                // screen.
                adapter = newAdapter;
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap is counted, even during the transition, and the delayed runnable
                // resets the count to 0. Once loadingFlag is true, only the first counted tap goes
                // back, so a double tap calls onBackPressed once.
                globalValue.clickCount++;
                if (globalValue.loadingFlag) {
                    // 當載入動畫結束，才允許響應點擊事件
                    if (globalValue.clickCount == 1) {
                        // The cast requires the host activity to be MainActivity.
                        MainActivity acMain = (MainActivity) getActivity();
                        acMain.onBackPressed();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookinformation_directory, container, false);

        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Keeps the close button inert until the delayed runnable or message 1001 sets the flag to
        // true.
        globalValue.loadingFlag = false;

        //過度頁面變數初始化
        globalValue.directorySortOrder = "sort";
        globalValue.sortPending = false;

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Stored on globalValue so other code can post to it. Message 1001 hides the progress
            // view, enables closing, rebuilds views and listeners, and hides the loading views;
            // other codes are ignored.
            globalValue.directoryHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        globalValue.progressView.setVisibility(View.GONE);

                        globalValue.loadingFlag = true;

                        setupViews();
                        setupListeners();

                        globalValue.hideLoadingViews();
                    }
                }
            };


            // Views and listeners are built immediately, whether or not message 1001 arrives
            // later.
            setupViews();
            setupListeners();

            // 轉場延遲時間，非同步等待
            globalValue.fadeOutView();

            // The delay in milliseconds is taken from backDelay. Only after it do close
            // taps count, starting from a zero click count.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.backDelay);
        } catch (Exception e) {
            // Any failure during setup logs only this line. The exception's message and stack
            // trace are not logged, and setup stops at the point of failure.
            Log.d(TAG, "onActivityCreated Exception");
        }
    }
}
