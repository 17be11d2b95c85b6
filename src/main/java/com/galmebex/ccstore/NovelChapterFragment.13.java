package com.galmebex.ccstore;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.PageTypes;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NovelChapterFragment extends Fragment {

    View rootView;
    MyGlobalValue globalValue;
    private String chapterId;
    LinearLayout bottomBar;
    TextView titleView;
    JSONArray chapters;
    TouchyWebView[] webViews;
    SharedPreferences prefs;
    Handler handler;
    private Runnable pendingTask;
    RelativeLayout[] buyLayouts;
    RelativeLayout contentLayout;
    private ImageView shareIcon;
    private RelativeLayout bigLineHeightLayout;
    private TextView  bigFontText;
    File cacheFile;

    private Boolean enabled = true;
    int currentPage = 0;
    NoScrollViewPager pager;
    private int currentIndex = 0;
    Boolean barsHidden = true;
    Boolean animating = false;
    View[] pageViews;

    List<String> fontSizes = new ArrayList<>();
    String[] brightnessLabels;
    String[] chapterIds;
    String[] fontSizeLabels;
    String[] chapterRights;
    TextView[] pageLabels;
    String[] freeFlags;
    int currentPage2 = 0;
    NoScrollViewPager pager2;
    View[] novelPageViews;
    TouchyWebView[] webViews2;
    RelativeLayout[] buyLayouts2;
    JSONArray chapters2;
    int colorIndex = 0;
    private int lastPositionY = 0;
    private int lastPositionN = 0;
    Boolean autoBuyPending = false;
    Boolean isLastPageY = false;
    Boolean enabled2 = false;
    Boolean isLastPageN = false;
    private int downloadingCount = 0;

    public final void setBookmark(int brightness) {

        prefs=getActivity().getSharedPreferences("NovelChapterContentBrightness",Context.MODE_PRIVATE);
        // The value is saved before the permission check, so it persists even when the window is
        // not updated in this call.
        prefs.edit().putInt("getBrightness",brightness).commit();

        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        float tmp;

        Log.d("NovelChapterContent","亮度："+brightness);

        // -1 表示跟隨系統亮度，其餘將 0~255 換算成 0~1
        if ( brightness == -1 ) {
            tmp = -1;
            Log.d("NovelChapterContent","亮度：true");
        } else {
            // This maps 0..255 onto 0..1; 128 becomes about 0.502 and 255 becomes 1.0.
            tmp = (float)brightness*(1/255f);
            Log.d("NovelChapterContent","亮度：false");
        }
        layout.screenBrightness = tmp;
        Log.d("NovelChapterContent","亮度：End");

        // On API 24 and above the window attributes are applied only once WRITE_SETTINGS has been
        // granted. Otherwise the settings screen opens with request code 9487, and this brightness
        // is not applied.
        if(Build.VERSION.SDK_INT>23) {
            if(!Settings.System.canWrite(MyGlobalValue.getActivity()))   //未取得修改系統設定權限時先要求授權
            {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + MyGlobalValue.getActivity().getPackageName()));
                startActivityForResult(i,9487);
            }
            else{
                getActivity().getWindow().setAttributes(layout);
            }

        }
        else{
            getActivity().getWindow().setAttributes(layout);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This local variable shadows the field handler, so only globalValue.contentHandler
            // receives this instance.
            Handler handler;
            handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    // Message 1001 rebuilds the views and marks loading as done. Other holders of
                    // contentHandler can post it.
                    case 1001:
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        hideLoading();
                        globalValue.hideLoadingViews();
                        break;
                    default:
                        break;
                }
            }
        };
        globalValue.contentHandler = handler;
            // If initViews throws, the catch below only logs, and the delayed task is never
            // scheduled.
            initViews();
            hideLoading();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadingFlag stays false from onCreateView until this task runs after
                    // loadingDelay, or until message 1001 arrives.
                    globalValue.loadingFlag = true;
                    globalValue.loadingStep = 0;

                    if(globalValue.pageType == PageTypes.PageType.SecondBookCase){
                        globalValue.secondBookCaseView.setVisibility(View.VISIBLE);
                    }

                    globalValue.hideLoadingViews();
                }
            },globalValue.loadingDelay);
        }catch (Exception e){
            Log.d("NovelChapterContent","onActivityCreated Exception");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("NovelChapterContent","onAttach()............");
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.galmebex.ccstore.gt.R.layout.fragment_novelchaptercontent, container, false);
        // getArguments must be non-null. A missing "_positionNow" yields 0, which starts reading
        // at the first chapter.
        currentPage2 = this.getArguments().getInt("_positionNow");
        lastPositionY = this.getArguments().getInt("_positionNow");

        chapterId = this.getArguments().getString("_product_id");
        globalValue = (MyGlobalValue)getActivity().getApplication();
        globalValue.loadingFlag=false;
        globalValue.bookId = chapterId;
        // Seeding pendingChapterIndexA with the start page lets the scroll edge checks work before
        // any selection.
        globalValue.pendingChapterIndexA = currentPage2;
        globalValue.startChapterIndex = currentPage2;
        // The chapter points shown in pageLabels start from "0" each time this view is created.
        globalValue.chapterPoints="0";

        return (rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("NovelChapterContent","onDestroy()............");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("NovelChapterContent","20180803 onDestroyView()............");
        try {
            getContext().unregisterReceiver(new ChapterUpdateReceiver());
        } catch (Exception e) {
            globalValue.hideLoadingViews();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("NovelChapterContent","onDetach()............");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("NovelChapterContent","onPause()............");

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("NovelChapterContent", "20180803 onResume() star ............");
            IntentFilter intentFilter = new IntentFilter("NovelChapterContent_updata");
            intentFilter.addAction("NovelChapterContent_updata");
            // A new receiver instance is registered on every resume, listening for the
            // NovelChapterContent_updata action.
            getContext().registerReceiver(new ChapterUpdateReceiver(), intentFilter);
            Log.i("NovelChapterContent", "20180803 onResume() end ............");
        } catch (Exception e) {
                e.printStackTrace();
        }



    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("NovelChapterContent","onStart()............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("NovelChapterContent", "onStop()............");
    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * fragments and titles stay index-aligned only because both are appended here together.
         */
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

        /**
         * With an empty body, the adapter never removes a page once it has been created.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(globalValue.brightnessAdjustable) {
                if (Build.VERSION.SDK_INT > 23) {
                    if (!Settings.System.canWrite(MyGlobalValue.getActivity()))   //未取得修改系統設定權限時先要求授權
                    {
                        Log.d("NovelChapterContent", "20180806 OnClick 時監聽 沒有權限");

                        // Clearing the flag stops later progress events from reopening the
                        // settings screen again and again.
                        globalValue.brightnessAdjustable = false;

                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + MyGlobalValue.getActivity().getPackageName()));
                        startActivityForResult(i, 9487);
                    } else {
                        Log.d("NovelChapterContent", "20180806 OnClick 時監聽 有權限");
                        // The raw progress is passed on, and setBookmark treats it as 0..255.
                        setBookmark(progress);
                    }
                } else {
                    Log.d("NovelChapterContent", "20180806 OnClick 時監聽 有權限");
                    setBookmark(progress);
                }
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    final class ScrollPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private ScrollPageChangeListener() {
        }

        @Override

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e("suo", "position:" + position + "|positionOffset:" + positionOffset + "|positionOffsetPixels:" + positionOffsetPixels);

            // positionOffsetPixels is 0 only when the pager has settled on a page. While pager B
            // is active, pendingChapterIndexA is -1, so neither edge branch runs here.
            if(globalValue.pendingChapterIndexA==0) {
                if(positionOffsetPixels==0){
                    if(autoBuyPending){
                        Log.e("NovelChapterContent", "20180207 已經是第一頁");
                    }
                    autoBuyPending = true;
                    isLastPageY = false;
                }
            }else if(globalValue.pendingChapterIndexA==pageViews.length-1){
                // The toast fires only when the pager settles on the last page a second time. The
                // first settle just sets isLastPageY.
                if(positionOffsetPixels==0){
                    if(isLastPageY){
                        Log.e("NovelChapterContent", "20180207 已經是最後一頁");
                        globalValue.showToast("已經是最後一頁");
                    }
                    autoBuyPending = false;
                    isLastPageY = true;
                }
            }else {
                autoBuyPending = false;
                isLastPageY = false;
            }

            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public final void onPageSelected(final int position) {

            animating = true;
            Log.d("NovelChapterContent", "20180801 Y 監聽換頁時的動作  : "+String.valueOf(position));
            // Paging is switched off before any work is done, so further swipes are ignored.
            // Nothing in this listener turns paging back on.
            if (pager.getPagingEnabled()) {
                pager.setPagingEnabled(false);
                Log.i("NovelChapterContent", "20180801 Y page selected " + position);
                NovelChapterFragment.this.currentPage = position;
                NovelChapterFragment.this.currentPage2 = position;
                globalValue.pendingChapterIndexA = position;
                // Setting B to -1 marks the first pager as the active one for both scroll
                // listeners. The second pager does the reverse.
                globalValue.pendingChapterIndexB = -1;
                // Page views are created lazily, the first time a page is selected.
                if (pageViews[NovelChapterFragment.this.currentPage] == null) {
                    Log.d("NovelChapterContent", "20180801 Y  監聽換頁時的動作 建立 View  : "+NovelChapterFragment.this.currentPage);
                    changePageView(NovelChapterFragment.this.currentPage);
            }
            applyBackgroundToPage(NovelChapterFragment.this.currentPage);

                try {
                    titleView.setText(Html.fromHtml(chapters.getJSONObject(NovelChapterFragment.this.currentPage).getString("title")));
                    pageLabels[NovelChapterFragment.this.currentPage2].setText(globalValue.chapterPoints+" 點");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Readers with no member token are stored under "GUEST".
                String memberId = "GUEST";
                if (globalValue.memberToken != null && !globalValue.memberToken.equals("")){
                    memberId=globalValue.memberId;
                }
                List<BookRecord> bookCaseList = globalValue.chapterDao.getBookCaseList(chapterId,memberId);


                Log.d("NovelChapterContent", "商品數量 : "+bookCaseList.size());

                // Only the first bookshelf record for this book is updated. An empty list skips
                // the update.
                if(bookCaseList.size()>0){
                    String date = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                    String trimmedDate = date.substring(0,date.length());

                    bookCaseList.get(0).lastChapterId=chapterIds[NovelChapterFragment.this.currentPage];

                    bookCaseList.get(0).lastChapterIndex = ""+NovelChapterFragment.this.currentPage;
                    // An empty readProgress is stored as "0" so the record always holds a number.
                    if(bookCaseList.get(0).readProgress.equals("")){
                        bookCaseList.get(0).readProgress="0";
                    }
                    bookCaseList.get(0).updateTime = trimmedDate;
                    Log.d("NovelChapterContent","20180820 加入書櫃 "+globalValue.chapterDao.updateBookCase(bookCaseList.get(0)));

                }

            // When online, onChapterShown handles the page. When offline, the chapter loads
            // through loadChapter instead.
            if(globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                Log.d("NovelChapterContent", "20180801 Y  監聽換頁時的動作  : 有網路");
                onChapterShown(MyGlobalValue.getActivity(), NovelChapterFragment.this.currentPage);
                    }else {
                        Log.d("NovelChapterContent", "20180106 監聽換頁時的動作  : 沒網路");
                        loadChapter(NovelChapterFragment.this.currentPage);
                }

                    // && binds tighter than ||, so the chapter opens when freeFlags is neither "0"
                    // nor "N", or when chapterRights is anything but "N". For example, flag "N"
                    // with right "Y" opens the chapter, while flag "0" with right "N" shows the
                    // buy layout.
                    if (!freeFlags[NovelChapterFragment.this.currentPage2].equals("0") && !freeFlags[NovelChapterFragment.this.currentPage2].equals("N") || !chapterRights[NovelChapterFragment.this.currentPage2].equals("N")) {
                        Log.d("NovelChapterContent", "20180106 test ：免費");
                        buyLayouts[NovelChapterFragment.this.currentPage2].setVisibility(View.GONE);
                        webViews[NovelChapterFragment.this.currentPage2].setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
                                // The index is read when loading finishes, not when this client is
                                // set, so it targets whichever page is current at that moment.
                                webViews[NovelChapterFragment.this.currentPage2].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                                Log.d("NovelChapterContent", "20180322 執行完畢");
                            }
                        });
                    }
                    else {
                    Log.d("NovelChapterContent", "20180106 test ：需購買");
                    // When offline the buy layout is left in whatever state it already had.
                    if(globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                        buyLayouts[NovelChapterFragment.this.currentPage2].setVisibility(View.VISIBLE);
                    }
                }
                if (lastPositionY != currentPage2) {
                    // Rows in chapterListAdapter sit one after the chapter index; chapter 3 is row
                    // 4. Both the old row and the new row are redrawn so the highlight moves.
                    globalValue.chapterListAdapter.notifyItemRangeChanged(lastPositionY+1,1);
                    globalValue.chapterListAdapter.notifyItemRangeChanged(currentPage2+1,1);
                    lastPositionY = currentPage2;
                }

                // This refresh runs on every selection, with no inequality check. It redraws the
                // novel list rows at lastPositionN and colorIndex.
                if (globalValue.novelChapterListAdapter != null){
                    globalValue.novelChapterListAdapter.notifyItemRangeChanged(lastPositionN,1);
                    globalValue.novelChapterListAdapter.notifyItemRangeChanged(colorIndex,1);
                    lastPositionN = colorIndex;
                }
            }
        }
    }

        final class NovelPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

            private NovelPageChangeListener() {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("suo", "position:" + position + "|positionOffset:" + positionOffset + "|positionOffsetPixels:" + positionOffsetPixels);

                // This mirrors the first pager's edge checks on pendingChapterIndexB, which is -1
                // while pager A is active.
                if(globalValue.pendingChapterIndexB==0) {
                    if(positionOffsetPixels==0){
                        if(enabled2){
                            Log.e("NovelChapterContent", "20180207 已經是第一頁");
                        }
                        enabled2 = true;
                        isLastPageN = false;
                    }
                }else if(globalValue.pendingChapterIndexB==novelPageViews.length-1){
                    if(positionOffsetPixels==0){
                        if(isLastPageN){
                            Log.e("NovelChapterContent", "20180207 已經是最後一頁");
                            globalValue.showToast("已經是最後一頁");
                        }
                        enabled2 = false;
                        isLastPageN = true;
                    }
                }else {
                    enabled2 = false;
                    isLastPageN = false;
                }

                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }


            @Override
            public final void onPageSelected(int position) {
                animating = true;
                Log.d("NovelChapterContent", "20180801 N 監聽換頁時的動作  : "+String.valueOf(position));
                if (pager2.getPagingEnabled()) {
                    pager2.setPagingEnabled(false);
                    Log.i("NovelChapterContent", "20180801 N page selected " + position);
                    NovelChapterFragment.this.currentIndex = position;
                    colorIndex = position;
                    globalValue.pendingChapterIndexA = -1;
                    globalValue.pendingChapterIndexB = position;
                    // Pages in the second pager are likewise created on first selection.
                    if (novelPageViews[NovelChapterFragment.this.currentIndex] == null) {
                        Log.d("NovelChapterContent", "20180801 N  監聽換頁時的動作 建立 View  : " + (NovelChapterFragment.this.currentIndex));
                        createPage(currentIndex);
                    }
                    applyBackgroundToSecondaryPage(NovelChapterFragment.this.currentIndex);

                    try {
                        titleView.setText(Html.fromHtml(chapters2.getJSONObject(NovelChapterFragment.this.currentIndex).getString("title")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if(globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                    Log.d("NovelChapterContent", "20180801 N 監聽換頁時的動作  : 有網路");
                    // When online the chapter is loaded by colorIndex; when offline loadChapter2
                    // uses currentIndex. The two hold the same position here.
                    loadChapter(MyGlobalValue.getActivity(), NovelChapterFragment.this.colorIndex);

                }
                else {
                    Log.d("NovelChapterContent", "20180106 監聽換頁時的動作  : 沒網路");
                        loadChapter2(NovelChapterFragment.this.currentIndex);
                }


                    // This is the same precedence test as in the first pager, with
                    // brightnessLabels in place of freeFlags and fontSizeLabels in place of
                    // chapterRights. Unlike the first pager, the buy layout is shown here whether
                    // or not there is a network.
                    if (!NovelChapterFragment.this.brightnessLabels[NovelChapterFragment.this.colorIndex].equals("0") && !NovelChapterFragment.this.brightnessLabels[NovelChapterFragment.this.colorIndex].equals("N") || !NovelChapterFragment.this.fontSizeLabels[NovelChapterFragment.this.colorIndex].equals("N")) {
                        Log.d("NovelChapterContent", "20180106 test ：免費");
                        buyLayouts2[colorIndex].setVisibility(View.GONE);
                        webViews2[colorIndex].setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
                                webViews2[colorIndex].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                                Log.d("NovelChapterContent", "20180322 執行完畢");
                            }
                        });
                    } else {
                        Log.d("NovelChapterContent", "20180106 test ：需購買");
                        buyLayouts2[colorIndex].setVisibility(View.VISIBLE);
                    }

                    if (lastPositionN != colorIndex) {
                        globalValue.novelChapterListAdapter.notifyItemRangeChanged(lastPositionN, 1);
                        globalValue.novelChapterListAdapter.notifyItemRangeChanged(colorIndex, 1);
                        lastPositionN = colorIndex;
                    }

                    // currentPage2 does not change in this pager, so after this block
                    // lastPositionY equals currentPage2.
                    if (globalValue.chapterListAdapter != null) {
                        globalValue.chapterListAdapter.notifyItemRangeChanged(lastPositionY + 1, 1);
                        globalValue.chapterListAdapter.notifyItemRangeChanged(currentPage2 + 1, 1);
                        lastPositionY = currentPage2;
                    }
                }
            }
        }

    /*監聽廣播更改設定*/
    public final class ChapterUpdateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                String action = intent.getAction();
                String _fileSize = null;

                // A null action throws here and ends in the catch, which hides the loading views.
                if (action.equals("NovelChapterContent_updata")) {

                    _fileSize = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive " + "sharedPreferences_Novelchaptercontent_KeepOn_editor : " + String.valueOf(_fileSize));
                    // applyKeepOnSetting runs only when the broadcast carries this extra.
                    if (_fileSize != null) {
                        applyKeepOnSetting(_fileSize);
                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }

}
