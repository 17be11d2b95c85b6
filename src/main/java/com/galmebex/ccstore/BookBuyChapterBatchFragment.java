/*
 * Batch chapter-purchase screen. It lays out a transparent status bar, shows a selected-points
 * summary and a point balance fixed at 1000, and lists chapters through
 * BookInformationBuyChapterBatchAdapter. Its state lives in the shared MyGlobalValue:
 * selectionState drives the select-all toggle, while loadingFlag and clickCount gate the cancel
 * button that returns to BookBuyChapterFragment. onActivityCreated builds the views once, and
 * again whenever message 1001 reaches the handler it publishes in globalValue.
 */
package com.galmebex.ccstore;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

public final class BookBuyChapterBatchFragment extends Fragment {
    public static BookBuyChapterBatchFragment newInstance() {
        return new BookBuyChapterBatchFragment();
    }

    /**
     * Page type that BookBuyChapterFragment passes along with newInstance() when switching to this
     * screen.
     */
    public static PageType getPageType() {
        return PageType.BookInformationBuyChapterBatch;
    }

    private FrameLayout statusBarLayout;
    private Button cancelButton;
    private RecyclerView recyclerView;
    private TextView selectedPointText;
    private TextView remainingPointText;
    private TextView selectAllText;

    private BookInformationBuyChapterBatchAdapter adapter;

    private View rootView;
    private MyGlobalValue globalValue ;

    /**
     * Seeds globalValue.selectionState in setupViews. This file never changes it, so each setup
     * starts the select-all toggle at state 0.
     */
    private int selectedCount = 0;


    private void setupViews() {
        MyGlobalValue.readerType = PageType.BookInformationBuyChapterBatch;
        globalValue.contentRoot.setVisibility(View.GONE);

        // The spacer takes the system's status_bar_height dimension, so content laid out under the
        // transparent bar starts just below it.
        int resourceIdPlus = getActivity().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceIdPlus);
        statusBarLayout = rootView.findViewById(R.id.bookinformation_buychapterbatch_statusbar);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarParams);
        // On Lollipop and later, FLAG_TRANSLUCENT_STATUS must be cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for setStatusBarColor to take effect. The colour
        // is fully transparent, and the layout flags let the window draw behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }

        cancelButton = rootView.findViewById(R.id.bookinformationbuychapterbatch_cancel);
        globalValue.selectionState = selectedCount;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bookinformation_buychapterbatch_recycle);
        selectedPointText = (TextView) rootView.findViewById(R.id.bookinformationbuychapterbatch_selectpoint);
        remainingPointText = (TextView) rootView.findViewById(R.id.bookinformationbuychapterbatch_remainingpoint);
        selectAllText = (TextView) rootView.findViewById(R.id.bookinformation_buychapterbatch_selectall);

        // The summary and balance views are stored in globalValue so code holding the shared
        // object can update them. The summary text and count restart from zero on every setup.
        globalValue.selectedPointView = selectedPointText;
        globalValue.selectedPointView.setText("已選 0 項，共 0 點");
        globalValue.selectedCount = 0;

        globalValue.pointBalance = 1000;
        remainingPointText.setText("剩餘點數："+globalValue.pointBalance);

        globalValue.remainingPointView = remainingPointText;

        adapter = new BookInformationBuyChapterBatchAdapter(getActivity(), getContext(), "PHONE_TYPE");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }

    private void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click raises clickCount, but only the first click while loadingFlag is
                // true navigates. Later clicks are ignored until the delayed task in
                // onActivityCreated resets the count to 0.
                globalValue.clickCount += 1;
                if(globalValue.loadingFlag && globalValue.clickCount == 1) {
                    // loadingFlag is cleared at once and restored only when the switch runs after
                    // backDelay. This keeps a second tap in that window from scheduling another
                    // switch.
                    globalValue.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;
                            FragmentSwitcher.switchPage(getActivity(),
                                    PageType.BookInformationBuyChapterBatch, BookBuyChapterFragment.newInstance(), BookBuyChapterFragment.getPageType());
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles over selectionState: 0 becomes 1, and 2 becomes 3. Each change relabels
                // the text and swaps in a fresh adapter and layout manager, so the list is
                // rebuilt. Clicks while the state is 1 or 3 do nothing in this listener.
                if(globalValue.selectionState == 0 ) {
                    // 還沒全選，按了選
                    globalValue.selectionState = 1;
                    selectAllText.setText("全不選");
                    BookInformationBuyChapterBatchAdapter adapter = new BookInformationBuyChapterBatchAdapter(getActivity(), getContext(), "PHONE_TYPE");
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else if (globalValue.selectionState == 2) {
                    // 已經被全選，按了全不選
                    globalValue.selectionState = 3;
                    selectAllText.setText("全選");
                    BookInformationBuyChapterBatchAdapter adapter = new BookInformationBuyChapterBatchAdapter(getActivity(), getContext(), "PHONE_TYPE");
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Message 1001 on this handler hides the loading view, opens the cancel gate and
            // rebuilds the views and listeners. The handler is published through
            // globalValue.handler so that code holding the shared object can send to it.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1001) {
                        // 畫面全部載入完成
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        setupViews();
                        setupListeners();
                        globalValue.hideLoadingViews();
                    }


                }
            };
            globalValue.handler = handler;
            setupViews();
            setupListeners();
            // After loadingDelay the cancel gate opens and clickCount returns to 0. Taps made
            // before then are counted but do not navigate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("BookInformationBuyChapterBatch", "onActivityCreated Exception");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookinformation_buychapterbatch, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // loadingFlag starts false for each new view. The cancel button stays inert until the
        // delayed reset or message 1001 sets it.
        globalValue.loadingFlag = false;
        return rootView;
    }
}
