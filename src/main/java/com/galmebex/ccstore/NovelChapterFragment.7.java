package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reader fragment for one novel's chapters. The String arrays below are parallel and indexed by
 * chapter position in chapters; changePageView fills one index at a time.
 */
public class NovelChapterFragment extends Fragment {

    MyGlobalValue globalValue;
    LinearLayout bottomBar;
    RelativeLayout contentLayout;
    NoScrollViewPager pager;
    NoScrollViewPager chapterPager;
    TouchyWebView[] webViews;
    RelativeLayout[] buyLayouts;
    TextView[] pageLabels;
    private RelativeLayout buyLayout;
    TextView titleView;
    private TextView buyNowText, batchBuyText, chapterPointText, buyPointText;
    CheckBox[] checkBoxes;
    private ImageView iconView;
    private RelativeLayout viewPagerLayout;
    View[] pageViews;
    /**
     * Like the other per-chapter arrays, this must hold at least chapters.length() slots or
     * changePageView throws on a high index.
     */
    String[] chapterIds;
    String[] chapterTitles;
    String[] freeFlags;
    String[] chapterRights;
    String[] chapterMedia;
    /**
     * Holds each chapter's "point" value, which becomes the price label ("<point> 點").
     */
    String[] chapterOrders2;
    /**
     * Holds each chapter's "publishtime" value.
     */
    String[] backgroundColors;
    String[] chapterOrders;
    String novelId;
    private String chapterId;
    JSONArray chapters;


    /**
     * True while the bars sit in their shown position. Show animations set it true and hide
     * animations set it false.
     */
    Boolean barsHidden = true;
    /**
     * Lock so only one bar animation starts per 400 ms window. Each taker clears it through a
     * delayed runnable.
     */
    Boolean animating = false;
    private int lastScrollY = 0;
    private Runnable pendingTask;

    /**
     * Used by onScrolled as the upward scroll distance from scrollStartY, in px.
     */
    int chapterIndex = 0;
    /**
     * Y where the current upward scroll began; 0 means no upward scroll is being measured.
     */
    int scrollStartY = 0;
    String lineHeight = "1.7em";
    /**
     * Page index driven by onSwipe, kept within 0 to chapters.length() - 1.
     */
    int currentPage2 = 0;
    /**
     * Spliced into the page CSS as padding-bottom in px.
     */
    int bottomPadding = 0;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                // A null action throws here and ends in the catch below.
                if (intent.getAction().equals("NovelChapterContent_updata")) {// 動作檢測
                    String sharedPreferences_Novelchaptercontent_KeepOn_editor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");//取出Key
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    if (sharedPreferences_Novelchaptercontent_KeepOn_editor != null) {
                        //更新UI狀態
                        handleKeepOnUpdate(NovelChapterFragment.this, sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the broadcast still hides the loading views, so the
                // spinner cannot stay up.
                globalValue.hideLoadingViews();
            }
        }
    }

    /**
     * The fragments and titles lists stay the same length, and index i of each belongs to the same
     * page.
     */
    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Not calling super keeps page fragments attached after they leave the offscreen window.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed here.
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
    }
    /**
     * Builds the page view for chapter index and stores it in pageViews[index]. index must be
     * valid for chapters and every array. Line 491 dereferences freeFlags and chapterRights, so
     * the JSON for this chapter must carry every key read below.
     */
    public final void changePageView(final int index) {

        Log.d("NovelChapterContent", "20180801 Y ------------- changePageViewAction ");
        try {
            // One try covers all reads, so a missing key leaves the later fields of this index
            // unfilled.
            chapterIds[index] = chapters.getJSONObject(index).getString("chapter_id");
            // Reduces the title to plain text; it is escaped again before it goes into the HTML.
            chapterTitles[index] = Html.fromHtml(chapters.getJSONObject(index).getString("title")).toString();
            freeFlags[index] = chapters.getJSONObject(index).getString("isfree");
            chapterOrders2[index] = chapters.getJSONObject(index).getString("point");
            backgroundColors[index] = chapters.getJSONObject(index).getString("publishtime");
            chapterOrders[index] = chapters.getJSONObject(index).getString("order");
            chapterMedia[index] = chapters.getJSONObject(index).getString("ver");
            chapterRights[index] = chapters.getJSONObject(index).getString("right");
            Log.d("NovelChapterContent", "20180106 test handlePagePosition ："+index);
            Log.d("NovelChapterContent", "20180106 test title ："+chapterTitles[index]);
            Log.d("NovelChapterContent", "20180106 test isfree ："+freeFlags[index]);
            Log.d("NovelChapterContent", "20180106 test right :"+chapterRights[index]);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(MyGlobalValue.getActivity());
        int id = com.galmebex.ccstore.gt.R.layout.fragment_novelchaptercontent_viewpager;
        View page = inflater.inflate(id, null);
        // With bottomPadding 0 the rule reads "padding-bottom: 0px". TSC1 only forwards to TSC
        // from langConvert.js.
        String result = "<html><head><style type=\"text/css\">.title {padding: 30px;height: auto;text-align: center;}.content {padding-right: 25px;padding-left: 25px;padding-bottom: " + bottomPadding + "px;line-height: 26px;text-align: justify;\n" +
                "　text-justify: inter-ideograph;\n" +
                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                "　-webkit-text-align-last:justify; /*Chrome*/}</style>" +
                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                "</head><body style=\"line-height: 1;font-size:18px; word-break: break-word; color:'#000000';\" >";
        // A null title is concatenated as the text "null".
        result = result + "<div class=\"title\"><br><br><br>" + (chapterTitles[index] == null ? null : Html.escapeHtml(chapterTitles[index])) +"<br><br></div>";
        result = result + "</body></html>";

        webViews[index] = (TouchyWebView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_webview);
        webViews[index].getSettings().setJavaScriptEnabled(true);
        webViews[index].getSettings().setDefaultTextEncodingName("utf-8");

        webViews[index].getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViews[index].getSettings().setDomStorageEnabled(true);

        webViews[index].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are not fetched in this page.
        webViews[index].getSettings().setBlockNetworkImage(true);
        webViews[index].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webViews[index].getSettings().setDisplayZoomControls(false);
        webViews[index].getSettings().setLoadWithOverviewMode(true);
        webViews[index].getSettings().setUseWideViewPort(true);

        // Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
        webViews[index].getSettings().setSupportZoom(true);
        webViews[index].getSettings().setBuiltInZoomControls(true);


        // Consuming the long press keeps the WebView from starting text selection or its context
        // menu.
        webViews[index].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        //Register OnScrollChange Listener for WebView
        webViews[index].setOnScrollChangeListener(new TouchyWebView.OnScrollChangeListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt, Boolean atTop) {
                Log.d("NovelChapterContent", "滑動中 l : " + l);
                Log.d("NovelChapterContent", "滑動中 t : " + t);
                Log.d("NovelChapterContent", "滑動中 oldl : " + oldl);
                Log.d("NovelChapterContent", "滑動中 oldt : " + oldt);
                Log.d("NovelChapterContent", "scrollX:" + l + "  scrollY:" + t);

                // Stored on every event, even while the animation lock blocks the rest.
                globalValue.scrollY = t; //record current ScrollY

                // animating is set before any branch runs. An event that changes nothing still
                // blocks the next 400 ms of events.
                if (!animating) {
                    animating = true;
                    // At the top the bars are always brought back and the brightness panel is
                    // closed.
                    if (atTop) {
                        if (globalValue.brightnessPanelOpen) {
                            globalValue.toggleBrightnessPanel();
                        }
                        // show action bars
                        if (!barsHidden) {
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;

                            chapterIndex = 0;
                            scrollStartY = 0;
                        }
                    } else if (t > lastScrollY && barsHidden) {
                        Log.d("NovelChapterContent", "開始執行隱藏動畫效果");
                        // hide action bars
                        animating = true;
                        contentLayout.animate().translationYBy(-contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = false;

                        chapterIndex = 0;
                        scrollStartY = 0;
                    } else if(t < lastScrollY && !barsHidden){
                        if (scrollStartY == 0){
                            scrollStartY = t;
                        }
                        chapterIndex = scrollStartY - t;
                        Log.d("NovelChapterContent", "scorlltop : " + chapterIndex);
                        // bars come back only after scrolling up more than 100px
                        if (chapterIndex > 100){
                            chapterIndex = 0;
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            animating = true;
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;
                        }
                    }else if (t == lastScrollY && !barsHidden){
                        if (scrollStartY == 0){
                            scrollStartY = t;
                        }
                        Log.d("NovelChapterContent", "開始執行出現動畫效果");
                        animating = true;
                        contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = true;
                    }

                    // Handler binds to the calling thread's looper, the UI thread for scroll
                    // callbacks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    }, 400);
                }
                // Updated even when the lock skipped this event, so direction is always judged
                // against the latest position.
                lastScrollY = t;
            }


            @Override
            public void onReachTop() {
                Log.d("NovelChapterContent", "滑动到顶部");
                // Waits 400 ms so a scroll animation already running can finish before the bars
                // are shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!animating){
                            if (!barsHidden) {
                                Log.d("NovelChapterContent", "開始執行出現動畫效果");
                                animating = true;
                                contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                                bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                                barsHidden = true;

                                chapterIndex = 0;
                                scrollStartY = 0;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animating = false;
                                    }
                                }, 400);

                            }
                        }
                    }
                }, 400);
            }

            @Override
            public void onReachBottom() {
                Log.d("NovelChapterContent", "滑动到底部");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!animating){
                            if (!barsHidden) {
                                animating = true;
                                contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                                bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                                barsHidden = true;

                                chapterIndex = 0;
                                scrollStartY = 0;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animating = false;
                                    }
                                }, 400);

                            }
                        }
                    }
                }, 400);
            }

            // "left" moves to the next chapter and "right" to the previous one, bounded by the
            // chapter count. Any other value does nothing.
            @Override
            public void onSwipe(String direction) {
                if (globalValue.brightnessPanelOpen) {
                    globalValue.toggleBrightnessPanel();
                }


                if (!animating) {
                    animating = true;
                    boolean carryAction = false;

                    if (direction.equals("left")) {
                        if (currentPage2 < chapters.length() -1) {
                            currentPage2 = currentPage2 + 1;
                            carryAction = true;
                        }
                    } else if (direction.equals("right")) {
                        if (currentPage2 > 0) {
                            currentPage2 = currentPage2 - 1;
                            carryAction = true;
                        }
                    }

                    if (carryAction) {
                        pager.setCurrentItem(currentPage2, true);
                    } else {
                        // No page change happened, so the lock is released right away.
                        animating = false;
                    }
                }


            }
        });

        viewPagerLayout = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_viewpager_layout);
        // Measuring with unspecified specs gives measured sizes before the first layout pass.
        viewPagerLayout.measure(0, 0);

        buyLayouts[index] = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout_RelativeLayout);
        // The overlay takes taps so they do not reach the WebView under the locked page.
        buyLayouts[index].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("EditorChapter", "按了封鎖的畫面");
            }
        });

        buyLayout = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout);
        WindowManager wm = (WindowManager) MyGlobalValue.getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        //儲值點數LAYOUT高
        RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height/2);
        parames.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  // 位置設置為底端
        parames.setMargins(0,0,0,0); // 4個參數按順序分別是左上右下
        buyLayout.setLayoutParams(parames);

        buyNowText = (TextView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buynow_tv);
        try {
            // A book off the shelf ("N") hides purchase controls. A missing key is caught and
            // leaves them visible.
            if(globalValue.bookDetailJson.getString("is_shelf").equals("N")){
                buyNowText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int finalIndex = index;
        buyNowText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", finalIndex + " 章節 : " + chapterIds[finalIndex] + " 免費 :" + freeFlags[finalIndex] + " 授權 : " + chapterRights[finalIndex] + " 點數：" + chapterOrders2[finalIndex]);
                startChapterPurchase(NovelChapterFragment.this, finalIndex);
            }
        });

        checkBoxes[index] = (CheckBox) page.findViewById(com.galmebex.ccstore.gt.R.id.novelchaptercontent_KeepOn_CheckBox);
        //Activity中 取得sharedPreferences操作
        SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.memberAccount, Context.MODE_PRIVATE);

        //執行sharedPreferences操作
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.d("NovelChapterContent", "20180705 getMemberAccount : " + globalValue.memberAccount);
        Log.d("NovelChapterContent", "20180705 product_id : " + chapterId);
        Log.d("NovelChapterContent", "20180705 KeepOn : " + sharedPreferences.getString(chapterId, "false"));
        Log.d("NovelChapterContent", "20180705 .equals(\"false\") : " + sharedPreferences.getString(chapterId, "false").equals("false"));
        // Only logged-in users get a checkbox state and click listener.
        if(globalValue.loginFlag != null && globalValue.loginFlag != ""){

            if (sharedPreferences.getString(chapterId, "false").equals("false")) {
                //資料顯示"false"，等於未打勾，取消打勾功能
                editor.putString(chapterId,"false").commit();
                checkBoxes[index].setChecked(false);
            } else {
                Log.d("NovelChapterContent", "20180705 creat 紀錄是否自動購買 : " + sharedPreferences.getString(chapterId, "false"));
                if (!sharedPreferences.getString(chapterId, "false").equals("false")) {
                    checkBoxes[index].setChecked(true);
                } else {
                    checkBoxes[index].setChecked(false);
                }
            }

            checkBoxes[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("NovelChapterContent", "20180629 點擊不再詢問 : " + checkBoxes[index].isChecked());
                    try {
                        String address = "";
                        // contenttype 1, 2 and 3 map to store sections. Any other value leaves the
                        // path segment empty.
                        switch (globalValue.bookDetailJson.get("contenttype").toString()){
                            case "1":
                                address = "讀小說";
                                break;
                            case "2":
                                address = "出版創作";
                                break;
                            case "3":
                                address = "有聲書";
                                break;
                        }
                        String mark;
                        // Reports the box on the current pager page, which may differ from the
                        // clicked index.
                        if(checkBoxes[currentPage2].isChecked()){
                            mark="ON";
                        }else{
                            mark="OFF";
                        }
                        GaTracker.trackEvent(getContext(), "文章頁", "不再詢問", mark,
                                "市集/" + address +"/文章頁/" + globalValue.bookDetailJson.get("main_category").toString() +"/"
                                        + globalValue.bookDetailJson.get("sub_category").toString() +"/"+ globalValue.bookDetailJson.get("title").toString() +"/"+ titleView.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        batchBuyText = (TextView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_batch_tv);
        try {
            if(globalValue.bookDetailJson.getString("is_shelf").equals("N")){
                batchBuyText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        batchBuyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "批次購買按鈕");
                Toast.makeText(MyGlobalValue.getActivity(), " 敬請期待 ",Toast.LENGTH_SHORT).show();
            }
        });

        chapterPointText = (TextView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_chapterpoint);
        try {
            if(globalValue.bookDetailJson.getString("is_shelf").equals("N")){
                chapterPointText.setVisibility(View.GONE);
                TextView tv = (TextView)page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_chapterpoint_);
                tv.setText("書本已下架，不可購買。");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A chapter without a point value shows "null 點".
        chapterPointText.setText(chapterOrders2[index] + " 點");
        Log.d("NovelChapterContent", finalIndex + " 章節 : " + chapterIds[finalIndex] + " 免費 :" + freeFlags[finalIndex] + " 授權 : " + chapterRights[finalIndex] + " 點數：" + chapterOrders2[finalIndex]);

        // The page opens when isfree is anything but "0" or "N", or right is anything but "N".
        // Example: isfree "0", right "N" shows the buy layout; isfree "0", right "Y" opens the
        // page.
        if((!freeFlags[index].equals("0") && !freeFlags[index].equals("N")) || !chapterRights[index].equals("N")){
            Log.d("NovelChapterContent", "20180106 test ：免費");
            buyLayouts[index].setVisibility(View.GONE);

            // The script needs jQuery loaded in the page to reveal #showFlag2018.
            webViews[index].setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
                    webViews[finalIndex].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                    Log.d("NovelChapterContent", "20180322 執行完畢");
                }
            });
        } else {
            Log.d("NovelChapterContent", "20180106 test ：需購買");
            buyLayouts[index].setVisibility(View.VISIBLE);
        }

        pageLabels[index] = (TextView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_remainingpoint);
        try {
            if(globalValue.bookDetailJson.getString("is_shelf").equals("N")){
                pageLabels[index].setVisibility(View.GONE);
                TextView tv = (TextView)page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_remainingpoint_);
                tv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        buyPointText = (TextView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buypoint_tv);
        try {
            if(globalValue.bookDetailJson.getString("is_shelf").equals("N")){
                buyPointText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        buyPointText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "購買儲值點數");
                try {
                    String address = "";
                    switch (globalValue.bookDetailJson.getString("contenttype")){
                        case "1":
                            address = "讀小說";
                            break;
                        case "2":
                            address = "出版創作";
                            break;
                        case "3":
                            address = "有聲書";
                            break;
                    }

                    GaTracker.trackEvent(MyGlobalValue.getActivity(), "文章頁", "購買儲值點數", globalValue.bookDetailJson.getString("title") +"/"+ titleView.getText().toString(),
                            "市集/" + address +"/文章頁/" + globalValue.bookDetailJson.getString("main_category") +"/"
                                    + globalValue.bookDetailJson.getString("sub_category")+"/"+ globalValue.bookDetailJson.getString("title") +"/"+ titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores the position index as text, not the chapter id.
                globalValue.selectedChapter = index + "";
                globalValue.selectedNovelId = novelId;

                // Logged-in users see the loading view, and a Firebase flag picks a subscription
                // query or the reserve-value page. Otherwise the page type is saved before login
                // opens.
                if(globalValue.loginFlag != null && globalValue.loginFlag != ""){

                    // Query user subscription status before doing selection
                    globalValue.loadingView.setVisibility(View.VISIBLE);

                    if(FirebaseConfigVersionHelper.useFirebaseAsConfigServer){
                        ((MainActivity) getContext()).queryServiceSubscription(getContext(), "0", getActivity(), PageTypes.PageType.NovelChapterContent);
                    }else {
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                                PageTypes.PageType.NovelChapterContent, UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
                    }


                }else {
                    globalValue.currentPageType = PageTypes.PageType.NovelChapterContent;
                    ((MainActivity)getActivity()).openLoginFragment();
                }
            }
        });

        // Set last, so pageViews[index] only holds a fully wired page.
        pageViews[index] = page;

        Log.d("NovelChapterContent", "20180801 Y ------------- changePageViewAction End");
    }

}
