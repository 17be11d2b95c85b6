/*
 * Shows the category overview screen: it sizes a placeholder to the status bar, clears the back
 * stack when arriving from the category store page, wires the back and search buttons, and lists
 * globalValue.bookCaseResponse.bookCases in a single-column RecyclerView. Shared state lives in
 * the MyGlobalValue application object: the loading flag, click counter, mask views and load
 * handler are written into it here. onCreateView only inflates the layout and clears loadingFlag.
 * onActivityCreated builds the views and enables the back button after loadingDelay.
 * loadProductList starts a chain of three requests to one endpoint, and the last handler opens
 * BookCategoryFragment.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.galmebex.ccstore.model.BookCaseResponse;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;

/**
 * initViews must run before bindListeners, because the listeners are set on the view fields that
 * initViews assigns.
 */
public final class BookCategoryMainFragment
        extends Fragment {
    /**
     * Assigned in onCreateView, so initViews, bindListeners and the response handlers rely on
     * onCreateView having run first.
     */
    MyGlobalValue globalValue;
    private View rootView;
    private ImageView backButton, searchButton;
    private RelativeLayout maskView;
    private ProgressBar progressBar;
    private FrameLayout statusBarView;
    private RecyclerView recyclerView;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment BookCategoryMainFragment.
     */
    public static BookCategoryMainFragment newInstance() {
        BookCategoryMainFragment fragment = new BookCategoryMainFragment();
        return fragment;
    }


    public BookCategoryMainFragment() {
        // Required empty public constructor
    }

    /**
     * Identifies this screen for navigation code; initViews also stores the same value in
     * MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.BookCategoryMain;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookcategorymain, container, false);
        // The cast assumes the application class is MyGlobalValue; any other class throws
        // ClassCastException here.
        globalValue = ((MyGlobalValue) getActivity().getApplication());
        // Cleared so back clicks do nothing until the delayed task in onActivityCreated, or a 1001
        // message, sets it to true.
        globalValue.loadingFlag = false;
        GaTracker.trackScreenView(getContext(), "市集/出版創作/分類/一覽");
        return rootView;
    }

    private void initViews() {
        MyGlobalValue.readerType = PageTypes.PageType.BookCategoryMain;
        // 載入資訊
        LinearLayout contentRoot = globalValue.contentRoot;
        contentRoot.setVisibility(View.VISIBLE);
        // status bar
        // 獲取status bar的高度。
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = (FrameLayout) rootView.findViewById(R.id.BookCategoryMain_statusbar);
        // 動態產生status bar layout
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusBarView.setLayoutParams(statusBarParams);
        // From Lollipop on, content is laid out behind a transparent status bar, so the
        // placeholder above keeps the top bar clear of the system icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // layout --> 滑動退出
        SwipeBackLayout_V1 mySwipeBackLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        mySwipeBackLayout.attachActivity(MyGlobalValue.getActivity());
        // 清除堆疊
        int count = globalValue.fragmentManager.getBackStackEntryCount();
        // Runs only when the previous screen was BookCategoryStore and entries exist. popBackStack
        // is asynchronous, so the count and the indices read in this loop still refer to the
        // unpopped stack.
        if (globalValue.lastReaderType == PageTypes.PageType.BookCategoryStore && count > 0) {
            int i;
            for (i = 0; i < count; i++) {
                int f_id = globalValue.fragmentManager.getBackStackEntryAt(i).getId();
                globalValue.fragmentManager.popBackStack(f_id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        // mask
        maskView = (RelativeLayout) rootView.findViewById(R.id.BookCategoryMainM_Mask);
        // The mask and its progress bar are stored in globalValue so code holding that object can
        // show or hide them.
        globalValue.maskView = maskView;
        // Setting any click listener makes the mask clickable, so taps while it is shown are
        // consumed and don't reach the views beneath it.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intercepts clicks on the mask
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.BookCategoryMainM_Mask_progressbar);
        globalValue.maskProgressBar = progressBar;
        backButton = (ImageView) rootView.findViewById(R.id.BookCategoryMain_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        searchButton = (ImageView) rootView.findViewById(R.id.BookCategoryMain_TopLayout_search);
    }

    /**
     * Relies on initViews having assigned backButton and searchButton; it also builds the list.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookCategoryMain", "onClick --> 左上角返回 ");
                // clickCount is shared and is reset to 0 here only by the delayed task in
                // onActivityCreated. Only the first click after that reset goes back, and only
                // while loadingFlag is true; a second click makes it 2 and is ignored.
                globalValue.clickCount++;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookCategoryMain", "onClick --> 右上角搜尋 ");
            }
        });
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Uses shelf data already loaded into globalValue; a null bookCaseResponse throws here,
        // before the adapter is set.
        ArrayList<BookCaseResponse.BookShelfData> bookShelfItems = globalValue.bookCaseResponse.bookCases;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.BookCategoryMainM_recycler);
        // A staggered grid with one vertical span behaves as a plain single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        BookCategoryAdapter bookCategoryAdapter = new BookCategoryAdapter(getActivity(), getContext(), bookShelfItems);
        recyclerView.setAdapter(bookCategoryAdapter);
    }

    /**
     * categoryId goes into every request of the chain; categoryName and categoryType are only
     * carried through the handlers to build BookCategoryFragment.
     */
    public final void loadProductList(Context context, String categoryId, int currentPage, String categoryName, String categoryType) {
        ApiRequestTask request = new ApiRequestTask(context, MyGlobalValue.getActivity(), new CategoryParamsProviderAlt(this, categoryId));
        request.responseListener = new ProductListResponseHandlerAlt(this, context, categoryId, currentPage, categoryName, categoryType);
        ApiRequestTask codeRequest = request.setRequestType("0");
        // The login token is sent as the request cookie.
        codeRequest.cookie = this.globalValue.loginToken;
        // The thread pool runs this alongside other AsyncTasks, rather than queuing it behind them
        // on the default serial executor.
        codeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://api.example/dcstore/ShowStoreProductList");
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Created on the main thread, so the no-argument Handler binds to its looper and
            // handleMessage may safely touch views.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // A 1001 message hides the progress view, enables the back button and then
                        // rebuilds the views and listeners.
                        case 1001:
                            globalValue.progressView.setVisibility(View.GONE);
                            globalValue.loadingFlag = true;
                            // 載入主要資訊
                            initViews();
                            // 綁定listeners
                            bindListeners();
                            globalValue.hideLoadingViews();
                            break;
                    }
                }
            };
            // Stored so that other code holding globalValue can send the 1001 message.
            globalValue.loadHandler = handler;
            initViews();
            bindListeners();
            // Back clicks stay ignored until loadingDelay milliseconds have passed; then the click
            // counter starts again from 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            // Any setup failure still hides the loading views, so the screen is not left masked.
            Log.d("BookCategoryMain", "onActivityCreated Exception");
            globalValue.hideLoadingViews();
        }
    }
}
