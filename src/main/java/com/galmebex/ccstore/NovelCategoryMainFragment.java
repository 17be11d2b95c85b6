/*
 * Builds the novel category main page by sizing a status-bar spacer, publishing its mask and
 * progress bar on the shared application object, wiring the back button and filling a list with
 * the application's bookcase shelves sorted by intro. onCreateView must run first because it sets
 * app, which every later step reads. onActivityCreated runs initViews and then
 * setBackClickListener, which in turn builds the list, and registers a handler so that message
 * 1001 repeats that setup. Loading state is coordinated through app.loadingFlag and
 * app.clickCount: onCreateView clears the flag, a delayed runnable sets it again and resets the
 * count, and the back button acts only on the first tap after that.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.model.BookCaseData;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class NovelCategoryMainFragment extends Fragment {

    /**
     * Package-private. NovelCategoryMainAdapter writes the typeNListJson results through
     * fragment.app.
     */
    MyGlobalValue app;
    private View rootView;
    private FrameLayout statusBarView;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout maskView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    public static NovelCategoryMainFragment newInstance() {
        return new NovelCategoryMainFragment();
    }

    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.NovelCategoryMain;
    }

    private void initViews() {
        MyGlobalValue.readerType = getPageType();
        app.contentRoot.setVisibility(View.VISIBLE);
        // Reads the platform's status_bar_height dimension for the spacer's height. If the
        // identifier resolves to 0, getDimensionPixelSize throws, and onActivityCreated's catch
        // hides the loading views.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int resourceIdGetDimension = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = rootView.findViewById(R.id.NovelCategoryMain_statusbar);
        statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resourceIdGetDimension));
        // On API 21 and above the window draws behind a transparent status bar, and the spacer
        // sized above keeps the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        ((SwipeBackLayout_V1)rootView.findViewById(R.id.base_v1)).attachActivity(MyGlobalValue.getActivity());

        int currentFragmentCnt = app.fragmentManager.getBackStackEntryCount();
        Log.d("NovelCategoryMain","20180730 " + currentFragmentCnt);
        Log.d("NovelCategoryMain","20180730 " + app.previousPageType);
        Log.d("NovelCategoryMain","20180730 " + ((app.previousPageType == PageTypes.PageType.NovelCategoryStore) && (currentFragmentCnt>0)));
        // Pops only when arriving from NovelCategoryStore with entries on the back stack. Each
        // entry is popped inclusively by its id, so with 2 entries the ids of entries 0 and 1 are
        // both popped.
        if (app.previousPageType == PageTypes.PageType.NovelCategoryStore && currentFragmentCnt > 0) {
            for (int i=0; i<currentFragmentCnt; i++) {
                FragmentManager.BackStackEntry backStackEntry = app.fragmentManager.getBackStackEntryAt(i);
                app.fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        maskView = rootView.findViewById(R.id.NovelCategoryMain_Mask);
        // Published for the adapter, which shows this mask during a click and hides it through
        // hideLoading on failure.
        app.maskView = maskView;
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows touches while the mask is shown
            }
        });
        progressBar = rootView.findViewById(R.id.NovelCategoryMain_Mask_progressbar);
        // The progress bar is published on the application object the same way as the mask.
        app.maskProgressBar = progressBar;

        backButton = rootView.findViewById(R.id.NovelCategoryMain_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);

        if (Constants.TRUE) {
            titleView = rootView.findViewById(R.id.NovelCategoryMain_TopLayout_title);
            titleView.setText(getActivity().getResources().getString(R.string.app_name));
        }
    }

    private void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NovelCategoryMain","onClick --> 左上角返回 ");
                // clickCount grows on every tap, and the action fires only when it reaches exactly
                // 1 while loadingFlag is set. Taps 2, 3 and so on do nothing until
                // onActivityCreated's delayed runnable resets the count to 0.
                app.clickCount = app.clickCount + 1;
                if (app.loadingFlag && app.clickCount == 1) {
                    // Clearing loadingFlag blocks a repeat until the delayed runnable sets it
                    // again after app.backDelay and switches to HomeFragment.
                    app.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler handler = new Handler();
                    Runnable delayRunnable = new Runnable()
                    {

                        @Override
                        public void run() {
                            app.loadingFlag = true;
                            FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), getPageType(), HomeFragment.newInstance(), HomeFragment.getPageType());
                        }
                    };
                    handler.postDelayed(delayRunnable, app.backDelay);
                }
            }
        });

        // The list is built here, so every call of setBackClickListener, including from message
        // 1001, also replaces the adapter.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Sorts the application's shelves list in place, descending by intro parsed as an integer.
        // Intros "3" and "7" compare as 7 - 3 = 4, so the "7" shelf comes first. A non-numeric
        // intro makes parseInt throw NumberFormatException, which reaches onActivityCreated's
        // catch.
        ArrayList<BookCaseData.Shelf> dataArrayList = app.bookCaseData.shelves;
        Collections.sort(dataArrayList, new Comparator<BookCaseData.Shelf>() {
            @Override
            public int compare(BookCaseData.Shelf o1, BookCaseData.Shelf o2) {
                return Integer.parseInt(o2.intro) - Integer.parseInt(o1.intro);
            }
        });
        recyclerView = rootView.findViewById(R.id.NovelCategoryMainM_recycler);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        NovelCategoryAdapter2 adapter = new NovelCategoryAdapter2(getActivity(), getContext(), dataArrayList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1001 hides the progress view, re-enables loading and repeats the
                    // view and list setup before hiding the loading views.
                    if (msg.what == 1001) {
                        app.progressView.setVisibility(View.GONE);
                        app.loadingFlag = true;
                        initViews();
                        setBackClickListener();
                        app.hideLoadingViews();
                    }
                }
            };
            app.messageHandler = handler;

            // app must already be set by onCreateView, which runs before this callback.
            initViews();
            setBackClickListener();
            app.fadeOutView();
            Handler delayHandler = new Handler();
            Runnable delayRunnable = new Runnable() {
                @Override
                public void run() {
                    app.loadingFlag = true;
                    app.clickCount = 0;
                    app.hideLoadingViews();
                }
            };
            // After app.loadingDelay, this re-enables the back button by setting loadingFlag and
            // resetting clickCount to 0.
            delayHandler.postDelayed(delayRunnable, app.loadingDelay);

        } catch (Exception e) {
            Log.d("NovelCategoryMain","onActivityCreated Exception");
            app.hideLoadingViews();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_novelcategorymain, container, false);
        app = (MyGlobalValue) getActivity().getApplication();
        // loadingFlag stays false until the delayed runnable in onActivityCreated sets it, so back
        // taps before then do nothing.
        app.loadingFlag = false;

        GaTracker.trackScreenView(getContext(), "市集/讀小說/分類/一覽");
        return rootView;
    }
}
