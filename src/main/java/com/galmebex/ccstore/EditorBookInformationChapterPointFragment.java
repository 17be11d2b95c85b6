/*
 * Shows the chapter-point list page of the editor: a transparent status-bar spacer, a back button,
 * a search button and a list backed by EditorBookChapterPointAdapter. onCreateView binds
 * MyGlobalValue and clears loadingFlag. onActivityCreated then builds the views and listeners,
 * installs the shared 1001 handler that rebuilds them, and schedules a reset after loadingDelay.
 * The back button depends on that reset, since it navigates back only after loading is marked done
 * and only on the first counted tap.
 */
package com.galmebex.ccstore;

import android.graphics.Color;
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
import android.widget.RelativeLayout;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

public final class EditorBookInformationChapterPointFragment extends Fragment {
    private View rootView;
    private MyGlobalValue globalValue;
    private RecyclerView recyclerView;
    private FrameLayout statusBarLayout;
    private ImageView backButton;
    private ImageView searchButton;

    public static EditorBookInformationChapterPointFragment newInstance() {
        return new EditorBookInformationChapterPointFragment();
    }

    /**
     * Same page type that setupViews stores in MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.EditorBookInformationChapterPoint;
    }

    private void setupViews() {
        // readerType is static, so this marks the current page for all code that reads
        // MyGlobalValue. contentRoot stays hidden while this page is shown.
        MyGlobalValue.readerType = PageTypes.PageType.EditorBookInformationChapterPoint;
        globalValue.contentRoot.setVisibility(View.GONE);

        // resize statusbar height
        int statusBarHeightId = this.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system status_bar_height dimension sizes the spacer. If that identifier is missing,
        // getIdentifier returns 0 and the lookup throws, which the catch in onActivityCreated only
        // logs.
        int statusBarHeight = this.getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarLayout = (FrameLayout) rootView.findViewById(R.id.EditorBookInformationChapterPoint_statusbar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(layoutParams);

        // From Lollipop on, the window draws a transparent status bar and lays content out beneath
        // it, so the spacer sized above fills that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        backButton = (ImageView) rootView.findViewById(R.id.EditorBookInformationChapterPoint_TopLayout_back);
        // expandTouchArea is applied only to the back button; the search button keeps its normal
        // touch area.
        MyGlobalValue.expandTouchArea(backButton);
        searchButton = (ImageView) rootView.findViewById(R.id.EditorBookInformationChapterPoint_TopLayout_search);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorBookInformationChapterPoint_Recycler);
        EditorBookChapterPointAdapter adapter = new EditorBookChapterPointAdapter(getActivity(), getContext(), "PHONE_TYPE");
        // Published in globalValue so other code can reach this adapter. The selection listener
        // attached below only logs the chosen event name.
        globalValue.pointAdapter = adapter;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.selectionListener = new EditorBookChapterPointAdapter.ChapterSelectListener() {
            @Override
            public void onChapterSelected(String eventName) {
                Log.d("EditorBookInformationChapterPoint", "position:" + eventName);
            }
        };
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("EditorBookInformationChapterPoint", "onClick --> 左上角返回 ");
                // Every tap increments clickCount, but only the first tap after the delayed reset
                // goes back. For example, after the reset the first tap makes the count 1 and
                // navigates, and a second tap makes it 2 and is ignored. Taps made before
                // loadingFlag is true are counted and then cleared by the reset.
                globalValue.clickCount = globalValue.clickCount + 1;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("EditorBookInformationChapterPoint", "onClick --> 右上角搜尋 ");
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Replacing the shared handler means message 1001 now rebuilds this page's views and
            // listeners instead of those of the previous page.
            globalValue.handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1001) {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        setupViews();
                        setListeners();
                    }
                }
            };
            setupViews();
            setListeners();

            // Unlike the chapter fragment, this reset also hides the loading views once
            // loadingDelay has passed.
            Handler delayClickCountInit = new Handler();
            delayClickCountInit.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("EditorBookInformationChapterPoint", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorbookinformationchapterpoint, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Cleared here so the back button stays inactive until the delayed task in
        // onActivityCreated or the 1001 handler sets it again.
        globalValue.loadingFlag = false;
        return rootView;
    }
}
