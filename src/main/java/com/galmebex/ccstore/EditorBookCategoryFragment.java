/*
 * Shows the editor's book categories as a one-column vertical list built from the book-case data
 * held in the application object, with a status-bar placeholder, a swipe-back layout and back and
 * search buttons. onCreateView inflates the layout and clears the shared loading flag.
 * onActivityCreated installs a shared handler, runs setup, and after a start delay marks loading
 * done and hides the loading views. Message 1001 on that handler repeats the same setup. The back
 * button only acts after loading is done, and only on the first tap since the counter was reset.
 */
package com.galmebex.ccstore;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseResponse;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;

public final class EditorBookCategoryFragment extends Fragment {

    /**
     * Application object cast to MyGlobalValue; the loading flag, click counter, handler, list and
     * adapter kept here are shared state, not owned by this fragment.
     */
    private MyGlobalValue globalValue;
    private View rootView;

    private RecyclerView recyclerView;
    private ImageView backButton;
    private ImageView searchButton;

    private FrameLayout statusBarLayout;

    public static EditorBookCategoryFragment newInstance() {
        EditorBookCategoryFragment fragment = new EditorBookCategoryFragment();
        return fragment;
    }

    public static PageTypes.PageType getPageType() {
        return (PageTypes.PageType.EditorBookCategory);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorbookcategory, container, false);
        globalValue = ((MyGlobalValue)getActivity().getApplication());
        // Until this becomes true, from the delayed runnable or from message 1001, back taps are
        // counted but do nothing.
        globalValue.loadingFlag = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Replacing the shared handler routes messages posted through globalValue.handler to
            // this fragment; 1001 rebuilds setup and a new adapter but, unlike the delayed path,
            // leaves clickCount alone.
            globalValue.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1001: {
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.loadingFlag = true;
                            setupStatusBar();
                            setupListeners();
                            globalValue.hideLoadingViews();
                            break;
                        }
                    }
                }
            };

            setupStatusBar();
            setupListeners();

            // The delay is parsed from a string resource; a value that is not an integer throws,
            // which the catch below absorbs after setup has already run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    // Resetting to 0 makes the next back tap raise it to 1 and pass the check.
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                    // hide the loading views once more after a further delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.hideLoadingViews();
                        }
                    }, globalValue.loadingDelay);
                }
            }, Integer.parseInt(getString(R.string.startOffset_1000)));
        }
        catch (Exception e) {
            // Any exception from setup is only logged, so the fragment can stay partly wired.
            Log.d("EditorBookCategory", "onActivityCreated Exception");
        }
    }


    private void setupStatusBar() {
        // Static field, so it records this page type for every reader of MyGlobalValue.
        MyGlobalValue.readerType = PageTypes.PageType.EditorBookCategory;
        globalValue.contentRoot.setVisibility(View.GONE);

        // Sizes the placeholder to the system status-bar height so content starts below the bar
        // while the window draws behind it.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBarLayout = (FrameLayout) rootView.findViewById(R.id.EditorBookCategory_statusbar);
        RelativeLayout.LayoutParams statusBarLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarLayoutParam);

        // Only from Lollipop on does the window lay out fullscreen with a transparent bar; earlier
        // versions keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SwipeBackLayout_V1 layout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        layout.attachActivity(MyGlobalValue.getActivity());

        backButton = (ImageView) rootView.findViewById(R.id.EditorBookCategory_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);

        searchButton = (ImageView) rootView.findViewById(R.id.EditorBookCategory_TopLayout_search);
    }


    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("EditorBookCategory", "onClick --> 左上角返回 ");
                globalValue.clickCount += 1;

                // Example: after the reset, first tap gives clickCount 1 and goes back; a second
                // tap gives 2 and is ignored until clickCount is reset again.
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search currently only logs the tap.
                Log.e("EditorBookCategory", "onClick --> 右上角搜尋 ");
            }
        });

        // Called from here, so every setupListeners run also builds a fresh adapter.
        setupRecyclerView();

    }


    private void setupRecyclerView() {
        // Requires bookCaseResponse to be loaded before this fragment is set up.
        ArrayList<BookCaseResponse.BookShelfData> dataset = globalValue.bookCaseResponse.bookCases;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorBookCategory_recycler);
        globalValue.recyclerView = recyclerView;
        // One span makes the staggered grid behave as a plain vertical list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        EditorBookCategoryAdapter2 adapter = new EditorBookCategoryAdapter2(getActivity(), getContext(), dataset);
        // Published on the shared object so other code can reach the current list and adapter.
        globalValue.listAdapter = adapter;
        recyclerView.setAdapter(adapter);
    }
}
