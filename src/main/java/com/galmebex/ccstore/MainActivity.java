/*
 * Hosts the whole app. onCreate binds the tab bar and the overlays into MyGlobalValue, starts
 * billing, restores a stored member and runs the start-up task, which loads the category trees and
 * opens the store home. Most work is a chain of network calls: an ApiRequestTask gets a params
 * provider and a response listener, and the listener calls the next method here. For example,
 * opening a book runs BookDataListener, then loadBookChapters or loadShelfState, then
 * loadWriterData and openTargetPage. All steps share state through fields of the MyGlobalValue
 * application object, so each must run after the step that fills what it reads. Tab taps pass a
 * 300 ms gate (loadingFlag), and back closes overlays before it pops pages.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.galmebex.ccstore.category.NovelCategoryList;
import com.galmebex.ccstore.db.ChapterItem;
import com.galmebex.ccstore.db.MemberRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseData;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.LocaleActivity;
import com.galmebex.ccstore.myutil.NotificationBroadcastReceiver;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.net.HttpPostTask;
import com.galmebex.ccstore.net.HttpResult;
import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.IabResult;
import com.galmebex.iab.udniablib.util.Inventory;
import com.galmebex.iab.udniablib.util.Purchase;
import com.galmebex.tools.snslogin.LoginListener;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.member.GetMemberDataTask;
import com.galmebex.tools.snslogin.member.StartAppTask;
import com.galmebex.tools.snslogin.page.Fragment_Member;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher: one fragment slot (fragment_layout) under a top bar, five bottom tabs and the
 * overlays the pages share (loading, rating, bookcase search drawer, in-book search, chart, web
 * page).
 */
public class MainActivity extends LocaleActivity {

    /**
     * The Application cast to MyGlobalValue. Nearly every shared view, flag and downloaded JSON
     * lives on it, and MyGlobalValue.activity points back to this activity until onDestroy.
     */
    MyGlobalValue globalValue;
    FragmentManager fragmentManager;
    /**
     * Built by createLocalizedContext and rebuilt on every configuration change. Listeners use it
     * for colors and as the context of API tasks, so the resources follow the current
     * configuration.
     */
    Context appContext;
    /**
     * UI-thread Handler made in onCreate and also published as globalValue.handler. The offline
     * tab listeners later replace globalValue.handler with their own retry handler, but this field
     * keeps the original. routePendingPush, retryLogin, authenticate and animateSlidePanel post to
     * this field.
     */
    Handler handler;
    /** Start-up step that a retry dialog can run again. */
    Runnable startupTask;
    /**
     * Top-bar back button. MemberFragmentCallbacks shows it while a member page fills the slot,
     * and onBackPressed hides it whenever it pops a back-stack entry.
     */
    View backAction;
    /**
     * In-app billing helper. onDestroy sets it to null, and the billing callbacks check for null
     * before they use it.
     */
    IabHelper billingHelper;
    /**
     * Handed to the member page each time its view is created, and given every activity result
     * before any page sees it.
     */
    CallbackManager callbackManager;
    /**
     * Shared with the member page together with callbackManager. It reports SNS login events
     * through loginFlag.
     */
    LoginListener loginListener;
    /** Set by a member-page login success, consumed by its confirm. */
    boolean loginFlag;
    /** Web login state: "true" = partner login page shown, "false" = logged out, "" = idle. */
    String lastNoticeState = "";
    boolean autoPlay;
    /** Chosen star score "1".."5"; "0" = none. */
    String currentScore = "0";

    // Bottom tabs: Store, Bookcase, Create, Messages, Mine.
    ImageView homeIcon, bookIcon, createTabIcon, chatIcon, mineTabIcon;
    TextView homeIconText, bookIconText, createTabText, messageTabText, mineTabText;
    /**
     * Read once in onCreate. Orange marks the selected tab label and black the others;
     * highlightChip uses black for chips that are not selected.
     */
    int orangeColor, blackColor;

    // Rating dialog: stars 1 to 5.
    ImageView star1View, star2View, star3View, star4View, star5View;

    // Bookcase search drawer: keyword, 7 category chips and 6 sort chips.
    EditText searchInput;
    TextView filterAll, categoryTab2, categoryTab3, categoryTab4, categoryTab5, categoryTab6, categoryTab7;
    TextView sortByTitle, sortByAuthor, sortAddTimeNewOld, sortAddTimeOldNew, sortByPublishAsc, sortByPublishDesc;
    /**
     * Lower part of the search drawer. refreshBookList posts ShowBottomLayoutRunnable, which makes
     * it visible again 300 ms later.
     */
    View bottomLayout2;

    // In-book search panel.
    EditText chapterSearchInput;
    /**
     * Its checked state sets the scope of searchChapterContent: the whole downloaded book when
     * checked, otherwise only the current chapter.
     */
    CompoundButton wholeBookSearchSwitch;
    /**
     * Body of the in-book search panel. It is shown 300 ms after the panel and hidden together
     * with it.
     */
    View chapterSearchContent;
    /**
     * Result list of the in-book search. Each search sets a new adapter on it.
     */
    RecyclerView searchResultList;

    // Relation chart overlay.
    WebView chartView;

    // Whole-book download.
    boolean downloadStarted;
    String downloadBookId;
    /**
     * Numeric ids of books with a running download. An id is added only if absent, so each book
     * appears once, and it is removed when that book's last chapter is done.
     */
    List<Integer> bookIds = new ArrayList<>();
    /**
     * One Handler per book. ChapterDownloadTask posts that book's next step through it.
     */
    Map<String, Handler> downloadHandlers = new HashMap<>();
    /**
     * One ChapterDownloadRunnable per book. It is posted again after each finished chapter until
     * the counter reaches the chapter count.
     */
    Map<String, Runnable> downloadRunnables = new HashMap<>();
    Map<String, Runnable> pendingRunnables = new HashMap<>();
    /**
     * Chapter ids to fetch per book, at most 50 per run, filled by downloadBookChapters. The size
     * of the list is the total in the progress notification.
     */
    Map<String, List<String>> chapterIdsByBook = new HashMap<>();
    /**
     * Finished chapters per book. An entry exists only while that book downloads, so a late
     * ChapterDownloadTask for a book without an entry drops its result.
     */
    Map<String, Integer> downloadCounters = new HashMap<>();
    /**
     * Notification builders, stored under the book id twice: the outer key and the inner key are
     * the same id. startDownloadChapterContent and ChapterDownloadTask both look them up this way.
     */
    Map<Integer, Map<Integer, Object>> notificationCache = new HashMap<>();

    @Override
    protected Locale getLocale() {
        return Locale.TAIWAN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalValue = (MyGlobalValue) getApplication();
        // Set before the first page is switched in, so code that reaches the activity through
        // MyGlobalValue.activity finds it. onDestroy clears it only while it still points here.
        MyGlobalValue.activity = this;
        setContentView(R.layout.activity_main);
        appContext = createLocalizedContext();
        handler = new Handler();
        // Shared so other code can post to the UI thread. The offline paths of the Create, Message
        // and Mine tabs later swap globalValue.handler for a retry handler.
        globalValue.handler = handler;
        orangeColor = getResources().getColor(R.color.orange);
        blackColor = getResources().getColor(R.color.black);
        fragmentManager = getSupportFragmentManager();
        globalValue.fragmentManager = fragmentManager;
        // Registered without recursion, so only fragments of this manager get the member-page
        // set-up in onFragmentViewCreated; their child fragments do not.
        fragmentManager.registerFragmentLifecycleCallbacks(new MemberFragmentCallbacks(this), false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        globalValue.screenWidth = dm.widthPixels;
        globalValue.screenHeight = dm.heightPixels;
        // The device counts as a tablet when its shorter side is at least 600 dp. For example,
        // 1200 x 1920 px at density 2.0 gives 600 dp and counts; 1080 x 1920 px at density 3.0
        // gives 360 dp and does not.
        globalValue.isTablet = Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;

        // All five binders run before startupTask. Its page switch, and later back handling, read
        // the views these binders store in globalValue.
        bindTabs();
        bindOverlays();
        bindRatingDialog();
        bindSearchDrawer();
        bindChapterSearch();
        AndroidBug5497Workaround.assistActivity(this);

        callbackManager = CallbackManager.Factory.create();
        loginListener = new SnsLoginListener(this);

        // Push extras (PushMessagingService) are handled by the home page.
        Bundle extras = getIntent().getExtras();
        // Only an intent with an ext1 extra counts as a push. The bundle is parked in globalValue
        // and routed once the home page is in the slot.
        if (extras != null && extras.getString("ext1") != null) {
            globalValue.pushBundle = extras;
            globalValue.pushPending = true;
        }

        billingHelper = new IabHelper(this, "");
        // Setup finishes asynchronously. BillingSetupListener queries owned purchases only when it
        // succeeds and the helper still exists.
        billingHelper.startSetup(new BillingSetupListener(this));

        // Runs before startupTask, so a stored member is already logged in locally when the first
        // page opens.
        restoreMember();
        // Kept in a field so the retry button of the offline dialog can run the same start-up
        // again. Offline, a run only shows that dialog and returns, so no request or page switch
        // happens.
        startupTask = new Runnable() {
            @Override
            public void run() {
                if (!globalValue.isNetworkAvailable(MainActivity.this)) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("網路連線異常")
                            .setMessage("請確認網路連線狀態")
                            .setCancelable(false)
                            .setPositiveButton("重試", new StartupDelayListener(MainActivity.this))
                            .setNegativeButton("離開", new LogoutAndFinishListener(MainActivity.this))
                            .show();
                    return;
                }
                // The category trees are requested first. routePendingPush holds back a category
                // push until both have arrived.
                loadCategories();
                FragmentUtils.FragmentSwitcher.switchPage(MainActivity.this, PageTypes.PageType.HomeFragment,
                        HomeFragment.newInstance(), PageTypes.PageType.HomeFragment);
                // routePendingPush posts its work, so the routing runs after the home switch above
                // has been carried out.
                if (globalValue.pushPending) {
                    routePendingPush();
                }
            }
        };
        // Runs synchronously inside onCreate. Each later run comes from the dialog's retry button.
        startupTask.run();

        // Update reminder, shown when the config names a newer version; the config URL is a
        // setting (-Dccstore.updateConfigUrl), without it nothing is fetched.
        com.galmebex.ccstore.myutil.UpdateReminderDialog reminder =
                com.galmebex.ccstore.myutil.UpdateReminderDialog.newInstance(System.getProperty("ccstore.updateConfigUrl"));
        // The reminder gets its context, SDK level, theme color and store link before show adds it
        // to the fragment manager.
        reminder.context = this;
        reminder.sdkLevel = android.os.Build.VERSION.SDK_INT;
        reminder.themeColor = orangeColor;
        reminder.storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        reminder.show(fragmentManager, "UpdateReminderDialog");
    }

    /**
     * Finds the five tab icons and labels and mirrors them into globalValue, where
     * GoBookcaseClickListener and CreateTabListener repaint them. It then attaches one listener
     * per tab. contentRoot is the bottom bar that pages show or hide.
     */
    private void bindTabs() {
        globalValue.contentRoot = (LinearLayout) findViewById(R.id.main_bottom_bar);
        homeIcon = (ImageView) findViewById(R.id.main_tab_store_icon);
        bookIcon = (ImageView) findViewById(R.id.main_tab_bookcase_icon);
        createTabIcon = (ImageView) findViewById(R.id.main_tab_create_icon);
        chatIcon = (ImageView) findViewById(R.id.main_tab_message_icon);
        mineTabIcon = (ImageView) findViewById(R.id.main_tab_mine_icon);
        homeIconText = (TextView) findViewById(R.id.main_tab_store_text);
        bookIconText = (TextView) findViewById(R.id.main_tab_bookcase_text);
        createTabText = (TextView) findViewById(R.id.main_tab_create_text);
        messageTabText = (TextView) findViewById(R.id.main_tab_message_text);
        mineTabText = (TextView) findViewById(R.id.main_tab_mine_text);
        globalValue.homeIcon = homeIcon;
        globalValue.bookcaseIcon = bookIcon;
        globalValue.createIcon = createTabIcon;
        globalValue.messageIcon = chatIcon;
        globalValue.mineIcon = mineTabIcon;
        globalValue.homeText = homeIconText;
        globalValue.bookcaseText = bookIconText;
        globalValue.createText = createTabText;
        globalValue.messageText = messageTabText;
        globalValue.mineText = mineTabText;
        findViewById(R.id.main_tab_store).setOnClickListener(new StoreTabListener(this));
        findViewById(R.id.main_tab_bookcase).setOnClickListener(new BookcaseTabListener(this));
        findViewById(R.id.main_tab_create).setOnClickListener(new CreateTabListener(this));
        findViewById(R.id.main_tab_message).setOnClickListener(new MessageTabListener(this));
        findViewById(R.id.main_tab_mine).setOnClickListener(new MineTabListener(this));
    }

    /**
     * Binds the full-screen overlays. Several get listeners that only log; a view with a click
     * listener takes the tap, so taps on an overlay never reach the page below.
     */
    private void bindOverlays() {
        backAction = findViewById(R.id.main_back);
        backAction.setOnClickListener(new BackClickListener(this));
        globalValue.loadingView = findViewById(R.id.main_loading);
        globalValue.loadingView.setOnClickListener(new NoOpClickListener(this));
        // emptyView and loadingView are the same view, so showing or hiding one does the same to
        // the other.
        globalValue.emptyView = globalValue.loadingView;
        // Retry sends message 1001 to globalValue.handler, which an offline tab may have replaced
        // with its retry handler. The bookcase button leaves the network overlay for the bookcase
        // page.
        findViewById(R.id.main_loading_retry).setOnClickListener(new RetryClickListener(this));
        findViewById(R.id.main_loading_bookcase).setOnClickListener(new GoBookcaseClickListener(this));
        globalValue.noticeView = findViewById(R.id.main_notice);
        globalValue.noticeView.setOnClickListener(new RefreshClickListener(this));
        globalValue.progressView = findViewById(R.id.main_progress);
        globalValue.progressView.setOnClickListener(new OverlayClickListener(this));
        globalValue.progressBar = findViewById(R.id.main_progress_bar);

        globalValue.webContainer = findViewById(R.id.main_web_layout);
        globalValue.webView = (WebView) findViewById(R.id.main_web_view);
        findViewById(R.id.main_web_close).setOnClickListener(new KeyboardBackClickListener(this));
        // JavaScript is turned on so the login page can call showSource through the java_obj
        // bridge registered two lines below.
        globalValue.webView.getSettings().setJavaScriptEnabled(true);
        globalValue.webView.setWebViewClient(new LoginWebViewClient(this));
        globalValue.webView.addJavascriptInterface(new WebAppInterface(this), "java_obj");

        globalValue.chartLayout = findViewById(R.id.main_chart_layout);
        globalValue.chartLayout.setOnClickListener(new NoActionClickListener(this));
        findViewById(R.id.main_chart_title).setOnClickListener(new ChartTitleClickListener(this));
        findViewById(R.id.main_chart_back).setOnClickListener(new TopBackClickListener(this));
        chartView = (WebView) findViewById(R.id.main_chart_view);
        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.setWebViewClient(new ChartWebViewClient(this));
        // This bridge is registered here and again after every page load by ChartWebViewClient.
        chartView.addJavascriptInterface(new WebAppInterface(this), "AAAAA");
    }

    /**
     * Binds the rating overlay. Each star listener sets currentScore and repaints all five stars,
     * and the submit button hands the score to the book page.
     */
    private void bindRatingDialog() {
        globalValue.scoreFrame = findViewById(R.id.main_score_frame);
        globalValue.scoreFrame.setOnClickListener(new RatingDialogClickListener(this));
        globalValue.scoreInputLayout = findViewById(R.id.main_score_dialog);
        globalValue.scoreInputLayout.setOnClickListener(new RatingLayoutClickListener(this));
        star1View = (ImageView) findViewById(R.id.main_score_star1);
        star2View = (ImageView) findViewById(R.id.main_score_star2);
        star3View = (ImageView) findViewById(R.id.main_score_star3);
        star4View = (ImageView) findViewById(R.id.main_score_star4);
        star5View = (ImageView) findViewById(R.id.main_score_star5);
        star1View.setOnClickListener(new StarRatingOneListener(this));
        star2View.setOnClickListener(new StarRatingTwoListener(this));
        star3View.setOnClickListener(new StarThreeListener(this));
        star4View.setOnClickListener(new StarFourListener(this));
        star5View.setOnClickListener(new StarFiveListener(this));
        // Kept in star order, 1 to 5.
        globalValue.starViews = Arrays.asList(star1View, star2View, star3View, star4View, star5View);
        findViewById(R.id.main_score_submit).setOnClickListener(new ScoreSubmitListener(this));
    }

    /**
     * Binds the bookcase search drawer. Seven category chips and six sort chips map by position to
     * values in selectFilterChip and selectSortChip. They are copied to globalValue as
     * filterButton1 to filterButton13: the seven categories first, then the six sorts.
     */
    private void bindSearchDrawer() {
        globalValue.drawerLayout = findViewById(R.id.main_drawer);
        globalValue.drawerLayout.setOnClickListener(new DrawerOutsideClickListener(this));
        findViewById(R.id.main_drawer_body).setOnClickListener(new SearchLayoutClickListener(this));
        findViewById(R.id.main_drawer_empty).setOnClickListener(new AllEmptyClickListener(this));
        searchInput = (EditText) findViewById(R.id.main_drawer_search);
        // The keyboard's done action runs refreshBookList, but only when the box holds text.
        searchInput.setOnEditorActionListener(new SearchActionListener(this));
        findViewById(R.id.main_drawer_clear).setOnClickListener(new SearchClearListener(this));
        bottomLayout2 = findViewById(R.id.main_drawer_bottom);
        filterAll = (TextView) findViewById(R.id.main_filter1);
        categoryTab2 = (TextView) findViewById(R.id.main_filter2);
        categoryTab3 = (TextView) findViewById(R.id.main_filter3);
        categoryTab4 = (TextView) findViewById(R.id.main_filter4);
        categoryTab5 = (TextView) findViewById(R.id.main_filter5);
        categoryTab6 = (TextView) findViewById(R.id.main_filter6);
        categoryTab7 = (TextView) findViewById(R.id.main_filter7);
        sortByTitle = (TextView) findViewById(R.id.main_sort1);
        sortByAuthor = (TextView) findViewById(R.id.main_sort2);
        sortAddTimeNewOld = (TextView) findViewById(R.id.main_sort3);
        sortAddTimeOldNew = (TextView) findViewById(R.id.main_sort4);
        sortByPublishAsc = (TextView) findViewById(R.id.main_sort5);
        sortByPublishDesc = (TextView) findViewById(R.id.main_sort6);
        filterAll.setOnClickListener(new FilterChip1Listener(this));
        categoryTab2.setOnClickListener(new FilterChip2Listener(this));
        categoryTab3.setOnClickListener(new FilterChip3Listener(this));
        categoryTab4.setOnClickListener(new FilterChip4Listener(this));
        categoryTab5.setOnClickListener(new FilterChip5Listener(this));
        categoryTab6.setOnClickListener(new FilterChip6Listener(this));
        categoryTab7.setOnClickListener(new FilterChip7Listener(this));
        sortByTitle.setOnClickListener(new SortChip1Listener(this));
        sortByAuthor.setOnClickListener(new SortChip2Listener(this));
        sortAddTimeNewOld.setOnClickListener(new SortChip3Listener(this));
        sortAddTimeOldNew.setOnClickListener(new SortChip4Listener(this));
        sortByPublishAsc.setOnClickListener(new SortChip5Listener(this));
        sortByPublishDesc.setOnClickListener(new SortChip6Listener(this));
        globalValue.filterButton1 = filterAll;
        globalValue.filterButton2 = categoryTab2;
        globalValue.filterButton3 = categoryTab3;
        globalValue.filterButton4 = categoryTab4;
        globalValue.filterButton5 = categoryTab5;
        globalValue.filterButton6 = categoryTab6;
        globalValue.filterButton7 = categoryTab7;
        globalValue.filterButton8 = sortByTitle;
        globalValue.filterButton9 = sortByAuthor;
        globalValue.filterButton10 = sortAddTimeNewOld;
        globalValue.filterButton11 = sortAddTimeOldNew;
        globalValue.filterButton12 = sortByPublishAsc;
        globalValue.filterButton13 = sortByPublishDesc;
    }

    /**
     * Binds the in-book search panel. A search runs on the editor's done action and reads
     * wholeBookSearchSwitch at that moment.
     */
    private void bindChapterSearch() {
        globalValue.chapterSearchLayout = findViewById(R.id.main_chapter_search);
        globalValue.chapterSearchLayout.setOnClickListener(new ChapterSearchLayoutClickListener(this));
        findViewById(R.id.main_chapter_search_back).setOnClickListener(new TopBackClickListener(this));
        chapterSearchInput = (EditText) findViewById(R.id.main_chapter_search_input);
        chapterSearchInput.setOnEditorActionListener(new ChapterSearchActionListener(this));
        findViewById(R.id.main_chapter_search_clear).setOnClickListener(new ChapterSearchClearListener(this));
        wholeBookSearchSwitch = (CompoundButton) findViewById(R.id.main_chapter_search_whole);
        wholeBookSearchSwitch.setOnTouchListener(new SearchSwitchTouchListener(this));
        wholeBookSearchSwitch.setOnCheckedChangeListener(new SearchSwitchChangeListener(this));
        chapterSearchContent = findViewById(R.id.main_chapter_search_content);
        globalValue.searchLoadingView = findViewById(R.id.main_chapter_search_loading);
        searchResultList = (RecyclerView) findViewById(R.id.main_chapter_search_list);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
    }

    /** Puts the stored logged-in member back and asks the member server whether the session still holds. */
    void restoreMember() {
        // Only the first logged-in record is used when there are several. With none, nothing is
        // restored and no session check is sent.
        List<MemberRecord> members = globalValue.memberDao.findLoggedIn();
        if (members.isEmpty()) {
            return;
        }
        MemberRecord member = members.get(0);
        // The session is restored locally before the server answers, so pages opened in the
        // meantime see a logged-in member until StartAppListener logs them out.
        onMemberLogin(member.memberAccount, member.cookieUm2, member.memberId, member.email, "");
        // The member server may answer that the session timed out; the member is then logged out.
        StartAppTask task = new StartAppTask(this, "YOUR_COGNITO_IDENTITY_POOL_ID");
        task.setResultListener(new StartAppListener(this));
        // Sends the account, the stored bare um2 cookie, a fixed value and the device id. The
        // reply goes to StartAppListener.
        task.execute(member.memberAccount, member.cookieUm2, "14", member.deviceId);
    }

    @Override
    public void onBackPressed() {
        // loadingFlag is false while a tab switch is inside its 300 ms window, so back is ignored
        // until the gate reopens.
        if (!globalValue.loadingFlag) {
            return;
        }
        // Overlays close one per back press, top-most first: rating, drawer, in-book search, web
        // page, chart, novel panel, then the network overlay. Only when none is visible does back
        // reach the page stack.
        if (globalValue.scoreFrame.getVisibility() == View.VISIBLE) {
            globalValue.scoreFrame.setVisibility(View.GONE);
            globalValue.scoreInputLayout.setVisibility(View.GONE);
            return;
        }
        if (globalValue.drawerLayout.getVisibility() == View.VISIBLE) {
            setDrawerState("hide");
            return;
        }
        if (globalValue.chapterSearchLayout.getVisibility() == View.VISIBLE) {
            animateSlidePanel("hide");
            return;
        }
        if (globalValue.webContainer.getVisibility() == View.VISIBLE) {
            globalValue.hideWebPage();
            return;
        }
        if (globalValue.chartLayout.getVisibility() == View.VISIBLE) {
            globalValue.chartLayout.setVisibility(View.GONE);
            return;
        }
        if (globalValue.novelPanel != null && globalValue.novelPanel.getVisibility() == View.VISIBLE) {
            globalValue.hideNovelWebView();
            return;
        }
        if (globalValue.loadingView.getVisibility() == View.VISIBLE) {
            globalValue.loadingView.setVisibility(View.GONE);
            // Closing the network overlay also reopens the tab gate, which an offline tab tap may
            // have left waiting.
            globalValue.loadingFlag = true;
            return;
        }
        // The reader stays in the manager under its class name while the top-up page fills the
        // slot. A last back-stack entry named NovelChapterContent shows that the top-up was opened
        // from the reader.
        int count = fragmentManager.getBackStackEntryCount();
        Fragment reader = fragmentManager.findFragmentByTag(NovelChapterFragment.class.getName());
        if (count > 0 && reader != null && fragmentManager.findFragmentById(R.id.fragment_layout) instanceof UserInformationReserveValueFragment
                && PageTypes.PageType.NovelChapterContent.toString().equals(fragmentManager.getBackStackEntryAt(count - 1).getName())) {
            // Back from a top-up opened in the reader: the balance is read again for the reader's
            // point label, then UPointResponseListener leaves the top-up page.
            MyGlobalValue.readerType = PageTypes.PageType.NovelChapterContent;
            // Requests the point record instead of popping at once. The pop happens in
            // UPointResponseListener after the balance arrives.
            ApiRequestTask task = new ApiRequestTask(this, this, new PeriodParamsProvider(this));
            task.responseListener = new UPointResponseListener(this, reader);
            task.cookie = globalValue.loginToken;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/PointRecord");
            return;
        }
        if (MyGlobalValue.readerType == PageTypes.PageType.LoginTermsOfService && globalValue.isLoggedIn) {
            // Leaving the terms page declines them, as 不同意 does.
            logout();
        }
        // A page that a tab opens is a root (the tab's replace leaves what was stacked behind), so back leaves it for the store home.
        if (count > 0 && !TAB_ROOT_PAGES.contains(MyGlobalValue.readerType)) {
            // Entries are named after the page they were opened from.
            MyGlobalValue.readerType = PageTypes.PageType.valueOf(fragmentManager.getBackStackEntryAt(count - 1).getName());
            // popBackStack runs asynchronously. readerType has already been set to the page below,
            // so the tab-bar choice two lines down uses that page.
            fragmentManager.popBackStack();
            // The top bar and back button are hidden for every page reached this way.
            // MemberFragmentCallbacks shows them again when a member page's view is created.
            findViewById(R.id.fragment_layout_top).setVisibility(View.GONE);
            backAction.setVisibility(View.GONE);
            // The page below is not set up again, so the tab bar comes back here for the pages that carry it.
            globalValue.contentRoot.setVisibility(TAB_BAR_PAGES.contains(MyGlobalValue.readerType) ? View.VISIBLE : View.GONE);
            return;
        }
        // No page to pop: any page other than home goes to the store tab. That click passes the
        // tab gate, which is open here because the first check passed. Only on the home page does
        // back leave the activity.
        if (MyGlobalValue.getReaderType() != PageTypes.PageType.HomeFragment) {
            findViewById(R.id.main_tab_store).performClick();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the SNS callback manager before any page sees it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Fragment slot = fragmentManager.findFragmentById(R.id.fragment_layout);
        if (requestCode == PublicVariable.RC_SIGN_IN && slot instanceof Fragment_Member) {
            // Google sign-in is started from the activity, so its result is handed to the member page here.
            ((Fragment_Member) slot).sendGPlus_SignResult(this, data);
        }
        // Requests a fragment started itself come back to it through super; the rest (billing
        // 10001, SNS logins) go to every page.
        if ((requestCode & 0xffff0000) == 0) {
            for (Fragment f : fragmentManager.getFragments()) {
                // Null entries in the fragment list are skipped.
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled, and only while MemberLoginFragment fills the slot. A
        // result that arrives after the page has changed is dropped.
        if (requestCode == 1001) {
            // checkSimAndLogin itself tells the user when the permission was denied.
            Fragment f = fragmentManager.findFragmentById(R.id.fragment_layout);
            if (f instanceof MemberLoginFragment) {
                ((MemberLoginFragment) f).checkSimAndLogin();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and height are read again, because rotation swaps them. appContext is rebuilt so
        // listeners read resources for the new configuration.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        globalValue.screenWidth = dm.widthPixels;
        globalValue.screenHeight = dm.heightPixels;
        appContext = createLocalizedContext();
        AndroidBug5497Workaround.adjustLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /** A push opened while the app runs: the home page handles it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Intents without ext1 are ignored, the same rule onCreate uses.
        if (extras == null || extras.getString("ext1") == null) {
            return;
        }
        globalValue.pushBundle = extras;
        globalValue.pushPending = true;
        Fragment slot = fragmentManager.findFragmentById(R.id.fragment_layout);
        // On the home page the push is handled at once. On any other page the store tab is clicked
        // first, and routing is posted so it runs after that tab's page switch.
        if (slot instanceof HomeFragment) {
            ((HomeFragment) slot).handlePushNotification();
        } else {
            findViewById(R.id.main_tab_store).performClick();
            routePendingPush();
        }
    }

    /** A push that started the app or came in on another page: the home page routes it once its view is up. */
    void routePendingPush() {
        // Posted to the UI handler, so it runs after page switches queued before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Fragment slot = fragmentManager.findFragmentById(R.id.fragment_layout);
                // A category push waits for both category trees; their listeners route it again.
                boolean treesIn = !globalValue.novelCategories.categories.isEmpty() && globalValue.bookCaseResponse != null;
                // Nothing happens unless the home page fills the slot. A category push also needs
                // the novel category list and bookCaseResponse. This runnable never clears
                // pushPending itself, so a later call can still route the push.
                if (slot instanceof HomeFragment && (treesIn || !"cata".equals(globalValue.pushBundle.getString("ext1")))) {
                    ((HomeFragment) slot).handlePushNotification();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            try {
                // dispose can throw while an asynchronous billing call is running. The helper is
                // dropped either way, and the billing callbacks check for that null.
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
        // Cleared only while it still points here, so a newer instance that has already set itself
        // is kept.
        if (MyGlobalValue.activity == this) {
            MyGlobalValue.activity = null;
        }
    }

    /** Opens the member login page; offline it shows the network overlay instead. */
    public void openLoginFragment() {
        // Offline the network overlay is shown instead, and no page is switched.
        if (!globalValue.isNetworkAvailable(this)) {
            globalValue.loadingView.setVisibility(View.VISIBLE);
            return;
        }
        FragmentUtils.FragmentSwitcher.switchPage(this, MyGlobalValue.getReaderType(), MemberLoginFragment.newInstance(),
                PageTypes.PageType.GT_MemberLogin);
    }

    /** Create tab for a logged-in member: loads the book category tree, then BookShelfResponseListener opens the author home. */
    static void openEditorPage(MainActivity activity, Context context) {
        // Same parameters and endpoint as the start-up book-category request. The TRUE flag makes
        // BookShelfResponseListener open the author home, and this task also carries the login
        // cookie and the shared timeout callback.
        ApiRequestTask task = new ApiRequestTask(context, activity, new SubscribeParamsProvider(activity));
        task.responseListener = new BookShelfResponseListener(activity, Boolean.TRUE);
        task.cookie = activity.globalValue.loginToken;
        task.timeoutCallback = activity.globalValue.timeoutCallback;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Category");
    }

    /** Ends the local session: cookie and account cleared, members marked logged out, GT logout page loaded. */
    public void logout() {
        // In-memory identity is cleared first, then the stored records and the saved
        // currentAccount, and last the web logout page is loaded. logoutPending stays true until
        // onLoginComplete clears it.
        globalValue.loginToken = "";
        globalValue.account = "";
        globalValue.memberId = "";
        globalValue.isLoggedIn = false;
        globalValue.logoutPending = true;
        globalValue.memberDao.resetLoginStatus();
        // With currentAccount removed, onSnsLoginConfirmed passes null until a new SNS login
        // stores an account.
        getSharedPreferences("udnAccountData", Context.MODE_PRIVATE).edit().remove("currentAccount").apply();
        globalValue.webView.loadUrl("https://login.bookstore.example/Member/Logout");
    }

    /** Top-up entry: only a subscriber of the reading service may buy points; others get the subscribe prompt. */
    public void queryServiceSubscription(final Context context, String requestType, final Activity activity, final PageTypes.PageType from) {
        // Sends the account with action "query". setRequestType passes the caller's request type
        // on to the task.
        ApiRequestTask task = new ApiRequestTask(context, this, new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "type"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "query"};
            }
        }).setRequestType(requestType);
        task.cookie = globalValue.loginToken;
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                // The loading views are hidden before parsing, so they go away whatever the reply
                // holds.
                globalValue.hideLoadingViews();
                try {
                    JSONObject json = new JSONObject(content);
                    // A non-200 status shows the error toast. Otherwise any subscribe_status other
                    // than "N" opens the top-up page from the caller's page; a missing value
                    // counts as "N" and gets the subscribe prompt.
                    if (!json.getString("status").equals("200")) {
                        globalValue.showToast("Something Went Wrong");
                    } else if (!json.optString("subscribe_status", "N").equals("N")) {
                        FragmentUtils.FragmentSwitcher.switchPage(activity, from, UserInformationReserveValueFragment.newInstance(),
                                UserInformationReserveValueFragment.getPageType());
                    } else {
                        // Not subscribed: the positive button sends the subscribe request, and the
                        // negative button only closes the dialog.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("立即申裝")
                                .setMessage("閱讀海量小說，每月只要 49 元")
                                .setPositiveButton("立即申裝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        subscribeService(context);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed, a null one included, ends here with the
                    // network toast.
                    globalValue.showToast("請確認網路連線狀態");
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/GtServiceManager");
    }

    /**
     * Same endpoint and account as the query, with action "subscribe". The server's message toast
     * is the only feedback, and the page stays where it is.
     */
    private void subscribeService(Context context) {
        ApiRequestTask task = new ApiRequestTask(context, this, new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "type"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "subscribe"};
            }
        });
        task.cookie = globalValue.loginToken;
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    globalValue.showToast(new JSONObject(content).optString("message"));
                } catch (Exception e) {
                    globalValue.showToast("請確認網路連線狀態");
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/GtServiceManager");
    }

    /**
     * "show" slides the bookcase search drawer in (and the next call hides it), "hide" slides it
     * out; drawerState then holds the next action.
     */
    public void setDrawerState(String state) {
        // Any value other than "show" hides the drawer. Showing the drawer hides the tab bar and
        // hiding it brings the bar back, whatever page is current.
        if (state.equals("show")) {
            globalValue.drawerLayout.setVisibility(View.VISIBLE);
            globalValue.contentRoot.setVisibility(View.GONE);
            globalValue.drawerState = "hide";
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // The keyboard is closed through the search box's window token before the drawer goes.
            globalValue.drawerLayout.setVisibility(View.GONE);
            globalValue.contentRoot.setVisibility(View.VISIBLE);
            globalValue.drawerState = "show";
        }
    }

    /** Slides the in-book search panel in ("show") or out ("hide"). */
    public void animateSlidePanel(String state) {
        // Any value other than "show" hides the panel.
        if (state.equals("show")) {
            globalValue.chapterSearchLayout.setVisibility(View.VISIBLE);
            // The panel appears at once and its body 300 ms later. Hiding drops both at the same
            // moment and closes the keyboard.
            handler.postDelayed(new ShowSearchContentRunnable(this), 300L);
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(chapterSearchInput.getWindowToken(), 0);
            chapterSearchContent.setVisibility(View.GONE);
            globalValue.chapterSearchLayout.setVisibility(View.GONE);
        }
    }

    /** Filters the cloud shelf (accountBooks) by keyword, category chip and sort chip into shelfBooks. */
    public void refreshBookList(Boolean fromSearch) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // bottomLayout2 is shown again 300 ms after the filter runs.
        handler.postDelayed(new ShowBottomLayoutRunnable(this), 300L);
        String keyword = searchInput.getText().toString();
        // A missing cloud shelf counts as empty and gives an empty result.
        JSONArray source = globalValue.accountBooks != null ? globalValue.accountBooks : new JSONArray();
        JSONArray result = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            JSONObject book = source.optJSONObject(i);
            if (book == null) continue;
            // A book passes when the keyword is empty or appears in its title or its author. For
            // example, the keyword "sea" keeps a book titled "Deep sea" and one by an author named
            // "Seaborn" only if case matches, because contains is case-sensitive.
            if (!keyword.isEmpty() && !book.optString("title").contains(keyword) && !book.optString("author").contains(keyword)) continue;
            // A null filterValue keeps every category. Otherwise contenttype must equal it
            // exactly; for example, filter "2" keeps only books whose contenttype is "2".
            if (globalValue.filterValue != null && !globalValue.filterValue.equals(book.optString("contenttype"))) continue;
            result.put(book);
        }
        // Title and author sort as text. Any other sort value picks its key by prefix (publish
        // gives publishtime, otherwise create_date) and its direction by a desc suffix. For
        // example, "add_desc" sorts by create_date descending and "publish_asc" by publishtime
        // ascending. With no sort chosen, the shelf order stays.
        if ("title".equals(globalValue.sortValue) || "author".equals(globalValue.sortValue)) {
            result = sortByText(result, globalValue.sortValue);
        } else if (globalValue.sortValue != null) {
            String key = globalValue.sortValue.startsWith("publish") ? "publishtime" : "create_date";
            result = MyGlobalValue.sortJsonByIntKey(result, key, globalValue.sortValue.endsWith("desc"));
        }
        // The filtered list replaces shelfBooks, isFilterMode marks it as filtered, and the shelf
        // adapter redraws from it.
        globalValue.shelfBooks = result;
        globalValue.isFilterMode = true;
        if (globalValue.filterText != null) {
            globalValue.filterText.setText(keyword);
        }
        if (globalValue.shelfAdapter != null) {
            globalValue.shelfAdapter.notifyDataSetChanged();
        }
        // The drawer closes after every refresh, chip taps included.
        setDrawerState("hide");
    }

    /**
     * Copies the array to a list, sorts it with String.compareTo on the key (a missing key counts
     * as empty) and returns a new array. The order follows char codes, so titles "b", "A", "a"
     * become "A", "a", "b".
     */
    private static JSONArray sortByText(JSONArray books, final String key) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < books.length(); i++) {
            items.add(books.optJSONObject(i));
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString(key).compareTo(b.optString(key));
            }
        });
        return new JSONArray(items);
    }

    /** Category chips: content type "" (all), "1" novels, "2" books, "3" audio books, then three more types. */
    void selectFilterChip(View chip) {
        // Chips and values pair by index. The tapped chip is found by identity, highlighted and
        // its value stored, and every other chip is drawn unselected. The first chip stores null,
        // which refreshBookList reads as no category filter.
        TextView[] chips = {filterAll, categoryTab2, categoryTab3, categoryTab4, categoryTab5, categoryTab6, categoryTab7};
        String[] values = {null, "1", "2", "3", "4", "5", "6"};
        for (int i = 0; i < chips.length; i++) {
            highlightChip(chips[i], chips[i] == chip);
            if (chips[i] == chip) {
                globalValue.filterValue = values[i];
            }
        }
        refreshBookList(Boolean.FALSE);
    }

    /** Sort chips: by title, by author, by add time (new/old), by publish time (ascending/descending). */
    void selectSortChip(View chip) {
        // Pairs chips and values by index, like the filter chips. For example, the third chip
        // stores "add_desc", which refreshBookList turns into create_date descending.
        TextView[] chips = {sortByTitle, sortByAuthor, sortAddTimeNewOld, sortAddTimeOldNew, sortByPublishAsc, sortByPublishDesc};
        String[] values = {"title", "author", "add_desc", "add_asc", "publish_asc", "publish_desc"};
        for (int i = 0; i < chips.length; i++) {
            highlightChip(chips[i], chips[i] == chip);
            if (chips[i] == chip) {
                globalValue.sortValue = values[i];
            }
        }
        refreshBookList(Boolean.FALSE);
    }

    private void highlightChip(TextView chip, boolean on) {
        // Selected chips get white text on the orange rounded background; the others get black
        // text on the outlined background.
        chip.setTextColor(on ? getResources().getColor(R.color.white) : blackColor);
        chip.setBackgroundResource(on ? R.drawable.rectangle_circleangel_5_color_orange : R.drawable.rectangle_circleangel_5_color_line);
    }

    /**
     * In-book search over the downloaded chapters of the open book (the current chapter only unless
     * wholeWork); hits go to searchResults and the result list.
     */
    void searchChapterContent(boolean wholeWork, final String keyword) {
        JSONArray hits = new JSONArray();
        // Chapters are stored and looked up under "GUEST" when no login token is set, the same
        // rule loadChapterList and loadBookChapters use.
        String account = globalValue.loginToken.isEmpty() ? "GUEST" : globalValue.account;
        try {
            for (ChapterItem chapter : globalValue.chapterContentDb.findOrderedByProduct(globalValue.bookId, account)) {
                // Without wholeWork only the chapter whose id equals globalValue.chapterId is
                // searched. If chapterId is null, every chapter is.
                if (!wholeWork && globalValue.chapterId != null && !globalValue.chapterId.equals(chapter.chapterId)) continue;
                // Content is stored as HTML. fromHtml strips the tags, so positions count visible
                // text, and null content counts as empty.
                String text = Html.fromHtml(chapter.content == null ? "" : chapter.content).toString();
                // indexOf finds only the first hit in each chapter, so a chapter adds at most one
                // result.
                int at = text.indexOf(keyword);
                if (at < 0) continue;
                // The snippet runs from up to 20 characters before the hit to up to 40 after its
                // end. For example, a 2-character keyword at position 5 in a 100-character text
                // gives characters 0 to 47.
                int from = Math.max(0, at - 20);
                String snippet = text.substring(from, Math.min(text.length(), at + keyword.length() + 40))
                        .replace(keyword, "<font color=\"#FF9400\">" + keyword + "</font>");
                // Each hit records publishStatus "1", the chapter id, the chapter's ordr as
                // PagePosition and the HTML snippet. Every occurrence inside the snippet is
                // wrapped in the orange font tag.
                hits.put(new JSONObject().put("publishStatus", "1").put("Chapter_ID", chapter.chapterId)
                        .put("PagePosition", chapter.ordr).put("divTag", "").put("contentTemp", snippet).put("title", chapter.title));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Results go to globalValue.searchResults before the adapter is built.
        globalValue.searchResults = hits;
        ChapterContentSearchAdapter adapter = new ChapterContentSearchAdapter(this, appContext, "Search_Type", keyword);
        adapter.listener = new ChapterContentSearchAdapter.OnSearchItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                // The click tag is split on a comma. A first part of "1" selects publishedPager
                // and anything else unpublishedPager; the second part is the page index. parseInt
                // throws when that part is not a number.
                String[] parts = tag.split(",");
                ViewPager pager = parts[0].equals("1") ? globalValue.publishedPager : globalValue.unpublishedPager;
                if (pager != null) {
                    pager.setCurrentItem(Integer.parseInt(parts[1]));
                }
                animateSlidePanel("hide");
            }
        };
        searchResultList.setAdapter(adapter);
        // Hides the loading view that ChapterSearchActionListener showed. When there are no hits,
        // a toast names the keyword.
        globalValue.searchLoadingView.setVisibility(View.GONE);
        if (hits.length() == 0) {
            globalValue.showToast("找不到「" + keyword + "」");
        }
    }

    /** Start-up loads of the novel (1) and book (2) category trees. */
    void loadCategories() {
        // Two independent requests to the same Category endpoint. StoreParamsProvider fetches the
        // novel tree for BookCaseResponseListener, and SubscribeParamsProvider fetches the book
        // tree for BookShelfResponseListener with FALSE. Each has its own no-data and timeout
        // callbacks, and they may finish in either order.
        ApiRequestTask novels = new ApiRequestTask(this, this, new StoreParamsProvider(this));
        novels.responseListener = new BookCaseResponseListener(this, this, Boolean.FALSE);
        novels.noDataListener = new StoreNoDataListener(this);
        novels.timeoutCallback = new StoreTimeoutCallback(this);
        novels.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Category");
        ApiRequestTask books = new ApiRequestTask(this, this, new SubscribeParamsProvider(this));
        books.responseListener = new BookShelfResponseListener(this, Boolean.FALSE);
        books.noDataListener = new NoDataListener(this);
        books.timeoutCallback = new CheckTimeoutCallback(this);
        books.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Category");
    }

    /** The novel category tree has been stored; the category list pages read it when they open. */
    void refreshBookCase(Context context, Boolean refresh) {
        // Copies bookCaseData into a NovelCategoryList. Each shelf's title becomes a category id
        // and its cover the category name; each book's name becomes a sub-category id and its url
        // the sub-category name.
        NovelCategoryList list = new NovelCategoryList();
        for (BookCaseData.Shelf shelf : globalValue.bookCaseData.shelves) {
            NovelCategoryList.Category category = new NovelCategoryList.Category();
            category.id = shelf.title;
            category.name = shelf.cover;
            for (BookCaseData.Shelf.Book book : shelf.books) {
                NovelCategoryList.Category.SubCategory sub = new NovelCategoryList.Category.SubCategory();
                sub.id = book.name;
                sub.name = book.url;
                category.subCategories.add(sub);
            }
            list.categories.add(category);
        }
        globalValue.novelCategories = list;
        // The novel tree is one of the two data sets routePendingPush waits for, so a waiting push
        // is tried again here.
        if (globalValue.pushPending) {
            routePendingPush();
        }
    }

    // ---- member login ----------------------------------------------------------------------

    /** After an SNS login on the member page: fetch the member's data for the stored account. */
    void onSnsLoginConfirmed() {
        // The SNS login stores currentAccount; logout removes it, and null is then passed to the
        // task.
        String currentAccount = getSharedPreferences("udnAccountData", Context.MODE_PRIVATE).getString("currentAccount", null);
        GetMemberDataTask task = new GetMemberDataTask(this, "YOUR_COGNITO_IDENTITY_POOL_ID", true);
        // MemberLoginResultListener continues the login with the member data.
        task.setResultListener(new MemberLoginResultListener(this));
        task.execute(currentAccount);
    }

    /** Telco login: the subscriber is authenticated by the GT auth page in the web view. */
    void authenticate(Context context, String subscriberId) {
        // The progress overlay stays until onLoginComplete hides it, or until showSource hides it
        // on a parse failure.
        globalValue.progressView.setVisibility(View.VISIBLE);
        handler.post(new LoginPageRunnable(this));
    }

    /** Runs the GT web login again. */
    void retryLogin() {
        // Posts the same LoginPageRunnable as authenticate, 300 ms later.
        handler.postDelayed(new LoginPageRunnable(this), 300L);
    }

    /** Keeps the identity of the member who just logged in. */
    void onMemberLogin(String account, String um2, String memberId, String email, String extra) {
        globalValue.account = account;
        // The cookie is kept as "um2=" plus the value, and showSource later cuts that prefix off
        // again. A null um2 leaves the token empty, which the rest of the activity treats as
        // logged out; chapters, for example, are then stored under GUEST.
        globalValue.loginToken = um2 == null ? "" : "um2=" + um2;
        globalValue.memberId = memberId;
        globalValue.isLoggedIn = true;
    }

    /** Terms gate: login completes only when the member has accepted the current terms version. */
    void onLoginFinished(final Context context) {
        // the agreed terms version is the member's agree_gt_term_ver in AccountData
        ApiRequestTask accountTask = new ApiRequestTask(context, this, null);
        // Two requests run in a row: AccountData gives the accepted terms version, then the Terms
        // request goes to MemberVersionResponseListener with that version.
        accountTask.cookie = globalValue.loginToken;
        accountTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                String accepted = "";
                try {
                    // If the reply cannot be read, accepted stays empty and the Terms request
                    // still runs.
                    accepted = new JSONObject(content).get("agree_gt_term_ver").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiRequestTask task = new ApiRequestTask(context, MainActivity.this, new SelectParamsProvider(MainActivity.this));
                task.responseListener = new MemberVersionResponseListener(MainActivity.this, accepted);
                task.cookie = globalValue.loginToken;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Terms");
            }
        };
        accountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/AccountData");
    }

    /** Login done: stored as logged in, then back to the page that asked for it. */
    void onLoginComplete() {
        // The first record for the account is marked logged in. restoreMember looks for this mark
        // on the next start.
        List<MemberRecord> members = globalValue.memberDao.findByAccount(globalValue.account);
        if (!members.isEmpty()) {
            members.get(0).loginStatus = "true";
            globalValue.memberDao.updateMember(members.get(0));
        }
        globalValue.logoutPending = false;
        globalValue.progressView.setVisibility(View.GONE);
        globalValue.hideWebPage();
        // pendingPage is used once and cleared. When none is set, the Mine page is the target.
        PageTypes.PageType target = globalValue.pendingPage != null ? globalValue.pendingPage : PageTypes.PageType.UserInformation_v1;
        globalValue.pendingPage = null;
        // The login and terms pages replaced the page that asked, so it is opened anew and the
        // back stack it left behind is dropped; pages with no way back get the Mine page.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Tab targets are reached by clicking the tab, so that tab's gate, highlight and login
        // checks apply.
        if (target == PageTypes.PageType.MessageFragment) {
            findViewById(R.id.main_tab_message).performClick();
        } else if (target == PageTypes.PageType.EditorHomeFragment) {
            findViewById(R.id.main_tab_create).performClick();
        } else if (target == PageTypes.PageType.SecondBookCase) {
            findViewById(R.id.main_tab_bookcase).performClick();
        } else if (target == PageTypes.PageType.BookInformation) {
            // The book page opens over the store home, as from the home; the home is in place first
            // because it drops the back stack when it starts.
            FragmentUtils.FragmentSwitcher.switchPage(this, MyGlobalValue.getReaderType(), HomeFragment.newInstance(), HomeFragment.getPageType());
            // The home switch is carried out before the book page is added, so the book page is
            // stacked over the home and is not dropped when the home starts.
            fragmentManager.executePendingTransactions();
            FragmentUtils.FragmentSwitcher.switchPage(this, PageTypes.PageType.HomeFragment, BookInformationFragment.newInstance(),
                    BookInformationFragment.getPageType());
        } else {
            FragmentUtils.FragmentSwitcher.switchPage(this, MyGlobalValue.getReaderType(), UserInformationFragment2.newInstance(),
                    UserInformationFragment2.getPageType());
        }
    }

    /** The member's account list arrived: continue the login with it. */
    void loadAccountList(Context context, boolean refresh) {
        onLoginFinished(context);
    }

    // ---- billing ---------------------------------------------------------------------------

    /** Owned, unconsumed points are credited on the server first and consumed only after it confirms. */
    void queryOwnedPurchases() {
        try {
            billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Nothing is shipped when billing has been disposed, the query failed or no
                    // account is set, because the server credits points to globalValue.account.
                    if (billingHelper == null || result.isFailure() || globalValue.account.isEmpty()) return;
                    // Each listed product is checked separately. An owned one is shipped, and it
                    // is consumed only after the server answers.
                    for (String sku : POINT_SKUS) {
                        if (inv.hasPurchase(sku)) {
                            shipPurchase(inv.getPurchase(sku));
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /** Pages whose set-up shows the tab bar (globalValue.contentRoot). */
    static final java.util.EnumSet<PageTypes.PageType> TAB_BAR_PAGES = java.util.EnumSet.of(PageTypes.PageType.HomeFragment,
            PageTypes.PageType.BookInformation, PageTypes.PageType.BookInformationDirectory, PageTypes.PageType.BookInformationAuthorData,
            PageTypes.PageType.NovelCategoryMain, PageTypes.PageType.NovelCategoryStore, PageTypes.PageType.BookCategoryMain,
            PageTypes.PageType.BookCategoryStore, PageTypes.PageType.SecondBookCase, PageTypes.PageType.MessageFragment,
            PageTypes.PageType.UserInformation_v1, PageTypes.PageType.EditorHomeFragment);

    /**
     * Also lists the login and terms pages. Back from them pops nothing and falls through to the
     * store tab, or leaves the app when the home is shown.
     */
    static final java.util.EnumSet<PageTypes.PageType> TAB_ROOT_PAGES = java.util.EnumSet.of(PageTypes.PageType.HomeFragment,
            PageTypes.PageType.SecondBookCase, PageTypes.PageType.EditorHomeFragment, PageTypes.PageType.MessageFragment,
            PageTypes.PageType.UserInformation_v1, PageTypes.PageType.GT_MemberLogin, PageTypes.PageType.LoginTermsOfService);

    /**
     * Product ids of the point packs looked up in queryOwnedPurchases.
     */
    static final String[] POINT_SKUS = {"com.galmebex.ccstore.iap.cs.u150"};

    private void shipPurchase(final Purchase purchase) {
        // Sends the account, product id, order id, package name, store name and purchase token to
        // the points server.
        ApiRequestTask task = new ApiRequestTask(this, this, new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "udnpointid", "transactionid", "appid", "store", "receiptdata"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, purchase.getSku(), purchase.getOrderId(), getPackageName(), "google", purchase.getToken()};
            }
        });
        task.cookie = globalValue.loginToken;
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    String status = new JSONObject(content).getString("status");
                    // The purchase is consumed only on status 200 or the listed shipping code. A
                    // purchase the server did not accept stays owned and is shipped again on the
                    // next inventory query.
                    if (status.equals("200") || status.equals(" IAPUPointShipping_003")) {
                        billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase p, IabResult r) {
                                Log.d("MainActivity", "consume " + r);
                            }
                        });
                    }
                } catch (Exception e) {
                    // An unreadable reply also leaves the purchase unconsumed.
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://upoints.galmebex.com/upt/IAPUPointShipping");
    }

    // ---- open a book: ShowStoreProduct, cover, chapter list, first chapter, reader ------------

    /** Saves the cover (BookCoverDownloadTask), which then continues with the chapter list. */
    void saveBookCover(String bookId, String account, String imgCoverUrl) {
        // Runs on a plain thread. BookCoverDownloadTask goes on to the chapter list when it is
        // done.
        new Thread(new BookCoverDownloadTask(this, imgCoverUrl, account, bookId)).start();
    }

    void loadChapterList(Context context) {
        // Uses "GUEST" when logged out, the same account key under which chapters are stored and
        // searched.
        String account = globalValue.loginToken.isEmpty() ? "GUEST" : globalValue.account;
        ApiRequestTask task = new ApiRequestTask(context, this, new ChapterListParamsProvider(this, account));
        task.responseListener = new ChapterListResponseListener(this, context);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
    }

    void loadChapterContent(Context context, String chapterId) {
        // ChapterContentResponseListener continues with the content of chapterId.
        ApiRequestTask task = new ApiRequestTask(context, this, new ChapterRequestParamsProvider(this, chapterId));
        task.responseListener = new ChapterContentResponseListener(this, context);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapterContent");
    }

    void openReader(Context context) {
        // Hides the loading views first, then opens the reader on the open book at index 0.
        globalValue.hideLoadingViews();
        FragmentUtils.FragmentSwitcher.switchPage(this, MyGlobalValue.getReaderType(),
                NovelChapterFragment.newInstance(globalValue.bookId, 0), NovelChapterFragment.getPageType());
    }

    /** The shelf state of the open book has been written to the local record: redraw its page. */
    void updateBookView() {
        // Only a book page in the slot is reloaded. The loading views are hidden whatever the slot
        // holds.
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_layout);
        if (f instanceof BookInformationFragment) {
            ((BookInformationFragment) f).reload();
        }
        globalValue.hideLoadingViews();
    }

    /** The member's own data for the open book arrived: continue with the shelf state. */
    void onContentLoaded(String bookId) {
        // PurchaseStatusResponseListener receives the shelf reply sent with
        // ContentTypeParamsProvider's parameters.
        ApiRequestTask task = new ApiRequestTask(this, this, new ContentTypeParamsProvider(this));
        task.responseListener = new PurchaseStatusResponseListener(this);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    /** Chapter list of the book in bookId, then the shelf state (BookDataListener chain). */
    void loadBookChapters(Context context, String key) {
        String account = globalValue.loginToken.isEmpty() ? "GUEST" : globalValue.account;
        // ChapterOrderParams captures the account now. ChapterOrderListener stores the reply as
        // bookInfoJson and goes on to loadShelfState with the same key.
        ApiRequestTask task = new ApiRequestTask(context, this, new ChapterOrderParams(this, account));
        task.responseListener = new ChapterOrderListener(this, context, key);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
    }

    /** The member's shelf (when logged in), stored as contentJson, then the writer. */
    void loadShelfState(Context context, String bookId, String key) {
        // Logged out: no shelf request is sent. contentJson is cleared so an earlier member's
        // shelf state is not shown, then the writer is fetched if the book names one, otherwise
        // the target page opens.
        if (globalValue.loginToken.isEmpty()) {
            globalValue.contentJson = null;
            try {
                // A null bookDetailJson throws here, and the catch falls through to
                // openTargetPage.
                String writer = globalValue.bookDetailJson.optString("writer_account");
                if (!writer.isEmpty()) {
                    loadWriterData(context, writer, key);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            openTargetPage(key);
            return;
        }
        // Logged in: the account is sent with "select", and BookContentListener stores the shelf
        // and continues the chain.
        ApiRequestTask task = new ApiRequestTask(context, this, new ShelfSelectParams(this));
        task.responseListener = new BookContentListener(this, bookId, key);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    /** The writer's AccountData (avatar, nickname, description), stored as writerInfo. */
    void loadWriterData(Context context, final String writerAccount, final String key) {
        ApiRequestTask task = new ApiRequestTask(context, this, new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"writer_account"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{writerAccount};
            }
        });
        // openTargetPage runs whatever the reply is, so a failed writer lookup still opens the
        // page. writerInfo changes only on status 200 and otherwise keeps its earlier value.
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.getString("status").equals("200")) {
                        globalValue.writerInfo = json;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openTargetPage(key);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /** Last step of the chain: "read" opens the reader, anything else the book page. */
    void openTargetPage(String key) {
        globalValue.hideLoadingViews();
        // Any key other than "read", null included, opens the book page.
        if ("read".equals(key)) {
            openReader(this);
        } else {
            FragmentUtils.FragmentSwitcher.switchPage(this, MyGlobalValue.getReaderType(), BookInformationFragment.newInstance(),
                    BookInformationFragment.getPageType());
        }
    }

    // ---- whole-book download (at most 50 chapters a run) ------------------------------------

    /** The shelf decides: a collected or bought book downloads at once, any other is added to the shelf first. */
    public void downloadBookChapters(String bookId, String account, String title, String contentType) {
        // Four lists are filled in step by index, so the i-th title, publish time and content type
        // describe the i-th chapter id.
        List<String> titles = new ArrayList<>();
        List<String> publishTimes = new ArrayList<>();
        List<String> contentTypes = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try {
            JSONArray list = globalValue.bookInfoJson.getJSONArray("list");
            // Scans in list order and stops once 50 new chapters are picked; stored chapters do
            // not count. For example, with chapters 1 to 10 already stored, a run picks 11 to 60.
            for (int i = 0; i < list.length() && ids.size() < 50; i++) {
                if (!globalValue.chapterContentDb.findByIds(bookId, list.getJSONObject(i).getString("chapter_id"), account).isEmpty()) {
                    continue; // stored already, e.g. read online
                }
                ids.add(list.getJSONObject(i).getString("chapter_id"));
                titles.add(list.getJSONObject(i).getString("title"));
                publishTimes.add(list.getJSONObject(i).getString("publishtime"));
                contentTypes.add(contentType);
            }
            // the offline reader finds the book's chapter list in the Chapter table (first row, whole list)
            JSONObject first = list.getJSONObject(0);
            // Runs after the scan. An empty or missing list throws on the first-row read above,
            // which skips this table update, but the shelf request below still runs. Old rows for
            // the book and account are deleted so one row holds the list.
            globalValue.chapterStore.deleteByProductAndAccount(bookId, account);
            globalValue.chapterStore.insertChapter(bookId, first.getString("chapter_id"), account, first.getString("title"), first.getString("isfree"),
                    first.getString("point"), first.getString("publishtime"), first.getString("order"), first.getString("ver"), first.getString("right"),
                    globalValue.bookInfoJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored before the shelf request, so startDownloadChapterContent finds the ids. An empty
        // list makes it stop before any notification.
        chapterIdsByBook.put(bookId, ids);
        // A missing bookDetailJson gives an empty author.
        String author = globalValue.bookDetailJson == null ? "" : globalValue.bookDetailJson.optString("author");
        ApiRequestTask task = new ApiRequestTask(this, this, new AccountContentTypeParams(this, contentType));
        // ContentListResponseListener decides from the shelf reply whether to add the book first
        // or to start downloading.
        task.responseListener = new ContentListResponseListener(this, bookId, title, author, titles, publishTimes, contentTypes, this);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    void addToBookshelf(Context context, String bookId, String title, String author, List titles, List publishTimes, List contentTypes) {
        // Sends action "add" with the book id. AddBookResponseListener gets the same lists so it
        // can start the download after the add.
        ApiRequestTask task = new ApiRequestTask(context, this, new ActionParamsProvider(this, "add", bookId));
        task.responseListener = new AddBookResponseListener(this, "add", bookId, title, author, titles, publishTimes, contentTypes);
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    /** Downloads the chapters one after another, with a progress notification per book. */
    void startDownloadChapterContent(String bookId, String title, String author, List titles, List publishTimes, List contentTypes) {
        // The counter is reset before the empty check, so a book with nothing to fetch is left
        // with a counter of 0.
        downloadCounters.put(bookId, 0);
        if (!chapterIdsByBook.containsKey(bookId) || chapterIdsByBook.get(bookId).isEmpty()) {
            return;
        }
        // The book id must be numeric. It serves as the notification id and the broadcast request
        // code, so each book has one notification.
        int id = Integer.parseInt(bookId);
        if (!bookIds.contains(id)) {
            bookIds.add(id);
        }
        // Dismissing the notification sends notification_cancelled to
        // NotificationBroadcastReceiver with the same id.
        Intent cancel = new Intent(this, NotificationBroadcastReceiver.class).setAction("notification_cancelled")
                .putExtra("notificationId", id).putExtra("bookId", id);
        // The progress maximum is the chapter count, so a 50-chapter run starts at 0 of 50.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText("下載中")
                .setProgress(chapterIdsByBook.get(bookId).size(), 0, false)
                .setDeleteIntent(PendingIntent.getBroadcast(this, id, cancel, PendingIntent.FLAG_IMMUTABLE));
        // A fresh inner map per book replaces any earlier entry for the same id.
        Map<Integer, Object> builders = new HashMap<>();
        builders.put(id, builder);
        notificationCache.put(id, builders);
        globalValue.notificationBuilders = notificationCache; // the map NotificationBroadcastReceiver clears
        downloadStarted = true;
        // The new Handler binds to the calling thread's looper. Each book has its own, so runs for
        // different books are posted independently.
        Handler h = new Handler();
        downloadHandlers.put(bookId, h);
        // The runnable starts at index 0 and is posted again after each finished chapter.
        downloadRunnables.put(bookId, new ChapterDownloadRunnable(this, bookId, title, author, titles, publishTimes, contentTypes, 0));
        h.post(downloadRunnables.get(bookId));
    }

    void startImageDownload(String bookId, String chapterId, String account, JSONArray media, String[] mediaUids, String[] mediaUrls) {
        // One thread per image, all started at once. Ids and urls pair by index.
        for (int i = 0; i < mediaUrls.length; i++) {
            new Thread(new NovelImageSaveRunnable(this, mediaUrls[i], account, bookId, chapterId, mediaUids[i])).start();
        }
    }

    /** One more try for a content image, through Picasso. */
    void tryAgainProcess(final String bookId, final String chapterId, final String storageDir, final String imageName, final String imageUrl) {
        // Posted to the UI thread, because Picasso must be called from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(MainActivity.this).load(imageUrl).into(new SaveContentImageTarget(MainActivity.this, storageDir, bookId, chapterId, imageName));
            }
        });
    }

    /** One chapter of a whole-book download: stored with its images, then the next chapter. */
    class ChapterDownloadTask extends HttpPostTask<MainActivity> {
        final String bookId, chapterId, bookTitle, bookAuthor, chapterTitle, publishTime, contentType;
        final int startIndex;

        ChapterDownloadTask(String bookId, String chapterId, String bookTitle, String bookAuthor, String chapterTitle,
                            String publishTime, String contentType, int startIndex) {
            super(MainActivity.this);
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.bookTitle = bookTitle;
            this.bookAuthor = bookAuthor;
            this.chapterTitle = chapterTitle;
            this.publishTime = publishTime;
            this.contentType = contentType;
            this.startIndex = startIndex;
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            super.onPostExecute(result);
            // A result for a book without a counter is dropped, for example one arriving after the
            // book's last chapter removed the counter.
            if (!downloadCounters.containsKey(bookId)) {
                return;
            }
            String account = globalValue.account;
            try {
                JSONObject json = new JSONObject(result.response);
                // Only status 200 stores content and starts image saves. A failed or unreadable
                // chapter is still counted below, so the run always moves on.
                if (json.getString("status").equals("200")) {
                    JSONArray media = json.optJSONArray("media");
                    // A missing media array is stored as "[]", so stored rows always hold an
                    // array.
                    globalValue.chapterContentDb.insertContent(bookId, chapterId, account, json.optString("content"),
                            json.optString("ver"), media == null ? "[]" : media.toString(), chapterTitle, json.optString("order"), json.optString("right"));
                    if (media != null && media.length() > 0) {
                        String[] uids = new String[media.length()];
                        String[] urls = new String[media.length()];
                        for (int i = 0; i < media.length(); i++) {
                            uids[i] = media.getJSONObject(i).optString("uid");
                            urls[i] = media.getJSONObject(i).optString("url");
                        }
                        startImageDownload(bookId, chapterId, account, media, uids, urls);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // done counts finished chapters. With a total of 50, the 49th result shows 49/50 and
            // posts the next chapter. The 50th shows the finished text and takes the book out of
            // bookIds.
            int done = downloadCounters.get(bookId) + 1;
            downloadCounters.put(bookId, done);
            int total = chapterIdsByBook.get(bookId).size();
            int id = Integer.parseInt(bookId);
            // The builder is looked up under the id twice, in the outer and the inner map. When it
            // is missing, for example after the receiver cleared the map, the notification is not
            // updated but the download goes on.
            NotificationCompat.Builder builder = notificationCache.get(id) == null ? null : (NotificationCompat.Builder) notificationCache.get(id).get(id);
            if (builder != null) {
                builder.setProgress(total, done, false).setContentText(done >= total ? "下載完成" : done + "/" + total);
                NotificationManagerCompat.from(MainActivity.this).notify(id, builder.build());
            }
            if (done < total) {
                downloadHandlers.get(bookId).post(downloadRunnables.get(bookId));
            } else {
                downloadCounters.remove(bookId);
                bookIds.remove(Integer.valueOf(id));
                // Stays true while another book is still downloading.
                downloadStarted = !bookIds.isEmpty();
            }
        }
    }

    /** JavaScript bridge of the web views ("java_obj" for the GT login page, "AAAAA" for the chart). */
    class WebAppInterface {
        /**
         * Kept so each bridge object refers to the activity that created it.
         */
        final MainActivity activity;

        WebAppInterface(MainActivity activity) {
            this.activity = activity;
        }

        /** The GT login page prints the member as JSON in a pre element. */
        @JavascriptInterface
        public void showSource(final String html) {
            // WebView calls bridge methods on a background thread, so the work is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // fromHtml unescapes the page text before parsing. Anything that is not
                        // JSON goes to the catch, which hides the progress overlay and retries the
                        // web login.
                        JSONObject member = new JSONObject(Html.fromHtml(html).toString());
                        // The account falls back to big_udn_id when the page sends no account
                        // field.
                        String account = member.optString("account", member.optString("big_udn_id"));
                        MemberRecord record = new MemberRecord();
                        record.memberAccount = account;
                        // loginToken must already start with "um2=" here; the prefix is cut so the
                        // record holds the bare cookie.
                        record.cookieUm2 = globalValue.loginToken.substring("um2=".length());
                        // Stored as not logged in. onLoginComplete marks it logged in only after
                        // the terms check.
                        record.loginStatus = "false";
                        record.memberId = member.optString("member_id");
                        record.email = member.optString("email");
                        // Insert or update by account, so each account has one record.
                        if (globalValue.memberDao.findByAccount(account).isEmpty()) {
                            globalValue.memberDao.insertMember(record);
                        } else {
                            globalValue.memberDao.updateMember(record);
                        }
                        // Sets the in-memory identity, closes the web page, then the terms gate
                        // continues the login.
                        onMemberLogin(account, record.cookieUm2, record.memberId, record.email, "");
                        globalValue.hideWebPage();
                        onLoginFinished(appContext);
                    } catch (JSONException e) {
                        globalValue.progressView.setVisibility(View.GONE);
                        retryLogin();
                    }
                }
            });
        }

        /** The relation chart page asks for the roles and relations of the open work. */
        @JavascriptInterface
        public String getChartData() {
            // Returns the roles and relations of the open work as one JSON string. On a JSON error
            // the page gets "{}".
            try {
                return new JSONObject().put("roles", globalValue.roleList).put("relations", globalValue.relationListAll).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }

    /**
     * Listener that handles events on the FragmentManager
     */
    static final class MemberFragmentCallbacks extends android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks {
        /**
         * Every override except onFragmentViewCreated only calls super and adds no behaviour.
         */
        final MainActivity activity;
        /**
         * Keeps the activity so onFragmentViewCreated can reach its views and login objects.
         */
        MemberFragmentCallbacks(MainActivity mainActivity)
        {
            activity = mainActivity;
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState){
            super.onFragmentCreated( fm,  f,  savedInstanceState);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f){
            super.onFragmentDestroyed( fm,  f);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f){
            super.onFragmentDetached( fm,  f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f){
            super.onFragmentPaused( fm,  f);
        }

        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context){
            super.onFragmentPreAttached( fm,  f,  context);

        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f){
            super.onFragmentResumed( fm,  f);
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState){
            super.onFragmentSaveInstanceState( fm,  f,  outState);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f){
            super.onFragmentStarted( fm,  f);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f){
            super.onFragmentStopped( fm,  f);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            // Hand the member fragment the callback manager and login listener
            if (activity.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof Fragment_Member) {
                // While the member page fills the fragment slot, the top bar and back button are shown
                // and the chart is hidden.
                activity.findViewById(R.id.fragment_layout_top).setVisibility(View.VISIBLE);
                activity.backAction.setVisibility(View.VISIBLE);
                activity.globalValue.chartLayout.setVisibility(View.GONE);
                // Looked up by container ID rather than taken from f, so the fragment currently in the
                // slot is configured, whichever fragment's view was just created.
                Fragment_Member frg = (Fragment_Member) activity.fragmentManager.findFragmentById(R.id.fragment_layout);
                if (frg != null) {
                    // Set on every view creation, so a recreated member view gets the callback manager
                    // and login listener again.
                    frg.setCallbackManager(activity.callbackManager);
                    frg.setLoginListener(activity.loginListener);
                }
            }
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f){
            super.onFragmentViewDestroyed( fm,  f);
        }
    }

    /**
     * Given to the member page by MemberFragmentCallbacks. Success and confirm must arrive in that
     * order for onSnsLoginConfirmed to run; a failure in between cancels it.
     */
    static final class SnsLoginListener implements LoginListener {
        final MainActivity activity;

        SnsLoginListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void Login_Confirm_Click(boolean is_Confirm_Login) {
            Log.d("LoginListener", "Login_OK");
            // Confirm acts only after Login_Success has set the flag. The flag is cleared first, so
            // repeated confirms run onSnsLoginConfirmed once.
            if (activity.loginFlag) {
                activity.loginFlag = false;
                activity.onSnsLoginConfirmed();
            }
        }

        @Override
        public final void Login_Failed() {
            Log.d("LoginListener", "Login_Failed");
            // A failure clears the flag, so a later confirm does nothing.
            activity.loginFlag = false;
        }

        @Override
        public final void Login_Success() {
            Log.d("LoginListener", "Login_OK");
            activity.loginFlag = true;
        }
    }

    /**
     * First step when a book is opened. The detail reply becomes bookDetailJson, then either the
     * chapter list or the shelf state is loaded, and key travels on to openTargetPage.
     */
    static final class BookDataListener implements ApiRequestTask.ResponseListener  {
        final MainActivity activity;
        final String key;
        final Context context;

        /**
         * key tells openTargetPage at the end of the chain whether to open the reader or the book
         * page.
         */
        BookDataListener(MainActivity mainActivity,Context  _context, String key) {
            activity = mainActivity;
            context = _context;
            this.key = key;
        }

        @Override
        public final void onResponse(String response) {
            try {
                if(response != null) {
                    JSONObject jObject = new JSONObject(response);
                    // Book data is stored before the status check, so even a non-200 reply overwrites
                    // it.
                    activity.globalValue.bookDetailJson = jObject;
                    Log.d("MainActivity", "status : " + jObject.get("status").toString());
                    // Status is compared as text, so a numeric 200 and the string "200" both pass.
                    if(jObject.get("status").toString().equals("200")) {
                        // Chapter content that is already loaded goes to loadBookChapters. A null or empty
                        // value falls back to loadShelfState with the book ID.
                        if(activity.globalValue.newChapterContent !=null && !activity.globalValue.newChapterContent.isEmpty()) {
                            activity.loadBookChapters(context, key);
                        }else{
                            activity.loadShelfState(context, activity.globalValue.bookId, key);
                        }
                    }
                    else {
                        Toast.makeText(activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                        //如果發生錯誤了。
                        activity.globalValue.progressView.setVisibility(View.GONE);
                        // This branch hides the progress view. The null-response branch below does
                        // not.
                        activity.globalValue.hideLoadingViews();
                    }
                } else {
                    Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    //如果發生錯誤了。
                    activity.globalValue.hideLoadingViews();
                }
            } catch (JSONException e) {
                // Parse errors and other exceptions are only printed. No toast is shown and no failure
                // handling runs.
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameters for the chapter list of globalValue.bookId, ordered by chapter. The book id is
     * read at send time.
     */
    static final class ChapterOrderParams implements ApiRequestTask.ParamsProvider {
        final MainActivity activity;
        final String account;

        ChapterOrderParams(MainActivity mainActivity, String account) {
            activity = mainActivity;
            this.account = account;
        }


        @Override
        public final String[] getParamNames() {
            // Keys pair with getValues by position. Both arrays must keep the same order and length.
            return  (new String[] {
                    "id",
                    "order_by",
                    "account"
            });
        }

        @Override
        public final String[] getParamValues() {
            //preparing data to post
            Log.d("MainActivity",activity.globalValue.account ==null?"true":"false");
            // account is the value captured at construction, not globalValue.account, which is only
            // logged as null or not.
            return (new String[] {
                    activity.globalValue.bookId,
                    "chapter",
                    account
            });
        }
    }

    /**
     * Next step when chapter content is present. It stores the chapter list as bookInfoJson and
     * passes key on to loadShelfState.
     */
    static final class ChapterOrderListener
            implements ApiRequestTask.ResponseListener {
        final MainActivity activity;
        final String key;
        final Context context;

        ChapterOrderListener(
                MainActivity mainActivity,
                Context context,
                String key) {
            activity = mainActivity;
            this.context = context;
            this.key = key;
        }

        @Override
        public final void onResponse(String response) {
            try {
                // A null response is treated as a connection problem and the user is asked to check
                // the network.
                if(response != null) {
                    JSONObject jObject = new JSONObject(response);
                    // Only status 200 stores the chapter list and continues to loadShelfState. Any other
                    // status only shows a toast.
                    if(jObject.get("status").toString().equals("200")) {
                        Log.d("MainActivity", "content : " + response);
                        activity.globalValue.bookInfoJson = jObject;
                        activity.loadShelfState(context, activity.globalValue.bookId, key);
                    }
                    else {
                        Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Exceptions are only printed. The chain stops and no message is shown.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameters for the shelf lookup that loadShelfState sends for a logged-in member.
     */
    static final class ShelfSelectParams implements
            ApiRequestTask.ParamsProvider {
        final MainActivity activity;

        ShelfSelectParams(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final String[] getParamNames() {
            // Pairs with getValues by index: account with globalValue.account, and action with
            // "select". Values are read on each call, so later account changes are seen.
            return new String[]{
                    "account",
                    "action"
            };
        }

        @Override
        public final String[] getParamValues() {
            //preparing data to post
            return (new String[]{
                    activity.globalValue.account,
                    "select"
            });
        }
    }

    /**
     * Receives the result of the session check started by restoreMember.
     */
    static final class StartAppListener implements StartAppTask.ResultListener {
        final MainActivity activity;

        StartAppListener(MainActivity mainActivity) {
            activity = mainActivity;
        }


        @Override
        public final void onFinished(Boolean success, String start_Error_Code) {
            // Checked for null first so equals cannot throw. Only the timeout code leads to
            // logout; other codes are ignored.
            if(start_Error_Code != null){
                if(start_Error_Code.equals(PublicVariable.udn_login_status_timeout_code)) {
                    activity.logout();
                }
            }
        }
    }

    /**
     * Shelf reply for a logged-in member. It stores contentJson, then fetches the writer or opens
     * the target page. contentKey appears only in the log line.
     */
    static final class BookContentListener implements ApiRequestTask.ResponseListener {
        final MainActivity activity;
        final String contentKey;
        final String key;

        BookContentListener(MainActivity mainActivity, String contentKey, String key) {
            activity = mainActivity;
            this.contentKey = contentKey;
            this.key = key;
        }

        @Override
        public final void onResponse(String response) {
            try {
                if(response != null) {
                    Log.d("MainActivity", "20180503 content " + this.contentKey + " : " + response);
                    JSONObject jObject = new JSONObject(response);
                    if(jObject.get("status").toString().equals("200")) {
                        Log.d("MainActivity", "20180503 content : " + response);
                        // contentJson is stored before bookJson is read, so it stays set even if
                        // reading writer_account fails.
                        activity.globalValue.contentJson = jObject;
                        // bookJson.get throws JSONException when writer_account is missing. That is
                        // caught below and nothing further runs.
                        Log.d("MainActivity", "20180425 writer_account : " + activity.globalValue.bookDetailJson.get("writer_account").toString());
                        // An empty writer_account skips loadWriterData and goes straight to openTargetPage
                        // with the same key.
                        if(!activity.globalValue.bookDetailJson.get("writer_account").toString().equals("")) {
                            // The activity is passed twice, once as itself and once as the context.
                            activity.loadWriterData(activity, activity.globalValue.bookDetailJson.get("writer_account").toString(), key);
                        }else{
                            activity.openTargetPage(key);
                        }

                    }
                    else {
                        Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Third star of the rating row: records score "3", turns the first three stars yellow and leaves
     * the last two gray.
     */
    static final class StarThreeListener implements View.OnClickListener {
      final MainActivity mainActivity;

      StarThreeListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        this.mainActivity.currentScore = "3";
        this.mainActivity.star1View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star2View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star3View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star4View.setImageResource(R.drawable.icon_stargraybig);
        this.mainActivity.star5View.setImageResource(R.drawable.icon_stargraybig);
      }
    }

    /**
     * Fourth star: records score "4", turns the first four stars yellow and leaves only the fifth one
     * gray.
     */
    static final class StarFourListener implements View.OnClickListener {
      final MainActivity mainActivity;

      StarFourListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        this.mainActivity.currentScore = "4";
        this.mainActivity.star1View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star2View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star3View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star4View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star5View.setImageResource(R.drawable.icon_stargraybig);
      }
    }

    /**
     * Fifth star: records score "5" and turns all five stars yellow, so no gray star remains.
     */
    static final class StarFiveListener implements View.OnClickListener {
      final MainActivity mainActivity;

      StarFiveListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        this.mainActivity.currentScore = "5";
        this.mainActivity.star1View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star2View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star3View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star4View.setImageResource(R.drawable.icon_staryellowbig);
        this.mainActivity.star5View.setImageResource(R.drawable.icon_staryellowbig);
      }
    }

    /**
     * Submits the chosen score to the book page in the slot, then clears the choice.
     */
    static final class ScoreSubmitListener implements View.OnClickListener {
      final MainActivity mainActivity;

      ScoreSubmitListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        Log.d("MainActivity", "發送評分 " + this.mainActivity.currentScore);
        // "0" means no star was picked, so a toast is shown and nothing is sent to the fragment.
        if (this.mainActivity.currentScore.equals("0")) {
          Log.d("MainActivity", "20180515 未評分 ");
          this.mainActivity.globalValue.showToast("你尚未評星星喔");
        } else {
          Log.d("MainActivity", "20180515 已評分 ");
          ((BookInformationFragment)this.mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout)).updateScore(this.mainActivity.currentScore);
        }
        // Reset after either branch, so each submit needs a fresh star choice.
        this.mainActivity.currentScore = "0";
      }
    }

    /**
     * Only logs, so taps inside the rating dialog do not reach the outer frame's listener.
     */
    static final class RatingLayoutClickListener implements View.OnClickListener {
      final MainActivity mainActivity;

      RatingLayoutClickListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Only logs; having a listener makes the layout clickable, so taps stop here.
        Log.d("MainActivity", "按下 layout 無動作");
      }
    }

    /**
     * Each tap sends a new retry message, so a handler may receive several.
     */
    static final class RetryClickListener implements View.OnClickListener {
      final MainActivity mainActivity;

      RetryClickListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        Log.d("MainActivity", "重新整理");
        // Goes to whichever handler a tab installed last while offline; that handler decides what to
        // retry.
        this.mainActivity.globalValue.handler.sendEmptyMessage(1001);
      }
    }

    /**
     * Network-overlay shortcut. It reopens the gate, paints the bookcase tab as selected and
     * switches to a new bookcase page.
     */
    static final class GoBookcaseClickListener implements View.OnClickListener {
      final MainActivity mainActivity;

      GoBookcaseClickListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Falls back to the bookcase when the network fails. It does not check the loadingFlag gate
        // that the tab listeners use; it reopens it instead.
        Log.d("MainActivity", "前往書櫃");
        this.mainActivity.globalValue.networkWarningShown = true;
        this.mainActivity.globalValue.loadingFlag = true;
        Log.d("MainActivity", "網路異常時導向書櫃");
        // Bookcase is the only highlighted tab. These are globalValue's views, not the MainActivity
        // fields the tab listeners use.
        this.mainActivity.globalValue.homeIcon.setImageResource(R.drawable.icon_store);
        this.mainActivity.globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcaseon);
        this.mainActivity.globalValue.createIcon.setImageResource(R.drawable.icon_create);
        this.mainActivity.globalValue.messageIcon.setImageResource(R.drawable.icon_message);
        this.mainActivity.globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
        this.mainActivity.globalValue.homeText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
        this.mainActivity.globalValue.bookcaseText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.orange));
        this.mainActivity.globalValue.createText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
        this.mainActivity.globalValue.messageText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
        this.mainActivity.globalValue.mineText.setTextColor(this.mainActivity.appContext.getResources().getColor(R.color.black));
        // The switch below names SecondBookCase both as the page left and as the page opened.
        this.mainActivity.globalValue.readerType = PageTypes.PageType.SecondBookCase;
        FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), PageTypes.PageType.SecondBookCase, SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
      }
    }

    /**
     * Store tab. It highlights the store icon and label, then switches to a new HomeFragment
     * unless the home is already shown.
     */
    static final class StoreTabListener implements View.OnClickListener {
      final MainActivity mainActivity;

      StoreTabListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // loadingFlag gates tab taps. It is cleared here and set again 300 ms later, so a second tap
        // in that window does nothing.
        if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
          this.mainActivity.globalValue.loadingFlag = false;
          this.mainActivity.homeIcon.setImageResource(R.drawable.icon_storeon);
          this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
          this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
          this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
          this.mainActivity.mineTabIcon.setImageResource(R.drawable.icon_mine);
          // Orange marks the selected tab and black marks the rest.
          this.mainActivity.homeIconText.setTextColor(this.mainActivity.orangeColor);
          this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.messageTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.mineTabText.setTextColor(this.mainActivity.blackColor);
          // Already on Home, so no switch is made and the gate reopens at once; the delayed reset
          // below still runs.
          if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.HomeFragment) {
            Log.d("取消換頁動作", "當前頁面已是 : HomeFragment");
            this.mainActivity.globalValue.loadingFlag = true;
          } else {
            // The current readerType is passed as the page being left.
            FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), HomeFragment.newInstance(), HomeFragment.getPageType());
          }
          // Re-enable tab clicks shortly after the switch.
          new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
              mainActivity.globalValue.loadingFlag = true;
            }
          }, 300L);
        }
      }
    }

    /**
     * Bookcase tab. It highlights the bookcase icon and label, then switches to a new
     * SecondBookCaseFragment unless the bookcase is already shown.
     */
    static final class BookcaseTabListener implements View.OnClickListener {
      final MainActivity mainActivity;

      BookcaseTabListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Same 300 ms tap gate as the Home tab, but here the bookcase icon and text are highlighted.
        if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
          this.mainActivity.globalValue.loadingFlag = false;
          this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
          this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcaseon);
          this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
          this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
          this.mainActivity.mineTabIcon.setImageResource(R.drawable.icon_mine);
          this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.bookIconText.setTextColor(this.mainActivity.orangeColor);
          this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.messageTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.mineTabText.setTextColor(this.mainActivity.blackColor);
          if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.SecondBookCase) {
            Log.d("取消換頁動作", "當前頁面已是 : SecondBookCase");
            // Already on the bookcase, so no switch follows. The loading view is hidden (8 is
            // View.GONE) and the gate reopens at once.
            this.mainActivity.globalValue.loadingView.setVisibility(View.GONE);
            this.mainActivity.globalValue.loadingFlag = true;
          } else {
            FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
          }
          // Re-enable tab clicks shortly after the switch.
          new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
              mainActivity.globalValue.loadingFlag = true;
            }
          }, 300L);
        }
      }
    }

    /**
     * Create tab. Online, a logged-in member goes through openEditorPage and a logged-out user to
     * EditorHomeFragment. Offline, a retry handler is installed on globalValue.handler and the
     * network overlay is shown.
     */
    static final class CreateTabListener implements View.OnClickListener {
      final MainActivity mainActivity;

      CreateTabListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Create tab. Tab icons change only on the offline path; the online path does not touch them
        // here.
        if (this.mainActivity.globalValue.loadingFlag.booleanValue())
        {
          this.mainActivity.globalValue.loadingFlag = false;
          if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity))
          {
            // Already on the editor home, so there is no switch and the gate reopens at once.
            if (this.mainActivity.globalValue.getReaderType() == PageTypes.PageType.EditorHomeFragment)
            {
              Log.d("取消換頁動作", "當前頁面已是 : EditorHomeFragment");
              this.mainActivity.globalValue.loadingFlag = true;
            }
            else if ((this.mainActivity.globalValue.loginToken != null) && (!this.mainActivity.globalValue.loginToken.isEmpty()))
            {
              // A non-null, non-empty loginToken counts as logged in and goes straight to the editor
              // page.
              MainActivity.openEditorPage(this.mainActivity, this.mainActivity.appContext);
            }
            else
            {
              // Logged out: the editor home is opened directly; no login is asked for here.
              FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
            }
          }
          else
          {
            // Offline: the gate reopens now, and the handler below replaces any earlier one that the
            // refresh button messages.
            this.mainActivity.globalValue.loadingFlag = true;
            // Handles the retry message (1001) sent by the refresh button.
            this.mainActivity.globalValue.handler = new Handler()
            {
                @Override
                public final void handleMessage(Message message)
                {
                    if (message.what == 1001)
                    {
                        // The gate is reopened at the start of every retry, whatever the retry
                        // finds.
                        mainActivity.globalValue.loadingFlag = true;
                        if (mainActivity.globalValue.isNetworkAvailable(mainActivity))
                        {
                            if ((mainActivity.globalValue.loginToken == null) || (mainActivity.globalValue.loginToken.isEmpty()))
                            {
                                // The retry passes HomeFragment's page id as the current page, not
                                // getReaderType().
                                FragmentUtils.FragmentSwitcher.switchPage(mainActivity, HomeFragment.getPageType(), EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
                                return;
                            }
                            MainActivity.openEditorPage(mainActivity, mainActivity.appContext);
                            return;
                        }
                        // Still offline: the notice view flashes for 300 ms (0 is VISIBLE, 8 is GONE)
                        // and the gate stays open.
                        mainActivity.globalValue.noticeView.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                mainActivity.globalValue.noticeView.setVisibility(View.GONE);
                            }
                        }, 300L);
                    }
                }
            };
            // Shown while waiting for the refresh button; the retry handler above does not hide it
            // again.
            this.mainActivity.globalValue.loadingView.setVisibility(View.VISIBLE);
            this.mainActivity.globalValue.homeIcon.setImageResource(R.drawable.icon_store);
            this.mainActivity.globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
            this.mainActivity.globalValue.createIcon.setImageResource(R.drawable.icon_createon);
            this.mainActivity.globalValue.messageIcon.setImageResource(R.drawable.icon_message);
            this.mainActivity.globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
            this.mainActivity.globalValue.homeText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
            this.mainActivity.globalValue.bookcaseText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
            this.mainActivity.globalValue.createText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.orange));
            this.mainActivity.globalValue.messageText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
            this.mainActivity.globalValue.mineText.setTextColor(MyGlobalValue.getActivity().getResources().getColor(R.color.black));
          }
          // Runs on every accepted tap, including the offline path where the gate was already
          // reopened.
          new Handler().postDelayed(new Runnable()
          {
              @Override
              public final void run()
              {
                  mainActivity.globalValue.loadingFlag = true;
              }
          }, 300L);
        }
      }
    }

    /**
     * Message tab. It highlights first, then switches to a new MessageFragment online, or installs
     * a retry handler and shows the network overlay offline.
     */
    static final class MessageTabListener implements View.OnClickListener {
      final MainActivity mainActivity;

      MessageTabListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        if (this.mainActivity.globalValue.loadingFlag.booleanValue()) {
          this.mainActivity.globalValue.loadingFlag = false;
          if (this.mainActivity.globalValue.loginToken != null) {
            MyGlobalValue value = this.mainActivity.globalValue;
          }
          // Message tab: chatIcon gets the "on" icon, and messageTabText is the text set to orange.
          this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
          this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
          this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
          this.mainActivity.chatIcon.setImageResource(R.drawable.icon_messageon);
          this.mainActivity.mineTabIcon.setImageResource(R.drawable.icon_mine);
          this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.messageTabText.setTextColor(this.mainActivity.orangeColor);
          this.mainActivity.mineTabText.setTextColor(this.mainActivity.blackColor);
          // Unlike the create tab, icons change before the network check, so they update even when
          // offline.
          if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity)) {
            // On an actual switch the loading view is left as it is.
            if (this.mainActivity.globalValue.getReaderType() != PageTypes.PageType.MessageFragment) {
              FragmentUtils.FragmentSwitcher.switchPage(this.mainActivity, this.mainActivity.globalValue.getReaderType(), MessageFragment.newInstance(), MessageFragment.getPageType());
            } else {
              // Already on messages, so there is no switch; the loading view is hidden and the gate
              // reopens here.
              Log.d("取消換頁動作", "當前頁面已是 : MessageFragment");
              this.mainActivity.globalValue.loadingView.setVisibility(View.GONE);
              this.mainActivity.globalValue.loadingFlag = true;
            }
          } else {
            // Handles the retry message (1001) sent by the refresh button.
            this.mainActivity.globalValue.handler = new Handler() {
              @Override
              public final void handleMessage(Message message) {
                if (message.what == 1001) {
                  mainActivity.globalValue.loadingFlag = true;
                  if (mainActivity.globalValue.isNetworkAvailable(mainActivity)) {
                    // The loading view is hidden before switching to messages once the network is
                    // back.
                    mainActivity.globalValue.loadingView.setVisibility(View.GONE);
                    // After a successful retry the current readerType is passed as the page being
                    // left.
                    FragmentUtils.FragmentSwitcher.switchPage(mainActivity, mainActivity.globalValue.getReaderType(), MessageFragment.newInstance(), MessageFragment.getPageType());
                  } else {
                    mainActivity.globalValue.noticeView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public final void run() {
                        mainActivity.globalValue.noticeView.setVisibility(View.GONE);
                      }
                    }, 300L);
                  }
                }
              }
            };
            // Shown until a successful retry hides it.
            this.mainActivity.globalValue.loadingView.setVisibility(View.VISIBLE);
          }
          new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
              mainActivity.globalValue.loadingFlag = true;
            }
          }, 300L);
        }
      }
    }

    /**
     * Mine tab. Logged in, it opens user info. Logged out, it opens login online or installs a
     * retry handler offline.
     */
    static final class MineTabListener implements View.OnClickListener {
      final MainActivity mainActivity;

      MineTabListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Mine tab, under the same 300 ms tap gate; its icon and mineTabText are highlighted.
        if (this.mainActivity.globalValue.loadingFlag.booleanValue())
        {
          this.mainActivity.globalValue.loadingFlag = false;
          this.mainActivity.homeIcon.setImageResource(R.drawable.icon_store);
          this.mainActivity.bookIcon.setImageResource(R.drawable.icon_bookcase);
          this.mainActivity.createTabIcon.setImageResource(R.drawable.icon_create);
          this.mainActivity.chatIcon.setImageResource(R.drawable.icon_message);
          this.mainActivity.mineTabIcon.setImageResource(R.drawable.icon_mineon);
          this.mainActivity.homeIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.bookIconText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.createTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.messageTabText.setTextColor(this.mainActivity.blackColor);
          this.mainActivity.mineTabText.setTextColor(this.mainActivity.orangeColor);
          // Logged in: opens user info with no network check and no check for already being on this
          // page.
          if ((this.mainActivity.globalValue.loginToken != null) && (!this.mainActivity.globalValue.loginToken.isEmpty()))
          {
            // Uses MyGlobalValue.getActivity() as the activity for the switch, unlike the other
            // tabs, which pass mainActivity.
            FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), this.mainActivity.globalValue.getReaderType(), UserInformationFragment2.newInstance(), UserInformationFragment2.getPageType());
          }
          else if (this.mainActivity.globalValue.isNetworkAvailable(this.mainActivity))
          {
            // Login opens with UserInformation_v1 as the pending page. The offline retry below calls
            // openLoginFragment without setting it.
            this.mainActivity.globalValue.pendingPage = PageTypes.PageType.UserInformation_v1;
            this.mainActivity.openLoginFragment();
          }
          else
          {
            // Handles the retry message (1001) sent by the refresh button.
            this.mainActivity.globalValue.handler = new Handler()
            {
                @Override
                public final void handleMessage(Message message)
                {
                    if (message.what == 1001)
                    {
                        mainActivity.globalValue.loadingFlag = true;
                        if (mainActivity.globalValue.isNetworkAvailable(mainActivity))
                        {
                            mainActivity.globalValue.loadingView.setVisibility(View.GONE);
                            mainActivity.openLoginFragment();
                            return;
                        }
                        mainActivity.globalValue.noticeView.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                mainActivity.globalValue.noticeView.setVisibility(View.GONE);
                            }
                        }, 300L);
                    }
                }
            };
            // Shown until a successful retry hides it.
            this.mainActivity.globalValue.loadingView.setVisibility(View.VISIBLE);
          }
          new Handler().postDelayed(new Runnable()
          {
              @Override
              public final void run()
              {
                  mainActivity.globalValue.loadingFlag = true;
              }
          }, 300L);
        }
      }
    }

    /**
     * Only logs, so taps inside the drawer body do not reach the outer drawer listener, which
     * would close it.
     */
    static final class SearchLayoutClickListener implements View.OnClickListener {
      final MainActivity mainActivity;

      SearchLayoutClickListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        // Only logs; the listener still makes the search layout clickable, so it takes the tap.
        Log.d("MainActivity", "SecondBookCaseCloud_SearchLayout 不做事");
      }
    }

    /**
     * Posted with a 300 ms delay by refreshBookList.
     */
    static final class ShowBottomLayoutRunnable implements Runnable {
      final MainActivity mainActivity;

      ShowBottomLayoutRunnable(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void run() {
        // Shows bottomLayout2 when run.
        this.mainActivity.bottomLayout2.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Handles taps on the drawer's outer area.
     */
    static final class DrawerOutsideClickListener implements View.OnClickListener {
      final MainActivity mainActivity;

      DrawerOutsideClickListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        ((InputMethodManager)this.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The keyboard is hidden on every tap. setDrawerState runs only when panelState is exactly
        // "hide", and it receives that value.
        if (this.mainActivity.globalValue.drawerState.equals("hide")) {
          // drawerState "hide" means the drawer is open, because setDrawerState stores the next
          // action. A tap then closes it; when the drawer is closed the tap only hides the
          // keyboard.
          this.mainActivity.setDrawerState(this.mainActivity.globalValue.drawerState);
        }
      }
    }

    /**
     * Clears the bookcase search box.
     */
    static final class SearchClearListener implements View.OnClickListener {
      final MainActivity mainActivity;

      SearchClearListener(MainActivity activity) {
        this.mainActivity = activity;
      }

      @Override
      public final void onClick(View view) {
        Log.d("MainActivity", "清除搜尋字串");
        // Empties the search box only; this listener triggers no search.
        this.mainActivity.searchInput.setText("");
      }
    }

    /**
     * Listener that handles receiving messages from the search bar
     */
    static final class SearchActionListener implements TextView.OnEditorActionListener {
    /**
     * Reads the search box at the time of the action, not the TextView passed in.
     */
    final MainActivity activity;
        SearchActionListener(MainActivity mainActivity)
        {
            activity = mainActivity;
        }

        @Override
        public final boolean onEditorAction(TextView aTextView, int actionID, KeyEvent event) {
           // Identifier of the action; 6 is the "done" action
            Log.d("MainActivity", "actionId:" + String.valueOf(actionID));
            // Only IME_ACTION_DONE refreshes the list, and only when the search box holds text. An
            // empty query does nothing and shows no message.
            if (String.valueOf(actionID).equals("6")) {
                if(activity.searchInput.getText().length()>0){
                    activity.refreshBookList(Boolean.TRUE);
                }
            }
            // Returning false keeps the editor's default handling of the done action.
            return false;
        }
    }

    /**
     * Title chip: stores "title", so refreshBookList sorts the shelf by title as text.
     */
    static final class SortChip1Listener implements View.OnClickListener {
        final MainActivity activity;

        SortChip1Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            // Shares selectSortChip with the search and sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortByTitle);
        }
    }

    /**
     * Author chip: stores "author", so the shelf is sorted by author as text.
     */
    static final class SortChip2Listener implements View.OnClickListener {
    final MainActivity activity;

        SortChip2Listener(MainActivity mainActivity) {
            activity = mainActivity;
    }

        @Override
        public final void onClick(View view) {
            // Shares selectSortChip with the login and sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortByAuthor);
        }
    }

    /**
     * Stores "add_desc": create_date, descending.
     */
    static final class SortChip3Listener implements View.OnClickListener {
        final MainActivity activity;

        SortChip3Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectSortChip with the other sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortAddTimeNewOld);
        }
    }

    /**
     * Stores "add_asc": create_date, ascending.
     */
    static final class SortChip4Listener implements View.OnClickListener {
    final MainActivity activity;

        SortChip4Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectSortChip with the other sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortAddTimeOldNew);
        }
    }

    /**
     * Stores "publish_asc": publishtime, ascending.
     */
    static final class SortChip5Listener implements View.OnClickListener {
    final MainActivity activity;

        SortChip5Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectSortChip with the other sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortByPublishAsc);
        }
    }

    /**
     * Stores "publish_desc": publishtime, descending.
     */
    static final class SortChip6Listener implements View.OnClickListener {
        final MainActivity activity;

        SortChip6Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectSortChip with the other sort listeners; only the view passed differs.
            activity.selectSortChip(activity.sortByPublishDesc);
        }
    }

    /**
     * First category chip: stores null, so every content type passes the filter.
     */
    static final class FilterChip1Listener implements View.OnClickListener {
        final MainActivity activity;

        FilterChip1Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.filterAll);
        }
    }

    /**
     * Stores filter "1": only books whose contenttype is "1" remain.
     */
    static final class FilterChip2Listener implements View.OnClickListener {
    final MainActivity activity;

        FilterChip2Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab2);
        }
    }

    /**
     * Only logs, so taps on the empty-drawer view stay there.
     */
    static final class AllEmptyClickListener implements View.OnClickListener {
        final MainActivity activity;

        AllEmptyClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view)
        {
            // Only logs. Having a click listener still makes the view consume clicks.
            Log.d("MainActivity", "AllEmpty 點擊不做事 ");
        }
    }

    /**
     * Stores filter "2": only books whose contenttype is "2" remain.
     */
    static final class FilterChip3Listener implements View.OnClickListener {
    final MainActivity activity;

        FilterChip3Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab3);
        }
    }

    /**
     * Stores filter "3".
     */
    static final class FilterChip4Listener implements View.OnClickListener {
    final MainActivity activity;

        FilterChip4Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }
        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab4);
        }
    }

    /**
     * Stores filter "4".
     */
    static final class FilterChip5Listener implements View.OnClickListener {
    final MainActivity activity;

        FilterChip5Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab5);
        }
    }

    /**
     * Stores filter "5".
     */
    static final class FilterChip6Listener implements View.OnClickListener {

    final MainActivity activity;

        FilterChip6Listener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab6);
        }
    }

    /**
     * Stores filter "6".
     */
    static final class FilterChip7Listener implements View.OnClickListener {
    final MainActivity activity;

    FilterChip7Listener(MainActivity mainActivity) {
        activity = mainActivity;
        }

        @Override
        public final void onClick(View view)
        {
            // Shares selectFilterChip with the category listeners; only the view passed differs.
            activity.selectFilterChip(activity.categoryTab7);
        }
    }

    /**
     * Only logs, so taps inside the in-book search panel do not reach the page below.
     */
    static final class ChapterSearchLayoutClickListener implements View.OnClickListener {
        final MainActivity activity;

        ChapterSearchLayoutClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            // Only logs. Having a click listener still makes the view consume clicks.
            Log.d("MainActivity", "NovelChapterContentSearch_mainLayout 不做事");
        }
    }

    /**
     * Posted 300 ms after the panel is shown by animateSlidePanel.
     */
    static final class ShowSearchContentRunnable implements Runnable {
    final MainActivity activity;

        ShowSearchContentRunnable(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void run() {
            // Touches a view, so this must run on the UI thread.
            activity.chapterSearchContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs, so taps on the progress overlay do not reach the page below.
     */
    static final class OverlayClickListener implements View.OnClickListener {
        final MainActivity activity;

        OverlayClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            // Only logs. Having a click listener still makes the view consume clicks.
            Log.e("MainActivity", "不做事 ");
        }
    }

    /**
     * Shared by the chart and the in-book search back buttons.
     */
    static final class TopBackClickListener implements View.OnClickListener {
    final MainActivity activity;

    TopBackClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

        @Override
        public final void onClick(View view) {
            Log.e("MainActivity", "onClick --> 左上角返回 ");
            // 收起小鍵盤
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            // The Handler binds to the looper of the current thread, which is the UI thread inside
            // onClick.
            Handler handler = new Handler();
            // Back is delayed 200 ms so the keyboard can finish hiding before the screen changes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs the full onBackPressed order, so the top-most visible overlay, for
                    // example the in-book search panel, closes before any page is popped.
                    activity.onBackPressed();
                }
            }, 200L);
        }
    }

    /**
     * Listener that clears the search text
     */
    static final class ChapterSearchClearListener implements View.OnClickListener {
        /**
         * Clears the in-book search box.
         */
        final MainActivity activity;

        ChapterSearchClearListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            Log.d("MainActivity", "清除搜尋字串");
            // Clears only the text. No search is started here.
            activity.chapterSearchInput.setText("");
        }
    }

    /**
    * Listener that handles the user's search within the chapter content.
    */
    static final class ChapterSearchActionListener implements TextView.OnEditorActionListener {
        final MainActivity activity;

        ChapterSearchActionListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final boolean onEditorAction(final TextView aTextView, int actionID, KeyEvent event) {
            Log.d("MainActivity", "actionId:" + String.valueOf(actionID));
            // Only the done action searches. An empty keyword shows a toast instead.
            if (String.valueOf(actionID).equals("6")) {
                if (activity.chapterSearchInput.getText().length() > 0) {

                    Log.d("MainActivity", "閱讀頁搜尋：" + activity.chapterSearchInput.getText());
                    // These log lines read both pagers, so both must be set in globalValue before
                    // a search.
                    Log.d("MainActivity", "20180322 上架文章是否顯示 : " + (activity.globalValue.publishedPager.getVisibility()== View.VISIBLE));
                    Log.d("MainActivity", "20180322 上架文章當前位置 : " + activity.globalValue.publishedPager.getCurrentItem());
                    Log.d("MainActivity", "20180322 下架文章是否顯示 : " + (activity.globalValue.unpublishedPager.getVisibility()== View.VISIBLE));
                    Log.d("MainActivity", "20180322 下架文章當前位置 : " + activity.globalValue.unpublishedPager.getCurrentItem());
                    // The loading view is shown before the search call. Nothing in this listener hides
                    // it again.
                    activity.globalValue.searchLoadingView.setVisibility(View.VISIBLE);

                    // Passes the switch state and the keyword as typed to searchChapterContent.
                    activity.searchChapterContent(activity.wholeBookSearchSwitch.isChecked(), activity.chapterSearchInput.getText().toString());
                } else {
                    Toast.makeText(activity, "請輸入搜尋關鍵字", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning false keeps the editor's default handling of the done action.
            return false;
        }
    }

    /**
     * Only logs the switch state on each touch.
     */
    static final class SearchSwitchTouchListener implements View.OnTouchListener {
    final MainActivity activity;

        SearchSwitchTouchListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event){
            Log.d("MainActivity", "點擊事件" + activity.wholeBookSearchSwitch.isChecked());
            // Returns false so the touch still reaches the view's own handling.
            return false;
        }
    }

    /**
     * The search reads the switch only when it runs, so a change takes effect on the next search.
     */
    static final class SearchSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

        SearchSwitchChangeListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only logs the switch state. Nothing is refreshed when it changes.
            Log.d("MainActivity", "搜尋整部作品 : " + activity.wholeBookSearchSwitch.isChecked());
        }
    }

    /**
     * Only logs, so taps on the chart title do not fall through to the chart layout.
     */
    static final class ChartTitleClickListener implements View.OnClickListener {
        final MainActivity activity;

        ChartTitleClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            Log.d("MainActivity" , "EchartForce_TopLayout_title_layout 不做事");
        }
    }

    /**
     * Registers the JavaScript interface once the chart page has finished loading
     */
     static final class ChartWebViewClient extends WebViewClient {
        /**
         * Kept so onPageFinished can reach chartView.
         */
        final MainActivity activity;

        ChartWebViewClient(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onPageFinished(WebView arg1, String arg2) {
            // Runs after every page finish, so each load registers a new interface object under the
            // same name.
            activity.chartView.addJavascriptInterface(activity. new WebAppInterface(activity), "AAAAA");
        }
    }

    /**
     * Notice view tap.
     */
    static final class RefreshClickListener implements View.OnClickListener {
        final MainActivity activity;

        RefreshClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onClick(View view) {
            // Every click calls refresh with TRUE; repeated taps are not filtered.
            activity.globalValue.refresh(Boolean.TRUE);
        }
    }

    /**
     * Callback for when the in-app billing setup has finished
     */
    static final class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
        /**
         * Kept so the callback can check billingHelper and start the inventory query.
         */
        final MainActivity activity;

        BillingSetupListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public final void onIabSetupFinished(IabResult iabresult) {
            Log.d("MainActivity", "20180104 Setup finished.");

            // A failed setup only logs and returns, so inventory is never queried.
            if (!iabresult.isSuccess()) {
                // Oh noes, there was a problem.
                Log.d("MainActivity", (new StringBuilder("20180104 Problem setting up In-app Billing: ")).append(iabresult).toString());
                return;
            }
            // billingHelper can be null by the time this callback runs. The inventory query is then
            // skipped.
            if (activity.billingHelper == null) return;
            Log.d("MainActivity", "20180104 Setup successful. Querying inventory.");
            // Runs once per successful setup, which onCreate starts once per activity instance.
            activity.queryOwnedPurchases();
        }
    }
}
