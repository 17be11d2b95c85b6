/*
 * Holds the state shared across the whole process: a static reference to the running MainActivity,
 * the current page type, and many public fields. Pages, adapters and async tasks read and write
 * these fields to hand each other JSON replies, views, handlers and flags. onCreate opens the four
 * DAOs once per process. The static and instance helpers cover network checks, toasts, overlay
 * visibility, dp conversion, JSON sorting, date text, bitmap scaling and rounding, drawer and
 * panel animation, sharing and recursive deletion. openBookDetail starts a BookCoverTask, which
 * downloads a cover on a background thread, shrinks it and saves it as a JPEG on the UI thread,
 * then switches pages. Most view fields stay null until a page assigns them, so the helpers that
 * touch views depend on that page having run first.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.util.Log;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.db.ChapterContentDao;
import com.galmebex.ccstore.db.ChapterDao;
import com.galmebex.ccstore.db.MemberDao;
import com.galmebex.ccstore.db.ProductDao;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application object: state shared by MainActivity and every page.
 */
public class MyGlobalValue extends Application {

    /** The running MainActivity (set in its onCreate). */
    static MainActivity activity;

    /** Page shown now, and the page left by the last switch. */
    public static PageType readerType = PageType.HomeFragment;
    public PageType lastReaderType;
    /** Page to return to after login. */
    public PageType pendingPage;

    /**
     * BookCoverTask uses this manager to find the open BookInformationFragment by its class-name
     * tag and to pop the back stack, so it must be assigned before a cover task finishes on that
     * route.
     */
    public FragmentManager fragmentManager;
    /**
     * refresh posts message 1001 here; while this is null, refresh does nothing.
     */
    public Handler handler;

    // Bottom navigation bar and its five tabs.
    public LinearLayout contentRoot;
    public ImageView homeIcon, bookcaseIcon, createIcon, messageIcon, mineIcon;
    public TextView homeText, bookcaseText, createText, messageText, mineText;

    // Overlays of activity_main.
    public View loadingView;
    public View progressView;
    public View maskView;
    public View noticeView;
    public View bookCaseView;

    /** Tap gate: true when a tap may start a page switch. */
    public Boolean loadingFlag = true;
    /**
     * The end action of fadeOutView sets this back to 0 through LoadingDoneRunnable.
     */
    public int clickCount;
    public int backDelay = 300;
    public boolean pendingFlag;
    public boolean isTablet;
    public boolean isLoggedIn;
    public int selectedIndex;

    /** Logged-in account ("" when none) and its session cookie. */
    public String account = "";
    /**
     * checkLogin treats null or "" as logged out and any other value as a logged-in session.
     */
    public String loginToken = "";
    public String memberId = "";

    public JSONObject bookDetailJson;
    public String bookId;

    // Local database: Product, Chapter, ChapterContent and Member tables.
    public ProductDao productDao;
    public ChapterDao chapterStore;
    public ChapterContentDao chapterContentDb;
    public MemberDao memberDao;

    /**
     * The framework runs Application.onCreate before any activity is created, so the DAOs already
     * exist when the first page uses them. Each DAO receives this application as its context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        productDao = new ProductDao(this);
        chapterStore = new ChapterDao(this);
        chapterContentDb = new ChapterContentDao(this);
        memberDao = new MemberDao(this);
    }

    /**
     * Returns null until MainActivity stores itself in the static field. BookCoverTask and
     * getAppContext read it through here.
     */
    public static MainActivity getActivity() {
        return activity;
    }

    public static PageType getReaderType() {
        return readerType;
    }

    /**
     * Returns false when the connectivity service is unavailable, when there is no active network,
     * or when the active network exists but is still connecting.
     */
    public boolean isNetworkAvailable(Context a) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Uses the application itself as the toast context while no activity is stored, so a toast can
     * still be shown when activity is null.
     */
    public void showToast(String text) {
        Toast.makeText(activity != null ? activity : this, text, Toast.LENGTH_SHORT).show();
    }

    /** Hides the loading, progress and mask overlays. */
    public void hideLoadingViews() {
        // Each overlay is checked for null because pages may call this before MainActivity has
        // assigned the views.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (progressView != null) progressView.setVisibility(View.GONE);
        if (maskView != null) maskView.setVisibility(View.GONE);
    }

    /**
     * applyDimension multiplies dp by the screen density, so 20dp at density 2.0 gives 40.0 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Widens the tap area of a small view by 20dp on each side. */
    public static void expandTouchArea(final View view) {
        // A detached view has no parent, and then nothing is done. The parent must itself be a
        // View for the cast to succeed.
        final View parent = (View) view.getParent();
        if (parent == null) return;
        // The hit rect is read inside a posted runnable, so it reflects the view's bounds as laid
        // out when the runnable runs, not at call time.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                view.getHitRect(r);
                int d = Math.round(dpToPx(20, view.getContext()));
                // With d = 40 px, a hit rect spanning left 100 to right 140 becomes 60 to 180; top
                // and bottom grow by the same amount.
                r.top -= d; r.bottom += d; r.left -= d; r.right += d;
                // A view holds only one TouchDelegate, so calling this for a second child of the
                // same parent replaces the first child's widened area.
                parent.setTouchDelegate(new android.view.TouchDelegate(r, view));
            }
        });
    }

    /** The items of a JSON array ordered by the integer value of key (descending when desc). */
    public static JSONArray sortJsonByIntKey(JSONArray array, final String key, final boolean desc) {
        // Entries that are not JSON objects are skipped, and a null array gives an empty result.
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) items.add(o);
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Missing or non-numeric values compare as 0. For "5", "abc" and "12", ascending
                // order gives "abc" (0), then "5", then "12".
                int c = Long.compare(toLong(a.optString(key)), toLong(b.optString(key)));
                // Long.compare only returns -1, 0 or 1, so negating the result reverses the order
                // without overflow. Collections.sort is stable, so equal keys keep their input
                // order.
                return desc ? -c : c;
            }
        });
        return new JSONArray(items);
    }

    /**
     * Trims first, so " 7 " parses to 7. Any text Long.parseLong rejects, including "", yields 0.
     */
    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String currentDateTime() {
        // A new formatter is built on every call, so no formatter state is shared between threads.
        // The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" to epoch milliseconds, as a string ("" when unparsable). */
    public static String dateStringToTimestamp(String dateTime) {
        try {
            // Parses in the device's default time zone, so the same text gives different
            // millisecond values on devices in different zones. A null dateTime makes parse throw
            // NullPointerException, which is caught and returns "".
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).parse(dateTime).getTime());
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** Epoch seconds to "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(long seconds) {
        // Takes seconds, while dateStringToTimestamp produces milliseconds. A value from that
        // method would need dividing by 1000 first.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(new Date(seconds * 1000L));
    }

    /** Halves a bitmap until it is at most 1024 pixels wide. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // Only the width is tested. A 3000x2000 bitmap becomes 1500x1000, then 750x500. A
        // 1025-wide bitmap drops to 512, and a tall, narrow bitmap is returned unchanged.
        while (bitmap != null && bitmap.getWidth() > 1024) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return bitmap;
    }

    /** Downloads an image (10 s timeouts); null on failure. Call off the main thread. */
    public Bitmap downloadBitmapWithTimeout(String url) {
        // Any failure returns null: a malformed URL, a timeout, an HTTP error status that makes
        // getInputStream throw, or data BitmapFactory cannot decode.
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    // Reader (NovelChapterFragment), its chapter drawer and whole-book downloads.
    public JSONObject bookInfoJson, offShelfChapterJson, chapterContentJson, accountJson, forumJson;
    public JSONArray chapterList2;
    public int pendingChapterIndexA, pendingChapterIndexB, chapterIndex2, startChapterIndex, chapterPosition;
    public int scrollY, readingProgress, chapterCount, loadingStep, brightnessPanelOffset;
    public int loadingDelay = 300;
    public int chapterListWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    public String chapterPoints = "0", pendingChapterPosition, pendingNovelId;
    public PageType previousPageType;
    public Handler uiHandler;
    public android.support.v7.widget.RecyclerView.Adapter chapterListAdapter, novelChapterListAdapter;
    public android.support.v7.widget.RecyclerView chapterRecyclerView;
    public android.support.v7.widget.LinearLayoutManager savedLayoutManager, chapterLayoutManager;
    public java.util.Map<String, Boolean> downloadingMap = new java.util.HashMap<>(), completedMap = new java.util.HashMap<>();
    public java.util.Map<String, java.util.Map<Integer, String>> chapterImageFlags = new java.util.HashMap<>(), chapterSelectMap = new java.util.HashMap<>();
    public java.util.Map<Integer, java.util.Map<Integer, Object>> notificationBuilders;
    public ImageView downloadIcon, downloadBadge, deleteIcon;
    public TextView downloadLabel, deleteLabel, chapterTitleView, chapterSearchInput;
    public View brightnessPanel, chapterListPanel, chapterListBackdrop, chapterMaskLayout;
    public android.widget.ProgressBar maskProgressBar, chapterMaskProgress;
    public android.widget.CheckBox autoBrightnessCheck;
    public boolean brightnessPanelOpen, brightnessAdjustable = true, errorFlag, pageReady, pageLoaded, lineVisible, itemChangePending;
    public android.app.Dialog progressDialog;

    /**
     * Returns null until MainActivity is stored, even though this Application is itself a Context.
     */
    public static Context getAppContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public void setBookInfo(JSONObject info) {
        bookInfoJson = info;
    }

    /** Chapter text as the server sends it; the reader page adds the HTML around it. */
    public static String formatHtmlContent(String content) {
        // Returns its argument unchanged, so null stays null.
        return content;
    }

    /** Slides the reader's font/brightness panel up into view, or back down. */
    public void toggleBrightnessPanel() {
        if (brightnessPanel == null) return;
        // translationYBy moves relative to the current position, so the flag must match where the
        // panel really is. With an offset of 300, opening moves the panel 300 up and closing moves
        // it 300 down. The flag flips at once rather than when the animation ends.
        brightnessPanel.animate().translationYBy(brightnessPanelOpen ? brightnessPanelOffset : -brightnessPanelOffset).setDuration(200);
        brightnessPanelOpen = !brightnessPanelOpen;
    }

    /** Shows ("show") or hides the chapter drawer; on hide with jump, the on-shelf pager goes to pendingChapterIndexA. */
    public void slideChapterList(String action, boolean jump) {
        slideDrawer(action, jump ? publishedPager : null, pendingChapterIndexA);
    }

    /** As slideChapterList, for the off-shelf pager and pendingChapterIndexB. */
    public void slideChapterListNext(String action, boolean jump) {
        slideDrawer(action, jump ? unpublishedPager : null, pendingChapterIndexB);
    }

    private void slideDrawer(String action, android.support.v4.view.ViewPager pager, int index) {
        if (chapterListPanel == null) return;
        // Any action other than "show", including null, hides the drawer.
        boolean show = "show".equals(action);
        if (chapterListBackdrop != null) chapterListBackdrop.setVisibility(show ? View.VISIBLE : View.GONE);
        // translationX is absolute: shown means 0, hidden means shifted right by the full screen
        // width. Repeating the same action leaves the drawer where it is.
        chapterListPanel.animate().translationX(show ? 0 : chapterListPanel.getResources().getDisplayMetrics().widthPixels).setDuration(200);
        // The pager jumps without animation as soon as the hide starts, so the new chapter is
        // already in place while the drawer slides away.
        if (!show && pager != null) pager.setCurrentItem(index, false);
    }

    public void styleTabs(android.support.design.widget.TabLayout tabs) {
        // Unselected tab text is black. Selected tab text and the indicator line are orange.
        tabs.setTabTextColors(getResources().getColor(com.galmebex.ccstore.gt.R.color.black), getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
        tabs.setSelectedTabIndicatorColor(getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
    }

    /** Opens the system share sheet with text and url, and the image when it exists. */
    public void shareText(Context context, String chooserTitle, String text, String url, java.io.File image) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        // Text and URL are joined with a newline and sent in both cases; the image, when present,
        // is added as a stream.
        send.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n" + url);
        // A null or missing image file falls back to plain text, so the share still works without
        // a picture.
        if (image != null && image.exists()) {
            send.setType("image/*");
            send.putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(image));
        } else {
            send.setType("text/plain");
        }
        context.startActivity(android.content.Intent.createChooser(send, chooserTitle));
    }

    /** Deletes a file or a folder with everything in it. */
    public boolean deleteDirectory(String path) {
        // Recurses depth-first so each folder is emptied before its own delete, since a non-empty
        // directory cannot be deleted. listFiles returns null for a plain file or a missing path,
        // and then only f.delete runs.
        java.io.File f = new java.io.File(path);
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (java.io.File c : children) deleteDirectory(c.getPath());
        }
        // Only the top-level result is returned. A child that failed to delete shows up as false
        // here, because its folder is then not empty.
        return f.delete();
    }

    // Author tools (works, chapters, editor) and creative tools (notes, roles, relations).
    public int projectUid;
    public String articleUid = "";
    /** ShowProject reply of the open work; articleJson: ShowArticle reply of the open chapter. */
    public JSONObject projectJson, articleJson;
    public boolean needsRefresh;
    /** Content type code of the open work: "1" novel, "2" book, "3" audio book. */
    public String contentType = "";
    /** Channel label chosen on the new-work page (R.string.Contenttype*). */
    public String categoryType = "";
    public String mainCategory = "", subCategory = "", language = "";
    public String bookClassValue = "", bookClassificationValue = "", bookTagValue = "", selectedBookKey = "";
    public String bookTitle = "", bookAuthor = "", bookSummary = "", author = "", summary = "", coverPath = "";
    public java.util.Map<String, String> projectParams = new java.util.HashMap<>();
    public Bitmap coverBitmap, selectedCoverBitmap;
    public String selectedCoverUrl;
    public ImageView selectedCoverView, selectedIconView;
    public JSONObject coverListJson, userInfo, wordCountInfo, mediaJson;
    public JSONArray editorProjects, chapterList, mediaList;
    public android.support.v7.widget.RecyclerView.Adapter chapterAdapter;
    public android.support.v7.widget.RecyclerView.Adapter pointAdapter;
    public android.support.v7.widget.RecyclerView.Adapter[] gridAdapters;
    public android.support.v7.widget.RecyclerView.Adapter listAdapter;
    public android.support.v7.widget.RecyclerView recyclerView;
    public com.galmebex.ccstore.model.BookCaseResponse bookCaseResponse;
    public com.galmebex.ccstore.model.BookCaseData bookCaseData;
    public List<Boolean> checkedStates = new ArrayList<>(), subCheckedStates = new ArrayList<>();
    public TextView selectedTextView, selectedCountView, headerTitleView;
    public View closeButtonView, cancelButtonView, okButtonView, presetCoverPanel;
    public View editTitleLayout, editDoneLayout, editCancelLayout;
    public View mediaBar, mediaBarHint;
    public boolean bottomButtonsVisible, presetSelectMode, presetDirty, presetSaved;
    public boolean longDragEnabled, swipeEnabled, needReload, mediaBarShown, dialogOffsetEnabled;
    public int editorTabIndex;
    public String[] chapterMediaUrls, chapterMediaUids;
    public List<Boolean> chapterMediaSelected = new ArrayList<>();
    public JSONArray noteList, noteListCopy, noteListShown;
    public JSONObject noteJson;
    public android.support.v7.widget.RecyclerView.Adapter noteAdapter;
    public android.support.v7.widget.RecyclerView.Adapter tagAdapter;
    public TextView editHeader, noteTitleView, noteTagsView;
    public View noteEmptyLayout, emptyView;
    public JSONArray roleList, roleGroups, groupList, relationList, relationListAll, filteredRoleList;
    public JSONObject currentRole;
    public List<Boolean> checkedFlags = new ArrayList<>();
    public android.support.v7.widget.RecyclerView.Adapter categoryAdapter;
    public TextView rolesEditTitle, rolesEditName, rolesEditCategory, rolesEditImportance;
    /** ver_no of the chapter version shown in the editor ("" = the published one). */
    public String selectedVer = "";

    /** Preset-cover panel of the work editor: "show" slides it in, "hide" and "reset" take it away. */
    public void slideCoverPage(String action) {
        if (presetCoverPanel == null) return;
        // Only "show" turns select mode on; every other action turns it off. action must not be
        // null.
        presetSelectMode = action.equals("show");
        presetCoverPanel.setVisibility(presetSelectMode ? View.VISIBLE : View.GONE);
    }

    /** The distinct strings of items, in their first order. */
    public String[] removeDuplicates(String[] items) {
        // LinkedHashSet keeps the first occurrence of each value in insertion order, so
        // {"a","b","a","c"} gives {"a","b","c"}.
        return new java.util.LinkedHashSet<>(java.util.Arrays.asList(items)).toArray(new String[0]);
    }
    // Store home (HomeFragment, HomeAdapter): IndexDiv sections by contenttype and div type, push target, tab state.
    public com.galmebex.ccstore.net.ApiRequestTask.TimeoutCallback timeoutCallback;
    public boolean pushPending;
    public android.os.Bundle pushBundle;
    public int selectedTab, selectedTabType, selectedPosition, listPosition, listOffset;
    public JSONObject selectedItem;
    public JSONObject indexLayoutData, featuredTopicData, weeklyRecommendData, serialRecommendData, consoleTabLayoutData;
    public JSONObject bookInfo, planInfo, subscribeInfo, subscribeJson, tabThreePrimary, tabThreeSecondary;
    public JSONObject type1ListJson, type2ListJson, type5ListJson, sortJson, ratingJson, contentJson, writerInfo, followData;
    public JSONArray commentArray, purchaseJsonArray, purchaseList, consumeList;
    public String consumeState = "", gaScreenName = "";
    public boolean logoutPending, homeReady, firstTabSetup = true;
    public Boolean dialogShown = false;
    public Boolean firstLoad = true;
    public View fragmentRootView, mainLayoutRef, homeLayoutRef, statusBarHolder;
    public android.widget.RelativeLayout[] pageLayouts;
    public com.galmebex.ccstore.category.NovelCategoryList novelCategories = new com.galmebex.ccstore.category.NovelCategoryList();

    // Bookcase (SecondBookCaseFragment and its tabs): cloud shelf, local books, reading records.
    public JSONArray accountBooks, shelfBooks, novelBooks, magazineBooks, magazineCache;
    public JSONArray localBookJson, readingBookJson, chapterTypeOneJson, chapterTypeTwoJson, chapterTypeThreeJson;
    public JSONArray allRecords, visibleRecords;
    public JSONObject responseJson, updateResponse, novelResponse, magazineResponse;
    public String[] localBookIds, readingBookIds, readCounts;
    public String showType = "list", drawerState = "show", filterValue, sortValue, currentBookIndex;
    public java.util.Map<Integer, Integer> pendingCounts;
    public android.support.v7.widget.RecyclerView.Adapter shelfAdapter, gridAdapter, readingAdapter, readingRecordAdapter;
    public android.support.v7.widget.RecyclerView shelfRecycler, listRecycler, gridRecycler, readingRecycler;
    public android.support.v4.widget.SwipeRefreshLayout shelfRefreshLayout;
    public boolean editMode, editModeJustEntered, selectAll, selectAllVisible, refreshSelection, showCheckbox, showDeleteBar;
    public boolean clickLocked, needRefresh, isFilterMode, swipeFlag;
    public int selectedCount;
    public List<String> selectedBookIds = new ArrayList<>();
    public View topDeleteLayout, bottomDeleteLayout, emptyLayout;
    public TextView selectedCountTop, selectedCountBottom, deleteButton, readingEmptyView;
    public TextView emptyTitle, emptySubtitle, emptyLinkView, emptyButton, filterText;
    public ImageView emptyImage, filterIcon;
    public TextView filterButton1, filterButton2, filterButton3, filterButton4, filterButton5, filterButton6, filterButton7;
    public TextView filterButton8, filterButton9, filterButton10, filterButton11, filterButton12, filterButton13;

    /** True when the list is scrolled to its end. */
    public static boolean isAtBottom(android.support.v7.widget.RecyclerView recyclerView) {
        // The range is the full content height. With offset 900, extent 600 and range 1500 the
        // list is at its end. A list shorter than its view has extent equal to range and offset 0,
        // so it also counts as at the bottom.
        return recyclerView != null && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    // activity_main overlays and MainActivity state (helper "main").
    public int screenWidth, screenHeight;
    public boolean adjustDone, forceAdjust;
    public View progressBar, webContainer, chartLayout, scoreFrame, scoreInputLayout, drawerLayout, chapterSearchLayout, searchLoadingView;
    public android.webkit.WebView webView;
    public List<ImageView> starViews;
    public android.support.v4.view.ViewPager publishedPager, unpublishedPager;
    /** Chapter open in the reader (in-book search of the current chapter). */
    public String chapterId;
    public JSONArray accountList;
    /** In-book search hits (ChapterContentSearchAdapter). */
    public JSONArray searchResults;
    public String newChapterContent = "", claimState = "";
    public Boolean networkWarningShown = false;
    public boolean loginSuccess;

    /**
     * Shows url in the web page overlay of activity_main, with the loading overlay and mask gone; its
     * LoginWebViewClient turns a book link into the book page.
     */
    public void showWebPage(String url) {
        // webView and webContainer are used without null checks, so MainActivity must have
        // assigned them first.
        hideLoadingViews();
        webView.loadUrl(url);
        webContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    public void hideWebPage() {
        // Only the container is hidden. The web view inside keeps its page and its VISIBLE state
        // for the next showWebPage.
        webContainer.setVisibility(View.GONE);
    }

    /** Asks the page waiting for the network to try again (message 1001 of the offline overlay). */
    public void refresh(Boolean retry) {
        // retry is unboxed, so it must not be null.
        if (retry && handler != null) {
            handler.sendEmptyMessage(1001);
        }
    }
    /** Removes the side padding of every tab view of tabs, so the tab texts sit closer together. */
    public void adjustTabPadding(android.support.design.widget.TabLayout tabs) {
        // The first child of the TabLayout is taken as the strip that holds one view per tab; if
        // it is not a ViewGroup, the cast throws.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Top and bottom padding are kept; only left and right are zeroed.
            tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
        }
    }

    // Member area (Mine tab: reader/writer pages, top-up, records, payout) and messages (helper "account").
    /** Point balance as text ("12.3"); payeeStatus: payout identity "" none, "0" in review, "1" approved, "2" rejected. */
    public String remainPoint, paymentStatus = "", editStatus = "", accountType = "", payeeStatus = "";
    public String accountStatus = "", loginStatus = "", storagePath, pageTitle;
    public boolean showPointDescription = true, isLogout, legacyMarginFlag;
    public int tabPosition;
    public PageType targetPage;
    public JSONObject memberData;
    public JSONArray pointRecords, useRecordsJson, salesData, authorBooks;
    public ArrayList<com.galmebex.ccstore.myutil.PointsResponse.PointItem> udnPointData;
    public java.util.Map<String, String> formParams = new java.util.HashMap<>();
    public android.support.v7.widget.RecyclerView.Adapter itemAdapter;
    public LinearLayout novelPanel;
    public TextView novelTitleView;
    public android.webkit.WebView novelWebView;
    /** typeList: the whole news feed (Message type 5); messageArray: the part of it shown. */
    public JSONArray messageList, typeList, messageArray, meBookMessages, allMessages, visibleMessages, contentList;
    public JSONArray followWriters, displayedWriters, followNovelList, displayNovelList;
    public java.util.Map<String, JSONArray> messageMap;
    public MessageDynamicAdapter messageAdapter;
    public MessageReaderSendAdapter readerSendAdapter;

    /** Shows the web panel of the member page with a page (isUrl) or an HTML text, in place of the loading overlays. */
    public void showNovelContent(String title, String content, boolean isUrl) {
        // Only the panel is checked for null; its title and web view are assumed to have been
        // assigned along with it.
        if (novelPanel == null) return;
        novelTitleView.setText(title);
        if (isUrl) {
            novelWebView.loadUrl(content);
        } else {
            // With a null base URL, relative links in the HTML have no page to resolve against.
            novelWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        novelPanel.setVisibility(View.VISIBLE);
        hideLoadingViews();
    }

    public void hideNovelWebView() {
        if (novelPanel != null) novelPanel.setVisibility(View.GONE);
    }

    /** Fades the loading view out, then hides it. */
    public void fadeOutView() {
        final View view = loadingView;
        // Returns when there is no loading view or it is not visible, so a second call during the
        // fade does not start another animation.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view is set to GONE before its alpha returns to 1, so it never flashes
                // opaque. The next time it is shown, it starts fully opaque.
                new LoadingDoneRunnable(MyGlobalValue.this).run();
                view.setAlpha(1f);
            }
        });
    }

    static final class LoadingDoneRunnable implements Runnable {

    	final MyGlobalValue globalValue;

        LoadingDoneRunnable(MyGlobalValue accounthandler) {
        	globalValue = accounthandler;
        }

        /**
         * Marks loading as finished and re-arms the single-tap guard used by the close button.
         */
        @Override
        public final void run() {
        	// Setting loadingFlag back to true lets taps start page switches again.
        	globalValue.loadingFlag = true;
    		globalValue.clickCount = 0;	// reset double-tap click count
    		globalValue.hideLoadingViews();
        }
    }

    /** The largest centred circle of a bitmap (null stays null). */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The shorter side sets the square, so a 300x200 bitmap gives a 200x200 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // The opaque circle drawn first acts as a mask. SRC_IN then keeps bitmap pixels only
        // inside it, and the corners stay transparent in the ARGB_8888 output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // Offsets centre the source, so the 300x200 example is drawn at x = -50 and 50 pixels are
        // cropped from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }
    // Store lists, search and book pages.
    public JSONObject type3ListJson, type4ListJson, defaultJson;
    public JSONObject searchAllJson, searchTab1Json, searchTab2Json, searchTab3Json;
    public JSONObject allResults, typeOneResults, typeTwoResults, typeThreeResults;
    public JSONArray allBooks, visibleBooks, displayedMessages;
    public String searchKeyword = "", directorySortOrder = "sort", bookMappingId = "";
    public java.util.Map<Integer, Integer> pageCounts = new java.util.HashMap<>(), pageNumbers = new java.util.HashMap<>();
    public java.util.Map<String, String> categoryArgs = new java.util.HashMap<>(), categoryParams = new java.util.HashMap<>();
    public Boolean sortPending = false;
    public boolean dialogDismissed;
    public int scrollPosition, savedTabIndex, returnTabIndex, lastTabPosition, selectedTabPosition, itemCount;
    public int pointBalance, remainingPoints, selectedPoints, selectState, selectionState;
    public Handler loadHandler, messageHandler, pendingHandler, refreshHandler, directoryHandler;
    public View pageMask, pageMaskProgress, searchMaskLayout, searchMaskProgress, statusBarLayout, loadingProgress;
    public View allCommentView, noCommentView, noCommentLayout;
    public View latestChapterLayout;
    public TextView latestChaptersView, latestChapterDateView, latestChapterPointView, remainingPointsView, remainingPointView, selectedInfoView, selectedPointView;
    public ImageView latestChaptersImage;
    /** Scrolls list so that the item at position is the first one shown. */
    public void scrollToPosition(android.support.v7.widget.RecyclerView list, int position) {
        ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /** A count for display: 10000 and above in 萬 with one decimal (12345 gives "1.2萬"). */
    public static String formatCount(String count) {
        try {
            long n = Long.parseLong(count.trim());
            // %.1f rounds half up. 12345 gives 1.2345, shown as "1.2萬", while 19999 gives "2.0萬".
            // 9999 stays "9999".
            return n < 10000 ? String.valueOf(n) : String.format(Locale.TAIWAN, "%.1f萬", n / 10000.0);
        } catch (NumberFormatException | NullPointerException e) {
            // Text that does not parse is returned unchanged, and null stays null.
            return count;
        }
    }

    /** True when a member is logged in; otherwise opens the login page and answers false. */
    public boolean checkLogin(Activity a) {
        // A null or empty token counts as logged out.
        if (loginToken != null && !loginToken.equals("")) {
            return true;
        }
        ((MainActivity) a).openLoginFragment();
        return false;
    }
    /**
     * Saves the book's cover as <account>/BookCover/<bookId>/BookCover.jpg in the app's files, then
     * switches from fromPage to toPage (the book page).
     */
    public void openBookDetail(String bookId, String account, String imgcover, PageType fromPage, android.support.v4.app.Fragment fragment, PageType toPage) {
        // The account string becomes the top folder under the app's external files directory, and
        // the cover URL is the task's only parameter.
        new BookCoverTask(this, account, bookId, fromPage, toPage, fragment).execute(new String[]{imgcover});
    }

    /**
     * Downloads a book cover, saves it as BookCover.jpg under the book's folder, then navigates from
     * fromPage to toPage. Navigation also happens when the download yields no bitmap.
     */
    static final class BookCoverTask extends android.os.AsyncTask {

    	/**
    	 * The raw AsyncTask type passes Object values, so doInBackground and onPostExecute cast to
    	 * String[] and Bitmap.
    	 */
    	final MyGlobalValue globalValue;
    	final String folderName;
    	final String bookId;
    	final PageType fromPage;
    	final PageType toPage;
    	final Fragment fragment;		

        BookCoverTask(MyGlobalValue globalValue, String folderName, String bookId, PageType fromPage, PageType toPage, Fragment fragment) {
            this.globalValue = globalValue;
            this.folderName = folderName;
            this.bookId = bookId;
            this.fromPage = fromPage;
            this.toPage = toPage;
            this.fragment = fragment;		
        }

        /**
         * Reads only the first URL. Returns null when an IOException is thrown while connecting or
         * reading.
         */
        private static Bitmap downloadBitmap(String... urls) {
            // A MalformedURLException is an IOException, so a bad URL also yields null. So does a
            // stream BitmapFactory cannot decode, because compressBitmap passes null through, and
            // onPostExecute then takes its no-bitmap branch.
            Bitmap bitmap = null;
            String url;
            try {
                url = urls[0];
                HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap decoded;
                // Halving happens here, before the 0.8 scaling and quality loops in onPostExecute,
                // so a saved cover is never more than 1024 pixels wide.
                decoded = BitmapFactory.decodeStream(input); bitmap = MyGlobalValue.compressBitmap(decoded);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected final Object doInBackground(Object urls[]) {
            // Runs on the background thread. The result is handed to onPostExecute on the UI thread.
            return downloadBitmap((String[]) urls);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;

            String sTemp = "";

            if(bitmap != null) {
                sTemp = folderName + "/BookCover/" + bookId + "/";
                // sTemp is passed as the type argument, so the account, BookCover and book id
                // folders nest under the app's external files directory.
                File folder = new File(MyGlobalValue.getActivity().getExternalFilesDir(sTemp).getPath() + "/");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // The saved path is <external files
                // dir>/<folderName>/BookCover/<bookId>/BookCover.jpg, and an existing file there is
                // overwritten.
                File file = new File(MyGlobalValue.getActivity().getExternalFilesDir(sTemp).getPath() + "/", "BookCover.jpg");
                try {
                    FileOutputStream os = new FileOutputStream(file);
                    BufferedOutputStream stream = new BufferedOutputStream(os);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setScale(0.8f, 0.8f);
                        Log.d("myGlobalValue","20180615 result.getByteCount(): " + bitmap.getByteCount());
                        // Each pass scales width and height by 0.8, so memory drops to 0.64 of the
                        // previous pass until byteCount/8/1024 is at most 512. At 4 bytes per pixel,
                        // 2000x2000 (16,000,000 bytes, 1953) goes to 1600, then 1280, and stops at
                        // 1024x1024 (4,194,304 bytes, exactly 512).
                        while (bitmap.getByteCount()/8/1024 > 512) {
                            Log.d("myGlobalValue","20180615 result.getByteCount(): " + bitmap.getByteCount());
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

                        // The first pass at quality 100 only measures the size; the loop below
                        // recompresses only if that output is over 512 KB.
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        int options = 100;
                        Log.d("myGlobalValue","20180615 bytes.toByteArray().length: " + out.toByteArray().length);
                        // The qualities tried are 100, then 90 down to 20. The loop stops once the
                        // output is at most 512 KB, or after quality 20, because options then reaches
                        // 10.
                        while (out.toByteArray().length / 1024 > 512 && options > 10) {  //循环判断压缩后图片是否大于512kb,大于继续压缩
                            // The buffer is reset before each pass, so its length reflects only
                            // the latest quality.
                            out.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
                            options -= 10;
                        }
                        // Decoding the compressed bytes carries the reduced JPEG quality into the
                        // bitmap that is written to the file.
                        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
                        bitmap = BitmapFactory.decodeStream(isBm, null, null);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.hashCode();

                        // Navigation follows only a completed write. If any step throws, the loading
                        // view is hidden and the page stays.
                        if(fromPage != null) {
                            // This route returns to a book page already on the back stack: it
                            // reloads that fragment and pops back to it instead of switching
                            // pages. If no fragment has that tag, the dereference throws, and the
                            // catch below only hides the loading view.
                            if (fromPage == PageType.BookInformationAuthorData && toPage == PageType.BookInformation) {
                                Log.d("20180730", "20180730 BookInformation.class.getName() : " + BookInformationFragment.class.getName());
                                ((BookInformationFragment) globalValue.fragmentManager.findFragmentByTag(BookInformationFragment.class.getName())).reload();
                                globalValue.loadingView.setVisibility(View.GONE);
                                globalValue.fragmentManager.popBackStack();
                            } else {
                                Log.d("MyGlobalValue", "20180903 1");
                                // Every other route, including the same fragment with other page
                                // pairs, goes through FragmentSwitcher with the fragment given to
                                // openBookDetail.
                                FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), fromPage, fragment, toPage);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Each catch only hides the loading view, so a failed save leaves the user on
                    // fromPage with no navigation.
                    globalValue.loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                } catch (IOException e) {
                    globalValue.loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                } catch (Exception e) {
                    globalValue.loadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            else {
                Log.d("MyGlobaValue","20181127 Bitmap is null");

                // Without a bitmap no file is written, but navigation proceeds the same as after a
                // save.
                if(fromPage != null) {
                    // Same routing as after a successful save, chosen by the same fromPage and
                    // toPage pair. A null fromPage means no navigation in either branch.
                    if (fromPage == PageType.BookInformationAuthorData && toPage == PageType.BookInformation) {
                        Log.d("20180730", "20180730 BookInformation.class.getName() : " + BookInformationFragment.class.getName());
                        ((BookInformationFragment) globalValue.fragmentManager.findFragmentByTag(BookInformationFragment.class.getName())).reload();
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.fragmentManager.popBackStack();
                    } else {
                        Log.d("MyGlobalValue", "20180903 1");
                        FragmentSwitcher.switchPage(MyGlobalValue.getActivity(), fromPage, fragment, toPage);
                    }
                }
            }
        }    
    }

    /** True for a debuggable build: the member library then uses its test servers. */
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags, which is set for debuggable
        // builds.
        return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
