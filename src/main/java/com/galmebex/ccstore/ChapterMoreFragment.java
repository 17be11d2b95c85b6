/*
 * A full-screen fragment that lists ChapterContentMoreAdapter rows for one chapter of a book, with
 * a back button and a loading mask. newInstance packs the book and chapter ids and names into
 * arguments, and onCreateView unpacks them and clears appState.loadingFlag. onActivityCreated
 * builds the views and binds listeners, registers a Handler that rebuilds both on message 1001,
 * and schedules a delayed task that sets loadingFlag and resets clickCount. The back button checks
 * those two shared values, so it acts only after loading finishes and only on the first tap.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

public class ChapterMoreFragment extends Fragment {

    private RecyclerView        recyclerView;
    private View                rootView;
    private FrameLayout         statusBarLayout;
    private RelativeLayout      maskLayout;
    private ProgressBar         progressBar;
    private ImageView           backButton;
    private ImageView           searchButton;
    private String              bookId      = "";
    private String              bookName    = "";
    private String              chapterId   = "";
    private String              chapterName = "";
    private MyGlobalValue appState;
    /**
     * Overwritten by every newInstance call, so it always points at the most recently created
     * instance.
     */
    private static Fragment currentInstance;

    /**
     * Use this factory to create the fragment, since onCreateView reads all four values from the
     * arguments bundle.
     */
    public static ChapterMoreFragment newInstance(String bookId, String bookName, String chapterId, String chapterName) {
        ChapterMoreFragment fragment = new ChapterMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId",      bookId);
        bundle.putString("bookName",    bookName);
        bundle.putString("chapterId",   chapterId);
        bundle.putString("chapterName", chapterName);
        fragment.setArguments(bundle);

        currentInstance = fragment;

        return fragment;
    }

    public static PageTypes.PageType getPageType() { return PageTypes.PageType.NovelChapterContentMore;   }

    /**
     * Sets the shared reader type and hides appState.contentRoot, then wires up every view. This
     * can run more than once, and each call builds a new adapter.
     */
    private void setupViews(){
        MyGlobalValue.readerType = PageTypes.PageType.NovelChapterContentMore;
        appState.contentRoot.setVisibility(View.GONE);

        // Looks up the platform's status-bar height by resource name. If the lookup yields no id,
        // getDimensionPixelSize throws, and the catch in onActivityCreated skips the rest of the
        // setup.
        int resId        = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resId);

        // A spacer sized to the status bar keeps the top layout clear of it, since the content is
        // drawn behind a transparent bar below.
        statusBarLayout = (FrameLayout)this.rootView.findViewById(R.id.NovelChapterContentMore_statusbar);
        RelativeLayout.LayoutParams statusBarLayoutParameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarLayoutParameter);
        // The status-bar colour and system-bar background flags exist only from Lollipop on, so
        // older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // lay the content out behind the status bar:
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // This flag is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color:
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Base
        SwipeBackLayout_V1 baseSwipeBackLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        baseSwipeBackLayout.attachActivity(MyGlobalValue.getActivity());

        // 遮罩
        maskLayout = (RelativeLayout)this.rootView.findViewById(R.id.NovelChapterContentMore_Mask);
        // Shared through appState so other code can show or hide this mask.
        appState.chapterMaskLayout = maskLayout;
        // An empty click listener still makes the mask consume taps, so touches do not reach the
        // views beneath it while it is shown.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The mask's progress bar is shared the same way.
        progressBar         = (ProgressBar)this.rootView.findViewById(R.id.NovelChapterContentMore_Mask_progressbar);
        appState.chapterMaskProgress    = progressBar;

        backButton       = (ImageView)this.rootView.findViewById(R.id.NovelChapterContentMore_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        searchButton     = (ImageView)this.rootView.findViewById(R.id.NovelChapterContentMore_TopLayout_search);

        recyclerView     = (RecyclerView)this.rootView.findViewById(R.id.NovelChapterContentMore_RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter is built on every setupViews call, so a 1001 message rebuilds the list
        // from the stored ids and names.
        ChapterContentMoreAdapter chapterContentMoreAdapter = new ChapterContentMoreAdapter(getActivity(), getContext(), this.bookId, this.bookName, this.chapterId, this.chapterName);
        recyclerView.setAdapter(chapterContentMoreAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // The Handler is created on the main thread and is bound to its Looper, so
            // handleMessage runs on the UI thread.
            Handler mHandler = new Handler(){
                public void handleMessage(Message msg) {
                    // Only message 1001 is handled: it hides the loading view and sets loadingFlag
                    // before rebuilding views and listeners, so back taps are accepted right after
                    // the rebuild.
                    if(msg.what == 1001){

                        appState.loadingView.setVisibility(View.GONE);
                        appState.loadingFlag = true;

                        setupViews();
                        bindListeners();

                        appState.hideLoadingViews();
                    }
                }
            };
            // Exposed through appState.uiHandler; sending it a message with what == 1001 re-runs
            // setupViews and bindListeners.
            appState.uiHandler = mHandler;

            setupViews();
            bindListeners();

            // After appState.loadingDelay the back button is re-armed: loadingFlag becomes true
            // and clickCount returns to 0.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    appState.loadingFlag = true;
                    appState.clickCount = 0;
                    appState.hideLoadingViews();
                }
            }, appState.loadingDelay);
        }catch(Exception e){
            // Only a log line is written, so a failure part-way leaves the views that were already
            // set up in place.
            Log.d("NovelChapterContentMore", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_novelchaptercontentmore, container, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        // Cleared here so back taps are ignored until the delayed task or a 1001 message sets the
        // flag again.
        appState.loadingFlag = false;

        // A fragment created without newInstance has no arguments, getArguments() returns null,
        // and these reads throw.
        this.bookId = getArguments().getString("bookId");
        this.bookName = getArguments().getString("bookName");
        this.chapterId = getArguments().getString("chapterId");
        this.chapterName = getArguments().getString("chapterName");

        return rootView;
    }

    private void bindListeners(){
        // Each tap increments clickCount, and only the tap that brings it to exactly 1 while
        // loadingFlag is true proceeds. For example, after the delayed reset, the first tap makes
        // the count 1 and clears loadingFlag; a second tap makes it 2 and is ignored.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NovelChapterContentMore", "onClick --> 左上角返回 ");
                appState.clickCount += 1;
                if (appState.loadingFlag && appState.clickCount == 1) {
                    appState.loadingFlag = false;
                    //hide kb
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before leaving.
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler handler = new Handler();
                    // After appState.backDelay, loadingFlag is restored and the activity's back
                    // press is triggered.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            appState.loadingFlag = true;
                            MyGlobalValue.getActivity().onBackPressed();
                        }
                    }, appState.backDelay);
                }
            }
        });

        // A tap on the search button is only logged.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NovelChapterContentMore", "onClick --> 右上角搜尋 ");
            }
        });
    }

    /**
     * These lifecycle overrides only call the superclass and log.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.i("NovelChapterContentMore", "onAttach()............");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("NovelChapterContentMore", "onStart()............");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("NovelChapterContentMore", "onResume()............");
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i("NovelChapterContentMore", "onPause()............");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i("NovelChapterContentMore", "onStop()............");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("NovelChapterContentMore", "onDestroy()............");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("NovelChapterContentMore", "onDestroyView()............");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("NovelChapterContentMore", "onDetach()............");
    }
}
