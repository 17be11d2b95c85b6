package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageType;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChapterFragment extends Fragment {
    String novelId;
    private TextView buyPointText, batchBuyText, chapterPointText, buyNowText;
    TextView titleView;
    Boolean barsHidden = true, animating = false;
    /**
     * This is the vertical offset from the previous scroll event, used to tell scrolling down from
     * scrolling up.
     */
    private int lastScrollY = 0;
    NoScrollViewPager pager2;
    int chapterIndex = 0;
    int scrollStartY = 0;
    String[] chapterIds2, nChapterSubtitles,
            nChapterNumbers, chapterAuthors, brightnessLabels, fontSizeLabels, chapterTitles2,
            brightnessLevels;
    JSONArray chapters2;
    TouchyWebView[] webViews2;
    private RelativeLayout buyLayout, viewPagerLayout;
    RelativeLayout contentLayout;
    RelativeLayout[] buyLayouts2;
    LinearLayout bottomBar;
    File cacheFile;
    String contentLineHeight = "1.7em";
    int colorIndex = 0;
    MyGlobalValue globalValue;

    private Runnable pendingTask;
    View[] novelPageViews;
    TextView[] pageLabels;
    private ImageView coverView;

    int bottomPadding = 0;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");

                // A missing action makes getAction() return null. That exception, like any other
                // here, ends in hiding the loading views.
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String sharedPreferences_Novelchaptercontent_KeepOn_editor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    if (sharedPreferences_Novelchaptercontent_KeepOn_editor != null) {
                        onKeepOnEditor(sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }

    /**
     * fragments and titles are only appended together, so an index below getCount() is valid for
     * both.
     */
    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Do nothing to keep fragments
        }
    }

    /**
     * position must be a valid index into chapters2 and every per-page array. The view built here
     * is stored at that index at the end.
     */
    public final void createPage(int position) {
        Log.d("NovelChapterContent", "20180801 N ------------- changePageViewAction_N ");

        // A parse failure is logged and swallowed. Entries not yet assigned keep their earlier
        // value, or stay null, and the code below still uses them.
        try {
            chapterIds2[position] = chapters2.getJSONObject(position).getString("chapter_id");
            chapterTitles2[position] = Html.fromHtml(chapters2.getJSONObject(position).getString("title")).toString();
            fontSizeLabels[position] = chapters2.getJSONObject(position).getString("isfree");
            nChapterNumbers[position] = chapters2.getJSONObject(position).getString("point");
            nChapterSubtitles[position] = chapters2.getJSONObject(position).getString("publishtime");

            chapterAuthors[position] = chapters2.getJSONObject(position).getString("order");
            brightnessLevels[position] = chapters2.getJSONObject(position).getString("ver");
            brightnessLabels[position] = chapters2.getJSONObject(position).getString("right");


            Log.d("NovelChapterContent", "20180106 test handlePagePosition ：" + position);
            Log.d("NovelChapterContent", "20180106 test title ：" + chapterTitles2[position]);
            Log.d("NovelChapterContent", "20180106 test isfree ：" + fontSizeLabels[position]);
            Log.d("NovelChapterContent", "20180106 test right :" + brightnessLabels[position]);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Inflating with a null parent means the layout_* attributes on the root of the layout are
        // not applied.
        View rootView = LayoutInflater.from(MyGlobalValue.getActivity()).inflate(com.galmebex.ccstore.gt.R.layout.fragment_novelchaptercontent_viewpager, null);

        // bottomPadding is copied into the CSS here, so a later change only affects pages built
        // after it.
        String myHtmlString = "<html><head>" +
                "<style type=\"text/css\">" +
                ".title {" +
                "padding: 30px;" +
                "height: auto;" +
                "text-align: center;" +
                "}" +
                ".content {" +
                "padding-right: 25px;" +
                "padding-left: 25px;" +
                "padding-bottom: " + bottomPadding + "px;" +
                "line-height: 26px;" +
                "text-align: justify;\n" +
                "　text-justify: inter-ideograph;\n" +
                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                "　-webkit-text-align-last:justify; /*Chrome*/" +
                "}" +
                "</style>" +
                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                "<script type=\"text/javascript\"> " +
                "function TSC1(str){" +
                "TSC(str);" +
                "} " +
                "</script>" +
                "</head><body style=\"line-height: 1;font-size:18px; word-break: break-word; color:'#000000';\" >";

        // 標題
        myHtmlString += "<div class=\"title\">" + "<br><br><br>" + (chapterTitles2[position] == null ? null : TextUtils.htmlEncode(chapterTitles2[position])) + "<br><br>" + "</div>";

        // The body ends straight after the title block. A null title is concatenated as the text
        // "null".
        myHtmlString += "</body></html>";
        webViews2[position] = (TouchyWebView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_webview);
        webViews2[position].getSettings().setJavaScriptEnabled(true);
        webViews2[position].getSettings().setDefaultTextEncodingName("utf-8");
        webViews2[position].getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViews2[position].getSettings().setDomStorageEnabled(true);
        webViews2[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViews2[position].getSettings().setBlockNetworkImage(true);
        webViews2[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webViews2[position].getSettings().setDisplayZoomControls(false);
        webViews2[position].getSettings().setLoadWithOverviewMode(true);
        webViews2[position].getSettings().setUseWideViewPort(true);
        webViews2[position].getSettings().setSupportZoom(true);
        webViews2[position].getSettings().setBuiltInZoomControls(true);

        webViews2[position].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });

        webViews2[position].setOnScrollChangeListener(new TouchyWebView.OnScrollChangeListener() {
            @Override
            public void onReachTop() {
                Log.d("NovelChapterContent", "滑动到顶部");

                // The toggle is delayed 400 ms, and the flags are read when it runs rather than
                // now, so a scroll that takes the lock in the meantime cancels it.
                Handler handler = new Handler();
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        if (!animating && !barsHidden) {
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            animating = true;
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;

                            chapterIndex = 0;
                            scrollStartY = 0;

                            Handler handler = new Handler();
                            Runnable runnableCode = new Runnable() {
                                @Override
                                public void run() {
                                    animating = false;
                                }
                            };
                            handler.postDelayed(runnableCode, 400);
                        }
                    }
                };
                handler.postDelayed(runnableCode, 400);

            }

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt, Boolean finger) {
                Log.d("NovelChapterContent", "滑動中 l : " + l);
                Log.d("NovelChapterContent", "滑動中 t : " + t);
                Log.d("NovelChapterContent", "滑動中 oldl : " + oldl);
                Log.d("NovelChapterContent", "滑動中 oldt : " + oldt);
                Log.d("NovelChapterContent", "scrollX:" + l + "  scrollY:" + t);

                // The latest vertical offset is shared through globalValue on every event, before
                // the lock is checked.
                globalValue.scrollY = t;

                if (!animating) {
                    animating = true;

                    // Leaving this block early skips the animation but still releases the lock below
                    scrollHandling:
                    {
                if (finger) {
                        if (globalValue.brightnessPanelOpen) {
                            globalValue.toggleBrightnessPanel();
                        }

                        if (!barsHidden) {
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = true;

                        chapterIndex = 0;
                        scrollStartY = 0;
                    }
                } else {
                    if (t > lastScrollY && barsHidden == true) {
                        Log.d("NovelChapterContent", "開始執行隱藏動畫效果");
                        // translationYBy is relative, so every move must be undone by the opposite
                        // move of the same measured height. Pairing each move with a flip of
                        // barsHidden is what keeps repeated toggles from drifting the two views.
                        contentLayout.animate().translationYBy(-contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = false;

                        chapterIndex = 0;
                        scrollStartY = 0;
                    } else {
                        if (t < lastScrollY && barsHidden == false) {
                            // 0 also means "not yet recorded", so an upward run that starts at y 0
                            // is recorded again on the next event.
                            if (scrollStartY == 0) {
                                scrollStartY = t;
                            }

                            // This is the distance scrolled back up since the first upward event.
                            // With scrollStartY 900 and t 780 it is 120, which passes 100 and
                            // brings the bars back. With t 850 it is 50, and nothing moves yet.
                            chapterIndex = scrollStartY - t;
                            Log.d("NovelChapterContent", "scorlltop : " + chapterIndex);
                            if (chapterIndex > 100) {
                                chapterIndex = 0;
                            } else {
                                break scrollHandling;
                            }

                        } else if (t == lastScrollY && barsHidden == false) {
                            if (scrollStartY == 0) {
                                scrollStartY = t;
                            }
                        } else {
                            break scrollHandling;
                        }
                        Log.d("NovelChapterContent", "開始執行出現動畫效果");
                        animating = true;
                        contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = true;
                    }
                }
                    }

                    // The lock is held for 400 ms, twice the 200 ms animation, so a second toggle
                    // cannot start while one is still running. This runs whether the labelled
                    // block finished or was left early.
                    Handler handler = new Handler();
                    Runnable runnableCode = new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    };
                    handler.postDelayed(runnableCode, 400);
                }

                // This is updated on every event, even while the lock is held, so the direction
                // checks always compare against the previous callback.
                lastScrollY = t;
            }

            @Override
            public void onSwipe(String swipe) {
                Boolean fling = false;

                if (globalValue.brightnessPanelOpen) {
                    globalValue.toggleBrightnessPanel();
                }

                // A page change leaves animating set, and this method clears it only when no
                // change happens. colorIndex stays within 0 to chapters2.length() - 1.
                if (!animating) {
                    animating = true;

                    if (swipe.equals("left") && colorIndex < chapters2.length() - 1) {
                        colorIndex = colorIndex + 1;
                        fling = true;
                    } else if (swipe.equals("right") && colorIndex > 0) {
                        colorIndex = colorIndex - 1;
                        fling = true;
                    }

                    if (fling) {
                        pager2.setCurrentItem(colorIndex, true);
                    } else {
                        animating = false;
                    }
                }
            }

            @Override
            public void onReachBottom() {
                Log.d("NovelChapterContent", "滑动到底部");

                Handler handler = new Handler();
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        if (!animating && !barsHidden) {
                            animating = true;
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;

                            chapterIndex = 0;
                            scrollStartY = 0;

                            Handler handler = new Handler();
                            Runnable runnableCode = new Runnable() {
                                @Override
                                public void run() {
                                    animating = false;
                                }
                            };
                            handler.postDelayed(runnableCode, 400);
                        }
                    }
                };
                handler.postDelayed(runnableCode, 400);
            }
        });

        viewPagerLayout = (RelativeLayout)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_viewpager_layout);
        // Measuring with a zero spec, which is UNSPECIFIED, gives this layout a measured size
        // before the first layout pass.
        viewPagerLayout.measure(0, 0);

        // 購買相關
        buyLayouts2[position] = (RelativeLayout)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout_RelativeLayout);
        // Being clickable, the blocking layout takes taps that land on it, so they do not reach
        // the views underneath.
        buyLayouts2[position].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EditorChapter","按了封鎖的畫面");
            }
        });
        buyLayout = (RelativeLayout)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout);

        // 購買相關
        WindowManager windowManager = (WindowManager) MyGlobalValue.getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // The buy panel is half the display height and pinned to the bottom, for example 960 px on
        // a 1920 px screen.
        RelativeLayout.LayoutParams buyparam = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight/2);
        buyparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyparam.setMargins(0, 0, 0, 0);
        buyLayout.setLayoutParams(buyparam);

        // 立即購買按鈕
        buyNowText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buynow_tv);
        buyNowText.setVisibility(View.GONE);
        buyNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrays are read at click time, so this logs whatever is stored at this
                // position then.
                Log.d("NovelChapterContent", position+" 章節 : " + chapterIds2[position] + " 免費 :" + fontSizeLabels[position]+ " 授權 : " + brightnessLabels[position] + " 點數：" + nChapterNumbers[position]);
            }
        });

        // 批次購買按鈕
        batchBuyText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_batch_tv);
        batchBuyText.setVisibility(View.GONE);
        batchBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("NovelChapterContent", "批次購買按鈕");
                Toast.makeText(globalValue.getActivity(), " 敬請期待 ", Toast.LENGTH_SHORT).show();
            }
        });

        // 本文章
        ((TextView) rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_chapterpoint_)).setText("文章已下架，不可購買。");

        // 售價
        chapterPointText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_chapterpoint);
        chapterPointText.setVisibility(View.GONE);
        chapterPointText.setText(nChapterNumbers[position]+" 點");
        Log.d("NovelChapterContent",position+" 章節 : " + chapterIds2[position] + " 免費 :" + fontSizeLabels[position]+ " 授權 : " + brightnessLabels[position] + " 點數：" + nChapterNumbers[position]);
        // && binds tighter than ||, so the buy layout is hidden when isfree is neither "0" nor
        // "N", or when right is anything other than "N", whatever isfree holds. Both entries must
        // have been filled by the parse at the top, or the equals calls throw.
        if(!fontSizeLabels[position].equals("0") && !fontSizeLabels[position].equals("N") || !brightnessLabels[position].equals("N")){
            Log.d("NovelChapterContent", "20180106 test ：免費");
            buyLayouts2[position].setVisibility(View.GONE);


            webViews2[position].setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
        /*
        * 網頁已經下載後，橫向移動隱藏的字串座標列顯示
         */
                    Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
                    // The $ call needs jQuery from the page head, so it runs only after the page
                    // has finished loading. The client is set only on the branch that hides the
                    // buy layout.
                    webViews2[position].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                    Log.d("NovelChapterContent", "20180322 執行完畢");
                }
            });


        }else{
            Log.d("NovelChapterContent", "20180106 test ：需購買");
            buyLayouts2[position].setVisibility(View.VISIBLE);
        }

        //剩餘
        ((TextView) rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_remainingpoint_)).setVisibility(View.GONE);
        pageLabels[position] = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_remainingpoint);
        pageLabels[position].setVisibility(View.GONE);

        // 購買點數
        buyPointText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buypoint_tv);
        buyPointText.setVisibility(View.GONE);
        buyPointText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d("NovelChapterContent", "購買儲值點數");

                                                try {

                                                    String mContacttype = "";
                                                    // A contenttype other than 1, 2 or 3 leaves the
                                                    // label empty.
                                                    switch (globalValue.bookDetailJson.getString("contenttype")) {
                                                        case "1":
                                                            mContacttype = "讀小說";
                                                            break;
                                                        case "2":
                                                            mContacttype = "出版創作";
                                                            break;
                                                        case "3":
                                                            mContacttype = "有聲書";
                                                            break;
                                                    }
                                                    // A missing JSON field skips only the tracking
                                                    // event. The purchase flow below still runs.
                                                    GaTracker.trackEvent(globalValue.getActivity(), "文章頁", "購買儲值點數",globalValue.bookDetailJson.getString("title")+"/"+titleView.getText().toString() , "市集" +"/"+ mContacttype +"/"+ "文章頁" +"/"+ globalValue.bookDetailJson.getString("main_category")+ "/"+ globalValue.bookDetailJson.getString("sub_category")+ "/"+globalValue.bookDetailJson.getString("title")+"/"+titleView.getText().toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                                // These are stored before the login check, so both
                                                // the logged-in and login paths see them.
                                                globalValue.chapterNo = "" + position;
                                                globalValue.pendingNovelId = novelId;

                                                // 檢查購買是否需要登入
                                                if (globalValue.loginToken != null) {
                                                    if (!globalValue.loginToken.equals("")) {
                                                        globalValue.loadingBar.setVisibility(View.VISIBLE);

                                                        if (Constants.TRUE){
                                                            // 檢查目前訂閱服務
                                                            ((MainActivity) getContext()).queryServiceSubscription(getContext(), "0", getActivity(), PageType.NovelChapterContent);

                                                        } else {
                                                            FragmentSwitcher.switchPage(getActivity(), PageType.NovelChapterContent, UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageInfo());
                                                        }
                                                    } else {
                                                        globalValue.pageType = PageType.NovelChapterContent;
                                                        ((MainActivity) getActivity()).openLoginFragment();
                                                    }
                                                } else {
                                                    globalValue.pageType = PageType.NovelChapterContent;
                                                    ((MainActivity) getActivity()).openLoginFragment();
                                                }
                                            }
                                        }
        );


        novelPageViews[position] = rootView;



        Log.d("NovelChapterContent", "20180801 N ------------- changePageViewAction_N End");
    }

    public final void loadChapter(final Context context, final int position) {

        // Guests send the fixed account "GUEST". Otherwise the stored accountId is sent, not the
        // token.
        final String account = ((globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.accountId);

        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getKeys() {
                return new String[]{"account", "id", "chapter_id"};
            }

            @Override
            public String[] getValues() {
                // The values are read when the request is built and must stay in the same order as
                // the keys.
                return new String[]{account, novelId, chapterIds2[position]};
            }
        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);

                    Log.d("NovelChapterContent", "status : " + responseJson.get("status").toString());

                    // Comparing toString() results means a numeric 200 and a string "200" both
                    // match.
                    if (responseJson.get("status").toString().equals("200")) {

                        Log.d("NovelChapterContent", "20180106 200");

                    } else {
                        Log.d("NovelChapterContent","20180106 ReadChapter ERROR");
                    }

                    // The counter and flag are reset before the panel is closed, so the close
                    // starts from a fresh loading state.
                    if (globalValue.brightnessPanelOpen) {
                        globalValue.loadCounter = 0;
                        globalValue.loadingFlag = true;
                        globalValue.toggleBrightnessPanel();
                    }


                    Log.d("NovelChapterContent", "20180801 : 從 5435 呼叫 N chapter_id_N : " + chapterIds2[position]);

                    // The content is requested whether or not the status was 200. A malformed
                    // response skips this call.
                    loadChapterContent(context, position);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        ApiRequestTask configuredTask = apiRequestTask.withText("");
        // The token is set on the object returned by withText, which is the one that gets
        // executed.
        configuredTask.token = globalValue.loginToken;
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them.
        configuredTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ReadChapter");

    }
}
