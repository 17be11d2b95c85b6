package com.galmebex.ccstore;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChapterFragment extends Fragment {

    private FrameLayout fragmentLayout;
    private ImageView backButton;
    private ImageView settingIcon;
    private ImageView searchIcon;
    private ImageView textIcon;
    private ImageView tagIcon;
    private ImageView shareIcon;
    private RelativeLayout moreLayout;
    private ImageView moreIcon;
    TextView titleView;
    NoScrollViewPager pager2;
    RelativeLayout contentLayout;
    LinearLayout bottomBar;
    View rootView;
    private Runnable pendingTask;
    private String chapterId;
    Handler handler;
    List<String> fontSizes = new ArrayList<>();
    int fontSizeIndex;
    private LinearLayout menuLayout;
    SharedPreferences prefs;
    JSONArray chapters2;
    private LinearLayout colorLayout;
    MyGlobalValue globalValue;
    RelativeLayout[] buyLayouts2;
    File cacheFile;
    private RelativeLayout traditionalLayout;
    private RelativeLayout simplifiedLayout;
    private TextView traditionalText;
    private TextView simplifiedText;

    private LinearLayout actionList;
    private LinearLayout actionListEmpty;
    private FrameLayout actionStatusBar;

    private SeekBar brightnessSeek;
    private TextView seekText;
    private TextView leftText;
    private TextView bigFontText;
    private ImageView prevButton;
    private ImageView midFontImage;
    private ImageView bigFontImage;
    private RelativeLayout lineHeightMiddleLayout;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bigLineHeightLayout;
    private TextView lineHeightText;
    private TextView menuTextTwo;
    private TextView bigLineHeightText;
    private ImageView lineHeightSmallIcon;
    private ImageView fontSizeIcon;
    private ImageView bigLineHeightImage;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView orangeTheme;
    private ImageView highlightIcon;
    private ImageView blackTheme;
    private ImageView blackCheckIcon;
    private ImageView loadingIcon;
    int bottomPadding = 0;

    private RelativeLayout loadingLayout;
    private ProgressBar loadingBar;
    private Boolean enabled = true;
    /**
     * Handles the "NovelChapterContent_updata" broadcast and forwards its string extra to
     * afterReportError.
     */
    public final class ChapterUpdateReceiver extends BroadcastReceiver{

        @Override
        public final void onReceive(Context context, Intent intent) {
            try{
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                // A null action throws here. Any exception in this handler ends in hiding the
                // loading views.
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String sharedPreferences_Novelchaptercontent_KeepOn_editor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    // Only a present extra is forwarded. A missing one is ignored.
                    if (sharedPreferences_Novelchaptercontent_KeepOn_editor != null) {
                        NovelChapterFragment.afterReportError(NovelChapterFragment.this, sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    }
                }
            }
            catch (Exception e){
                globalValue.hideLoadingViews();
            }

        }
    }

    private ImageView selectImage;
    @TargetApi(23)
    private void initViews(){

        try{
            MyGlobalValue.readerType = PageTypes.PageType.NovelChapterContent;
            globalValue.pageReady = true;

            // When coming from SecondBookCase without a network, the content root is hidden after
            // 500ms. In every other case it is hidden at once.
            if(globalValue.currentPageType == PageTypes.PageType.SecondBookCase && !globalValue.isNetworkAvailable(MyGlobalValue.getActivity()))
            {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        globalValue.contentRoot.setVisibility(View.GONE);
                    }
                }, 500);
            }
            else
            {
                globalValue.contentRoot.setVisibility(View.GONE);
            }

            // 判斷狀態列的高度取得方式
            int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = getActivity().getResources().getDimensionPixelSize(resourceId);
            fragmentLayout = (FrameLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_statusbar);
            // The spacer view takes the status bar height so content laid out under the bar starts
            // below it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            fragmentLayout.setLayoutParams(lp);

            // The status bar color can only be set from API 21. On older versions the bar is left
            // unchanged, but the spacer views above still take its height.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();  // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.frame));
            }

            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.NovelChapterContent_Mask);
            globalValue.maskView = loadingLayout;
            // An empty listener consumes taps so they do not reach views under the loading mask.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            loadingBar = (ProgressBar) rootView.findViewById(R.id.NovelChapterContent_Mask_progressbar);
            globalValue.maskProgressBar = loadingBar;

            // 判斷 ActionBar 的高度取得方式
            actionStatusBar = (FrameLayout) rootView.findViewById(R.id.novelchaptercontent_layout_action_list_statusbar);
            // The chapter list panel reserves the same status bar height at its top.
            LinearLayout.LayoutParams lp_actionBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            actionStatusBar.setLayoutParams(lp_actionBar);

            Log.d("NovelChapterContent", "getBeforePage : " + globalValue.currentPageType);

            // 紀錄前一個頁面，如果是登入頁，則紀錄前前一個頁面
            if(globalValue.currentPageType == PageTypes.PageType.UserInformation_v1_ReserveValue){
                globalValue.currentPageType = globalValue.previousPageType;
            }
            else{
                globalValue.previousPageType = globalValue.currentPageType;
            }

            // 返回鍵
            backButton = (ImageView) rootView.findViewById(R.id.novelchaptercontent_x_btn);
            MyGlobalValue.expandTouchArea(backButton);
            // 右上icon
            settingIcon = (ImageView) rootView.findViewById(R.id.icon_setting);
            searchIcon = (ImageView) rootView.findViewById(R.id.icon_search);
            textIcon = (ImageView) rootView.findViewById(R.id.icon_text);
            tagIcon = (ImageView) rootView.findViewById(R.id.icon_tag);
            shareIcon = (ImageView) rootView.findViewById(R.id.icon_share);
            moreLayout = (RelativeLayout) rootView.findViewById(R.id.icon_more_layout);
            moreIcon = (ImageView) rootView.findViewById(R.id.icon_more);

            titleView = (TextView) rootView.findViewById(R.id.fragment_novelchaptercontent_title);
            globalValue.chapterTitleView = titleView;

            // 底部主要內容
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_r_layout);
            // measure(0, 0) measures with an unspecified size, so the views report a wrap-content
            // size before any layout pass has run.
            contentLayout.measure(0, 0);
            bottomBar = (LinearLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_layout);
            bottomBar.measure(0, 0);
            contentLayout.measure(0, 0);

            // An empty listener keeps taps on the content area from passing through to views
            // beneath it.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // 亮度選單
            menuLayout = (LinearLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_layout_word);

            // Brightness Panel
            globalValue.brightnessPanel = menuLayout;
            // The open flag is set true only while the panel is measured, and it ends false
            // because the panel starts closed.
            globalValue.brightnessPanelOpen = true;

            menuLayout.measure(0,0);
            menuLayout.getMeasuredWidth();
            int menu_l_h = menuLayout.getMeasuredHeight();
            globalValue.brightnessPanelOffset = (int)MyGlobalValue.dpToPx(20, MyGlobalValue.getActivity()) + menu_l_h;
            globalValue.brightnessPanelOpen = false;
            // Moves the panel down by its own height plus 20dp, the same sum kept in
            // brightnessPanelOffset, so opening can move it back by exactly that amount. The 10ms
            // duration makes this effectively immediate.
            menuLayout.animate().translationYBy(menu_l_h + (int)MyGlobalValue.dpToPx(20, MyGlobalValue.getActivity())).setDuration(10);
            Handler hand = new Handler();
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The panel is made visible only after the 1000ms delay, once it has already
                    // been moved off-screen.
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }, 1000);

            // 檢查 螢幕自動調整亮度 是否有開啟
            boolean autoBrightness;
            try {
                autoBrightness = Settings.System.getInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                autoBrightness = false;
            } catch (Exception e){
                e.printStackTrace();
                autoBrightness = false;
            }

            // 獲取亮度
            int brightness;
            prefs = getActivity().getSharedPreferences("NovelChapterContentBrightness", Context.MODE_PRIVATE);
            prefs.getInt("getBrightness",999);

            // 如果有開啟螢幕自動調整亮度 ...
            if(autoBrightness){
               ContentResolver cResolver = getActivity().getContentResolver();
               float fAutoValue=0;
               try {
                   fAutoValue = Settings.System.getFloat(cResolver,"screen_auto_brightness_adj");
               } catch (Exception e) {
                   e.printStackTrace();
               }
               //normalize between max and min value
               float value = ((fAutoValue+1)/2)*225;
               Log.d("NovelChapterContent", "[tsaiwh] Converted Value: " + String.valueOf(value));
               brightness = (int) value;
           }else{
               ContentResolver cResolver = getActivity().getContentResolver();
               try {
                   brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
               } catch (Exception e) {
                   e.printStackTrace();
                   // A failed read leaves the slider at 0.
                   brightness = 0;
               }
           }

            brightnessSeek = (SeekBar) rootView.findViewById(R.id.seek);
            // The slider spans 0..255. Its start value comes from the automatic mapping above or
            // from the system brightness.
            brightnessSeek.setMax(255);
            brightnessSeek.setProgress(brightness);
            brightnessSeek.setOnSeekBarChangeListener(new BrightnessSeekListener());

            // 編輯字體
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(12, getActivity())) +"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(14, getActivity()))+ "px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(16, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(18, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(20, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(22, getActivity())) + "px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(24, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(26, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(28, getActivity()))+"px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(30, getActivity())) + "px");
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(32, getActivity())) +"px");


            // 紀錄字體大小
            prefs = getActivity().getSharedPreferences("NovelChapterContentTextSize", Context.MODE_PRIVATE);
            int lastFontSize = prefs.getInt("getcontentSizeListposition",999);


           // 999 is the default for "nothing stored yet", which picks index 3, the 18dp entry. A
           // stored index is used as is, so it must stay within 0..10 of fontSizes.
           if(lastFontSize == 999)
           {
               fontSizeIndex = 3;
           }
           else
           {
                fontSizeIndex = lastFontSize;
           }

            // 字體選擇功能
            seekText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_small);
            leftText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_mid);
            bigFontText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_big);
            prevButton = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_small_image);
            midFontImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_mid_image);
            bigFontImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_big_image);

            // 行高頁面設定
            lineHeightMiddleLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_small_layout);
            bottomBarLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid_layout);
            bigLineHeightLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big_layout);
            lineHeightText = (TextView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_small);
            menuTextTwo = (TextView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid);
            bigLineHeightText = (TextView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big);
            lineHeightSmallIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_small_image);
            fontSizeIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid_image);
            bigLineHeightImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big_image);

            // 文字顏色設定
            boldIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_white);
            orangeTheme = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_orange);
            blackTheme = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_black);
            italicIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_white_image);
            highlightIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_orange_image);
            blackCheckIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_black_image);

            // 頁面顏色設定
            colorLayout = (LinearLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_layout_temp);

            // 轉換繁體字/簡體字
            traditionalLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_Language_Traditional_layout);
            traditionalText = (TextView) rootView.findViewById(R.id.novelchaptercontent_Language_Traditional);
            simplifiedLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_Language_Simplified_layout);
            simplifiedText = (TextView) rootView.findViewById(R.id.novelchaptercontent_Language_Simplified);

            actionList = (LinearLayout) rootView.findViewById(R.id.novelchaptercontent_layout_action_list);
            // 目錄 Panel
            globalValue.chapterListPanel = actionList;
            actionListEmpty = (LinearLayout) rootView.findViewById(R.id.novelchaptercontent_layout_action_list_empty);
            globalValue.chapterListBackdrop = actionListEmpty;
            selectImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_select_img);

            WindowManager wm = (WindowManager) MyGlobalValue.getActivity().getSystemService(Context.WINDOW_SERVICE);
            int screen_w = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();

            // The chapter list uses the width held in globalValue and fills the full height.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(globalValue.chapterListWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            actionList.setLayoutParams(lp1);
            // Moves the chapter list right by the full screen width so it starts off-screen. It
            // becomes visible only after the 200ms delay.
            actionList.animate().translationXBy(screen_w).setDuration(10);
            Handler hand2 = new Handler();
            hand2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionList.setVisibility(View.VISIBLE);
                }
            }, 200);

            loadingIcon = (ImageView) rootView.findViewById(R.id.novelChapterContentTempImage);

            // 60dp converted to whole pixels.
            bottomPadding = Math.round(MyGlobalValue.dpToPx(60, MyGlobalValue.getActivity()));

            globalValue.titleInput.setText("");

            // The worker thread only posts back to the UI thread, where these view changes must
            // run.
            new Thread(new Runnable()
            {
                public void run()
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            globalValue.loadingOverlay.setVisibility(View.GONE);
                            globalValue.autoBrightnessCheck.setChecked(false);
                        }

                    });
                }

            }).start();

           refreshPageState();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the chapter list. Listed chapters go to setBookInfo and removed ones (order "-1")
     * to pendingChapters, and pages load only on status 200.
     */
    private void loadChapterList(final Context context) {
        ApiRequestTask chapterTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id", "order_by", "account", "offline"};
            }

            @Override
            public String[] getParamValues() {
                Log.d("NovelChapterContent", globalValue.userAccount == null ? "true" : "false");
                return new String[]{chapterId, "chapter", globalValue.userAccount, "Y"};
            }
        });
        chapterTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject statusObj = new JSONObject(result);
                    // This object is filtered in place below, so it is parsed apart from
                    // statusObj, which still reads the unfiltered status.
                    JSONObject listObj = new JSONObject(result);
                    // 上架文章
                    for (int i = 0; i < listObj.getJSONArray("list").length(); i++) {
                        // An entry without "order" throws here, and the whole response is dropped
                        // in the catch below.
                        if(listObj.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")){
                            // Removing shifts the next entry into index i, so i is stepped back to
                            // check that index again. For example, with orders ["-1","-1","5"],
                            // removing index 0 moves the second "-1" to index 0, and the loop
                            // checks it next instead of skipping it.
                            listObj.getJSONArray("list").remove(i); i--;
                        }
                    }
                    Log.d("NovelChapterContent","20180801 上架文章總數" + listObj.getJSONArray("list").length());
                    globalValue.setBookInfo(listObj);
// 下架文章
                    JSONObject listObj2 = new JSONObject(result);
                    Log.d("NovelChapterContent","20180801 文章總數" + listObj2.getJSONArray("list").length());
                    for (int i = 0; i < listObj2.getJSONArray("list").length(); i++) {
                                if(!listObj2.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                                    listObj2.getJSONArray("list").remove(i); i--;
                                }
                    }
                    Log.d("NovelChapterContent","20180801 下架文章總數" + listObj2.getJSONArray("list").length());

                    globalValue.pendingChapters = listObj2;
                    Log.d("NovelChapterContent", "20180801 status : " + statusObj.get("status").toString());
                    // The status is compared as text, so both a numeric 200 and a string "200"
                    // pass. Any other status still stores both lists but loads no pages.
                    if (statusObj.get("status").toString().equals("200")) {
                        loadChapterPages();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // This request passes "1" to setParam, while requestChapterList passes an empty string.
        ApiRequestTask task = chapterTask.setParam("1");
        // The global pendingTask is handed to the request before it runs.
        task.pendingTask = globalValue.pendingTask;
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "https://books.example/dcstore/ShowStoreProductChapter"
        );
    }

    /**
     * Same endpoint as loadChapterList, but parameters and response handling come from the helper
     * classes, and index is passed to the listener.
     */
    static void requestChapterList(NovelChapterFragment fragment, Context context, int index) {
        ApiRequestTask chapterTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListParamsProvider(fragment));
        chapterTask.responseListener = new ChapterListResponseListener(fragment, index);
        ApiRequestTask task = chapterTask.setParam("");
        task.pendingTask = fragment.globalValue.pendingTask;
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "https://books.example/dcstore/ShowStoreProductChapter"
        );
    }

    /**
     * The child FragmentManager is only usable while this fragment is added, so nothing is set up
     * otherwise.
     */
    static void setupChapterPager(NovelChapterFragment fragment, ViewPager pager) {
        if (fragment.isAdded()) {
            ChapterPagerAdapter adapter = fragment.new ChapterPagerAdapter(fragment.getChildFragmentManager());
            Fragment page;
            String title;
            // 有下架章節時多顯示一頁
            if (fragment.chapters2.length() > 0) {
                adapter.addFragment(new ChapterListFragment(), "\u76ee\u9304");
                page = new RemovedChapterListFragment();
                title = "\u5df2\u4e0b\u67b6";
            } else {
                page = new ChapterListFragment();
                title = "\u76ee\u9304";
            }
            adapter.addFragment(page, title);
            pager.setAdapter(adapter);
        }
    }

    /**
     * endMarker is only logged. The content is saved on a new thread, so this returns before the
     * save finishes.
     */
    static void startContentSave(NovelChapterFragment fragment, String chapterKey, String content, String endMarker) {
        Log.d("NovelChapterContent", "20180112 end 872 : " + endMarker);
        new Thread(new ChapterContentSaveRunnable(fragment, content, chapterKey)).start();
    }

    static void saveContentMediaIfError(NovelChapterFragment fragment, String key, String name, String path, String tag, String imageUrl) {
        Log.d("NovelChapterContent", "20180417 \u9032\u5165 saveContentMedia_ifError : " + imageUrl);
        // Picasso loads the image asynchronously, and the result is handled by ContentMediaTarget
        // with the given path, key, name and tag.
        Picasso.with(MyGlobalValue.getActivity()).load(imageUrl).into(new ContentMediaTarget(fragment, path, key, name, tag));
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 10 : " + imageUrl);
    }

    /**
     * Pager over a fixed set of pages. fragments and titles share indexes, and addFragment is the
     * only way in, which keeps each page paired with its title.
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
        public final CharSequence getPageTitle(int position) {
            String title = titles.get(position);
            return title;
        }

        @Override
        public final int getCount() {
            int count = fragments.size();
            return count;
        }

        /**
         * Left empty so pages are never detached when swiped away. Pages that were created stay in
         * the child FragmentManager.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
