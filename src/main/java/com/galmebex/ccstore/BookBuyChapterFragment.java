/*
 * Chapter purchase prompt for the book held in globalValue.bookDetailJson. setupViews lays out a
 * transparent status bar, shows a point balance fixed at 1000, and copies the book's detail fields
 * into arrays at index 0. setupListeners wires the buttons: buy-now and close lead to
 * BookInformationDirectoryFragment, batch leads to BookBuyChapterBatchFragment, and the buy-points
 * button only logs. Close uses the same gate as the batch screen, formed by loadingFlag and
 * clickCount in globalValue. That gate opens after loadingDelay or when message 1001 reaches the
 * handler published there.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookBuyChapterFragment extends Fragment {
    public static BookBuyChapterFragment newInstance() {
        return new BookBuyChapterFragment();
    }

    public static PageType getPageType() {
        return PageType.BookInformationBuyChapter;
    }

    private FrameLayout statusBarLayout;
    private Button buyNowButton;
    private Button batchButton;
    private Button buyPointButton;
    private TextView remainingPointText;
    private ImageView closeButton;
    private LinearLayout allLayout;

    private View rootView;
    private MyGlobalValue globalValue ;


    private void setupViews() {
        // readerType is static, so it records the page type of whichever screen ran its setup
        // last.
        MyGlobalValue.readerType = PageType.BookInformationBuyChapter;
        globalValue.contentRoot.setVisibility(View.GONE);

        // The spacer matches the system status_bar_height, so content under the transparent status
        // bar starts below it.
        int resourceIdPlus = getActivity().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceIdPlus);
        statusBarLayout = rootView.findViewById(R.id.fragment_bookinformationbuy_statusbar);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarParams);
        // Same window setup as the batch screen. Translucent status is cleared and system bar
        // backgrounds are drawn so the transparent colour takes effect, and the layout flags let
        // content draw behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }

        closeButton = rootView.findViewById(R.id.editorBookin_x_btn);
        MyGlobalValue.expandTouchArea(closeButton);

        allLayout = rootView.findViewById(R.id.fragment_bookinformation_all_layout);

        buyNowButton = (Button) rootView.findViewById(R.id.bookinformationbuy_buynow);
        batchButton = (Button) rootView.findViewById(R.id.bookinformationbuy_gobatch);
        buyPointButton = (Button) rootView.findViewById(R.id.bookinformationbuy_gobuypoint);
        remainingPointText = (TextView) rootView.findViewById(R.id.bookinformationbuychapter_remainingpoint);

        globalValue.pointBalance = 1000;
        remainingPointText.setText("剩餘點數："+globalValue.pointBalance);


        // Each array is sized by bookInfo.length(), which is the number of keys in the object, but
        // only index 0 is written. With 13 keys, each array holds one value and twelve nulls. If
        // bookDetailJson is null, length() throws, and onActivityCreated's catch skips
        // setupListeners.
        bookInfo = globalValue.bookDetailJson;
        authors = new String[bookInfo.length()];
        titles = new String[bookInfo.length()];
        categories = new String[bookInfo.length()];
        wordCounts = new String[bookInfo.length()];
        publishTimes = new String[bookInfo.length()];
        publishArticles = new String[bookInfo.length()];
        imgCovers = new String[bookInfo.length()];
        contentRatings = new String[bookInfo.length()];
        statuses = new String[bookInfo.length()];
        viewCounts = new String[bookInfo.length()];
        contentTypes = new String[bookInfo.length()];
        ids = new String[bookInfo.length()];
        summaries = new String[bookInfo.length()];
        // get throws JSONException at the first missing key, so earlier fields keep their values
        // and later ones stay null. An object with no keys gives zero-length arrays, so the first
        // write throws ArrayIndexOutOfBoundsException, which the second catch handles.
        try {
            authors[0] = bookInfo.get("author").toString();
            titles[0] = bookInfo.get("title").toString();
            categories[0] = bookInfo.get("category").toString();
            wordCounts[0] = bookInfo.get("words").toString();
            publishTimes[0] = bookInfo.get("publishtime").toString();
            publishArticles[0] = bookInfo.get("publish_article").toString();
            imgCovers[0] = bookInfo.get("imgcover").toString();
            contentRatings[0] = bookInfo.get("contentrating").toString();
            statuses[0] = bookInfo.get("status_status").toString();
            viewCounts[0] = bookInfo.get("view").toString();
            contentTypes[0] = bookInfo.get("contenttype").toString();
            ids[0] = bookInfo.get("id").toString();
            summaries[0] = bookInfo.get("summary").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the same object as globalValue.bookDetailJson, not a copy, and is reassigned on every
     * setupViews.
     */
    private JSONObject bookInfo;

    /**
     * Each of these arrays is filled by setupViews at index 0 only.
     */
    private String[] authors;
    private String[] titles;
    private String[] categories;
    private String[] wordCounts;
    private String[] publishTimes;
    private String[] publishArticles;
    private String[] imgCovers;
    private String[] contentRatings;
    private String[] statuses;
    private String[] viewCounts;
    private String[] contentTypes;
    private String[] ids;
    private String[] summaries;

    private void setupListeners() {
        // Setting a click listener makes the full-screen layout clickable. Taps on its empty areas
        // are consumed here instead of reaching views of the page underneath.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("InformationBuyChapter","測試設定畫面事件，避免案到背後的事件");
            }
        });

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("InformationBuyChapter","立即購買");
                // Buy-now switches to the directory at once, without the loadingFlag and
                // clickCount gate that close uses.
                FragmentSwitcher.switchPage(getActivity(),
                        PageType.BookInformationBuyChapter, BookInformationDirectoryFragment.newInstance(), BookInformationDirectoryFragment.getPageType());
            }
        });

        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("InformationBuyChapter","批次購買");
                // The batch screen's cancel button switches back to this page, so the two pages
                // alternate through FragmentSwitcher.
                FragmentSwitcher.switchPage(getActivity(),
                        PageType.BookInformationBuyChapter, BookBuyChapterBatchFragment.newInstance(), BookBuyChapterBatchFragment.getPageType());
            }
        });

        buyPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("InformationBuyChapter","購買儲值點數");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the batch screen's cancel. Only the first tap while loadingFlag is
                // true hides the keyboard and schedules the switch to the directory after
                // backDelay.
                globalValue.clickCount += 1;
                if(globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;
                            FragmentSwitcher.switchPage(getActivity(),
                                    PageType.BookInformationBuyChapter, BookInformationDirectoryFragment.newInstance(), BookInformationDirectoryFragment.getPageType());
                        }
                    }, globalValue.backDelay);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Message 1001 hides the loading view, opens the close gate and rebuilds the views and
            // listeners. That rebuild also re-reads bookDetailJson and resets the shown balance.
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
            // After loadingDelay the close gate opens and clickCount returns to 0. Taps made
            // before then are counted but ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("BookInformationBuyChapter", "onActivityCreated Exception");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookinformationbuychapter, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // The gate starts closed for each new view, so the close button does nothing until the
        // delayed reset or message 1001.
        globalValue.loadingFlag = false;
        return rootView;
    }
}
