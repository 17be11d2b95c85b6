/*
 * Shows one book's chapters as HTML in web views held by two horizontal pagers: pager for chapters
 * whose order is not -1 and pager2 for those whose order is -1. onCreateView reads the book id and
 * start index, onActivityCreated runs initViews and then hideLoading, and refreshPageState leads
 * through loadChapter to loadChapterPages, which fills both chapter lists, builds the catalog tabs
 * and starts the page loader. Each chapter is fetched with ApiRequestTask, or read back from
 * chapterContentDb when offline, and turned into HTML that carries the current theme, font size,
 * line height and script variant. Online renders are then saved for offline use. Most shared state
 * lives on the MyGlobalValue application object.
 */
package com.galmebex.ccstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.webkit.WebSettings;
import com.galmebex.ccstore.db.ChapterItem;
import com.galmebex.ccstore.myutil.GaTracker;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.galmebex.ccstore.db.CachedChapterRecord;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import java.text.DecimalFormat;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import com.galmebex.ccstore.task.PointAuthTask;
import java.util.HashMap;
import java.util.Map;
import android.text.Html;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.galmebex.ccstore.myutil.FragmentUtils;
import android.text.TextUtils;
import android.graphics.BitmapFactory;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;

/**
 * One instance serves one opened book. Per-chapter data sits in parallel arrays indexed by chapter
 * position: one set for chapters and pager, and a set whose names end in 2 for chapters2 and
 * pager2. An entry stays null until changePageView or createPage builds that page, so code that
 * indexes these arrays needs the page to be built first.
 */
public class NovelChapterFragment extends Fragment {
    private RelativeLayout settingsLayout;
    private LinearLayout menuLayout;
    private RelativeLayout smallLineHeightLayout;
    RelativeLayout[] chapterItemLayouts;
    RelativeLayout[] pageItemLayouts;
    private TextView titleText;
    CheckBox[] checkBoxes;
    private TextView chapterNameText;
    private TextView pageNumberText;
    TextView[] chapterTexts;
    private TextView progressText;
    private ImageView backButton;
    private ImageView menuButton;
    private ImageView catalogButton;
    private ImageView settingButton;
    private ImageView shareButton;
    private ImageView collectButton;
    private RelativeLayout loadingLayout;
    View[] dividerViews;
    View[] lineViews;
    /**
     * The application object, cast from getActivity().getApplication() in onCreateView. Nearly
     * every method reads or writes shared reader state through it (book JSON, chapter lists,
     * loading flags, panels), so it must be set before initViews runs.
     */
    MyGlobalValue globalValue;
    private ImageView themeBlackIcon;
    private RelativeLayout fontSettingLayout;
    private RelativeLayout lineSpacingLayout;
    private TextView fontSizeText;
    private TextView lineSpacingText;
    private LinearLayout themeLayout;
    private LinearLayout fontLayout;
    private LinearLayout brightnessLayout;
    private ImageView closeSettingButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FrameLayout tabContainer;
    String currentChapterId;
    /**
     * Sized to chapters.length() by initChapterArrays and filled one index at a time by
     * changePageView, so chapterIds[i] is null until page i has been built. readChapter, the
     * offline loader and the chapter-more action read from it.
     */
    String[] chapterIds;
    String[] chapterTitles;
    String[] chapterOrders;
    String[] chapterFreeFlags;
    String[] chapterPrices;
    String[] chapterPublishTimes;
    String[] chapterWordCounts;
    String[] chapterUrls;
    String[] chapterContents;
    String[] chapterStatuses;
    private SeekBar brightnessSeekBar;
    private TextView brightnessText;
    private ImageView fontSmallerButton;
    private ImageView fontLargerButton;
    private ImageView autoBrightnessIcon;
    private TextView largeFontText;
    int fontSizeLevel;
    private RelativeLayout themeWhiteLayout;
    private RelativeLayout themeYellowLayout;
    private RelativeLayout themeGreenLayout;
    private TextView lineSpacingSmallText;
    private TextView lineSpacingMediumText;
    private TextView lineSpacingLargeText;
    private ImageView themeWhiteIcon;
    private ImageView themeCreamIcon;
    private ImageView themeGreenIcon;
    private ImageView themeBlueIcon;
    private ImageView themePinkIcon;
    private ImageView themeGreyIcon;
    private ImageView themeBrownIcon;
    private ImageView themeDarkIcon;
    NoScrollViewPager contentPager;
    String[] chapterTypes;
    String[] chapterImages;
    String[] chapterAuthors;
    String[] chapterSummaries;
    String[] chapterBuyFlags;
    String[] chapterReadFlags;
    String[] chapterLockFlags;
    String[] chapterVolumes;
    private int screenWidth;
    private int screenHeight;
    private Runnable hideMenuRunnable;
    private String[] fontNames;
    private String[] fontValues;
    private ImageView coverImage;
    /**
     * Holds the _product_id argument. It keys the book's BookRecord lookups and the auto-buy
     * preference, and it is the id sent to the book and chapter list requests.
     */
    private String chapterId;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private ViewPager chapterPager;
    /**
     * One web view per on-shelf chapter, taken from the page that changePageView inflates. The
     * content loaders and the theme, font and line-height changes all address a web view by
     * chapter index.
     */
    TouchyWebView[] webViews;
    TouchyWebView[] nextWebViews;
    TextView toastText;
    RelativeLayout toastLayout;
    RelativeLayout contentLayout;
    TextView[] pageTexts;
    /**
     * Assigned a PageHandler by startChapterLoader. initChapterArrays sends its message through
     * this field, so it has to be assigned before that runs.
     */
    Handler handler;
    /**
     * Registered in onResume and unregistered in onDestroyView. It passes auto-buy changes from
     * broadcasts to the checkboxes.
     */
    private final ChapterUpdateReceiver updateReceiver = new ChapterUpdateReceiver();
    SharedPreferences preferences;
    JSONArray chapterList;
    JSONArray purchasedList;
    File cacheDir;
    /**
     * The inflated fragment layout. initViews, loadChapterPages and setupChapterPagers look up
     * their views in it.
     */
    View rootView;
    private FrameLayout webContainer;
    private ImageView bookmarkIcon;
    private Boolean isFirstLoad = Boolean.TRUE;
    private Boolean isMenuHidden = Boolean.TRUE;
    /**
     * The vertical offset from the previous scroll event of either pager's web view. Comparing a
     * new offset with it tells the scroll listeners whether the reader moved down, up or not at
     * all.
     */
    int lastScrollY = 0;
    private int pageCount = 0;
    // 內文圖片的網址與編號
    String[] imageUrls;
    Boolean canLoadMore = Boolean.TRUE;
    Boolean isAutoScrolling = Boolean.FALSE;
    private Boolean isSettingOpen = Boolean.FALSE;
    private int retryCount = 0;
    int startIndex = 0;
    int endIndex = 0;
    List<String> chapterNames = new ArrayList<>();
    String fontSize = "1em";
    String lineHeight = "1.7em";
    String backgroundColor = "white";
    String fontFamily = "";
    private int themeIndex = 0;
    /**
     * The chapter index whose web view scrollToProgressRunnable scrolls.
     */
    int webViewIndex = 0;
    int chapterPosition = 0;
    private int purchaseCount = 0;
    private int downloadCount = 0;
    int tabIndex = 0;
    Boolean isBuying = Boolean.FALSE;
    Boolean isDownloading = Boolean.FALSE;
    Boolean isBookmarked = Boolean.FALSE;
    Boolean isNightMode = Boolean.FALSE;
    private Boolean isFirstResume = Boolean.TRUE;
    /**
     * Posted by checkHistory once a stored reading progress has been found. It scrolls the web
     * view of chapter currentPage2 to globalValue.readingProgress, keeps isAutoScrolling true for
     * 200 ms, and then calls resumeReading so the cloud reading position can be offered.
     */
    private Runnable scrollToProgressRunnable = new Runnable() {
        @Override
        public final void run() {
            Log.d("NovelChapterContent", "20180106 \u57f7\u884c\u5377\u8ef8\u79fb\u52d5");
            isAutoScrolling = Boolean.TRUE;
            Log.d("NovelChapterContent",
                    "20180927 checkHistory 5 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
            // webViewIndex follows currentPage2, so the scroll lands on the chapter in view and
            // not on one picked earlier.
            webViewIndex = currentPage2;
            // All three calls set the same absolute offset, so the final position is the same as
            // after a single call.
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            Log.d("NovelChapterContent",
                    "20180106 \u8df3\u8e8d\u81f3\u95b1\u8b80\u9032\u5ea6\u5b8c\u6210 : " + globalValue.readingProgress);
            // The 200 ms delay lets the scroll settle before isAutoScrolling is cleared and the
            // sync prompt may open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    isAutoScrolling = Boolean.FALSE;
                    Log.d("NovelChapterContent",
                            "20180927 checkHistory 6 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
                    resumeReading();
                }
            }, 200L);
        }
    };
    private int clickCount = 0;
    /**
     * Index of the on-shelf chapter in view. applyFontSize, applyLineHeight and applyReadingMode
     * target webViews[currentPage], and onPageSelected keeps it equal to currentPage2.
     */
    int currentPage=0;
    TextView titleView;
    //    用來顯示部分文章時的按鈕控制
    RelativeLayout[] buyLayouts;
    /**
     * Remaining-points label for each on-shelf chapter's purchase overlay. jumpToPage and
     * onPageSelected write the balance into it.
     */
    TextView[] pageLabels;
    /**
     * Media ids for the on-shelf chapter being rendered, parallel to imageUrls. Entry i replaces
     * the marker made of <!--image, imageIds[i] and -->.
     */
    String[] imageIds;
    /**
     * Pager for off-shelf chapters. setupChapterPagers sets it up and then hides it, and the
     * catalog's off-shelf tab is what brings it into view.
     */
    NoScrollViewPager pager2;
    File cacheFile;
    /*
    * 文字變更需要的參數
    * */

    // 文字大小
    int fontSizeIndex;
    // 可選的文字大小
    List<String> fontSizes = new ArrayList<>();
    /**
     * Line height of the whole body element. contentLineHeight overrides it inside the content
     * block.
     */
    String bodyLineHeight="1em";
    /**
     * Line height of the chapter text block. The three line-height buttons set it to 1.4em, 1.7em
     * or 2em, and every HTML builder copies it into the content div, so pages built later keep the
     * choice.
     */
    String contentLineHeight="1.7em";
    // 背景主題
    String backgroundTheme="white";
    // 簡繁主題
    String chineseVariant="";
    /**
     * Bottom padding in pixels for the content block, 60 dp converted in initViews, which leaves
     * room under the last line.
     */
    int bottomPadding=0;
    Boolean isFirstPageN=false;
    // 文字樣式是否剛被變更
    Boolean textStyleChanged=false;
    // 正在下載的頁面數量
    private int downloadingCount = 0;
    /**
     * The bottom bar. It slides down out of view while contentLayout slides up when the reader
     * scrolls down, and both return together.
     */
    LinearLayout bottomBar;
    /**
     * Reused for two preference files: NovelChapterContentBrightness, written by applyBrightness,
     * and NovelChapterContentTextSize, read in initViews and written by applyFontSize.
     */
    SharedPreferences prefs;
    /**
     * The runnable that saves a chapter's media one item at a time. It re-posts itself every 700
     * ms and removes itself after the last item.
     */
    private Runnable pendingTask;
    /**
     * Starts equal to chapterId. initChapterArrays overwrites it with the id field of bookInfoJson
     * and then with that of offShelfChapterJson. It is the product id in content requests and in
     * chapterContentDb rows.
     */
    String novelId;
    private FrameLayout fragmentLayout;
    private ImageView settingIcon;
    private ImageView searchIcon;
    private ImageView textIcon;
    private ImageView tagIcon;
    private ImageView shareIcon;
    private RelativeLayout moreLayout;
    private ImageView moreIcon;
    /**
     * Off-shelf chapters (order -1), kept in the order the data listed them. Index i here is page
     * i of pager2.
     */
    JSONArray chapters2;
    private LinearLayout colorLayout;
    RelativeLayout[] buyLayouts2;
    private RelativeLayout traditionalLayout;
    private RelativeLayout simplifiedLayout;
    private TextView traditionalText;
    private TextView simplifiedText;
    private LinearLayout actionList;
    private LinearLayout actionListEmpty;
    private FrameLayout actionStatusBar;
    private SeekBar brightnessSeek;
    private TextView smallFontText;
    private TextView midFontText;
    private TextView bigFontText;
    private ImageView smallFontImage;
    private ImageView midFontImage;
    private ImageView bigFontImage;
    private RelativeLayout lineHeightMiddleLayout;
    private RelativeLayout bigLineHeightLayout;
    private ImageView midLineHeightImage;
    private TextView midLineHeightText;
    private TextView bigLineHeightText;
    private ImageView lineHeightSmallIcon;
    private ImageView bigLineHeightIcon;
    private ImageView bigLineHeightImage;
    private ImageView whiteTheme;
    private ImageView whiteCheckIcon;
    private ImageView orangeTheme;
    private ImageView orangeCheckIcon;
    private ImageView blackTheme;
    private ImageView blackCheckIcon;
    private ImageView loadingIcon;
    private ProgressBar loadingBar;
    private Boolean enabled = true;
    private ImageView selectImage;
    private String bookId;
    TextView[] tabLabels;
    /**
     * On-shelf chapters sorted on the order key by MyGlobalValue.sortJsonByIntKey. Index i here is
     * page i of pager and index i of every on-shelf array.
     */
    JSONArray chapters;
    private TextView batchBuyText;
    RelativeLayout buyLayout;
    private TabLayout chapterTabs;
    Boolean promptShowed = false;
    Boolean contentReady = false;
    Boolean listReady = false;
    int themeMode = 0;
    /**
     * Makes onChapterShown call resetSecondBookCase only once for each fragment.
     */
    private Boolean needResetBookCase = true;
    /**
     * Makes the rights notice in onChapterShown appear only once for each fragment.
     */
    private Boolean showAuthNotice = true;
    // 自動跳轉到有閱讀進度的頁面
    private Boolean jumpToLastRead = true;
    /**
     * Pager for on-shelf chapters, published as globalValue.publishedPager.
     */
    NoScrollViewPager pager;
    private ImageView iconView;
    /**
     * Lock shared by the scroll, swipe and page-change handlers. While it is true, new scroll and
     * swipe events are ignored. Scroll handlers clear it after 400 ms, and after a chapter change
     * checkHistory, ResetAnimatingTask or loadChapter2 clears it once the chapter has loaded.
     */
    Boolean animating = false;
    /**
     * On-shelf chapter index used by swipes, history restore, the chapter-more action and the
     * auto-buy checkboxes. It starts at the _positionNow argument.
     */
    int currentPage2 = 0;
    Boolean isFirstPageY = false;
    /**
     * True while contentLayout and bottomBar sit at their resting place on screen. The hide
     * animation sets it false and every show animation sets it back to true.
     */
    Boolean barsHidden = true;
    private TextView buyNowText;
    private TextView chapterPointText;
    private TextView buyPointText;
    private RelativeLayout viewPagerLayout;
    View[] pageViews;
    String[] freeFlags;
    String[] chapterRights;
    String[] chapterMedia;
    /**
     * How far the reader has scrolled up since scrollStartY. The bars come back once this passes
     * 100 px.
     */
    int upwardScrollDistance = 0;
    /**
     * The offset at the first upward scroll event while the bars are away. A value of 0 means no
     * upward run has started.
     */
    int scrollStartY = 0;
    private ImageView wordIcon;
    /**
     * Index of the off-shelf chapter in view, set by NovelPageChangeListener. applyReadingMode
     * uses it when pager2 is visible.
     */
    private int currentIndex = 0;
    String[] chapterIds2;
    String[] chapterAuthors2;
    String[] chapterPrices2;
    String[] chapterOrders2;
    String[] chapterRights2;
    String[] freeFlags2;
    String[] chapterTitles2;
    String[] chapterMedia2;
    TouchyWebView[] webViews2;
    /**
     * Off-shelf page index that swipes move and that NovelPageChangeListener keeps equal to the
     * selected page.
     */
    int colorIndex = 0;
    View[] novelPageViews;
    private ImageView coverView;
    /**
     * Position of the next media item for pendingTask. resetPageIndex sets it to 0 before a
     * sequence starts.
     */
    private int mediaIndex;
    /**
     * Media urls of the off-shelf chapter being rendered, parallel to imageIds2.
     * showChapterContent2 swaps each image marker for the url at the same index.
     */
    private String[] imageUrls2;
    private String[] imageIds2;
    Boolean process = false;
    Boolean pageLoaded = Boolean.FALSE;
    Boolean menuShown = Boolean.FALSE;
    Boolean unlock = false;
    /**
     * The catalog rows last highlighted for each pager, so the page listeners can refresh both the
     * old row and the new one.
     */
    private int lastPositionY = 0;
    private int lastPositionN = 0;
    Boolean isLastPageY = false;
    Boolean isLastPageN = false;
    /**
     * The index the fragment was opened at. setupChapterPagers jumps there first.
     */
    int startPage = 0;
    TextView[] pageLabels2;
    private ImageView pictureView;
    private TextView lineHeightLabel;


    /**
     * onCreateView reads both arguments back: _positionNow becomes the starting chapter index and
     * _product_id the book id.
     */
    public static NovelChapterFragment newInstance(String productId, int position) {
        NovelChapterFragment fragment = new NovelChapterFragment();
        Bundle args = new Bundle();
        args.putInt("_positionNow", position);
        args.putString("_product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Lets page-switching code identify this screen.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.NovelChapterContent;
    }



    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text. It returns null
     * for a null bitmap or an IOException. Base64.DEFAULT wraps lines, which is why the offline
     * loaders strip newline characters from the result before building a data URI.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;
        try {
            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes after close.
                stream.flush();
                stream.close();
                String s = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                return s;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Fetches the book's details by chapterId, as the fallback when the cached chapter data cannot
     * be read. On status 200 it stores the JSON in globalValue.bookDetailJson, inserts or updates
     * this account's BookRecord, and starts downloadCoverImage.
     */
    private void fetchBookInfo(final Context context) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {

            @Override
            public String[] getParamNames() {
                // Names and values are paired by position, so id is sent with chapterId.
                String[] paramNames = {"id"};
                return paramNames;
            }

            @Override
            public String[] getParamValues() {
                String[] paramValues = {chapterId};
                return paramValues;
            }

        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status is compared as text, so a numeric 200 and the string 200 both
                        // pass.
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelChapterContent", "content : " + response);
                            globalValue.bookDetailJson = jsonObject;

                            // Records are keyed by this account string: "GUEST" unless the login
                            // token is non-empty, then the member's account.
                            String account = "GUEST";
                            if (globalValue.loginToken != null && !globalValue.loginToken.equals(""))
                                account = globalValue.account;

                            // Only the first record is used. An empty list means the book has
                            // never been stored for this account.
                            List<BookRecord> _beans = globalValue.productDao.findByProductAndAccount(chapterId, account);
                            Log.d("size 669 : ", _beans.size() + "");
                            // The timestamp loses its last three characters. For a 13-character
                            // value such as 1234567890123 the stored text is 1234567890.
                            String dateTime2 = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                            dateTime2 = dateTime2.substring(0, dateTime2.length() - 3);

                            if (_beans.size() == 0) {
                                // A new record takes every detail from the response JSON, the
                                // account-relative cover folder and the trimmed time. It also
                                // keeps the whole JSON text, which loadChapterPages later parses
                                // back into bookDetailJson.
                                globalValue.productDao.insertProduct(chapterId, account,
                                        "false", "0", "0", "0",
                                        globalValue.bookDetailJson.get("title").toString(),
                                        globalValue.bookDetailJson.get("imgcover").toString(),
                                        account + "/BookCover/",
                                        globalValue.bookDetailJson.get("author").toString(),
                                        globalValue.bookDetailJson.get("status_status").toString(),
                                        globalValue.bookDetailJson.get("publish_article").toString(),
                                        globalValue.bookDetailJson.get("words").toString(),
                                        globalValue.bookDetailJson.get("view").toString(),
                                        globalValue.bookDetailJson.get("collection").toString(),
                                        globalValue.bookDetailJson.get("share").toString(),
                                        globalValue.bookDetailJson.get("main_category").toString(),
                                        globalValue.bookDetailJson.get("sub_category").toString(),
                                        globalValue.bookDetailJson.get("authorize").toString(),
                                        globalValue.bookDetailJson.get("contenttype").toString(),
                                        globalValue.bookDetailJson.get("contentrating").toString(),
                                        globalValue.bookDetailJson.get("publishtime").toString(),
                                        globalValue.bookDetailJson.get("summary").toString(),
                                        globalValue.bookDetailJson.get("buy_point").toString(),
                                        globalValue.bookDetailJson.get("promotag").toString(),
                                        globalValue.bookDetailJson.get("is_charge").toString(),
                                        globalValue.bookDetailJson.get("is_shelf").toString(),
                                        "N",
                                        globalValue.bookDetailJson.get("read_prohibition").toString(),
                                        "",
                                        dateTime2,
                                        globalValue.bookDetailJson.toString());
                            } else {

                                // An existing record keeps its other columns. Only the detail
                                // fields, the JSON copy and the time are replaced.
                                _beans.get(0).title = globalValue.bookDetailJson.get("title").toString();
                                _beans.get(0).imgcover = globalValue.bookDetailJson.get("imgcover").toString();
                                _beans.get(0).imgcoverPath = account + "/BookCover/";
                                _beans.get(0).author = globalValue.bookDetailJson.get("author").toString();
                                _beans.get(0).statusStatus = globalValue.bookDetailJson.get("status_status").toString();
                                _beans.get(0).publishArticle = globalValue.bookDetailJson.get("publish_article").toString();
                                _beans.get(0).words = globalValue.bookDetailJson.get("words").toString();
                                _beans.get(0).view = globalValue.bookDetailJson.get("view").toString();
                                _beans.get(0).collection = globalValue.bookDetailJson.get("collection").toString();
                                _beans.get(0).share = globalValue.bookDetailJson.get("share").toString();
                                _beans.get(0).mainCategory = globalValue.bookDetailJson.get("main_category").toString();
                                _beans.get(0).subCategory = globalValue.bookDetailJson.get("sub_category").toString();
                                _beans.get(0).authorize = globalValue.bookDetailJson.get("authorize").toString();
                                _beans.get(0).contentType = globalValue.bookDetailJson.get("contenttype").toString();
                                _beans.get(0).contentRating = globalValue.bookDetailJson.get("contentrating").toString();
                                _beans.get(0).publishTime = globalValue.bookDetailJson.get("publishtime").toString();
                                _beans.get(0).summary = globalValue.bookDetailJson.get("summary").toString();
                                _beans.get(0).buyPoint = globalValue.bookDetailJson.get("buy_point").toString();
                                _beans.get(0).promoTag = globalValue.bookDetailJson.get("promotag").toString();
                                _beans.get(0).isCharge = globalValue.bookDetailJson.get("is_charge").toString();
                                _beans.get(0).isShelf = globalValue.bookDetailJson.get("is_shelf").toString();
                                _beans.get(0).readProhibition = globalValue.bookDetailJson.get("read_prohibition").toString();
                                _beans.get(0).jsonObjectString = globalValue.bookDetailJson.toString();
                                _beans.get(0).lastTime = dateTime2;
                                globalValue.productDao.updateProduct(_beans.get(0));
                            }
                            // A second lookup by globalValue.bookId, which onCreateView set to the
                            // same id. Its result is only logged.
                            _beans = globalValue.productDao.findByProductAndAccount(globalValue.bookId, account);
                            Log.d("size 754 : ", _beans.size() + "");
                            // The cover is saved under the account's folder on a background
                            // thread.
                            downloadCoverImage(globalValue.bookId, account, globalValue.bookDetailJson.get("imgcover").toString());
                        } else {
                            // Any status other than 200 means the book was not found. The loading
                            // views are hidden so the screen is not left blocked.
                            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        // A null response is treated as a connection failure.
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Request type 1 with the login token as cookie. The request runs on the thread pool, so
        // it is not queued behind other AsyncTasks.
        ApiRequestTask requestTask = apiRequestTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://story.galmebex.com/dcstore/ShowStoreProduct");
    }


    /**
     * Saves the value and then applies it to this activity's window. -1 means follow the system.
     * Values 0..255 are scaled into 0..1, so 128 becomes about 0.502 and 255 becomes 1.0. On API
     * levels above 23 without WRITE_SETTINGS permission, it opens the permission screen with
     * request code 9487 instead of applying the value.
     */
    public final void applyBrightness(int brightness) {

        prefs=getActivity().getSharedPreferences("NovelChapterContentBrightness",Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored even when the permission check below
        // stops it from being applied.
        prefs.edit().putInt("getBrightness",brightness).commit();

        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        float tmp;

        Log.d("NovelChapterContent","亮度："+brightness);

        // -1 表示跟隨系統亮度，其餘將 0~255 換算成 0~1
        if ( brightness == -1 ) {
            tmp = -1;
            Log.d("NovelChapterContent","亮度：true");
        } else {
            tmp = (float)brightness*(1/255f);
            Log.d("NovelChapterContent","亮度：false");
        }
        layout.screenBrightness = tmp;
        Log.d("NovelChapterContent","亮度：End");

        // Build.VERSION_CODES.M is 23, so this branch covers API 24 and later.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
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


    /**
     * Builds the screen in initViews, wires its controls in hideLoading, and after
     * globalValue.loadingDelay marks loading as finished. Any exception is only logged, so a
     * failure partway through leaves the screen as far as setup got.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This local variable shadows the field handler, so only globalValue.uiHandler
            // receives this instance.
            Handler handler;
            handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Message 1001 rebuilds and rewires the screen and hides every loading view.
                switch (msg.what){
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
        // Publishing the handler lets code outside this fragment post message 1001 to rebuild it.
        globalValue.uiHandler = handler;
            // hideLoading attaches listeners to views that initViews finds, so initViews has to
            // run first.
            initViews();
            hideLoading();
            // After loadingDelay, the back button and other actions guarded by loadingFlag work
            // again. When the reader came from the second bookcase, its view is shown again under
            // this one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.loadingStep = 0;

                    if(globalValue.pendingPage == PageTypes.PageType.SecondBookCase){
                        globalValue.bookCaseView.setVisibility(View.VISIBLE);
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


    /**
     * Reads the arguments and seeds shared state. bookId, novelId and chapterId all start as the
     * same product id, and currentPage2, lastPositionY and startPage all start as the starting
     * index. loadingFlag is cleared, so guarded taps wait until loading finishes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.galmebex.ccstore.gt.R.layout.fragment_novelchaptercontent, container, false);
        currentPage2 = this.getArguments().getInt("_positionNow");
        lastPositionY = this.getArguments().getInt("_positionNow");
        startPage = currentPage2;

        chapterId = this.getArguments().getString("_product_id");
        bookId = novelId = chapterId;
        globalValue = (MyGlobalValue)getActivity().getApplication();
        globalValue.loadingFlag=false;
        globalValue.bookId = chapterId;
        globalValue.pendingChapterIndexA = currentPage2;
        globalValue.startChapterIndex = currentPage2;
        // The remaining points start at 0 until jumpToPage reads the real balance.
        globalValue.chapterPoints="0";

        return (rootView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("NovelChapterContent","onDestroy()............");
        if (globalValue.pendingPage == PageType.SecondBookCase) {
            globalValue.pendingPage = null; // this reader no longer sits over the bookcase
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("NovelChapterContent","20180803 onDestroyView()............");
        // unregisterReceiver throws when the receiver is not registered, for example when onResume
        // never ran. The catch turns that into hiding the loading views.
        try {
            getContext().unregisterReceiver(updateReceiver);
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
            // Registers updateReceiver for the NovelChapterContent_updata action each time the
            // fragment resumes. The filter matches that single action.
            IntentFilter intentFilter = new IntentFilter("NovelChapterContent_updata");
            intentFilter.addAction("NovelChapterContent_updata");
            // The receiver listens for the NovelChapterContent_updata action until onDestroyView.
            getContext().registerReceiver(updateReceiver, intentFilter);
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

    /**
     * Finds and lays out the screen's views, prepares the brightness, font, line-height, theme and
     * language panels, and ends by calling refreshPageState to load the book. The whole body sits
     * in one try, so an exception skips every later step, including the load.
     */
    @TargetApi(23)
    private void initViews(){

        try{
            MyGlobalValue.readerType = PageTypes.PageType.NovelChapterContent;
            globalValue.pageReady = true;

            // When coming from the second bookcase while offline, the content root is hidden after
            // 500 ms instead of at once.
            if(globalValue.pendingPage == PageTypes.PageType.SecondBookCase && !globalValue.isNetworkAvailable(MyGlobalValue.getActivity()))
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
            // getIdentifier returns 0 when the platform has no status_bar_height dimension.
            // getDimensionPixelSize then throws, and the outer catch ends setup.
            int height = getActivity().getResources().getDimensionPixelSize(resourceId);
            // The status-bar placeholder gets exactly the status bar's height, so the content
            // starts below it.
            fragmentLayout = (FrameLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_statusbar);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            fragmentLayout.setLayoutParams(lp);

            // From Lollipop on, the layout extends under the status bar, which is then drawn in
            // the frame colour.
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
            // Published as globalValue.maskView. The offline loaders show it and hide it again
            // while picture books load.
            globalValue.maskView = loadingLayout;
            // An empty click listener makes the mask clickable, so taps on it do not reach the
            // views underneath while it is shown.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            loadingBar = (ProgressBar) rootView.findViewById(R.id.NovelChapterContent_Mask_progressbar);
            globalValue.maskProgressBar = loadingBar;

            // 判斷 ActionBar 的高度取得方式
            actionStatusBar = (FrameLayout) rootView.findViewById(R.id.novelchaptercontent_layout_action_list_statusbar);
            LinearLayout.LayoutParams lp_actionBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            actionStatusBar.setLayoutParams(lp_actionBar);

            // If the last page was the reserve-value page, pendingPage is restored to the page
            // before it, so that page is skipped. Otherwise the current pendingPage is remembered
            // as the previous page.
            Log.d("NovelChapterContent", "getBeforePage : " + globalValue.pendingPage);

            // 紀錄前一個頁面，如果是登入頁，則紀錄前前一個頁面
            if(globalValue.pendingPage == PageTypes.PageType.UserInformation_v1_ReserveValue){
                globalValue.pendingPage = globalValue.previousPageType;
            }
            else{
                globalValue.previousPageType = globalValue.pendingPage;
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
            // The title view is published globally. The analytics events in this file read the
            // chapter title from it.
            globalValue.chapterTitleView = titleView;

            // 底部主要內容
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_r_layout);
            // measure(0, 0) gives these layouts a measured height before the first layout pass.
            // The bar animations translate them by getMeasuredHeight().
            contentLayout.measure(0, 0);
            bottomBar = (LinearLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_layout);
            bottomBar.measure(0, 0);
            contentLayout.measure(0, 0);

            // Consumes taps on the top bar so they do not fall through to the web view.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // 亮度選單
            menuLayout = (LinearLayout) rootView.findViewById(R.id.fragment_novelchaptercontent_layout_word);

            // Brightness Panel
            globalValue.brightnessPanel = menuLayout;
            globalValue.brightnessPanelOpen = true;

            // The panel is measured, and its hidden offset is its height plus 20 dp, for example
            // 300 px plus 60 px at density 3, which gives 360 px. It is moved down by that offset
            // over 10 ms so it starts out of sight.
            menuLayout.measure(0,0);
            menuLayout.getMeasuredWidth();
            int menu_l_h = menuLayout.getMeasuredHeight();
            globalValue.brightnessPanelOffset = (int)MyGlobalValue.dpToPx(20, MyGlobalValue.getActivity()) + menu_l_h;
            globalValue.brightnessPanelOpen = false;
            menuLayout.animate().translationYBy(menu_l_h + (int)MyGlobalValue.dpToPx(20, MyGlobalValue.getActivity())).setDuration(10);
            Handler hand = new Handler();
            // It is made visible only after a second, once the off-screen translation has been
            // applied.
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }, 1000);

            // 檢查 螢幕自動調整亮度 是否有開啟
            boolean autoBrightness;
            // Any failure reading the brightness mode counts as manual brightness.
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
               // With automatic brightness, the adjustment value v is mapped as ((v + 1) / 2) *
               // 225: -1 gives 0, 0 gives 112 and 1 gives 225. If the read fails, v stays 0 and
               // the seek bar starts at 112.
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
                   // With manual brightness the system value is used directly. A failed read
                   // starts the seek bar at 0.
                   brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
               } catch (Exception e) {
                   e.printStackTrace();
                   brightness = 0;
               }
           }

            brightnessSeek = (SeekBar) rootView.findViewById(R.id.seek);
            // The auto-brightness checkbox is unticked on the UI thread at the end of setup.
            globalValue.autoBrightnessCheck = (CheckBox) rootView.findViewById(R.id.novelchaptercontent_brightness_auto);
            // The bar spans 0..255, the same range applyBrightness divides by 255.
            brightnessSeek.setMax(255);
            brightnessSeek.setProgress(brightness);
            brightnessSeek.setOnSeekBarChangeListener(new BrightnessSeekListener());

            // 編輯字體
            fontSizes.add(Math.round(MyGlobalValue.dpToPx(12, getActivity())) +"px");
            // Builds fontSizes, eleven CSS sizes from 12 dp to 32 dp in 2 dp steps, each rounded
            // to whole pixels for this screen (at density 2.0, 12 dp becomes 24px). Index 3 is the
            // 18 dp size. Every HTML builder reads fontSizes.get(fontSizeIndex), so the list must
            // be filled before any chapter renders.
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


           // 999 means no value is stored and selects index 3. applyFontSize, the only writer,
           // always receives an index within 0..10 because the font buttons clamp it.
           if(lastFontSize == 999)
           {
               fontSizeIndex = 3;
           }
           else
           {
                fontSizeIndex = lastFontSize;
           }

            // 字體選擇功能
            smallFontText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_small);
            midFontText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_mid);
            bigFontText = (TextView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_big);
            smallFontImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_small_image);
            midFontImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_mid_image);
            bigFontImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_wordlevel_big_image);

            // 行高頁面設定
            lineHeightMiddleLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid_layout);
            smallLineHeightLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_small_layout);
            bigLineHeightLayout = (RelativeLayout) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big_layout);
            midLineHeightImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid_image);
            midLineHeightText = (TextView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_mid);
            bigLineHeightText = (TextView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big);
            lineHeightSmallIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_small_image);
            bigLineHeightIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big_image);
            bigLineHeightImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_lineHeight_big_image);

            // 文字顏色設定
            whiteTheme = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_white);
            orangeTheme = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_orange);
            blackTheme = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_black);
            whiteCheckIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_white_image);
            orangeCheckIcon = (ImageView) rootView.findViewById(R.id.novelchaptercontent_theme_orange_image);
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
            // The backdrop beside the chapter list panel. The select-image handler reads its
            // visibility to tell whether the panel is open.
            actionListEmpty = (LinearLayout) rootView.findViewById(R.id.novelchaptercontent_layout_action_list_empty);
            globalValue.chapterListBackdrop = actionListEmpty;
            selectImage = (ImageView) rootView.findViewById(R.id.novelchaptercontent_select_img);

            WindowManager wm = (WindowManager) MyGlobalValue.getActivity().getSystemService(Context.WINDOW_SERVICE);
            // The screen width is the distance the chapter list panel is pushed right, so it
            // starts off-screen.
            int screen_w = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();

            // The panel's width comes from globalValue.chapterListWidth.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(globalValue.chapterListWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            actionList.setLayoutParams(lp1);
            actionList.animate().translationXBy(screen_w).setDuration(10);
            Handler hand2 = new Handler();
            // The panel becomes visible only after 200 ms, once the off-screen translation is in
            // place.
            hand2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionList.setVisibility(View.VISIBLE);
                }
            }, 200);

            loadingIcon = (ImageView) rootView.findViewById(R.id.novelChapterContentTempImage);

            // 60 dp in pixels, used as the padding-bottom of the content block on every chapter
            // page.
            bottomPadding = Math.round(MyGlobalValue.dpToPx(60, MyGlobalValue.getActivity()));

            // The in-book search field of MainActivity's search panel is cleared for the new book.
            globalValue.chapterSearchInput = (TextView) getActivity().findViewById(R.id.main_chapter_search_input);
            globalValue.chapterSearchInput.setText("");

            // The worker thread only hands the two view changes back to the UI thread, where views
            // must be touched.
            new Thread(new Runnable()
            {
                public void run()
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.autoBrightnessCheck.setChecked(false);
                        }

                    });
                }

            }).start();

           // Runs last, after every view reference it and the later loaders use has been assigned.
           refreshPageState();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requests the chapter list of the book, splits it into on-shelf and off-shelf lists, and
     * builds the pages when the status is 200.
     */
    private void loadChapterList(final Context context) {
        ApiRequestTask chapterTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                // Asks for the chapter list ordered by chapter, for this account, in offline mode.
                // globalValue.account may be null for a guest, which the log line records.
                return new String[]{"id", "order_by", "account", "offline"};
            }

            @Override
            public String[] getParamValues() {
                Log.d("NovelChapterContent", globalValue.account == null ? "true" : "false");
                return new String[]{chapterId, "chapter", globalValue.account, "Y"};
            }
        });
        chapterTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // The response is parsed into separate objects, so removing items from one
                    // list does not change the others.
                    JSONObject statusObj = new JSONObject(result);
                    JSONObject listObj = new JSONObject(result);
                    // 上架文章
                    for (int i = 0; i < listObj.getJSONArray("list").length(); i++) {
                        // Keeps on-shelf chapters only. After a removal, i is stepped back so the
                        // next pass checks the item that moved into slot i. With orders [1, -1,
                        // -1, 2], slot 1 is removed twice and [1, 2] is left.
                        if(listObj.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")){
                            listObj.getJSONArray("list").remove(i); i--;
                        }
                    }
                    Log.d("NovelChapterContent","20180801 上架文章總數" + listObj.getJSONArray("list").length());
                    globalValue.setBookInfo(listObj);
// 下架文章
                    JSONObject listObj2 = new JSONObject(result);
                    Log.d("NovelChapterContent","20180801 文章總數" + listObj2.getJSONArray("list").length());
                    // The inverse filter keeps only chapters with order -1. They become
                    // globalValue.offShelfChapterJson.
                    for (int i = 0; i < listObj2.getJSONArray("list").length(); i++) {
                                if(!listObj2.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                                    listObj2.getJSONArray("list").remove(i); i--;
                                }
                    }
                    Log.d("NovelChapterContent","20180801 下架文章總數" + listObj2.getJSONArray("list").length());

                    globalValue.offShelfChapterJson = listObj2;
                    Log.d("NovelChapterContent", "20180801 status : " + statusObj.get("status").toString());
                    // Pages are built only for status 200, but both lists are stored whatever the
                    // status.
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
        ApiRequestTask task = chapterTask.setRequestType("1");
        // The login token is handed to the request before it runs.
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "https://books.example/dcstore/ShowStoreProductChapter"
        );
    }


    /**
     * Static variant of the chapter list request. ChapterListParams supplies the parameters and
     * ChapterListCallback, given index, handles the result. It uses an empty request type where
     * loadChapterList uses 1.
     */
    static void requestChapterList(NovelChapterFragment fragment, Context context, int index) {
        ApiRequestTask chapterTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListParams(fragment));
        chapterTask.responseListener = new ChapterListCallback(fragment, index);
        ApiRequestTask task = chapterTask.setRequestType("");
        task.cookie = fragment.globalValue.loginToken;
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                "https://books.example/dcstore/ShowStoreProductChapter"
        );
    }


    /**
     * getChildFragmentManager needs the fragment to be attached, hence the isAdded check; when
     * detached, no adapter is set. With off-shelf chapters the catalog gets two tabs,
     * ChapterContentListFragment followed by ChapterListFragment. Otherwise it gets the content
     * list alone.
     */
    static void setupChapterPager(NovelChapterFragment fragment, ViewPager pager) {
        if (fragment.isAdded()) {
            ChapterPagerAdapter adapter = fragment.new ChapterPagerAdapter(fragment.getChildFragmentManager());
            Fragment page;
            String title;
            // 有下架章節時多顯示一頁
            if (fragment.chapters2.length() > 0) {
                adapter.addFragment(new ChapterContentListFragment(), "\u76ee\u9304");
                page = new ChapterListFragment();
                title = "\u5df2\u4e0b\u67b6";
            } else {
                page = new ChapterContentListFragment();
                title = "\u76ee\u9304";
            }
            // The tab added last is whichever page the branch above chose.
            adapter.addFragment(page, title);
            pager.setAdapter(adapter);
        }
    }


    /**
     * Saves chapter content on a new thread through ChapterContentSaveRunnable. endMarker is only
     * logged.
     */
    static void startContentSave(NovelChapterFragment fragment, String chapterKey, String content, String endMarker) {
        Log.d("NovelChapterContent", "20180112 end 872 : " + endMarker);
        new Thread(new ChapterContentSaveRunnable(fragment, content, chapterKey)).start();
    }


    static void saveContentMediaIfError(NovelChapterFragment fragment, String key, String name, String path, String tag, String imageUrl) {
        Log.d("NovelChapterContent", "20180417 \u9032\u5165 saveContentMedia_ifError : " + imageUrl);
        // Picasso loads the image asynchronously, and the result is handled by ChapterContentImageTarget
        // with the given path, key, name and tag.
        Picasso.with(MyGlobalValue.getActivity()).load(imageUrl).into(new ChapterContentImageTarget(fragment, path, key, name, tag));
        Log.d("NovelChapterContent", "20180417 saveContentMedia_ifError 10 : " + imageUrl);
    }


    /**
     * Attaches the click handlers of the top bar, the text settings panel and the chapter list
     * panel. Every view it touches is assigned in initViews, so it must run after that.
     */
    private void hideLoading() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the tap that brings globalValue.clickCount to 1 acts, and only while
                // loadingFlag is set. This handler only ever raises the count.
                globalValue.clickCount = globalValue.clickCount + 1;

                if (globalValue.loadingFlag && globalValue.clickCount == 1) {

                    // Clearing loadingFlag blocks other guarded taps until the delayed back press
                    // runs.
                    globalValue.loadingFlag = false;

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;
                            // The fragment may be detached during backDelay, so the back press is
                            // skipped when there is no activity.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_setting");
                Toast.makeText(getActivity(), "功能尚未開放，敬請期待。", Toast.LENGTH_SHORT).show();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_search");
                ((MainActivity) getActivity()).animateSlidePanel("show");
            }
        });

        textIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_text");
                // The pager position indexes globalValue.chapterList, which holds the same
                // on-shelf chapters in the same order.
                int p = pager.getCurrentItem();
                try {
                    // The panel opens only for readable chapters. For a chapter with isfree N and
                    // right N, the tap does nothing.
                    if (globalValue.chapterList.getJSONObject(p).get("isfree").equals("N") && globalValue.chapterList.getJSONObject(p).get("right").equals("N")) {

                    } else {
                        globalValue.toggleBrightnessPanel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Consumes taps inside the panel so they do not reach the page behind it.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        smallFontImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clamped at 0. At index 0 the size stays the smallest, but it is still re-applied
                // and logged.
                if (fontSizeIndex > 0) {
                    fontSizeIndex--;
                }

                applyFontSize(NovelChapterFragment.this, fontSizes.get(fontSizeIndex), fontSizeIndex);

                smallFontImage.setImageResource(R.drawable.icon_wordminuson);
                midFontText.setTextColor(getResources().getColor(R.color.black));
                bigFontImage.setImageResource(R.drawable.icon_wordplus);

            }
        });

        midFontText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Index 3 is the default 18 dp size, the same index initViews picks when nothing
                // is stored.
                fontSizeIndex = 3;
                applyFontSize(NovelChapterFragment.this, fontSizes.get(fontSizeIndex), fontSizeIndex);
                smallFontImage.setImageResource(R.drawable.icon_wordminus);
                midFontText.setTextColor(getResources().getColor(R.color.orange));
                bigFontImage.setImageResource(R.drawable.icon_wordplus);

            }
        });

        bigFontImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clamped at the last index, 10, which is the 32 dp size.
                if (fontSizeIndex < fontSizes.size() - 1) {
                    fontSizeIndex++;
                }

                applyFontSize(NovelChapterFragment.this, fontSizes.get(fontSizeIndex), fontSizeIndex);
                smallFontImage.setImageResource(R.drawable.icon_wordminus);
                midFontText.setTextColor(getResources().getColor(R.color.black));
                bigFontImage.setImageResource(R.drawable.icon_wordpluson);
            }
        });


        smallLineHeightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The value is kept in contentLineHeight so pages built later use it too. The
                // label passed along is only used for the analytics event.
                contentLineHeight = "1.4em";

                applyLineHeight(NovelChapterFragment.this, contentLineHeight, "小");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmallon);
                midLineHeightImage.setImageResource(R.drawable.icon_lineheightmiddle);
                bigLineHeightIcon.setImageResource(R.drawable.icon_lineheightbig);
            }
        });

        lineHeightMiddleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                contentLineHeight = "1.7em";

                applyLineHeight(NovelChapterFragment.this, contentLineHeight, "中");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmall);
                midLineHeightImage.setImageResource(R.drawable.icon_lineheightmiddleon);
                bigLineHeightIcon.setImageResource(R.drawable.icon_lineheightbig);
            }
        });

        bigLineHeightLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                contentLineHeight = "2em";

                applyLineHeight(NovelChapterFragment.this, contentLineHeight, "大");

                lineHeightSmallIcon.setImageResource(R.drawable.icon_lineheightsmall);
                midLineHeightImage.setImageResource(R.drawable.icon_lineheightmiddle);
                bigLineHeightIcon.setImageResource(R.drawable.icon_lineheightbigon);
            }
        });

        whiteTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each theme handler shows exactly one of whiteCheckIcon, orangeCheckIcon and
                // blackCheckIcon as its check mark and hides the other two.
                backgroundTheme = "white";

                // backgroundTheme is one of white, orange or black. onThemeChanged reaches
                // applyReadingMode, which reads the field rather than an argument, so the field is
                // set first.
                onThemeChanged(NovelChapterFragment.this, backgroundTheme);

                whiteCheckIcon.setVisibility(View.VISIBLE);
                orangeCheckIcon.setVisibility(View.GONE);
                blackCheckIcon.setVisibility(View.GONE);

                // The panel background follows the theme: white, pale yellow or black.
                colorLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });

        // Consumes taps on the check mark so they do not reach the theme image.
        whiteCheckIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        orangeTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                backgroundTheme = "orange";

                onThemeChanged(NovelChapterFragment.this, backgroundTheme);

                whiteCheckIcon.setVisibility(View.GONE);
                orangeCheckIcon.setVisibility(View.VISIBLE);
                blackCheckIcon.setVisibility(View.GONE);
                colorLayout.setBackgroundColor(Color.parseColor("#FFFADC"));
            }
        });

        orangeCheckIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        blackTheme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                backgroundTheme = "black";

                onThemeChanged(NovelChapterFragment.this, backgroundTheme);

                whiteCheckIcon.setVisibility(View.GONE);
                orangeCheckIcon.setVisibility(View.GONE);
                blackCheckIcon.setVisibility(View.VISIBLE);
                colorLayout.setBackgroundResource(R.color.black);
            }
        });

        blackCheckIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });


        traditionalText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // chineseVariant is empty, Traditional or Simplified. Storing Traditional makes
                // every page built later append TSC('big5') itself, so a rebuilt chapter keeps the
                // conversion.
                chineseVariant = "Traditional";

                traditionalLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_orange);
                traditionalText.setTextColor(getActivity().getResources().getColor(R.color.orange));

                simplifiedLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_line);
                simplifiedText.setTextColor(getActivity().getResources().getColor(R.color.black));

                // The web view is chosen from whichever pager is visible, using that pager's
                // current item.
                TouchyWebView target;
                // The web view is chosen by whichever pager is visible: webViews for the on-shelf
                // pager, webViews2 for the off-shelf pager.
                if (pager.getVisibility() == View.VISIBLE) {
                    Log.d("NovelChapterContent", "20180703 繁體");
                    int p = pager.getCurrentItem();
                    target = webViews[p];

                } else {
                    Log.d("NovelChapterContent", "20180703 繁體");
                    int p = pager2.getCurrentItem();
                    target = webViews2[p];
                }
                // Converts the page in view through TSC1, the wrapper that every built page
                // defines around TSC from langConvert.js.
                target.loadUrl("javascript:TSC1('big5');");

                // Maps contenttype 1, 2 and 3 to a category label for the event path. Any other
                // code leaves the label empty.
                String contenttype = "";
                try {
                    switch (globalValue.bookDetailJson.get("contenttype").toString()) {
                        case "1":
                            contenttype = "讀小說";
                            break;
                        case "2":
                            contenttype = "出版創作";
                            break;
                        case "3":
                            contenttype = "有聲書";
                            break;
                    }

                    // The event path joins the market, category, article page, main and sub
                    // category, book title and chapter title with slashes. A key absent from
                    // bookDetailJson throws JSONException and the event is skipped.
                    GaTracker.trackEvent(getContext(), "文章頁", "語系", "繁體", "市集" + "/" + contenttype + "/" + "文章頁" + "/" + globalValue.bookDetailJson.get("main_category").toString() + "/" + globalValue.bookDetailJson.get("sub_category").toString() + "/" + globalValue.bookDetailJson.get("title").toString() + "/" + titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        simplifiedText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Remembered so that pages built later append TSC('gb') themselves.
                chineseVariant = "Simplified";

                traditionalLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_line);
                traditionalText.setTextColor(getActivity().getResources().getColor(R.color.black));

                simplifiedLayout.setBackgroundResource(R.drawable.rectangle_circleangel_25_color_orange);
                simplifiedText.setTextColor(getActivity().getResources().getColor(R.color.orange));

                // The same visible-pager rule as the Traditional handler picks the web view.
                TouchyWebView target;
                if (pager.getVisibility() == View.VISIBLE) {
                    int p = pager.getCurrentItem();
                    target = webViews[p];

                } else {
                    int p = pager2.getCurrentItem();
                    target = webViews2[p];
                }
                target.loadUrl("javascript:TSC1('gb');");

                Log.d("NovelChapterContent", "20180703 簡體");

                String contenttype = "";
                try {
                    switch (globalValue.bookDetailJson.get("contenttype").toString()) {
                        case "1":
                            contenttype = "讀小說";
                            break;
                        case "2":
                            contenttype = "出版創作";
                            break;
                        case "3":
                            contenttype = "有聲書";
                            break;
                    }

                    GaTracker.trackEvent(getContext(), "文章頁", "語系", "简体", "市集" + "/" + contenttype + "/" + "文章頁" + "/" + globalValue.bookDetailJson.get("main_category").toString() + "/" + globalValue.bookDetailJson.get("sub_category").toString() + "/" + globalValue.bookDetailJson.get("title").toString() + "/" + titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //背景色
        colorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "不做事");
            }
        });

        tagIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_tag");
                Toast.makeText(getActivity(), "功能尚未開放，敬請期待。", Toast.LENGTH_SHORT).show();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "icon_share");
                try {
                    // Shares text with the book title and the current chapter title, a store link
                    // built from chapterId, and cacheFile.
                    globalValue.shareText(getContext(), "分享到", "我覺得你可能會喜歡《" + globalValue.bookDetailJson.get("title").toString() + "》" + titleView.getText().toString() + " by 書香小站", "https://books.example/dcstore/StoreBook.do?id=" + chapterId, cacheFile
                    );

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shared by moreIcon and moreLayout. It shows loading and opens ChapterMoreFragment with
        // the book id and title, plus the id and title of chapter currentPage2.
        View.OnClickListener chapterMore = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d("NovelChapterContent", "icon_more : " + chapterId);
                    globalValue.loadingView.setVisibility(View.VISIBLE);

                    FragmentSwitcher.switchPage(getActivity(), MyGlobalValue.getReaderType(), ChapterMoreFragment.newInstance(chapterId, globalValue.bookDetailJson.get("title").toString(), chapterIds[currentPage2], chapterTitles[currentPage2]), ChapterMoreFragment.getPageType());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        moreIcon.setOnClickListener(chapterMore);
        moreLayout.setOnClickListener(chapterMore);


        // Opens or closes the chapter list. Taps are ignored while loadingFlag is false, and the
        // flag is cleared for 400 ms, so a second tap during the slide does nothing.
        selectImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (globalValue.loadingFlag) {
                    globalValue.loadingFlag = false;
                    Log.d("NovelChapterContent", "----------novelchaptercontent_select_img 右上方開啟頁籤 ------------");
                    Log.d("NovelChapterContent", "currentPage " + currentPage);
                    Log.d("NovelChapterContent", "currentPage_N " + currentIndex);
                    // The brightness panel is closed first, so the two panels are never open
                    // together.
                    if (globalValue.brightnessPanelOpen) {
                        globalValue.toggleBrightnessPanel();
                    }


                    // Refreshes the download buttons before the panel is shown.
                    updateDownloadUi();
                    // The backdrop's visibility tells whether the panel is open. The Next slide
                    // variant is used when pager is not visible, which means an off-shelf chapter
                    // is in view.
                    if (globalValue.chapterListBackdrop.getVisibility() == View.VISIBLE) {

                        if (pager.getVisibility() != View.VISIBLE) {
                            globalValue.slideChapterListNext("hide", false);


                        } else {
                            globalValue.slideChapterList("hide", false);
                        }
                    } else {
                        if (pager.getVisibility() != View.VISIBLE) {
                            globalValue.slideChapterListNext("show", false);


                        } else {
                            globalValue.slideChapterList("show", false);
                        }
                    }


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;

                        }
                    }, 400);
                }
            }
        });

        // Tapping the dimmed area beside the panel closes it, using the slide that matches the
        // visible pager.
        actionListEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d("NovelChapterContent", "結束頁籤，返回閱讀頁");
                // 結束頁籤，返回閱讀頁

                if (pager.getVisibility() == View.VISIBLE) {
                    globalValue.slideChapterList("hide", false);
                } else {
                    globalValue.slideChapterListNext("hide", false);
                }
            }
        });

        actionList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("NovelChapterContent", "頁籤，先不給任何動作");
                // 頁籤，先不給任何動作
            }
        });

    }


    /**
     * Chooses where the book data comes from. Offline, a stored BookRecord lets loadChapterPages
     * use cached data; with no record, a toast is shown, the bottom bar marks the bookcase tab and
     * the reader moves to the second bookcase. Online it calls loadChapter, delayed 400 ms when a
     * book was loaded before.
     */
    private void refreshPageState() {
        String account = (globalValue.loginToken == null
                || globalValue.loginToken.equals("")) ? "GUEST"
                : globalValue.account;

        List<BookRecord> books = globalValue.productDao.findByProductAndAccount(
                globalValue.bookId, account);
        Log.d("size 557 :", "" + books.size());
        String timestampString = MyGlobalValue
                .dateStringToTimestamp(MyGlobalValue.currentDateTime());
        timestampString.substring(0, timestampString.length() - 3);

        // Offline with a stored record, the cached chapter lists are used.
        if (!globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
            if (books.size() != 0) {
                // 無網路但本地已有書籍資料
                loadChapterPages();
            } else {
                Toast.makeText(this.getActivity(), "書籍資料不完整，請連接網路後再行操作",
                        Toast.LENGTH_SHORT).show();
                // The icons and text colours mark the bookcase tab as selected, to match the page
                // switch below.
                globalValue.homeIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_store);
                globalValue.bookcaseIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_bookcaseon);
                globalValue.createIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_create);
                globalValue.messageIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_message);
                globalValue.mineIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_mine);
                globalValue.homeText
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.bookcaseText
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.orange));
                globalValue.createText
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.messageText
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.mineText
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));

                // 轉頁
                if (MyGlobalValue.getReaderType() == PageType.SecondBookCase) {
                    Log.d("取消換頁動作", "當前頁面已是 : SecondBookCase");
                } else {
                    FragmentSwitcher.switchPage(getActivity(),
                            MyGlobalValue.getReaderType(),
                            SecondBookCaseFragment
                                    .newInstance(),
                            SecondBookCaseFragment.getPageType());
                }
            }
        } else {
            // 已進入過頁面時延遲載入
            if (globalValue.pageLoaded == true) {
                // Later entries wait 400 ms before loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChapter();
                    }
                }, 400);
            } else {
                // The first entry loads at once and sets pageLoaded, so later entries wait.
                loadChapter();
                globalValue.pageLoaded = true;
            }
        }
    }


    /**
     * Maps the colour name to a theme label for analytics, applies backgroundTheme through
     * applyReadingMode, and logs the change. An unknown colour leaves the label empty, but the
     * theme is still applied.
     */
    static void onThemeChanged(NovelChapterFragment fragment, String color) {
        String themeName = "";
        switch (color) {
            case "white":
                themeName = "\u767d\u5929";
                break;
            case "orange":
                themeName = "\u8b77\u773c";
                break;
            case "black":
                themeName = "\u591c\u665a";
                break;
            default:
                break;
        }
        // applyReadingMode reads backgroundTheme, not this argument, so callers set the field
        // beforehand.
        fragment.applyReadingMode(fragment.themeMode);
        try {
            String contentTypeName = "";
            // getString throws when contenttype is absent, and the catch skips the event; the
            // theme has already been applied by then.
            switch (fragment.globalValue.bookDetailJson.getString("contenttype")) {
                case "1":
                    contentTypeName = "\u8b80\u5c0f\u8aaa";
                    break;
                case "2":
                    contentTypeName = "\u51fa\u7248\u5275\u4f5c";
                    break;
                case "3":
                    contentTypeName = "\u6709\u8072\u66f8";
                    break;
                default:
                    break;
            }
            GaTracker.trackEvent(MyGlobalValue.getActivity(), "\u6587\u7ae0\u9801", "\u4e3b\u984c", themeName,
                    "\u5e02\u96c6/" + contentTypeName + "/\u6587\u7ae0\u9801/"
                    + fragment.globalValue.bookDetailJson.getString("main_category") + "/"
                    + fragment.globalValue.bookDetailJson.getString("sub_category") + "/"
                    + fragment.globalValue.bookDetailJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits the cached bookInfoJson into on-shelf and off-shelf lists and builds the pages. If
     * anything throws, for example because bookInfoJson is null, errorFlag is set and the book is
     * fetched again with fetchBookInfo.
     */
    private void loadChapter() {
        try {
            // Both filters parse this one string into fresh objects, so each starts from the full
            // list.
            String noFilterData = globalValue.bookInfoJson.toString();
            JSONObject myJson1 = new JSONObject(noFilterData);
            // order 為 -1 代表下架章節
            for (int i = 0; i < myJson1.getJSONArray("list").length(); i++) {
                if (myJson1.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                    myJson1.getJSONArray("list").remove(i);
                    // 移除後讓 i-- 好讓之後 i++ 回到本來的位置
                    i--;
                }
            }
            Log.d("NovelChapterContent", "20180801 上架文章總數"
                    + myJson1.getJSONArray("list").length());
            globalValue.setBookInfo(myJson1);

            JSONObject myJson2 = new JSONObject(noFilterData);
            Log.d("NovelChapterContent", "20180801 文章總數"
                    + myJson2.getJSONArray("list").length());
            for (int i = 0; i < myJson2.getJSONArray("list").length(); i++) {
                if (!myJson2.getJSONArray("list").getJSONObject(i)
                        .getString("order").equals("-1")) {
                    myJson2.getJSONArray("list").remove(i);
                    // 移除後讓 i-- 好讓之後 i++ 回到本來的位置
                    i--;
                }
            }
            Log.d("NovelChapterContent", "20180801 下架文章總數"
                    + myJson2.getJSONArray("list").length());
            globalValue.offShelfChapterJson = myJson2;

            loadChapterPages();
            // Returning here means the fallback below runs only when something failed.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 解析失敗時改由其他來源取得書籍資料
        globalValue.errorFlag = true;
        fetchBookInfo(MyGlobalValue.getActivity());
    }


    /**
     * onPageSelected calls this when an on-shelf chapter comes into view while online. It may show
     * a one-time rights notice, updates the bookcase record when the reader came from the
     * bookcase, and then calls readChapter for the chapter.
     */
    final void onChapterShown(Context context, int position) {
        try {
            String account;
            if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                account = globalValue.account;
            } else {
                account = "GUEST";
            }
            // get(0) on an empty result throws; the outer catch then skips readChapter for this
            // tap.
            List<BookRecord> books = globalValue.productDao.findByProductAndAccount(globalValue.bookId, account);
            Log.d("size", "" + books.size());
            // Auto-buy flags live in a preferences file per account, named KeepOn plus the
            // account. Here the file is only read for the log.
            SharedPreferences sharedPreferences = MyGlobalValue.getActivity()
                    .getSharedPreferences("KeepOn" + globalValue.account, Context.MODE_PRIVATE);
            sharedPreferences.edit();
            Log.d("NovelChapterContent",
                    "20180705 buyChapter \u7d00\u9304\u662f\u5426\u81ea\u52d5\u8cfc\u8cb7 " + bookId + " : "
                    + sharedPreferences.getString(bookId, "false"));
            context.getSharedPreferences(account, Context.MODE_PRIVATE).edit();
            // 付費且無權限的章節，只提示一次授權說明
            if (books.get(0).readProhibition.equals("Y")
                    && globalValue.chapterList.getJSONObject(position).get("isfree").equals("N")
                    && globalValue.chapterList.getJSONObject(position).get("right").equals("N")
                    && showAuthNotice) {
                Log.d("NovelChapterContent", "20180815 \u8981\u51fa\u73fe\u95b1\u6587\u8a0a\u606f");
                showAuthNotice = false;
                // The notice has one dismiss button with no action. Button colours are set after
                // show, because the dialog creates its button views only then.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setMessage("\u6b64\u4f5c\u54c1\u6388\u6b0a\u65b9\u4fdd\u7559\u5167\u5bb9\u7570\u52d5\u8207\u95b1\u807d\u7684\u6b0a\u5229\uff0c\u4f5c\u54c1\u4e00\u65e6\u4e0b\u67b6\u5f8c\uff0c\u5c07\u7121\u6cd5\u7e7c\u7e8c\u95b1\u8b80\u672c\u4f5c\u54c1\u7684\u6240\u6709\u6587\u7ae0\u3002");
                builder.setNegativeButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {}
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
            }
            Log.d("NovelChapterContent", "\u524d\u4e00\u9801 : " + globalValue.pendingPage);
            // The bookcase fragment is looked up by its class-name tag. Finding it counts as
            // coming from the bookcase even when pendingPage says otherwise.
            Fragment fragment = globalValue.fragmentManager.findFragmentByTag(SecondBookCaseFragment.class.getName());
            // 從書櫃進入時更新本地的最近閱讀
            if (globalValue.pendingPage == PageType.SecondBookCase || fragment instanceof SecondBookCaseFragment) {
                String timestampString = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                String dateTime = timestampString.substring(0, timestampString.length());
                List<BookRecord> novelBooks = globalValue.productDao.findByProductAndAccount(novelId, account);
                // An empty progress becomes 0, the value checkHistory reads as nothing to restore.
                if (novelBooks.get(0).readingProgress.equals("")) {
                    novelBooks.get(0).readingProgress = "0";
                }
                novelBooks.get(0).localStatus = "true";
                novelBooks.get(0).lastReadingTime = dateTime;
                globalValue.productDao.updateProduct(novelBooks.get(0));
                // The bookcase list is rebuilt only for the first chapter shown, so its
                // recent-reading order takes this book into account.
                if (needResetBookCase) {
                    Log.d("NovelChapterContent",
                            "20180831 \u524d\u4e00\u9801\u662f\u66f8\u6ac3\uff0c\u8981\u66f4\u65b0\u672c\u5730\u7684\u6700\u8fd1\u95b1\u8b80 \u524d\u5f80 resetSecondBookCase() / DateTimeNew: "
                            + dateTime);
                    ((SecondBookCaseFragment) fragment).resetSecondBookCase();
                    needResetBookCase = false;
                }
            }
            // readChapter runs last, after any bookcase update.
            readChapter(context, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads bookDetailJson from the stored BookRecord and picks the chapter lists from the fetched
     * data, the chapter cache, or nothing. It publishes them as globalValue.chapterList and
     * chapterList2, then on the UI thread refreshes the download state, logs a screen view, builds
     * the catalog tabs and starts the page loader.
     */
    private void loadChapterPages() {
        try {
            String account;
            if (this.globalValue.loginToken != null && !this.globalValue.loginToken.equals("")) {
                account = this.globalValue.account;
            } else {
                account = "GUEST";
            }
            // Needs a stored BookRecord for this book and account. With none, get(0) throws and
            // the catch ends the method.
            globalValue.bookDetailJson = new JSONObject(
                    this.globalValue.productDao.findByProductAndAccount(bookId, account).get(0).jsonObjectString);
            Log.d("NovelChapterContent",
                    "\u5728\u95b1\u8b80\u9801\u4e86\uff0c\u5c07\u8cc7\u6599\u653e\u5165 setShowStoreBookJSONObject "
                    + globalValue.bookDetailJson.toString());
            Log.d("NovelChapterContent",
                    " \u4e00\u7b46\u8cc7\u6599\u5167\u7684\u6b04\u4f4d\u6578\u91cf " + globalValue.bookDetailJson.length());
            // getString throws when the stored JSON has no last_reading_chapter_id, and the catch
            // then stops the method before any list is chosen.
            Log.d("NovelChapterContent",
                    "20181204 \u96f2\u7aef \u7d00\u9304\u6700\u5f8c\u95b1\u8b80\u7ae0\u7bc0 : "
                    + globalValue.bookDetailJson.getString("last_reading_chapter_id").toString());
            // Online with fetched data, the on-shelf list is used as is, and the off-shelf list is
            // the one loadChapter or loadChapterList split off.
            if (globalValue.bookInfoJson != null && globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                chapters = globalValue.bookInfoJson.getJSONArray("list");
                chapters = MyGlobalValue.sortJsonByIntKey(chapters, "order", Boolean.FALSE);
                chapters2 = globalValue.offShelfChapterJson.getJSONArray("list");
                Log.d("NovelChapterContent", "20180801 \u6709\u7db2\u8def : " + chapters2.length());
            } else if (globalValue.chapterStore.findByProductAndAccount(bookId, account).size() <= 0) {
                // With no cached chapter record, both lists are empty, so the pagers get no pages.
                chapters = new JSONArray("[]");
                chapters2 = new JSONArray("[]");
            } else {
                // 無網路時改用本地快取的章節資料
                String cachedData = globalValue.chapterStore.findByProductAndAccount(bookId, account).get(0).jsonObjectString;
                // Offline with a cached record, its JSON is split the same way as in loadChapter,
                // then sorted and published.
                Log.d("NovelChapterContent", cachedData);
                JSONObject myJson1 = new JSONObject(cachedData);
                for (int i = 0; i < myJson1.getJSONArray("list").length(); i++) {
                    if (myJson1.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                        myJson1.getJSONArray("list").remove(i);
                        i--;
                    }
                }
                globalValue.setBookInfo(myJson1);
                JSONObject myJson2 = new JSONObject(cachedData);
                Log.d("NovelChapterContent",
                        "20180131 \u6587\u7ae0\u7e3d\u6578" + myJson2.getJSONArray("list").length());
                for (int i = 0; i < myJson2.getJSONArray("list").length(); i++) {
                    Log.d("NovelChapterContent", "20180131 \u57f7\u884c " + i);
                    if (!myJson2.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                        Log.d("NovelChapterContent", "20180131 \u79fb\u9664 " + i);
                        myJson2.getJSONArray("list").remove(i);
                        i--;
                    }
                }
                Log.d("NovelChapterContent",
                        "20180131 \u4e0b\u67b6\u6587\u7ae0\u7e3d\u6578" + myJson2.getJSONArray("list").length());
                globalValue.offShelfChapterJson = myJson2;
                chapters = myJson1.getJSONArray("list");
                chapters = MyGlobalValue.sortJsonByIntKey(chapters, "order", Boolean.FALSE);
                chapters2 = globalValue.offShelfChapterJson.getJSONArray("list");
                Log.d("NovelChapterContent", "20180801 \u6c92\u7db2\u8def : " + chapters2.length());
            }
            globalValue.chapterList = chapters;
            Log.d("NovelChapterContent", "20180801 \u653e\u5165\u5168\u57df : " + chapters2.length());
            globalValue.chapterList2 = chapters2;
            // The worker thread immediately hands everything back to the UI thread, where all the
            // view work below has to run.
            new Thread() {
                @Override
                public void run() {
                    MyGlobalValue.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new event recounts which chapters are stored offline before the
                            // catalog is drawn.
                            onDataChanged(bookId, "new", null);
                            try {
                                JSONObject bookJson = globalValue.bookDetailJson;
                                Activity activity;
                                String screenPath;
                                // The screen path depends on contenttype 1, 2 or 3. Other codes
                                // log no screen view.
                                switch (bookJson.get("contenttype").toString()) {
                                    case "1":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u8b80\u5c0f\u8aaa/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        GaTracker.trackScreenView(activity, screenPath);
                                        break;
                                    case "2":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u51fa\u7248\u5275\u4f5c/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        GaTracker.trackScreenView(activity, screenPath);
                                        break;
                                    case "3":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u6709\u8072\u66f8/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        GaTracker.trackScreenView(activity, screenPath);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("20180212",
                                    "\u5728\u95b1\u8b80\u9801\u6e96\u5099\u547c\u53eb NovelChapterContentList ");
                            chapterPager = (ViewPager) rootView.findViewById(com.galmebex.ccstore.gt.R.id.novelchaptercontent_layout_action_list_container);
                            Log.d("NovelChapterContent",
                                    "20180327 \u958b\u59cb\u5224\u65b7\u662f\u5426\u8981\u6709\u9801\u7c64");
                            // The catalog adapter needs an attached fragment. When the fragment is
                            // detached, the tabs are bound to a pager without an adapter.
                            if (getActivity() != null) {
                                Log.d("NovelChapterContent",
                                        "20180327 \u958b\u59cb\u5224\u65b7\u662f\u5426\u8981\u6709\u9801\u7c64 != null");
                                NovelChapterFragment.setupChapterPager(NovelChapterFragment.this, chapterPager);
                            } else {
                                Log.d("NovelChapterContent",
                                        "20180327 \u958b\u59cb\u5224\u65b7\u662f\u5426\u8981\u6709\u9801\u7c64 == null");
                            }
                            chapterTabs = (TabLayout) rootView.findViewById(com.galmebex.ccstore.gt.R.id.novelchaptercontent_layout_action_list_tabs);
                            chapterTabs.setupWithViewPager(chapterPager);
                            // TabLayout reports the unselected tab before the selected one, so the
                            // pager ends on the newly selected tab.
                            chapterTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {}

                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    chapterPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    chapterPager.setCurrentItem(tab.getPosition());
                                }
                            });
                            // Styling is posted so that it runs after the tabs exist.
                            chapterTabs.post(new Runnable() {
                                @Override
                                public void run() {
                                    globalValue.styleTabs(chapterTabs);
                                }
                            });
                            // Starts the loader that sizes the chapter arrays and fills the
                            // pagers.
                            NovelChapterFragment.startChapterLoader(NovelChapterFragment.this);
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Builds the HTML for one N chapter, loads it into its web view and stores the content locally.
    static void showChapterContent2(NovelChapterFragment fragment, int index) {
        try {
            // Content rows are stored under the member account when logged in, and under GUEST
            // otherwise.
            String userId = fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")
                    ? fragment.globalValue.account : "GUEST";
            // The head loads jQuery and langConvert.js and defines TSC1, the hook the language
            // buttons call later.
            String html = "<!DOCTYPE html><html><head><style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}.content {padding-right: 50px;padding-left: 50px;padding-bottom: "
                    + fragment.bottomPadding
                    + "px;height: auto;line-height: 52px;text-align: justify;\n\u3000text-justify: inter-ideograph;\n\u3000-ms-text-justify: inter-ideograph; /*IE9*/\n\u3000-moz-text-align-last:justify; /*Firefox*/\n\u3000-webkit-text-align-last:justify; /*Chrome*/}</style><script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script><script src=\"file:///android_asset/langConvert.js\"></script><script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script></head>";
            // The body style carries the chosen font size and theme colours. A backgroundTheme
            // other than white, orange or black appends no body opening tag.
            switch (fragment.backgroundTheme) {
                case "white":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                    break;
                case "orange":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                    break;
                case "black":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                    break;
                default:
                    break;
            }
            // The off-shelf title goes into the HTML as stored in chapterTitles2, which createPage
            // fills.
            html = html + "<div class=\"title\"><br><br><br>" + fragment.chapterTitles2[index] + "<br><br></div>";
            Log.d("NovelChapterContent", "\u5167\u6587:" + fragment.globalValue.chapterContentJson.get("content").toString());
            String content = "";
            // Contenttype 1 turns CR LF into <BR> and contenttype 2 drops it. Any other
            // contenttype leaves the content empty.
            if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "");
            }
            // Three newlines close a paragraph and one newline opens one: a, three newlines, b,
            // one newline, c becomes a</p>b<p>c.
            content = content.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");
            Log.d("NovelChapterContent", "\u53d6\u4ee3\\r\\n\u5167\u6587:" + content);
            html = html + "<div class=\"content\" style=\"line-height: " + fragment.contentLineHeight + ";\" >" + content + "</div>";
            html = html + "</body> ";
            // The conversion script goes after the body, so TSC runs once the text is in the page.
            if (fragment.chineseVariant.equals("Traditional")) {
                html = html + "<script type=\"text/javascript\"> TSC('big5'); </script>";
            } else if (fragment.chineseVariant.equals("Simplified")) {
                html = html + "<script type=\"text/javascript\"> TSC('gb'); </script>";
            }
            html = html + "</html>";
            // Replace image markers with the matching image
            if (fragment.imageIds2 != null && fragment.imageIds2.length > 0) {
                // Each marker made of <!--image, the media id and --> becomes a full-width image
                // using the url at the same index. replace swaps every copy of a marker at once.
                for (int i = 0; i < fragment.imageIds2.length; i++) {
                    String tag = fragment.imageIds2[i];
                    String url = fragment.imageUrls2[i];
                    html = html.replace("<!--image" + tag + "-->",
                            "<br><div class=\"" + tag
                            + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + url
                            + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                }
                Log.d("NovelChapterContent", "contentTemp : " + html);
            }
            // Replace video markers with embedded players
            while (true) {
                // The prefix <!--video is 9 characters long, so the id runs from start + 9 up to
                // the closing -->: <!--videoabc--> gives abc. The injected script sets the frame
                // height to two thirds of its width. Each pass replaces the marker it found, so
                // the loop ends when no marker is left.
                int start = html.indexOf("<!--video");
                int end = html.indexOf("-->", start);
                if (start == -1 || end == -1) {
                    break;
                }
                String videoId = html.substring(start + 9, end);
                String videoUrl = "https://www.youtube.com/embed/" + videoId;
                html = html.replace(html.substring(start, end + 3),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f"
                        + videoId + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + videoUrl
                        + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f"
                        + videoId + "').height( ($('.f" + videoId + "').width() / 3 ) *2 ); </script>");
            }
            Log.d("NovelChapterContent", "EditorVideoString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);
            // Replace audio markers with embedded players
            while (true) {
                // Audio markers follow the same rule. The id becomes the name of an mp3 file,
                // played in a looping embed.
                int start = html.indexOf("<!--audio");
                int end = html.indexOf("-->", start);
                if (start == -1 || end == -1) {
                    break;
                }
                String audioUrl = "http://music.example/music/" + html.substring(start + 9, end) + ".mp3";
                html = html.replace(html.substring(start, end + 3),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\""
                        + audioUrl
                        + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ");
            }
            Log.d("NovelChapterContent", "EditorAudioString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);
            // Network images are blocked while the page loads and unblocked after
            // loadDataWithBaseURL. setCacheMode(-1) is WebSettings.LOAD_DEFAULT.
            fragment.webViews2[index].getSettings().setJavaScriptEnabled(true);
            fragment.webViews2[index].getSettings().setDefaultTextEncodingName("utf-8");
            fragment.webViews2[index].getSettings().setDomStorageEnabled(true);
            fragment.webViews2[index].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            fragment.webViews2[index].getSettings().setBlockNetworkImage(true);
            fragment.webViews2[index].getSettings().setCacheMode(-1);
            fragment.webViews2[index].getSettings().setLoadWithOverviewMode(true);
            fragment.webViews2[index].getSettings().setUseWideViewPort(true);
            fragment.webViews2[index].getSettings().setSupportZoom(true);
            fragment.webViews2[index].getSettings().setBuiltInZoomControls(true);
            // The line-break pass runs again over the whole page. The chapter text has no line
            // breaks left, so only newlines elsewhere in the page are affected.
            if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                html = html.replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                html = html.replaceAll("\\r\\n", "");
            }
            html = html.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");
            // Loaded with a null base URL. The script tags carry their own absolute sources.
            fragment.webViews2[index].loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // && binds tighter than ||, so a chapter is readable when isfree is neither 0 nor N,
            // or when right is not N. isfree Y with right N is readable, isfree N with right N is
            // locked, and isfree 0 with right Y is readable.
            if (!fragment.freeFlags2[index].equals("0") && !fragment.freeFlags2[index].equals("N")
                    || !fragment.chapterRights2[index].equals("N")) {
                fragment.buyLayouts2[index].setVisibility(View.GONE);
                fragment.webViews2[index].setWebViewClient(new NovelWebViewClient(fragment, index));
            } else {
                // Locked off-shelf chapters show the purchase overlay. requestPurchaseInfo2 does
                // nothing, since the page already says buying is closed.
                fragment.buyLayouts2[index].setVisibility(View.VISIBLE);
                fragment.requestPurchaseInfo2(fragment.getContext(), index);
            }
            fragment.webViews2[index].getSettings().setBlockNetworkImage(false);
            // NovelImageLoader runs at 300 ms, 1 s and 2 s after the load, so late layout still
            // gets its images.
            new Handler().postDelayed(new NovelImageLoader(fragment, index), 300L);
            new Handler().postDelayed(new NovelImageLoader(fragment, index), 1000L);
            new Handler().postDelayed(new NovelImageLoader(fragment, index), 2000L);
            // An existing row for this book, chapter and account is updated; otherwise a new row
            // is inserted. Either way the offline copy matches what was just shown.
            List list = fragment.globalValue.chapterContentDb.findByIds(fragment.novelId, fragment.chapterIds2[index], userId);
            Log.d("NovelChapterContent", "chapterContentItems.size() : " + list.size());
            if (list.size() > 0) {
                ChapterItem item = (ChapterItem) list.get(0);
                item.productId = fragment.novelId;
                item.chapterId = fragment.chapterIds2[index];
                item.memberAccount = userId;
                item.content = fragment.globalValue.chapterContentJson.get("content").toString();
                item.ver = fragment.globalValue.chapterContentJson.get("ver").toString();
                item.media = fragment.globalValue.chapterContentJson.getJSONArray("media").toString();
                // Title, order and right come from globalValue.chapterList2, the off-shelf list,
                // at the same index.
                item.title = fragment.globalValue.chapterList2.getJSONObject(index).get("title").toString();
                item.ordr = fragment.globalValue.chapterList2.getJSONObject(index).get("order").toString();
                item.right = fragment.globalValue.chapterList2.getJSONObject(index).get("right").toString();
                fragment.globalValue.chapterContentDb.updateContent(item);
            } else {
                fragment.globalValue.chapterContentDb.insertContent(fragment.novelId, fragment.chapterIds2[index], userId,
                        fragment.globalValue.chapterContentJson.get("content").toString(),
                        fragment.globalValue.chapterContentJson.get("ver").toString(),
                        fragment.globalValue.chapterContentJson.getJSONArray("media").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("title").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("order").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("right").toString());
            }
            Log.d("NovelChapterContent", fragment.globalValue.chapterContentDb.getAll().toString());
            // ResetAnimatingTask runs 200 ms later, once the new page has started loading.
            new Handler().postDelayed(new ResetAnimatingTask(fragment), 200L);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * handler is assigned before the thread starts, because initChapterArrays sends its message
     * through fragment.handler.
     */
    static void startChapterLoader(NovelChapterFragment fragment) {
        fragment.handler = new PageHandler(fragment);
        new ContentRefreshThread(fragment).start();
    }


    /**
     * Sets up both pagers. The off-shelf pager is prepared, its first chapter loaded, and then it
     * is hidden. The on-shelf pager jumps to startPage and loads that chapter when needed. Both
     * pagers are published on globalValue.
     */
    static void setupChapterPagers(NovelChapterFragment fragment) {
        fragment.pager2 = (NoScrollViewPager) fragment.rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_container_N);
        Log.d("NovelChapterContent",
                "20180801 N ------- \u662f\u5426\u57f7\u884c handleShowStoreProductChapterContent_v5_N");
        fragment.pager2.setAdapter(new NovelPagerAdapter(fragment));
        fragment.pager2.setOnTouchListener(new NovelTouchListener(fragment));
        fragment.globalValue.unpublishedPager = fragment.pager2;
        Log.d("NovelChapterContent", "20180801 N : " + fragment.chapters2.length());
        if (fragment.chapters2.length() > 0) {
            // -1 clears any off-shelf index left over from another book.
            fragment.globalValue.chapterIndex2 = -1;
            Log.i("NovelChapterContent", "20180801 N \u4e00\u958b\u59cb\u8df3\u81f3 :0");
            fragment.pager2.setCurrentItem(0, true);
            // Page 0 is built here if the adapter has not built it, because its array entries must
            // be filled before it loads.
            if (fragment.novelPageViews[0] == null) {
                Log.d("NovelChapterContent", "20180801 N \u4e00\u958b\u59cb\u8df3\u9801\u6642 \u5efa\u7acb View  : 0");
                fragment.createPage(0);
            }
            // Online the chapter is fetched; offline it is rendered from the database.
            if (fragment.globalValue.isNetworkAvailable(MyGlobalValue.getAppContext())) {
                Log.d("NovelChapterContent",
                        "20180801 : \u5f9e 2268 \u547c\u53eb N chapter_id_N : " + fragment.currentPage2 + "  "
                        + fragment.chapterIds2[0]);
                fragment.loadChapterContent2(MyGlobalValue.getAppContext(), 0);
            } else {
                fragment.loadChapter2(0);
            }
            // The off-shelf pager is loaded but hidden, so the on-shelf pager is what the reader
            // sees first.
            fragment.pager2.setVisibility(View.GONE);
        }
        fragment.pager = (NoScrollViewPager) fragment.rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_container);
        Log.d("NovelChapterContent",
                "20180801 Y ------- \u662f\u5426\u57f7\u884c handleShowStoreProductChapterContent_v5");
        fragment.pager.setAdapter(new ScrollPagerAdapter(fragment));
        fragment.pager.setOnTouchListener(new ScrollTouchListener(fragment));
        fragment.globalValue.publishedPager = fragment.pager;
        // currentPage is seeded from startPage before the jump, so the test below uses the start
        // index.
        fragment.currentPage = fragment.startPage;
        Log.i("NovelChapterContent", "20180801 Y \u4e00\u958b\u59cb\u8df3\u81f3 :" + fragment.startPage);
        fragment.pager.setCurrentItem(fragment.startPage, true);
        // When the start page is 0 or not built yet, this method builds it, sets the title and
        // loads it itself.
        if (fragment.startPage == 0 || fragment.pageViews[fragment.currentPage] == null) {
            if (fragment.pageViews[fragment.currentPage] == null) {
                Log.d("NovelChapterContent",
                        "20180801 Y \u4e00\u958b\u59cb\u8df3\u9801\u6642 \u5efa\u7acb View  : " + fragment.currentPage);
                fragment.changePageView(fragment.currentPage);
            }
            // A title failure is only logged.
            try {
                fragment.titleView.setText(Html.fromHtml(fragment.chapters.getJSONObject(fragment.currentPage).getString("title")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment.globalValue.isNetworkAvailable(MyGlobalValue.getAppContext())) {
                Log.d("NovelChapterContent",
                        "20180801 : \u5f9e 2115 \u547c\u53eb Y chapter_id : " + fragment.startPage + "  "
                        + fragment.chapterIds[fragment.startPage]);
                fragment.loadChapterContent(MyGlobalValue.getAppContext(), fragment.startPage);
            } else {
                fragment.loadChapter(fragment.startPage);
            }
        }
        // Rows in chapterListAdapter sit one position after their chapter index, as in the page
        // listeners, so chapter startPage is row startPage + 1. Rows 0..2 are refreshed as well.
        fragment.globalValue.chapterListAdapter.notifyItemRangeChanged(0, 3);
        fragment.globalValue.chapterListAdapter.notifyItemRangeChanged(fragment.startPage + 1, 1);
    }


    // Sizes the per-chapter arrays for both chapter lists, then signals the handler.
    static void initChapterArrays(NovelChapterFragment fragment) {
        try {
            // If bookInfoJson has no id, get throws and none of the on-shelf string arrays below
            // are created.
            fragment.novelId = fragment.globalValue.bookInfoJson.get("id").toString();
            Log.d("NovelChapterContent", "20180627 id : " + fragment.novelId);
            fragment.chapterIds = new String[fragment.chapters.length()];
            fragment.chapterTitles = new String[fragment.chapters.length()];
            fragment.chapterPrices = new String[fragment.chapters.length()];
            fragment.chapterOrders = new String[fragment.chapters.length()];
            fragment.chapterRights = new String[fragment.chapters.length()];
            fragment.chapterAuthors = new String[fragment.chapters.length()];
            fragment.chapterMedia = new String[fragment.chapters.length()];
            fragment.freeFlags = new String[fragment.chapters.length()];
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Web views, labels, buy layouts, checkboxes and page views are sized outside the try, so
        // they exist even when the string arrays were not created.
        fragment.webViews = new TouchyWebView[fragment.chapters.length()];
        fragment.pageLabels = new TextView[fragment.chapters.length()];
        fragment.buyLayouts = new RelativeLayout[fragment.chapters.length()];
        fragment.checkBoxes = new CheckBox[fragment.chapters.length()];
        fragment.globalValue.chapterPosition = 0; // the last book's page may lie beyond this book's boxes
        fragment.pageViews = new View[fragment.chapters.length()];
        try {
            // novelId is replaced again by the off-shelf JSON's id. If that id is absent, every
            // off-shelf string array stays null.
            fragment.novelId = fragment.globalValue.offShelfChapterJson.get("id").toString();
            fragment.chapterIds2 = new String[fragment.chapters2.length()];
            fragment.chapterTitles2 = new String[fragment.chapters2.length()];
            fragment.chapterPrices2 = new String[fragment.chapters2.length()];
            fragment.chapterOrders2 = new String[fragment.chapters2.length()];
            fragment.chapterRights2 = new String[fragment.chapters2.length()];
            fragment.chapterAuthors2 = new String[fragment.chapters2.length()];
            fragment.chapterMedia2 = new String[fragment.chapters2.length()];
            fragment.freeFlags2 = new String[fragment.chapters2.length()];
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.webViews2 = new TouchyWebView[fragment.chapters2.length()];
        fragment.pageLabels2 = new TextView[fragment.chapters2.length()];
        fragment.buyLayouts2 = new RelativeLayout[fragment.chapters2.length()];
        fragment.novelPageViews = new View[fragment.chapters2.length()];
        // Sent after the sizing steps, so the handler can index the arrays.
        fragment.handler.sendEmptyMessage(20180103);
    }

    /**
     * Builds page index of the on-shelf pager. It fills the chapter's array entries from chapters,
     * inflates the page layout, sets up its web view and scroll gestures, and prepares the
     * purchase overlay. pageViews[index] is set last, so a non-null entry means the page is
     * complete.
     */
    public final void changePageView(final int index) {

        Log.d("NovelChapterContent", "20180801 Y ------------- changePageViewAction ");
        try {
            chapterIds[index] = chapters.getJSONObject(index).getString("chapter_id");
            // Titles are stored as plain text: Html.fromHtml strips the markup and decodes
            // entities.
            chapterTitles[index] = Html.fromHtml(chapters.getJSONObject(index).getString("title")).toString();
            freeFlags[index] = chapters.getJSONObject(index).getString("isfree");
            chapterPrices[index] = chapters.getJSONObject(index).getString("point");
            // chapterAuthors receives the publishtime field and chapterMedia the ver field.
            chapterAuthors[index] = chapters.getJSONObject(index).getString("publishtime");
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
        String result = "<html><head><style type=\"text/css\">.title {padding: 30px;height: auto;text-align: center;}.content {padding-right: 25px;padding-left: 25px;padding-bottom: " + bottomPadding + "px;line-height: 26px;text-align: justify;\n" +
                "　text-justify: inter-ideograph;\n" +
                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                "　-webkit-text-align-last:justify; /*Chrome*/}</style>" +
                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                "</head><body style=\"line-height: 1;font-size:18px; word-break: break-word; color:'#000000';\" >";
        result = result + "<div class=\"title\"><br><br><br>" + (chapterTitles[index] == null ? null : Html.escapeHtml(chapterTitles[index])) +"<br><br></div>";
        result = result + "</body></html>";

        webViews[index] = (TouchyWebView) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_webview);
        webViews[index].getSettings().setJavaScriptEnabled(true);
        webViews[index].getSettings().setDefaultTextEncodingName("utf-8");

        // A single-column layout and a wide viewport fit the text to the screen width. Images stay
        // blocked until content loading unblocks them.
        webViews[index].getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViews[index].getSettings().setDomStorageEnabled(true);

        webViews[index].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViews[index].getSettings().setBlockNetworkImage(true);
        webViews[index].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webViews[index].getSettings().setDisplayZoomControls(false);
        webViews[index].getSettings().setLoadWithOverviewMode(true);
        webViews[index].getSettings().setUseWideViewPort(true);

        webViews[index].getSettings().setSupportZoom(true);
        webViews[index].getSettings().setBuiltInZoomControls(true);


        // Returning true consumes the long press, so the web view's own long-press handling, such
        // as text selection, does not start.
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

                // The latest offset is also kept globally, for code outside this listener.
                globalValue.scrollY = t; //record current ScrollY

                // Only one event is judged per 400 ms. The lock is taken for every judged event
                // and released by the delayed task below, while lastScrollY still updates on every
                // event.
                if (!animating) {
                    animating = true;
                    // At the top, the brightness panel closes and the bars come back.
                    if (atTop) {
                        if (globalValue.brightnessPanelOpen) {
                            globalValue.toggleBrightnessPanel();
                        }
                        // show action bars
                        if (!barsHidden) {
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            // Showing the bars moves contentLayout down and bottomBar up by their
                            // measured heights, which undoes the hide.
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;

                            upwardScrollDistance = 0;
                            scrollStartY = 0;
                        }
                    } else if (t > lastScrollY && barsHidden) {
                        // Scrolling down while the bars are on screen slides contentLayout up and
                        // bottomBar down by their own heights, and resets the upward run.
                        Log.d("NovelChapterContent", "開始執行隱藏動畫效果");
                        // hide action bars
                        animating = true;
                        contentLayout.animate().translationYBy(-contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = false;

                        upwardScrollDistance = 0;
                        scrollStartY = 0;
                    } else if(t < lastScrollY && !barsHidden){
                        // Scrolling up while the bars are away measures the run from its first
                        // offset. With events at 850, 780 and 740 the distances are 0, 70 and 110,
                        // and the third event brings the bars back.
                        if (scrollStartY == 0){
                            scrollStartY = t;
                        }
                        upwardScrollDistance = scrollStartY - t;
                        Log.d("NovelChapterContent", "scorlltop : " + upwardScrollDistance);
                        // bars come back only after scrolling up more than 100px
                        if (upwardScrollDistance > 100){
                            upwardScrollDistance = 0;
                            Log.d("NovelChapterContent", "開始執行出現動畫效果");
                            animating = true;
                            contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                            bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                            barsHidden = true;
                        }
                    }else if (t == lastScrollY && !barsHidden){
                        // An event with no movement while the bars are away also brings them back.
                        if (scrollStartY == 0){
                            scrollStartY = t;
                        }
                        Log.d("NovelChapterContent", "開始執行出現動畫效果");
                        animating = true;
                        contentLayout.animate().translationYBy(contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(-bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = true;
                    }

                    // The lock is released 400 ms later, after the 200 ms animation has finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    }, 400);
                }
                // Updated on every event, including those the lock skipped.
                lastScrollY = t;
            }


            // 400 ms after the top is reached, the bars return if they are away and nothing else
            // is animating. The lock is then held for another 400 ms.
            @Override
            public void onReachTop() {
                Log.d("NovelChapterContent", "滑动到顶部");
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

                                upwardScrollDistance = 0;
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

            // Reaching the bottom brings the bars back under the same conditions and delays as
            // reaching the top.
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

                                upwardScrollDistance = 0;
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
            public void onSwipe(String direction) {
                if (globalValue.brightnessPanelOpen) {
                    globalValue.toggleBrightnessPanel();
                }


                if (!animating) {
                    animating = true;
                    boolean carryAction = false;

                    // A left swipe moves to the next chapter and a right swipe to the previous
                    // one, staying within 0..chapters.length() - 1. The lock stays held when the
                    // page changes and is released only when nothing moved.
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
                        // setCurrentItem fires the pager's page-change listener, which loads the
                        // chapter. checkHistory clears the lock once the chapter has loaded.
                        pager.setCurrentItem(currentPage2, true);
                    } else {
                        animating = false;
                    }
                }


            }
        });

        viewPagerLayout = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_viewpager_layout);
        viewPagerLayout.measure(0, 0);

        buyLayouts[index] = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout_RelativeLayout);
        // A click listener on the overlay stops taps from reaching the web view below it.
        buyLayouts[index].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("EditorChapter", "按了封鎖的畫面");
            }
        });

        buyLayout = (RelativeLayout) page.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout);
        // The overlay takes the bottom half of the display: on a screen 1920 pixels high it is 960
        // px tall, aligned to the bottom.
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
            // For a book taken off the shelf (is_shelf N), every purchase control on the page is
            // hidden and the price line says the book cannot be bought.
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
                Log.d("NovelChapterContent", finalIndex + " 章節 : " + chapterIds[finalIndex] + " 免費 :" + freeFlags[finalIndex] + " 授權 : " + chapterRights[finalIndex] + " 點數：" + chapterPrices[finalIndex]);
                // Buy now charges points for this chapter through buyChapter.
                buyChapter(NovelChapterFragment.this, finalIndex);
            }
        });

        checkBoxes[index] = (CheckBox) page.findViewById(com.galmebex.ccstore.gt.R.id.novelchaptercontent_KeepOn_CheckBox);
        //Activity中 取得sharedPreferences操作
        SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.account, Context.MODE_PRIVATE);

        //執行sharedPreferences操作
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.d("NovelChapterContent", "20180705 getMemberAccount : " + globalValue.account);
        Log.d("NovelChapterContent", "20180705 product_id : " + chapterId);
        Log.d("NovelChapterContent", "20180705 KeepOn : " + sharedPreferences.getString(chapterId, "false"));
        Log.d("NovelChapterContent", "20180705 .equals(\"false\") : " + sharedPreferences.getString(chapterId, "false").equals("false"));
        // Only a logged-in reader gets the saved auto-buy state and a click listener. For guests
        // the checkbox keeps its layout default.
        if(globalValue.loginToken != null && globalValue.loginToken != ""){

            // The auto-buy preference is keyed by chapterId, the book id, so one flag covers every
            // chapter of the book.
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

            // The click only logs an analytics event, using the box of page currentPage2.
            // buyChapter is what saves a ticked box into the preferences.
            checkBoxes[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("NovelChapterContent", "20180629 點擊不再詢問 : " + checkBoxes[index].isChecked());
                    try {
                        String address = "";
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
                        if(checkBoxes[currentPage2].isChecked()){
                            mark="ON";
                        }else{
                            mark="OFF";
                        }
                        // The event value is ON or OFF, taken from the box of the chapter in view.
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
                // Batch buying only shows a coming-soon toast.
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
        // The price in points comes from the chapter's point field.
        chapterPointText.setText(chapterPrices[index] + " 點");
        Log.d("NovelChapterContent", finalIndex + " 章節 : " + chapterIds[finalIndex] + " 免費 :" + freeFlags[finalIndex] + " 授權 : " + chapterRights[finalIndex] + " 點數：" + chapterPrices[finalIndex]);

        // The same readability test as the other loaders: readable when isfree is neither 0 nor N,
        // or when right is not N.
        if((!freeFlags[index].equals("0") && !freeFlags[index].equals("N")) || !chapterRights[index].equals("N")){
            Log.d("NovelChapterContent", "20180106 test ：免費");
            buyLayouts[index].setVisibility(View.GONE);

            // Once the page finishes loading, the element showFlag2018 is made visible with
            // jQuery.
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
            // Locked chapters keep the overlay over the text.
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

                    // The event label is the book title and the chapter title.
                    GaTracker.trackEvent(MyGlobalValue.getActivity(), "文章頁", "購買儲值點數", globalValue.bookDetailJson.getString("title") +"/"+ titleView.getText().toString(),
                            "市集/" + address +"/文章頁/" + globalValue.bookDetailJson.getString("main_category") +"/"
                                    + globalValue.bookDetailJson.getString("sub_category")+"/"+ globalValue.bookDetailJson.getString("title") +"/"+ titleView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chapter and the book are remembered before leaving for top-up or login.
                globalValue.pendingChapterPosition = index + "";
                globalValue.pendingNovelId = novelId;

                // Logged-in readers go through the subscription check or the reserve-value page.
                // Guests are sent to login with this reader recorded as pendingPage.
                if(globalValue.loginToken != null && globalValue.loginToken != ""){

                    // Query user subscription status before doing selection
                    globalValue.loadingView.setVisibility(View.VISIBLE);

                    // When Constants.TRUE holds, MainActivity queries the subscription first;
                    // otherwise the reserve-value page opens directly.
                    if(Constants.TRUE){
                        ((MainActivity) getContext()).queryServiceSubscription(getContext(), "0", getActivity(), PageTypes.PageType.NovelChapterContent);
                    }else {
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                                PageTypes.PageType.NovelChapterContent, UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
                    }


                }else {
                    globalValue.pendingPage = PageTypes.PageType.NovelChapterContent;
                    ((MainActivity)getActivity()).openLoginFragment();
                }
            }
        });

        // Stored last, once every part of the page is set up.
        pageViews[index] = page;

        Log.d("NovelChapterContent", "20180801 Y ------------- changePageViewAction End");
    }


    /**
     * Off-shelf counterpart of changePageView for page position of pager2. The web view and
     * gesture setup are the same, but every purchase control is hidden and the page states that
     * the chapter can no longer be bought.
     */
    public final void createPage(int position) {
        Log.d("NovelChapterContent", "20180801 N ------------- changePageViewAction_N ");

        try {
            chapterIds2[position] = chapters2.getJSONObject(position).getString("chapter_id");
            chapterTitles2[position] = Html.fromHtml(chapters2.getJSONObject(position).getString("title")).toString();
            freeFlags2[position] = chapters2.getJSONObject(position).getString("isfree");
            chapterPrices2[position] = chapters2.getJSONObject(position).getString("point");
            chapterAuthors2[position] = chapters2.getJSONObject(position).getString("publishtime");

            chapterOrders2[position] = chapters2.getJSONObject(position).getString("order");
            chapterMedia2[position] = chapters2.getJSONObject(position).getString("ver");
            chapterRights2[position] = chapters2.getJSONObject(position).getString("right");


            Log.d("NovelChapterContent", "20180106 test handlePagePosition ：" + position);
            Log.d("NovelChapterContent", "20180106 test title ：" + chapterTitles2[position]);
            Log.d("NovelChapterContent", "20180106 test isfree ：" + freeFlags2[position]);
            Log.d("NovelChapterContent", "20180106 test right :" + chapterRights2[position]);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This local rootView is the page layout, not the fragment's rootView field.
        View rootView = LayoutInflater.from(MyGlobalValue.getActivity()).inflate(com.galmebex.ccstore.gt.R.layout.fragment_novelchaptercontent_viewpager, null);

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


                return true;
            }
        });

        // The scroll rules match the first pager's listener. Swipes use colorIndex and chapters2
        // in place of currentPage2 and chapters.
        webViews2[position].setOnScrollChangeListener(new TouchyWebView.OnScrollChangeListener() {
            @Override
            public void onReachTop() {
                Log.d("NovelChapterContent", "滑动到顶部");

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

                            upwardScrollDistance = 0;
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

            // The fifth argument is the one named atTop in the first pager's listener. When it is
            // true, the brightness panel closes and the bars return.
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt, Boolean finger) {
                Log.d("NovelChapterContent", "滑動中 l : " + l);
                Log.d("NovelChapterContent", "滑動中 t : " + t);
                Log.d("NovelChapterContent", "滑動中 oldl : " + oldl);
                Log.d("NovelChapterContent", "滑動中 oldt : " + oldt);
                Log.d("NovelChapterContent", "scrollX:" + l + "  scrollY:" + t);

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

                        upwardScrollDistance = 0;
                        scrollStartY = 0;
                    }
                } else {
                    if (t > lastScrollY && barsHidden == true) {
                        Log.d("NovelChapterContent", "開始執行隱藏動畫效果");
                        contentLayout.animate().translationYBy(-contentLayout.getMeasuredHeight()).setDuration(200);
                        bottomBar.animate().translationYBy(bottomBar.getMeasuredHeight()).setDuration(200);
                        barsHidden = false;

                        upwardScrollDistance = 0;
                        scrollStartY = 0;
                    } else {
                        // Scrolling up brings the bars back only after a run of more than 100 px.
                        // A shorter run breaks out of the block and skips the show animation.
                        if (t < lastScrollY && barsHidden == false) {
                            if (scrollStartY == 0) {
                                scrollStartY = t;
                            }

                            upwardScrollDistance = scrollStartY - t;
                            Log.d("NovelChapterContent", "scorlltop : " + upwardScrollDistance);
                            if (upwardScrollDistance > 100) {
                                upwardScrollDistance = 0;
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

                    // The lock is released 400 ms after every judged event, including those that
                    // broke out of the block.
                    Handler handler = new Handler();
                    Runnable runnableCode = new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                        }
                    };
                    handler.postDelayed(runnableCode, 400);
                }

                lastScrollY = t;
            }

            @Override
            public void onSwipe(String swipe) {
                Boolean fling = false;

                if (globalValue.brightnessPanelOpen) {
                    globalValue.toggleBrightnessPanel();
                }

                if (!animating) {
                    animating = true;

                    // Moves to the next or previous off-shelf chapter within 0..chapters2.length()
                    // - 1. The lock is released only when nothing moved.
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

                            upwardScrollDistance = 0;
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
        viewPagerLayout.measure(0, 0);

        // 購買相關
        buyLayouts2[position] = (RelativeLayout)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buytlayout_RelativeLayout);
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
        // Half the display height, as on the on-shelf pages.
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams buyparam = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight/2);
        buyparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyparam.setMargins(0, 0, 0, 0);
        buyLayout.setLayoutParams(buyparam);

        // 立即購買按鈕
        buyNowText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buynow_tv);
        // Off-shelf chapters cannot be bought, so buy now, batch buy, price, remaining points and
        // top-up controls are all hidden.
        buyNowText.setVisibility(View.GONE);
        buyNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy now stays hidden and only logs if it is ever tapped.
                Log.d("NovelChapterContent", position+" 章節 : " + chapterIds2[position] + " 免費 :" + freeFlags2[position]+ " 授權 : " + chapterRights2[position] + " 點數：" + chapterPrices2[position]);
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
        chapterPointText.setText(chapterPrices2[position]+" 點");
        Log.d("NovelChapterContent",position+" 章節 : " + chapterIds2[position] + " 免費 :" + freeFlags2[position]+ " 授權 : " + chapterRights2[position] + " 點數：" + chapterPrices2[position]);
        // Readable chapters hide the overlay; locked ones keep it, showing only the message that
        // buying is closed.
        if(!freeFlags2[position].equals("0") && !freeFlags2[position].equals("N") || !chapterRights2[position].equals("N")){
            Log.d("NovelChapterContent", "20180106 test ：免費");
            buyLayouts2[position].setVisibility(View.GONE);


            webViews2[position].setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
        /*
        * 網頁已經下載後，橫向移動隱藏的字串座標列顯示
         */
                    Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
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
        pageLabels2[position] = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_remainingpoint);
        pageLabels2[position].setVisibility(View.GONE);

        // 購買點數
        buyPointText = (TextView)rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_buypoint_tv);
        buyPointText.setVisibility(View.GONE);
        buyPointText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d("NovelChapterContent", "購買儲值點數");

                                                try {

                                                    String mContacttype = "";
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
                                                    GaTracker.trackEvent(globalValue.getActivity(), "文章頁", "購買儲值點數",globalValue.bookDetailJson.getString("title")+"/"+titleView.getText().toString() , "市集" +"/"+ mContacttype +"/"+ "文章頁" +"/"+ globalValue.bookDetailJson.getString("main_category")+ "/"+ globalValue.bookDetailJson.getString("sub_category")+ "/"+globalValue.bookDetailJson.getString("title")+"/"+titleView.getText().toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                                globalValue.pendingChapterPosition = "" + position;
                                                globalValue.pendingNovelId = novelId;

                                                // 檢查購買是否需要登入
                                                if (globalValue.loginToken != null) {
                                                    // The token must be both non-null and non-empty.
                                                    // Either failing case sends the reader to login.
                                                    if (!globalValue.loginToken.equals("")) {
                                                        globalValue.loadingView.setVisibility(View.VISIBLE);

                                                        if (Constants.TRUE){
                                                            // 檢查目前訂閱服務
                                                            ((MainActivity) getContext()).queryServiceSubscription(getContext(), "0", getActivity(), PageType.NovelChapterContent);

                                                        } else {
                                                            FragmentSwitcher.switchPage(getActivity(), PageType.NovelChapterContent, UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
                                                        }
                                                    } else {
                                                        globalValue.pendingPage = PageType.NovelChapterContent;
                                                        ((MainActivity) getActivity()).openLoginFragment();
                                                    }
                                                } else {
                                                    globalValue.pendingPage = PageType.NovelChapterContent;
                                                    ((MainActivity) getActivity()).openLoginFragment();
                                                }
                                            }
                                        }
        );


        // Set last, so a non-null entry means the page is complete.
        novelPageViews[position] = rootView;



        Log.d("NovelChapterContent", "20180801 N ------------- changePageViewAction_N End");
    }


    /**
     * Reports an off-shelf chapter as read through ReadChapter, then fetches it with
     * loadChapterContent2 whatever status the server returns.
     */
    public final void loadChapter(final Context context, final int position) {

        final String account = ((globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account);

        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                // Names and values pair by position: account, book id, off-shelf chapter id.
                return new String[]{"account", "id", "chapter_id"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{account, novelId, chapterIds2[position]};
            }
        });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);

                    Log.d("NovelChapterContent", "status : " + responseJson.get("status").toString());

                    if (responseJson.get("status").toString().equals("200")) {

                        Log.d("NovelChapterContent", "20180106 200");

                    } else {
                        Log.d("NovelChapterContent","20180106 ReadChapter ERROR");
                    }

                    // An open brightness panel is closed, and the loading step and flag are reset
                    // so guarded actions work again.
                    if (globalValue.brightnessPanelOpen) {
                        globalValue.loadingStep = 0;
                        globalValue.loadingFlag = true;
                        globalValue.toggleBrightnessPanel();
                    }


                    Log.d("NovelChapterContent", "20180801 : 從 5435 呼叫 N chapter_id_N : " + chapterIds2[position]);

                    loadChapterContent2(context, position);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        // Empty request type with the token as cookie, run on the thread pool.
        ApiRequestTask configuredTask = apiRequestTask.setRequestType("");
        configuredTask.cookie = globalValue.loginToken;
        configuredTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ReadChapter");

    }

	//依主題設定目前頁面及前後頁面的背景顏色
	public final void applyBackgroundToPage(int position){
		// Colours the on-shelf page at position and its built neighbours with backgroundTheme. The
		// guard checks pageViews because changePageView sets pageViews[i] and webViews[i]
		// together. Neighbours are included because the pager keeps the adjacent pages alive, one
		// on each side by default. At position 0, only pages 0 and 1 change.
		Log.d("NovelChapterContent", "20190211 處理背景顏色的 position : " + position);
		// 背景顏色 start
		if (pageViews[position] != null) {
			switch (backgroundTheme) {
				case "white":
					webViews[position].setBackgroundColor(Color.parseColor("#FFFFFF"));
					// The injected jQuery restyles the page that is already loaded without
					// rebuilding its HTML.
					webViews[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
					// The pager's own background changes too, so the gaps between pages match the
					// theme.
					pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Log.d("NovelChapterContent","20190211 white");
					break;
				case "orange":
					webViews[position].setBackgroundColor(Color.parseColor("#FFFADC"));
					webViews[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
					pager.setBackgroundColor(Color.parseColor("#FFFADC"));
					Log.d("NovelChapterContent","20190211 orange");
					break;
				case "black":
					webViews[position].setBackgroundColor(Color.parseColor("#000000"));
					webViews[position].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
					pager.setBackgroundColor(Color.parseColor("#000000"));
					Log.d("NovelChapterContent","20190211 black");
					break;
			}
		}
		// Skipped at the first chapter, which has no previous page.
		if (position > 0){
			if (pageViews[position - 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews[position - 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews[position - 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
		// Skipped at the last chapter: with 10 chapters and position 9 there is no next page.
		if (position < pageViews.length - 1){
			if (pageViews[position + 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews[position + 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews[position + 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
	}

	//依主題設定第二組頁面及前後頁面的背景顏色
	public final void applyBackgroundToSecondaryPage(int position){
		// Same rules for pager2, using novelPageViews and webViews2.
		Log.d("NovelChapterContent", "20190211 處理背景顏色的 position : " + position);
		// 背景顏色 start
		if (novelPageViews[position] != null) {
			switch (backgroundTheme) {
				case "white":
					webViews2[position].setBackgroundColor(Color.parseColor("#FFFFFF"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
					pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					Log.d("NovelChapterContent","20190211 white");
					break;
				case "orange":
					webViews2[position].setBackgroundColor(Color.parseColor("#FFFADC"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
					pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
					Log.d("NovelChapterContent","20190211 orange");
					break;
				case "black":
					webViews2[position].setBackgroundColor(Color.parseColor("#000000"));
					webViews2[position].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
					pager2.setBackgroundColor(Color.parseColor("#000000"));
					Log.d("NovelChapterContent","20190211 black");
					break;
			}
		}
		if (position > 0){
			if (novelPageViews[position - 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews2[position - 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews2[position - 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager2.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
		if (position < novelPageViews.length - 1){
			if (novelPageViews[position + 1] != null) {
				switch (backgroundTheme) {
					case "white":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#FFFFFF"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFFFF'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFFFF"));
						Log.d("NovelChapterContent","20190211 white");
						break;
					case "orange":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#FFFADC"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#000000','background-color': '#FFFADC'});");
						pager2.setBackgroundColor(Color.parseColor("#FFFADC"));
						Log.d("NovelChapterContent","20190211 orange");
						break;
					case "black":
						webViews2[position + 1].setBackgroundColor(Color.parseColor("#000000"));
						webViews2[position + 1].loadUrl("javascript:$('body').css({color: '#FFFFFF','background-color': '#000000'});");
						pager2.setBackgroundColor(Color.parseColor("#000000"));
						Log.d("NovelChapterContent","20190211 black");
						break;
				}
			}
		}
	}

	/**
	 * Requests one chapter by index into chapterIds2 and, on success, stores it in
	 * globalValue.chapterContentJson and starts fetching its media one item at a time.
	 */
	public final void loadChapterContent2(final Context context, final int chapterIndex) {
		ApiRequestTask apiRequest = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
			@Override
			public final String[] getParamNames() {
				// ver is always sent empty.
				String[] subscriberVariable = {"id", "chapter_id", "account", "ver"};
				return subscriberVariable;
			}

			@Override
			public final String[] getParamValues() {
				String[] postFields;
				// Guests request the chapter as GUEST.
				if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
					postFields = new String[]{
							novelId,
							chapterIds2[chapterIndex],
							globalValue.account,
							""
					};
				} else {
					postFields = new String[]{
							novelId,
							chapterIds2[chapterIndex],
							"GUEST",
							""
					};
				}
				return postFields;
			}
		});
		apiRequest.responseListener = new ApiRequestTask.ResponseListener() {
			@Override
			public final void onResponse(String json) {
				try {
					String line = "";
					// The raw response text is rewritten before parsing. For contenttype 1, both
					// real CR LF and the JSON escape of CR LF become <BR>; contenttype 2 drops
					// them. Any other contenttype leaves line empty, so parsing below throws and
					// nothing is shown.
					if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
						line = json.replaceAll("\\r\\n", "<BR>");
						line = line.replace("\\r\\n", "<BR>");
					} else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
						line = json.replaceAll("\\r\\n", "");
						line = line.replace("\\r\\n", "");
					}
					// Real triple newlines become </p>, escaped newlines left inside JSON strings
					// become <p>, and any real CR LF left is removed. For contenttype 1, content
					// written as a, escaped CR LF, b, escaped LF, c ends up as a<BR>b<p>c.
					String linebreak = line.replaceAll("\\n\\n\\n", "</p>");
					linebreak = linebreak.replace("\\n", "<p>");
					linebreak = linebreak.replaceAll("\\r\\n", "");
					JSONObject object = new JSONObject(linebreak);
					if (object.get("status").toString().equals("200")) {
						// formatHtmlContent reworks the content, which replaces the old value
						// before the object is published as globalValue.chapterContentJson for
						// showChapterContent2.
						String cContent = MyGlobalValue.formatHtmlContent(object.get("content").toString());
						object.remove("content");
						object.put("content", cContent);
						globalValue.chapterContentJson = object;
						Log.d("NovelChapterContent", "status : " + globalValue.chapterContentJson.get("status").toString());
						Log.d("NovelChapterContent", "content : " + globalValue.chapterContentJson.get("content").toString());
						String account = "";
						if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
							account = globalValue.account;
						} else {
							account = "GUEST";
						}
						// With media, the id and url arrays are rebuilt for this chapter and the
						// downloads start.
						JSONArray mediaArray = object.getJSONArray("media");
						if (mediaArray.length() > 0) {
							imageIds2 = new String[mediaArray.length()];
							imageUrls2 = new String[mediaArray.length()];
							Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("contenttype"));
							Log.d("NovelChapterContent", "20180625 main_category : " + globalValue.bookDetailJson.getString("main_category"));
							Log.d("NovelChapterContent", "20180625 sub_category : " + globalValue.bookDetailJson.getString("sub_category"));
							if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")) {
								globalValue.bookDetailJson.getString("sub_category").equals("漫畫");
							}
							Log.d("NovelChapterContent", "20180625 漫畫下載內文圖片方式，總下載次數 " + mediaArray.length());
							for (int i = 0; i < mediaArray.length(); i++) {
								imageIds2[i] = mediaArray.getJSONObject(i).getString("media_uid");
								//非http開頭且不在dcstore/下的相對路徑，補上完整網址
								imageUrls2[i] = mediaArray.getJSONObject(i).getString("media_url");
								String text = imageUrls2[i].substring(0, imageUrls2[i].length());
								// Relative urls under work_articles_img/ get the site base in
								// front unless the 8 characters before the folder are dcstore/ or
								// the url starts with http. upload/work_articles_img/a.jpg is
								// prefixed and dcstore/work_articles_img/a.jpg is kept.
								// substring(0, 4) cannot fail here, because the url contains the
								// 18-character folder name.
								int keyword = text.indexOf("work_articles_img/");
								if (keyword != -1) {
									String result = text.substring(Math.max(0, keyword - 8), keyword);
									if (!result.equals("dcstore/") && !imageUrls2[i].substring(0, 4).equals("http")) {
										imageUrls2[i] = "https://books.example/dcstore/" + imageUrls2[i];
									}
								}
							}
							((MainActivity) getActivity()).startImageDownload(novelId, chapterIds2[chapterIndex], account, mediaArray, imageIds2, imageUrls2);
							// The chapter is shown at once, before any image is saved, and rebuilt
							// after the last media item.
							showChapterContent2(NovelChapterFragment.this, chapterIndex);
							// mediaIndex goes back to 0 before the first post.
							resetPageIndex(NovelChapterFragment.this);
							final Handler handler = new Handler();
							final String finalAccount = account;
							//每700毫秒逐張下載一張圖片，直到最後一張
							pendingTask = new Runnable() {
								@Override
								public void run() {
									// Each run handles media item mediaIndex: the first after 100
									// ms, then one every 700 ms. With three items the runs come at
									// about 100, 800 and 1500 ms, and the last run renders the
									// chapter again.
									try {
										Log.d("NovelChapterContent", "20180625 下載 " + (mediaIndex + 1) + " / " + mediaArray.length());
										imageIds2[mediaIndex] = mediaArray.getJSONObject(mediaIndex).getString("media_uid");
										//非http開頭且不在dcstore/下的相對路徑，補上完整網址
										imageUrls2[mediaIndex] = mediaArray.getJSONObject(mediaIndex).getString("media_url");
										String text = imageUrls2[mediaIndex].substring(0, imageUrls2[mediaIndex].length());
										int keyword = text.indexOf("work_articles_img/");
										if (keyword != -1) {
											String result = text.substring(Math.max(0, keyword - 8), keyword);
											if (!result.equals("dcstore/") && !imageUrls2[mediaIndex].substring(0, 4).equals("http")) {
												imageUrls2[mediaIndex] = "https://books.example/dcstore/" + imageUrls2[mediaIndex];
											}
										}
										// Items whose media_uid is 0 or whose url is empty are not
										// saved, but they still take their turn.
										if (!imageIds2[mediaIndex].equals("0") && imageUrls2[mediaIndex].length() != 0) {
											downloadChapterMedia(novelId, chapterIds2[chapterIndex], finalAccount, imageIds2[mediaIndex], imageUrls2[mediaIndex]);
										}
										// pendingTask and mediaIndex are fields, so a single
										// download sequence at a time advances them.
										if (mediaIndex == mediaArray.length() - 1) {
											Log.d("NovelChapterContent", "20180625 停止下載漫畫");
											// Removing the callbacks drops any copy still queued
											// before the final render.
											handler.removeCallbacks(pendingTask);
											showChapterContent2(NovelChapterFragment.this, chapterIndex);
										} else {
											mediaIndex++;
											handler.postDelayed(this, 700);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							handler.postDelayed(pendingTask, 100);
						} else {
							// Without media the arrays are cleared, so showChapterContent2
							// replaces no image markers.
							globalValue.loadingView.setVisibility(View.GONE);
							imageIds2 = null;
							imageUrls2 = null;
							showChapterContent2(NovelChapterFragment.this, chapterIndex);
						}
					} else if (object.get("status").toString().equals("ShowStoreProductChapterContent_002")) {
						// For this status the chapter is shown with empty content and no media.
						globalValue.loadingView.setVisibility(View.GONE);
						String setObject = "{\"status\":\"200\",\"message\":\"\",\"content\":\"\",\"ver\":\"\",\"media\":[]}";
						JSONObject cn = new JSONObject(setObject);
						globalValue.chapterContentJson = cn;
						showChapterContent2(NovelChapterFragment.this, chapterIndex);
						imageIds2 = null;
						imageUrls2 = null;
					} else {
						// Any other status hides loading and shows nothing new; only the message
						// is logged.
						globalValue.loadingView.setVisibility(View.GONE);
						Log.d("NovelChapterContent", "20180801 " + object.get("message").toString());
						imageIds2 = null;
						imageUrls2 = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ApiRequestTask request = apiRequest.setRequestType("");
		//加入Token機制
		request.cookie = globalValue.loginToken;
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://books.example/dcstore/ShowStoreProductChapterContent"});
	}


    /**
     * Reports on-shelf chapter position as read. Whatever the status, it then updates the local
     * records and the auto-buy checkboxes and calls loadChapterContent to fetch the text.
     */
    public final void readChapter(final Context context, final int position) {
        String tempString = "";
        // Guests report reading as GUEST.
        boolean bool = this.globalValue.loginToken != null && !this.globalValue.loginToken.equals("");
        if (bool) {
            tempString = this.globalValue.account;
        }else{
            tempString = "GUEST";
        }
        final String account = tempString;

        ApiRequestTask e = (new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account","id","chapter_id"};
            }
            @Override
            public String[] getParamValues() {
                return new String[]{account, NovelChapterFragment.this.novelId, NovelChapterFragment.this.chapterIds[position]};
            }
        }));
        e.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String param1String) {
                try {
                    JSONObject jsonObject = new JSONObject(param1String);
                    Log.d("NovelChapterContent","status : " + jsonObject.get("status").toString());
                    if(jsonObject.get("status").toString().equals("200")) {
                        Log.d("NovelChapterContent","20180106 200");
                    }else{
                        Log.d("NovelChapterContent","20180106 ReadChapter ERROR");
                    }
                    //判斷閱讀亮度浮動
                    if(globalValue.brightnessPanelOpen){
                        // An open brightness panel is closed after the loading step and flag are
                        // reset.
                        globalValue.loadingStep =0;
                        globalValue.loadingFlag = true;
                        globalValue.toggleBrightnessPanel();
                    }

                    //取得上一頁的類別
                    Log.d("NovelChapterContent","前一頁 : "+ globalValue.pendingPage);
                    //處理書架閱讀進度
                    String tempString2 = "";
                    boolean bool2 = globalValue.loginToken != null && !globalValue.loginToken.equals("");
                    if (bool2) {
                        tempString2 = globalValue.account;
                    }else{
                        tempString2 = "GUEST";
                    }
                    final String account2 = tempString2;
                    String updateTime = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                    String timestamp2 = updateTime.substring(0, updateTime.length());
                    List<BookRecord> s = globalValue.productDao.findByProductAndAccount(novelId, account2);//取得目前小說的本子
                    // When the reader came from the bookcase, or the bookcase fragment fills
                    // fragment_layout, the book is marked local with this reading time.
                    if(globalValue.pendingPage == PageTypes.PageType.SecondBookCase || globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment){
                        Log.d("size 2184 : ", ""+s.size());
                        if(s.get(0).readingProgress.equals("")){
                            s.get(0).readingProgress = "0";
                        }
                        s.get(0).localStatus = "true";
                        s.get(0).lastReadingTime = timestamp2;
                        globalValue.productDao.updateProduct(s.get(0));
                    }

                    //更新本地最後閱讀章節
                    Log.d("NovelChapterContent","20181204 會執行到 ReadChapter 更新本地 chapter_id : "+ chapterIds[position] + " , position : " + position);
                    // The chapter id is saved as last_reading_chapter_id inside the stored JSON.
                    // loadChapterPages later loads this JSON back into bookDetailJson, which
                    // resumeReading compares with the chapter in view.
                    List<BookRecord> book = globalValue.productDao.findByProductAndAccount(novelId, account2);//由小說id與用戶資訊來取得此本小說
                    // The stored book JSON is parsed, changed and written back whole.
                    JSONObject extraData = new JSONObject(book.get(0).jsonObjectString);
                    extraData.put("last_reading_chapter_id", chapterIds[position]);//更新本地最後閱讀章節
                    book.get(0).jsonObjectString = extraData.toString();
                    globalValue.productDao.updateProduct(book.get(0));
                    Log.d("NovelChapterContent","20181204 換頁時 本地 紀錄最後閱讀章節 : "+ extraData.getString("last_reading_chapter_id"));

                    //取得章節自動購買記錄
                    SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.account, Context.MODE_PRIVATE);
                    sharedPreferences.edit();
                    Log.d("NovelChapterContent","20180705 ReadChapter 紀錄是否自動購買 " + chapterId + " : " + sharedPreferences.getString(chapterId, "false"));

                    //試看一段
                    if (globalValue.chapterList.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterList.getJSONObject(position).get("right").equals("N") && globalValue.loginToken != null && !globalValue.loginToken.equals("") && sharedPreferences.getString(chapterId, "false").equals("true")) {
                        // For a locked chapter with a logged-in reader and auto-buy on, the box is
                        // ticked and loading stays visible.
                        checkBoxes[position].setChecked(true);
                        globalValue.loadingView.setVisibility(View.VISIBLE);
                    }else {
                        // Otherwise loading is hidden, and the boxes of this chapter and of the
                        // chapter last handled follow the saved flag.
                        globalValue.loadingView.setVisibility(View.GONE);
                        if(sharedPreferences.getString(chapterId,"false").equals("false")) {//自動購買沒打勾
                            checkBoxes[position].setChecked(false);
                            // chapterPosition is the chapter whose box was last synced. Both boxes
                            // are updated before it moves to this chapter.
                            checkBoxes[globalValue.chapterPosition].setChecked(false);
                            globalValue.chapterPosition = position;
                        } else {
                            checkBoxes[position].setChecked(true);
                            checkBoxes[globalValue.chapterPosition].setChecked(true);
                            globalValue.chapterPosition = position;
                        }
                    }
                    //免費章節
                    if (globalValue.chapterList.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterList.getJSONObject(position).get("right").equals("N")) {
                        // A locked chapter gets the disabled text-settings icon, matching the text
                        // icon's tap handler, which ignores locked chapters.
                        textIcon.setImageResource(R.drawable.icon_worddis);
                    }else {
                        textIcon.setImageResource(R.drawable.icon_word);
                    }

                    //重新取得章節
                    loadChapterContent(context, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };
        ApiRequestTask request = e.setRequestType("");
        request.cookie = globalValue.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://reader.example/dcstore/ReadChapter"});
    }


    /** Requests the content of on-shelf chapter position; ChapterContentCallback shows it. */
    final void loadChapterContent(Context context, int position) {
                    NovelChapterFragment fragment = this;
                    // ChapterRequestParams supplies the request fields for this position, and
                    // ChapterContentCallback handles the reply.
                    ApiRequestTask contentTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterRequestParams(fragment, position));
                    contentTask.responseListener = new ChapterContentCallback(fragment, position);
                    ApiRequestTask contentRequest = contentTask.setRequestType("");
                    contentRequest.cookie = fragment.globalValue.loginToken;
                    contentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://reader.example/dcstore/ShowStoreProductChapterContent"});
    }

    /**
     * Entry point for download-state events about a book. Events for another book are ignored. new
     * recounts from the database, buy raises the expected count, update marks the given positions
     * as stored, and delete clears them. Unknown actions do nothing.
     */
    public final void onDataChanged(String chapter_id, String action, List<Integer> page_list) {
        try {
            // chapter_id carries a book id here. Callers pass bookId or novelId, which pass this
            // check only while they hold the same id as chapterId.
            if(!chapter_id.equals(chapterId)){
                Log.d("NovelChapterContent","20180627 換別本書在閱讀了，資料不用更新");
                return;
            }
            switch (action){
                case "new":
                    Log.d("NovelChapterContent","20180627 new");
                    // new resets the expected count before refreshDownloadState counts again.
                    downloadingCount = 0;
                    refreshDownloadState();
                    break;
                case "buy":
                    Log.d("NovelChapterContent","20180627 buy");
                    // buy raises the expected count without touching the stored rows, so the next
                    // update sees one more chapter to store.
                    downloadingCount++;
                    break;
                case "update":
                    Log.d("NovelChapterContent","20180627 update");
                    // update needs a non-null list of positions.
                    applyPageList(page_list);
                    break;
                case "delete":
                    Log.d("NovelChapterContent","20180627 delete");
                    resetDownloadState();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 組出章節的 html 並載入到對應的 webView，同時更新本機的章節內容
    static void showChapterContent(NovelChapterFragment fragment, int position, Boolean fromCache) {

        try {

            // Same page structure as showChapterContent2, for on-shelf chapter position. fromCache
            // tells whether the content came from the local copy.
            String html = "<!DOCTYPE html><html><head><style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}.content {padding-right: 50px;padding-left: 50px;padding-bottom: "
                    + fragment.bottomPadding
                    + "px;height: auto;line-height: 52px;text-align: justify;\n\u3000text-justify: inter-ideograph;\n\u3000-ms-text-justify: inter-ideograph; /*IE9*/\n\u3000-moz-text-align-last:justify; /*Firefox*/\n\u3000-webkit-text-align-last:justify; /*Chrome*/}</style><script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script><script src=\"file:///android_asset/langConvert.js\"></script><script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script></head>";

            switch (fragment.backgroundTheme) {
                case "white":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                    break;
                case "orange":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                    break;
                case "black":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                    break;
                default:
                    break;
            }

            // The title comes from chapterTitles, which changePageView fills.
            html = html + "<div class=\"title\"><br><br><br>" + fragment.chapterTitles[position] + "<br><br></div>";

            Log.d("NovelChapterContent", "\u5167\u6587:" + fragment.globalValue.chapterContentJson.get("content").toString());

            String content = "";

            // Contenttype 1 turns CR LF into <BR> and 2 drops it. Other types show no text.
            if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "");
            }

            content = content.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");

            Log.d("NovelChapterContent", "\u53d6\u4ee3\\r\\n\u5167\u6587:" + content);

            html = html + "<div class=\"content\" style=\"line-height: " + fragment.contentLineHeight + ";\" >" + content + "</div>";
            html = html + "</body> ";

            if (fragment.chineseVariant.equals("Traditional")) {
                html = html + "<script type=\"text/javascript\"> TSC('big5'); </script>";
            } else if (fragment.chineseVariant.equals("Simplified")) {
                html = html + "<script type=\"text/javascript\"> TSC('gb'); </script>";
            }

            html = html + "</html>";

            // 將 <!--image編號--> 標記換成圖片
            if (fragment.imageIds != null && fragment.imageIds.length > 0) {

                for (int i = 0; i < fragment.imageIds.length; i++) {

                    String imageId = fragment.imageIds[i];
                    String imageUrl = fragment.imageUrls[i];

                    html = html.replace("<!--image" + imageId + "-->",
                            "<br><div class=\"" + imageId
                            + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + imageUrl
                            + "\" style=\"width: 100%;height: auto;\" /></div><br>");

                }

                Log.d("NovelChapterContent", "contentTemp : " + html);

            }

            // 將 <!--video影片編號--> 標記換成 YouTube 內嵌播放器
            while (true) {

                int start = html.indexOf("<!--video");
                int end = html.indexOf("-->", start);

                if (start == -1 || end == -1) {
                    break;
                }

                String videoId = html.substring(start + 9, end);
                String videoUrl = "https://www.youtube.com/embed/" + videoId;
                // end moves past the 3-character -->, so the substring is the whole marker.
                end += 3;

                html = html.replace(html.substring(start, end),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f"
                        + videoId + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + videoUrl
                        + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f"
                        + videoId + "').height( ($('.f" + videoId + "').width() / 3 ) *2 ); </script>");

            }

            Log.d("NovelChapterContent", "EditorVideoString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);

            // 將 <!--audio音樂編號--> 標記換成音樂播放器
            while (true) {

                int start = html.indexOf("<!--audio");
                int end = html.indexOf("-->", start);

                if (start == -1 || end == -1) {
                    break;
                }

                String audioUrl = "http://www.iwant-music.com/music/" + html.substring(start + 9, end) + ".mp3";
                end += 3;

                html = html.replace(html.substring(start, end),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\""
                        + audioUrl
                        + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ");

            }

            Log.d("NovelChapterContent", "EditorAudioString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);

            fragment.webViews[position].getSettings().setJavaScriptEnabled(true);
            fragment.webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
            fragment.webViews[position].getSettings().setDomStorageEnabled(true);
            fragment.webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            fragment.webViews[position].getSettings().setBlockNetworkImage(true);
            fragment.webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            fragment.webViews[position].getSettings().setLoadWithOverviewMode(true);
            fragment.webViews[position].getSettings().setUseWideViewPort(true);
            fragment.webViews[position].getSettings().setSupportZoom(true);
            fragment.webViews[position].getSettings().setBuiltInZoomControls(true);

            if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                html = html.replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                html = html.replaceAll("\\r\\n", "");
            }

            html = html.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");

            fragment.webViews[position].loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            // Content from the cache skips the lock test: the overlay is hidden and
            // ScrollWebViewClient handles the page.
            if (fromCache) {

                fragment.buyLayouts[position].setVisibility(View.GONE);
                fragment.webViews[position].setWebViewClient(new ScrollWebViewClient(fragment, position));

            } else if (fragment.globalValue.chapterList.getJSONObject(position).get("isfree").equals("N")
                    && fragment.globalValue.chapterList.getJSONObject(position).get("right").equals("N")) {

                // A chapter with isfree N and right N shows the overlay and asks jumpToPage for
                // the balance, which may buy it automatically. Unlike the freeFlags test, isfree 0
                // does not count as locked here.
                fragment.buyLayouts[position].setVisibility(View.VISIBLE);
                fragment.jumpToPage(fragment.getContext(), position);

            } else {

                fragment.buyLayouts[position].setVisibility(View.GONE);
                fragment.webViews[position].setWebViewClient(new ScrollWebViewClient(fragment, position));

            }

            // Images are unblocked once the HTML has been handed over, and ScrollImageLoader runs
            // at 300 ms, 1 s and 2 s.
            fragment.webViews[position].getSettings().setBlockNetworkImage(false);

            new Handler().postDelayed(new ScrollImageLoader(fragment, position), 300L);
            new Handler().postDelayed(new ScrollImageLoader(fragment, position), 1000L);
            new Handler().postDelayed(new ScrollImageLoader(fragment, position), 2000L);

            String loginId = fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")
                    ? fragment.globalValue.account : "GUEST";

            List chapterContentItems = fragment.globalValue.chapterContentDb.findByIds(fragment.novelId, fragment.chapterIds[position], loginId);

            Log.d("NovelChapterContent", "20180927 chapterContentItems.size() : " + chapterContentItems.size());
            Log.d("NovelChapterContent", "20180326  " + fragment.globalValue.chapterList.getJSONObject(position).get("order").toString());

            // The stored row is updated if one exists and inserted otherwise. Title, order and
            // right come from globalValue.chapterList.
            if (chapterContentItems.size() > 0) {

                ChapterItem item = (ChapterItem) chapterContentItems.get(0);

                item.productId = fragment.novelId;
                item.chapterId = fragment.chapterIds[position];
                item.memberAccount = loginId;
                item.content = fragment.globalValue.chapterContentJson.get("content").toString();
                item.ver = fragment.globalValue.chapterContentJson.get("ver").toString();
                item.media = fragment.globalValue.chapterContentJson.getJSONArray("media").toString();
                item.title = fragment.globalValue.chapterList.getJSONObject(position).get("title").toString();
                item.ordr = fragment.globalValue.chapterList.getJSONObject(position).get("order").toString();
                item.right = fragment.globalValue.chapterList.getJSONObject(position).get("right").toString();

                fragment.globalValue.chapterContentDb.updateContent(item);

            } else {

                fragment.globalValue.chapterContentDb.insertContent(fragment.novelId, fragment.chapterIds[position], loginId,
                        fragment.globalValue.chapterContentJson.get("content").toString(),
                        fragment.globalValue.chapterContentJson.get("ver").toString(),
                        fragment.globalValue.chapterContentJson.getJSONArray("media").toString(),
                        fragment.globalValue.chapterList.getJSONObject(position).get("title").toString(),
                        fragment.globalValue.chapterList.getJSONObject(position).get("order").toString(),
                        fragment.globalValue.chapterList.getJSONObject(position).get("right").toString());

            }

            Log.d("NovelChapterContent", fragment.globalValue.chapterContentDb.getAll().toString());

            // Only readable chapters are reported as stored, through an update event.
            if (fragment.globalValue.chapterList.getJSONObject(position).get("isfree").equals("N")
                    && fragment.globalValue.chapterList.getJSONObject(position).get("right").equals("N")) {

                Log.d("NovelChapterContent", "20180627 \u7121\u6b0a\u9650\u7ae0\u7bc0 ");

            } else {

                List<Integer> positions = new ArrayList<>();
                positions.add(Integer.valueOf(position));
                // novelId is passed as the book id, so onDataChanged acts only when it equals
                // chapterId.
                fragment.onDataChanged(fragment.novelId, "update", positions);

            }

            Log.d("NovelChapterContent", "20180927 3 : " + (fragment.globalValue.loadingView.getVisibility() == View.VISIBLE));

            // checkHistory re-enables paging and, on its first call, restores the reading
            // position.
            fragment.checkHistory();

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Goes through checkImageFileExist, which calls loadChapterList.
     */
    static void requestLocalContent(NovelChapterFragment fragment, Context context) {
        fragment.checkImageFileExist(context);
    }


    /**
     * Logs the new level, which is index + 1 (index 4 logs 5), saves the index, and restyles the
     * chapter in view with jQuery. Other pages pick up the size when their HTML is next built,
     * since every builder reads fontSizes.get(fontSizeIndex).
     */
    static void applyFontSize(NovelChapterFragment fragment, String fontSize, int sizeIndex) {

        try {

            String category = "";

            switch (fragment.globalValue.bookDetailJson.getString("contenttype")) {
                case "1":
                    category = "\u8b80\u5c0f\u8aaa";
                    break;
                case "2":
                    category = "\u51fa\u7248\u5275\u4f5c";
                    break;
                case "3":
                    category = "\u6709\u8072\u66f8";
                    break;
                default:
                    break;
            }

            GaTracker.trackEvent(MyGlobalValue.getAppContext(), "\u6587\u7ae0\u9801", "\u5b57\u7d1a", "" + (sizeIndex + 1),
                    "\u5e02\u96c6/" + category + "/\u6587\u7ae0\u9801/" + fragment.globalValue.bookDetailJson.getString("main_category") + "/"
                    + fragment.globalValue.bookDetailJson.getString("sub_category") + "/" + fragment.globalValue.bookDetailJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        fragment.prefs = fragment.getActivity().getSharedPreferences("NovelChapterContentTextSize", Context.MODE_PRIVATE);
        // The key matches the one initViews reads at startup.
        fragment.prefs.edit().putInt("getcontentSizeListposition", sizeIndex).commit();

        // textStyleChanged records that the text style was changed.
        fragment.textStyleChanged = Boolean.TRUE;

        // Only webViews[currentPage] is restyled now.
        fragment.webViews[fragment.currentPage].loadUrl("javascript:$('body').css('font-size','" + fontSize + "');");

        // FontSizeAppliedTask runs 200 ms later, after the page has had time to reflow.
        new Handler().postDelayed(new FontSizeAppliedTask(fragment), 200L);

    }


    /**
     * Unlike font size, line height is not saved to preferences. It lasts as long as
     * contentLineHeight in this fragment.
     */
    static void applyLineHeight(NovelChapterFragment fragment, String lineHeight, String lineHeightLabel) {

        try {

            String category = "";

            switch (fragment.globalValue.bookDetailJson.getString("contenttype")) {
                case "1":
                    category = "\u8b80\u5c0f\u8aaa";
                    break;
                case "2":
                    category = "\u51fa\u7248\u5275\u4f5c";
                    break;
                case "3":
                    category = "\u6709\u8072\u66f8";
                    break;
                default:
                    break;
            }

            GaTracker.trackEvent(MyGlobalValue.getAppContext(), "\u6587\u7ae0\u9801", "\u884c\u9ad8", lineHeightLabel,
                    "\u5e02\u96c6/" + category + "/\u6587\u7ae0\u9801/" + fragment.globalValue.bookDetailJson.getString("main_category") + "/"
                    + fragment.globalValue.bookDetailJson.getString("sub_category") + "/" + fragment.globalValue.bookDetailJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Marks the text style as changed, as applyFontSize does.
        fragment.textStyleChanged = Boolean.TRUE;

        // Targets the .content block only, where the chapter text is.
        fragment.webViews[fragment.currentPage].loadUrl("javascript:$('.content').css('line-height','" + lineHeight + "');");

        new Handler().postDelayed(new LineHeightAppliedTask(fragment), 200L);

    }


    /**
     * With an attached fragment it saves a default cover on a new thread through
     * DefaultCoverSaveTask. When detached, it goes straight to checkImageFileExist with the app
     * context, which loads the chapter list.
     */
    static void downloadImages(NovelChapterFragment fragment, String novelKey, String chapterKey, String mediaJson) {

        if (fragment.getActivity() != null) {

            new Thread(new DefaultCoverSaveTask(fragment, chapterKey, novelKey)).start();
            return;

        }

        Log.d("NovelChapterContent",
                "20180212 getActivity \u662f null \u5c31\u4e0d\u4e0b\u8f09\u5716\u7247\u4e86\uff0c\u56e0\u70ba\u539f\u672c\u4e00\u5b9a\u6709\u4e0b\u8f09\u904e\u4e86");

        fragment.checkImageFileExist(MyGlobalValue.getAppContext());

    }


    /**
     * Saves a chapter's media on a new thread through SaveContentMediaTask.
     */
    static void saveContentMedia(NovelChapterFragment fragment, String novelKey, String chapterKey, String userKey, String version, String mediaJson) {

        Log.d("NovelChapterContent", "20180417 \u9032\u5165 saveContentMedia");

        SaveContentMediaTask task = new SaveContentMediaTask(fragment, mediaJson, userKey, novelKey, chapterKey, version);

        Log.d("NovelChapterContent", "20180417 \u63a5\u4e0b\u4f86\u57f7\u884c thread.start() ");

        new Thread(task).start();

    }


    /**
     * Marks the given on-shelf positions as stored and recomputes the two download flags by
     * comparing the number of stored rows with downloadingCount. It needs the status map that
     * refreshDownloadState creates; without it, get returns null and the catch skips the UI
     * update.
     */
    private void applyPageList(List<Integer> list) {

        try {

            String loginId;

            if(globalValue.loginToken == null || globalValue.loginToken.equals("")) {

                loginId = "GUEST";

            } else {

                loginId = globalValue.account;

            }

            // Stored rows for this book and account, as ordered by the database helper.
            List chapterContentItems_Y = globalValue.chapterContentDb.findOrderedByProduct(this.chapterId, loginId);

            Log.d("NovelChapterContent", "20180627 " + this.chapterId + " 下載過的內容 chapterContentItems.size() : " + chapterContentItems_Y.size());
            Log.d("NovelChapterContent", "20180627 " + this.chapterId + " 目前正在下載的數量 : " + downloadingCount);

            // Fewer stored rows than downloadable chapters means some are stored and some are not;
            // an equal count means all are stored. With 5 downloadable and 3 stored, both flags
            // are true. With 5 stored, the second flag is false and the download button turns
            // grey.
            if (chapterContentItems_Y.size() < downloadingCount) {

                globalValue.downloadingMap.put(this.chapterId, true);
                globalValue.completedMap.put(this.chapterId, true);

            } else if (chapterContentItems_Y.size() == downloadingCount) {

                globalValue.downloadingMap.put(this.chapterId, true);
                globalValue.completedMap.put(this.chapterId, false);

            } else {

                // More rows than expected leaves both flags unchanged.
                Log.d("NovelChapterContent", "20180627 異常 chapterContentItems_Y.size() : " + chapterContentItems_Y.size());
                Log.d("NovelChapterContent", "20180627 異常 nowChapterCanDownloadCount : " + downloadingCount);

            }

            for (int i = 0; i < list.size(); i++) {

                Log.d("NovelChapterContent", "20180627 第 " + String.valueOf(list.get(i)) + " 位置改為 true");

                // chapterImageFlags holds one map per book, keyed by chapter position.
                globalValue.chapterImageFlags.get(this.chapterId).put(list.get(i), "true");

            }

            updateDownloadUi();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Always returns 0; callers rely on it for resetting mediaIndex.
     */
    static int resetPageIndex(NovelChapterFragment fragment) {
        fragment.mediaIndex = 0;
        return 0;
    }


    /**
     * Offline renderer for on-shelf chapter position. It reads the stored row, builds the HTML
     * with images taken from local files as Base64 data URIs, and loads it. With no stored row,
     * the page says the chapter has not been downloaded. It then hides the overlay and the mask
     * and calls checkHistory.
     */
    public final void loadChapter(final int position) {

        try {
                Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("contenttype"));
                Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("main_category"));
                // Picture books (contenttype 2 with main category 圖文) get the mask while they
                // load.
                if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                    Log.d("NovelChapterContent", "20180625 出現遮罩");
                    globalValue.maskView.setVisibility(View.VISIBLE);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the 100 ms delay, the worker thread posts straight back to the UI thread, where
        // the database read and page building run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String AccountId;
                                    if ( globalValue.loginToken == null || globalValue.loginToken.equals("") ){
                                        AccountId = "GUEST";
                                    } else {
                                        AccountId = globalValue.account;
                                    }

                                    // Looked up by book, chapter and account, the same key the
                                    // online loaders write.
                                    List<ChapterItem> chapterContentItems = globalValue.chapterContentDb.findByIds(novelId, chapterIds[position], AccountId);
                                    Log.d("NovelChapterContent", "chapterContentItems.size() : " + String.valueOf(chapterContentItems.size()));
                                    String contentTemp = "";
                                    if (chapterContentItems.size() > 0) {

                                        String htmlContext = "<!DOCTYPE html><html>" +
                                                "<head>" +
                                                "<style type=\"text/css\">" +
                                                ".title {" +
                                                "padding: 60px;" +
                                                "height: auto;" +
                                                "text-align: center;" +
                                                "}" +
                                                ".content {" +
                                                "padding-right: 50px;" +
                                                "padding-left: 50px;" +
                                                "padding-bottom: "+ bottomPadding +"px;" +
                                                "height: auto;" +
                                                "line-height: 52px;" +
                                                "text-align: justify;\n" +
                                                "　text-justify: inter-ideograph;\n" +
                                                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                                "　-webkit-text-align-last:justify; /*Chrome*/" +
                                                "}" +
                                                "</style>" +
                                                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                                "</head>";

                                        switch (backgroundTheme) {
                                            case "white":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #000000;" +
                                                                                "background-color: #FFFFFF;\" >";
                                                break;
                                            case "orange":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #000000;" +
                                                                                "background-color: #FFFADC;\" >";
                                                break;
                                            case "black":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #FFFFFF;" +
                                                                                "background-color: #000000;\" >";
                                                break;
                                        }
                                        // The title is HTML-encoded, so characters such as < or &
                                        // show as text.
                                        htmlContext += "<div class=\"title\"><br><br><br>" + TextUtils.htmlEncode(String.valueOf(chapterTitles[position])) + "<br><br></div>";

                                        if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                            contentTemp = chapterContentItems.get(0).content.toString()
                                                    .replaceAll("\\r\\n", "<BR>");
                                        } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                            contentTemp = chapterContentItems.get(0).content.toString()
                                                    .replaceAll("\\r\\n", "");
                                        }

                                        contentTemp = contentTemp
                                                .replaceAll("\\n\\n\\n", "</p>")
                                                .replaceAll("\\n", "<p>");
                                        htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentTemp + "</div>";
                                        htmlContext += "</body> ";

                                        if (chineseVariant.equals("Traditional")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                        } else if (chineseVariant.equals("Simplified")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                        }
                                        htmlContext += "</html>";

                                        JSONArray jsonArray = null;

                                        try {
                                            // The stored media JSON lists each item's media_uid.
                                            // Its url is not used offline.
                                            jsonArray = new JSONArray(chapterContentItems.get(0).media.toString());

                                            if (jsonArray.length() > 0) {
                                                Log.d("NovelChapterContent", "20180625 離線 開始替換 image 字串");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    Log.d("NovelChapterContent", "20180625 離線 替換 image 字串 : " + String.valueOf(i));
                                                    String mediaUid = jsonArray.getJSONObject(i).getString("media_uid");
                                                    jsonArray.getJSONObject(i).getString("media_url");
                                                    // Offline images are stored under the app's external files directory
                                                    String ContentPath = AccountId + "/NovelContentImage/" + novelId + "/" + chapterIds[position] + "/";
                                                    // Images live under the app's external files folder,
                                                    // in account/NovelContentImage/book/chapter/, named
                                                    // after media_uid with .jpg.
                                                    File folder = new File( getActivity().getExternalFilesDir(ContentPath).getPath() + "/");
                                                    if (!folder.exists()) { folder.mkdir(); }
                                                    File fileContentImage = new File( getActivity().getExternalFilesDir(ContentPath).getPath() + "/", mediaUid + ".jpg");
                                                    // An absent file leaves bitmap null. encodeBitmap
                                                    // then returns null, and the data URI ends in the
                                                    // text null.
                                                    Bitmap bitmap = null;
                                                    FileInputStream is = null;

                                                    try {
                                                        is = new FileInputStream(fileContentImage);
                                                        bitmap = BitmapFactory.decodeStream(is);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // The Base64 line breaks are removed so the URI is
                                                    // one string.
                                                    String newString = ("data:image/jpeg;base64," + encodeBitmap(bitmap)).replace("\n", "");
                                                    htmlContext = htmlContext.replace("<!--image" + mediaUid + "-->", "<br><div class=\"" + mediaUid + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + newString.toString() + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                                                }

                                                Log.d("NovelChapterContent", "20180625 離線 替換完 image 字串");


                                                Log.d("NovelChapterContent", "contentTemp : " + String.valueOf(htmlContext));
                                            }

                                            // Replace <!--video...--> placeholders with embedded YouTube players
                                            Boolean Checking = true;
                                            // Video markers become YouTube embeds, as in the
                                            // online builders: <!--videoabc--> gives the id abc.
                                            String EditorVideoString = htmlContext;

                                            while (Checking) {
                                                int p1 = EditorVideoString.indexOf("<!--video");
                                                int p2 = EditorVideoString.indexOf("-->", p1);
                                                if (p1 == -1 || p2 == -1) {
                                                    Checking = false;
                                                } else {

                                                    String ytbid = EditorVideoString.substring(p1 + 9, p2);
                                                    String ytburl = "https://www.youtube.com/embed/" + ytbid;

                                                    String oldString = EditorVideoString.substring(p1, p2 + 3);
                                                    String newString = "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f" + ytbid + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + ytburl + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f" + ytbid + "').height( ($('.f" + ytbid + "').width() / 3 ) *2 ); </script>";
                                                    EditorVideoString = EditorVideoString.replace(oldString, newString);
                                                }
                                            }
                                            Log.d("NovelChapterContent", "EditorVideoString : " + String.valueOf(EditorVideoString));
                                            htmlContext = EditorVideoString;

                                            Log.d("NovelChapterContent", "htmlContext : " + String.valueOf(htmlContext));

                                            // Replace <!--audio...--> placeholders with embedded audio players
                                            Checking = true;
                                            // Audio markers become looping mp3 embeds, as in the
                                            // online builders.
                                            String EditorAudioString = htmlContext;

                                            while (Checking) {
                                                int p1 = EditorAudioString.indexOf("<!--audio");
                                                int p2 = EditorAudioString.indexOf("-->", p1);
                                                if (p1 == -1 || p2 == -1) {
                                                    Checking = false;
                                                } else {
                                                    String Temp = EditorAudioString.substring(p1 + 9, p2);
                                                    String audioid = "http://www.iwant-music.com/music/" + Temp + ".mp3";

                                                    String oldString = EditorAudioString.substring(p1, p2 + 3);
                                                    String newString = "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\"" + audioid + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ";
                                                    EditorAudioString = EditorAudioString.replace(oldString, newString);
                                                }
                                            }
                                            Log.d("NovelChapterContent", "EditorAudioString : " + String.valueOf(EditorAudioString));
                                            htmlContext = EditorAudioString;

                                            Log.d("NovelChapterContent", "htmlContext : " + String.valueOf(htmlContext));

                                            // The same web view settings as the online builder.
                                            // Images stay blocked until the delayed unblocks.
                                            webViews[position].getSettings().setJavaScriptEnabled(true);
                                            webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
                                            webViews[position].getSettings().setDomStorageEnabled(true);
                                            webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                                            webViews[position].getSettings().setBlockNetworkImage(true);
                                            webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                            webViews[position].getSettings().setLoadWithOverviewMode(true);
                                            webViews[position].getSettings().setUseWideViewPort(true);
                                            webViews[position].getSettings().setSupportZoom(true);
                                            webViews[position].getSettings().setBuiltInZoomControls(true);

                                            try {
                                                // The same line-break pass over the whole page as in
                                                // the online builders.
                                                if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                                    htmlContext = htmlContext
                                                            .replaceAll("\\r\\n", "<BR>");
                                                } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                                    htmlContext = htmlContext
                                                            .replaceAll("\\r\\n", "");
                                                }
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            htmlContext = htmlContext
                                                    .replaceAll("\\n\\n\\n", "</p>")
                                                    .replaceAll("\\n", "<p>");

                                            webViews[position].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                            // Network images are unblocked 1 s and 2 s after the
                                            // load.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    webViews[position].getSettings().setBlockNetworkImage(false);
                                                }
                                            }, 1000);
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    webViews[position].getSettings().setBlockNetworkImage(false);
                                                }
                                            }, 2000);

                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        String htmlContext = "<!DOCTYPE html><html>" +
                                                "<head>" +
                                                "<style type=\"text/css\">" +
                                                ".title {" +
                                                "padding: 60px;" +
                                                "height: auto;" +
                                                "text-align: center;" +
                                                "}" +
                                                ".content {" +
                                                "padding-right: 50px;" +
                                                "padding-left: 50px;" +
                                                "padding-bottom: "+ bottomPadding +"px;" +
                                                "height: auto;" +
                                                "line-height: 52px;" +
                                                "text-align: justify;\n" +
                                                "　text-justify: inter-ideograph;\n" +
                                                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                                "　-webkit-text-align-last:justify; /*Chrome*/" +
                                                "}" +
                                                "</style>" +
                                                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                                "</head>";

                                        switch (backgroundTheme) {
                                            case "white":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #000000;" +
                                                                "background-color: #FFFFFF;\" >";
                                                break;
                                            case "orange":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #000000;" +
                                                                "background-color: #FFFADC;\" >";
                                                break;
                                            case "black":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #FFFFFF;" +
                                                                "background-color: #000000;\" >";
                                                break;
                                        }
                                        htmlContext += "<div class=\"title\"><br><br><br>" + TextUtils.htmlEncode(String.valueOf(chapterTitles[position])) + "<br><br></div>";


                                        // Without a stored row, the page shows a
                                        // not-yet-downloaded message under the title.
                                        contentTemp = "此篇文章尚未下載！";

                                        htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentTemp + "</div>";
                                        htmlContext += "</body> ";

                                        if (chineseVariant.equals("Traditional")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                        } else if (chineseVariant.equals("Simplified")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                        }
                                        htmlContext += "</html>";

                                        webViews[position].getSettings().setJavaScriptEnabled(true);
                                        webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
                                        webViews[position].getSettings().setDomStorageEnabled(true);
                                        webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                                        webViews[position].getSettings().setBlockNetworkImage(true);
                                        webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                        webViews[position].getSettings().setLoadWithOverviewMode(true);
                                        webViews[position].getSettings().setUseWideViewPort(true);
                                        webViews[position].getSettings().setSupportZoom(true);
                                        webViews[position].getSettings().setBuiltInZoomControls(true);

                                        try {
                                            if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                                htmlContext = htmlContext
                                                        .replaceAll("\\r\\n", "<BR>");
                                            } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                                htmlContext = htmlContext
                                                        .replaceAll("\\r\\n", "");
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        htmlContext = htmlContext
                                                .replaceAll("\\n\\n\\n", "</p>")
                                                    .replaceAll("\\n", "<p>");

                                        webViews[position].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                webViews[position].getSettings().setBlockNetworkImage(false);
                                            }
                                        }, 1000);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                webViews[position].getSettings().setBlockNetworkImage(false);
                                            }
                                        }, 2000);
                                    }

                                    // The overlay is hidden in both branches. Chapters with isfree
                                    // 0 or N and right N hide the showFlag2018 element when the
                                    // page finishes; other chapters keep the web view client they
                                    // already had.
                                    if((freeFlags[position].equals("0")||freeFlags[position].equals("N"))&&chapterRights[position].equals("N")){
                                        buyLayouts[position].setVisibility(View.GONE);
                                        webViews[position].setWebViewClient(new WebViewClient(){
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息隱藏");
                                                webViews[position].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"none\");");
                                                Log.d("NovelChapterContent", "20180322 執行完畢");
                                            }
                                        });
                                    } else{
                                        buyLayouts[position].setVisibility(View.GONE);
                                    }

                                    webViews[position].getSettings().setBlockNetworkImage(false);

                                    // The mask comes off after 3 s for picture books and after 1 s
                                    // otherwise.
                                    if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                                        Log.d("NovelChapterContent", "20180625 隱藏遮罩");
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                globalValue.maskView.setVisibility(View.GONE);
                                            }
                                        }, 3000);
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                globalValue.maskView.setVisibility(View.GONE);
                                            }
                                        }, 1000);
                                    }


                                    // checkHistory re-enables paging and, on its first call,
                                    // restores the reading position.
                                    checkHistory();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                thread.start();
            }
        }, 100);
    }


    //整個小所謂的方正排版
    public final void loadChapter2(final int number) {

        // Offline renderer for off-shelf chapter number. It works like loadChapter on webViews2
        // and, in place of calling checkHistory, releases the lock and re-enables pager2 itself.
        try {

            //用來辨別是否為圖文橫式閱讀模式
            Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("contenttype"));
            Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("main_category"));


            // Picture books get the mask while they load, as in loadChapter.
            if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                Log.d("NovelChapterContent", "20180625 出現遮罩");
                globalValue.maskView.setVisibility(View.VISIBLE);
            }

        }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


        // The same 100 ms delay and hand-off to the UI thread as in loadChapter.
        new Handler().postDelayed(new Runnable() {
            public void run() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            String userAccount = "";
                            if (globalValue.loginToken == null || globalValue.loginToken.equals("")){
                                userAccount = "GUEST";
                            }else{
                                userAccount = globalValue.account;
                            }

                            //取得內頁資料
                            List<ChapterItem> chapterContentItems = globalValue.chapterContentDb.findByIds(novelId,chapterIds2[number],userAccount);

                             Log.d("NovelChapterContent", "chapterContentItems.size() : " + chapterContentItems.size() );

                            //取得方正排版內容
                            if (chapterContentItems.size() > 0){

                                String htmlContext = "<!DOCTYPE html>" +
                                        "<html>" +
                                        "<head>" +
                                        "<style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}" +
                                        ".content {padding-right: 50px;padding-left: 50px;padding-bottom: "+bottomPadding+"px;height: auto;line-height: 52px;text-align: justify;\n" +
                                        "　text-justify: inter-ideograph;\n" +
                                        "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                        "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                        "　-webkit-text-align-last:justify; /*Chrome*/" +
                                        "}</style>" +
                                        "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                        "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                        "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                        "</head>";

                                 switch (backgroundTheme) {
                                    case "white":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                                        break;
                                    case "orange":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                                        break;
                                    case "black":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                                        break;
                                }

                                 // The off-shelf title goes into the HTML without encoding.
                                 htmlContext += "<div class=\"title\"><br><br><br>" + chapterTitles2[number] + "<br><br></div>";



                                //抓文章內容
                                String contentForHtmlString = "";
                                try {
                                    if ( globalValue.bookDetailJson.get("contenttype").toString().equals("1") ){ contentForHtmlString = chapterContentItems.get(0).content.toString().replaceAll("\\r\\n","<BR>"); }
                                    else if ( globalValue.bookDetailJson.get("contenttype").toString().equals("2") ){ contentForHtmlString = chapterContentItems.get(0).content.toString().replaceAll("\\r\\n",""); }
                                }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                // Three newlines end a paragraph and one newline starts a new one.
                                contentForHtmlString = contentForHtmlString.replaceAll("\\n\\n\\n", "</p>");
                                contentForHtmlString = contentForHtmlString.replaceAll("\\n", "<p>");

                                htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentForHtmlString + "</div>";

                                htmlContext += "</body> ";

                                if ( chineseVariant.equals("Traditional") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                }
                                else if( chineseVariant.equals("Simplified") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                }

                                htmlContext += "</html>";

                                 try{
                                     //取得內容圖片並轉Base64
                                     JSONArray chapterImageArray = new JSONArray(chapterContentItems.get(0).media.toString());

                                     // Each stored media item becomes an inline data URI built
                                     // from its local copy.
                                     if ( chapterImageArray.length() > 0 ){

                                         for (int j = 0; j < chapterImageArray.length(); j++) {

                                             String media_uid = chapterImageArray.getJSONObject(j).getString("media_uid");
                                             chapterImageArray.getJSONObject(j).getString("media_url");

                                             // The same per-chapter image folder as in
                                             // loadChapter, with the off-shelf chapter id.
                                             String writePath = userAccount + "/NovelContentImage/" + novelId + "/" + chapterIds2[number] + "/";
                                             File imageFile = new File(getActivity().getExternalFilesDir(writePath).getPath()+ "/");

                                             if (!imageFile.exists()) {
                                                 imageFile.mkdir();
                                             }

                                             imageFile = new File(getActivity().getExternalFilesDir(writePath).getPath()+ "/", media_uid + ".jpg");

                                             Log.d("NovelChapterContent", "20180417 測試路徑 : " + imageFile.getPath());

                                             if(imageFile.exists()){
                                                 Log.d("NovelChapterContent", "20180417 存在 : " + getActivity().getExternalFilesDir(writePath).getPath() + "/" + media_uid + ".jpg" );
                                             }else{
                                                 Log.d("NovelChapterContent", "20180417 不存在 : " + getActivity().getExternalFilesDir(writePath).getPath() + "/" + media_uid + ".jpg" );
                                             }

                                            Bitmap imageBitmap = null;

                                            try {
                                                // An absent or unreadable file leaves imageBitmap
                                                // null, and the data URI then ends in null.
                                                imageBitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile));
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                             String imageBase64 = "data:image/jpeg;base64," + encodeBitmap(imageBitmap);
                                             imageBase64 = imageBase64.replace("\n", "");

                                             //把內容中的img替換成base64
                                             htmlContext = htmlContext.replace("<!--image" + media_uid + "-->", "<br><div class=\"" + media_uid + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + imageBase64.toString() + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                                         }

                                         Log.d("NovelChapterContent", "contentTemp : " + htmlContext);
                                     }

                                     //影片處理

                                     Boolean isVideo = true;

                                     while(isVideo){

                                         int videoFront = htmlContext.indexOf("<!--video");
                                         int videoEnd = htmlContext.indexOf("-->", videoFront);

                                         // The same 9-character marker rule as the other loaders:
                                         // <!--videoabc--> yields abc.
                                         if (videoFront != -1 && videoEnd != -1 ){
                                             String vid = htmlContext.substring(videoFront + 9, videoEnd);
                                             String iframeVideoUrl = "https://www.youtube.com/embed/" + vid ;
                                             htmlContext = htmlContext.replace(htmlContext.substring(videoFront, videoEnd + 3), "<br>" +
                                                     "  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">" +
                                                     "  <iframe class=\"f" + vid + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\""+ iframeVideoUrl +"\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br>"+
                                                     " <script type=\"Text/JavaScript\"> $('.f" + vid + "').height( ($('.f" + vid + "').width() / 3 ) *2 ); </script>");
                                         }else{
                                             isVideo = false;
                                         }

                                     }

                                     Log.d("NovelChapterContent", "EditorVideoString : " + htmlContext);
                                     Log.d("NovelChapterContent", "htmlContext : " + htmlContext);

                                     //音樂處理

                                     Boolean isAudio = true;

                                     while(isAudio){

                                         int audioFront = htmlContext.indexOf("<!--audio");
                                         int audioEnd = htmlContext.indexOf("-->", audioFront);


                                         if (audioFront != -1 && audioEnd != -1 ){

                                             String aid = htmlContext.substring(audioFront + 9, audioEnd);
                                             String iframeAudioUrl = "http://www.iwant-music.com/music/" + aid + ".mp3" ;
                                             htmlContext = htmlContext.replace(htmlContext.substring(audioFront, audioEnd + 3), "<br>" +
                                                     "  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">" +
                                                     "  <embed src=\""+ iframeAudioUrl +"\" width=\"100%\" height=\"100px\"" +
                                                     " autostart=\"true\" loop=\"true\"></embed></div><br> ");
                                         }else{
                                             isAudio = false;
                                         }
                                     }

                                     Log.d("NovelChapterContent", "EditorAudioString : " + htmlContext);
                                     Log.d("NovelChapterContent", "htmlContext : " + htmlContext);


                                     webViews2[number].getSettings().setJavaScriptEnabled(true);  //支援js
                                     webViews2[number].getSettings().setDefaultTextEncodingName("utf-8"); //編碼
                                     webViews2[number].getSettings().setDomStorageEnabled(true); //允許本地存取

                                     webViews2[number].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的優先順序
                                     webViews2[number].getSettings().setBlockNetworkImage(true);  //把圖片加載放在最後來載入渲染


                                     //optimize the WebView
                                     webViews2[number].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                                     webViews2[number].getSettings().setLoadWithOverviewMode(true);
                                     webViews2[number].getSettings().setUseWideViewPort(true);

                                     // 设置可以支持缩放
                                     webViews2[number].getSettings().setSupportZoom(true);

                                     // 设置出现缩放工具
                                     webViews2[number].getSettings().setBuiltInZoomControls(true);

                                     try {
                                         if ( globalValue.bookDetailJson.get("contenttype").toString().equals("1") ){ htmlContext = htmlContext.replaceAll("\\r\\n","<BR>"); }
                                         else if ( globalValue.bookDetailJson.get("contenttype").toString().equals("2") ){ htmlContext = htmlContext.replaceAll("\\r\\n",""); }
                                     }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                     htmlContext = htmlContext.replaceAll("\\n\\n\\n", "</p>");
                                     htmlContext = htmlContext.replaceAll("\\n", "<p>");

                                     webViews2[number].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                     new Handler().postDelayed(new Runnable() {
                                         public void run() {
                                             webViews2[number].getSettings().setBlockNetworkImage(false);
                                         }
                                     }, 1000);

                                     new Handler().postDelayed(new Runnable() {
                                         public void run() {
                                             webViews2[number].getSettings().setBlockNetworkImage(false);
                                         }
                                     }, 2000);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }else{

                                String htmlContext = "<!DOCTYPE html>" +
                                        "<html>" +
                                        "<head>" +
                                        "<style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}" +
                                        ".content {padding-right: 50px;padding-left: 50px;padding-bottom: "+bottomPadding+"px;" +
                                        "height: auto;line-height: 52px;text-align: justify;\n" +
                                        "　text-justify: inter-ideograph;\n" +
                                        "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                        "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                        "　-webkit-text-align-last:justify; /*Chrome*/" +
                                        "}</style>" +
                                        "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                        "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                        "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                        "</head>";

                                switch (backgroundTheme) {
                                    case "white":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                                        break;
                                    case "orange":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                                        break;
                                    case "black":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                                        break;
                                }

                                htmlContext += "<div class=\"title\"><br><br><br>" + chapterTitles2[number] + "<br><br></div>";
                                // With no stored row, the page shows the not-yet-downloaded
                                // message.
                                htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >此篇文章尚未下載！</div>";

                                htmlContext += "</body> ";


                                if ( chineseVariant.equals("Traditional") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                }
                                else if( chineseVariant.equals("Simplified") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                }

                                htmlContext += "</html>";

                                webViews2[number].getSettings().setJavaScriptEnabled(true);  //支援js
                                webViews2[number].getSettings().setDefaultTextEncodingName("utf-8"); //編碼
                                webViews2[number].getSettings().setDomStorageEnabled(true); //允許本地存取

                                webViews2[number].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的優先順序
                                webViews2[number].getSettings().setBlockNetworkImage(true);  //把圖片加載放在最後來載入渲染


                                //optimize the WebView
                                webViews2[number].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                                webViews2[number].getSettings().setLoadWithOverviewMode(true);
                                webViews2[number].getSettings().setUseWideViewPort(true);

                                // 设置可以支持缩放
                                webViews2[number].getSettings().setSupportZoom(true);

                                // 设置出现缩放工具
                                webViews2[number].getSettings().setBuiltInZoomControls(true);

                                try {
                                    if ( globalValue.bookDetailJson.get("contenttype").toString().equals("1") ){ htmlContext = htmlContext.replaceAll("\\r\\n","<BR>"); }
                                    else if ( globalValue.bookDetailJson.get("contenttype").toString().equals("2") ){ htmlContext = htmlContext.replaceAll("\\r\\n",""); }
                                }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                htmlContext = htmlContext.replaceAll("\\n\\n\\n", "</p>");
                                htmlContext = htmlContext.replaceAll("\\n", "<p>");

                                webViews2[number].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        webViews2[number].getSettings().setBlockNetworkImage(false);
                                    }
                                }, 1000);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        webViews2[number].getSettings().setBlockNetworkImage(false);
                                    }
                                }, 2000);

                            }


                            // The purchase layout is hidden either way; only chapters passing this check also get the page-finished script
                            if ( !freeFlags2[number].equals("0") && !freeFlags2[number].equals("N") || !chapterRights2[number].equals("N") ){

                                buyLayouts2[number].setVisibility(View.GONE);

                                webViews2[number].setWebViewClient(new WebViewClient() {
                                    public void onPageFinished(WebView view, String url) {
                                        Log.d("NovelChapterContent", "20180322 執行 左右滑動訊息");
                                        webViews2[number].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                                        Log.d("NovelChapterContent", "20180322 執行完畢");
                                    }
                                });

                            }else{
                                buyLayouts2[number].setVisibility(View.GONE);
                            }

                            webViews2[number].getSettings().setBlockNetworkImage(false);

                            // After 200 ms the lock is released and pager2 can be swiped again.
                            // NovelPageChangeListener turned its paging off.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    animating = false;
                                    pager2.setPagingEnabled(true);
                                }
                            }, 200);

                            if(globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                                Log.d("NovelChapterContent", "20180625 隱藏遮罩");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        globalValue.maskView.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }else{
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        globalValue.maskView.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }

                        }catch (JSONException e){e.printStackTrace(); }catch (Exception e){e.printStackTrace();}

                    }
                });}
        }).start();

            }
        }, 100);
    }


    /**
     * Reads the reader's point balance (type P, empty period). On status 200 it rounds the balance
     * and shows it on page position. For a locked chapter with auto-buy on and enough points, it
     * calls buyChapter with loading left visible.
     */
    final void jumpToPage(final Context context, final int position) {
        ApiRequestTask requestPoint = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{
                        "account",
                        "type",
                        "period"
                };
            }

            @Override
            public String[] getParamValues() {
                return new String[]{
                        globalValue.account,
                        "P",
                        ""
                };
            }
        });

        requestPoint.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String responseContent) {
                try {
                    if (responseContent != null) {
                        JSONObject jsonObject = new JSONObject(responseContent);
                        String status = jsonObject.getString("status");
                        if (status.equals("200")) {
                            try {
                                // remain_u_point arrives as text and is parsed as a double before
                                // rounding.
                                double numberA = Double.parseDouble(jsonObject.getString("remain_u_point").toString());
                                double numberB;
                                // Pattern ##.0 with US symbols keeps one decimal: 12.345 becomes
                                // 12.3, 7 becomes 7.0, and 0.5 becomes .5, which parseDouble reads
                                // back as 0.5.
                                DecimalFormat df = new DecimalFormat("##.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
                                numberB = Double.parseDouble(df.format(numberA));
                                // The balance is kept globally, so onPageSelected can label other
                                // pages with it.
                                globalValue.chapterPoints = String.valueOf(numberB);
                                pageLabels[position].setText((numberB) + " 點");
                                Log.d("NovelChapterContent", "20180717 扣點 Double.parseDouble : " + Double.parseDouble(chapterPrices[position]));

                                // 判斷是否自動扣點
                                SharedPreferences PointRecord = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.account, Context.MODE_PRIVATE);
                                PointRecord.edit();
                                Log.d("NovelChapterContent", "20180705 PointRecord 紀錄是否自動購買 " + chapterId + " : " + PointRecord.getString(chapterId, "false"));

                                // 非免費、未購買、已登入、已開啟自動購買且點數足夠時自動購買
                                if (globalValue.chapterList.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterList.getJSONObject(position).get("right").equals("N")
                                        && globalValue.loginToken != null && !globalValue.loginToken.equals("") && PointRecord.getString(chapterId, "false").equals("true") &&
                                        (numberB) >= Double.parseDouble(chapterPrices[position])
                                        ) {
                                    // With enough points, loading stays visible while buyChapter
                                    // runs. A balance of 12.3 buys a chapter priced 10 but not one
                                    // priced 15.
                                    globalValue.loadingView.setVisibility(View.VISIBLE);
                                    buyChapter(NovelChapterFragment.this, position);
                                    return;
                                }
                                // Every case that does not buy hides loading.
                                globalValue.loadingView.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // A status other than 200 only shows a generic toast.
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask request = requestPoint.setRequestType("");
        request.cookie = this.globalValue.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/PointRecord"});
    }


    /**
     * Called by ChapterUpdateReceiver with the broadcast extra. false unticks, and any other value
     * ticks, the boxes of page currentPage2 and of globalValue.chapterPosition. A page not built
     * yet has no box, and the catch absorbs that.
     */
    static void updateAutoBuyCheckBoxes(NovelChapterFragment fragment, String state) {
        try {
            if (state.equals("false")) {
                fragment.checkBoxes[fragment.currentPage2].setChecked(false);
                fragment.checkBoxes[fragment.globalValue.chapterPosition].setChecked(false);
                return;
            }
            fragment.checkBoxes[fragment.currentPage2].setChecked(true);
            fragment.checkBoxes[fragment.globalValue.chapterPosition].setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called after a chapter is rendered. It re-enables paging 200 ms later and, on its first call
     * only, restores the saved scroll position. A non-zero progress is scrolled to by
     * scrollToProgressRunnable, which then calls resumeReading; a zero progress calls
     * resumeReading at once.
     */
    final void checkHistory() {
        Log.d("NovelChapterContent", "第幾頁 :" + currentPage2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onPageSelected turns paging off while a chapter loads; this turns it back on.
                animating = false;
                //可以左右滑動網頁內頁
                pager.setPagingEnabled(true);
                Log.d("NovelChapterContent", "20180927 checkHistory 0 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
            }
        }, 200L);
        Log.d("NovelChapterContent", "20180927 checkHistory 1 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
        Log.d("NovelChapterContent", "20180106 是否跳至最後閱讀章節進度 : " + jumpToLastRead);
        if (jumpToLastRead) {
            // Cleared first, so later chapter loads never jump again.
            jumpToLastRead = false;
            String accountTemp;
            if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                accountTemp = globalValue.account;
            } else {
                accountTemp = "GUEST";
            }
            String timeStamp = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
            timeStamp.substring(0, timeStamp.length() - 3);
            List<BookRecord> chapterList = globalValue.productDao.findByProductAndAccount(globalValue.bookId, accountTemp);
            Log.d("NovelChapterContent", "20180212 getShowStoreBookUid : " + globalValue.bookId);
            Log.d("NovelChapterContent", "20180212 accountTemp : " + accountTemp);

            Log.d("size 3273 : ", "" + chapterList.size());
            Log.d("NovelChapterContent", "20180927 checkHistory 2 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
            // The off-shelf pager is hidden, so the on-shelf chapter is in view while restoring.
            if (globalValue.unpublishedPager != null) {
                globalValue.unpublishedPager.setVisibility(View.GONE);
            }
            Log.d("NovelChapterContent", "20180106 閱讀進度 : " + chapterList.get(0).readingProgress);

            // A progress of 0 means there is nothing to restore.
            if (!chapterList.get(0).readingProgress.equals("0")) {

                // KITKAT is 19, so API 20 and later get a transparent window background, while 19
                // and below use the CustomProgressBarKitkat style.
                final Dialog dialog;
                // 新版系統使用透明背景，舊版改用專用樣式
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    dialog = new Dialog(MyGlobalValue.getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                } else {
                    dialog = new Dialog(MyGlobalValue.getActivity(), com.galmebex.ccstore.gt.R.style.CustomProgressBarKitkat);
                }
                //客製化進度轉轉圈圈
                dialog.setContentView(com.galmebex.ccstore.gt.R.layout.custom_progress);
                TextView text = (TextView) dialog.findViewById(com.galmebex.ccstore.gt.R.id.custom_textview);
                text.setText("  讀取中...");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                globalValue.progressDialog = dialog;
                globalValue.readingProgress = Integer.parseInt(chapterList.get(0).readingProgress);
                Log.d("NovelChapterContent", "20180927 checkHistory 3 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));

                // scrollToProgressRunnable starts about 500 ms after this call (400 ms plus 100 ms), after
                // the web view has laid out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NovelChapterContent", "狀態欄高度：75 ");
                        Log.d("NovelChapterContent", "螢幕高度 : 1776 ");
                        Log.d("NovelChapterContent", "高度一 webView 螢幕高度： " + webViews[currentPage2].getHeight());
                        Log.d("NovelChapterContent", "高度一 webView 螢幕高度： " + webViews[currentPage2].getHeight());
                        Log.d("NovelChapterContent", "高度二 webView 總高度： " + webViews[currentPage2].getContentHeight());
                        Log.d("NovelChapterContent", "高度三 webView 螢幕高度： " + webViews[currentPage2].getMeasuredHeight());

                        Handler handler = new Handler();
                        Log.d("NovelChapterContent", "20180927 checkHistory 4 : " + (globalValue.loadingView.getVisibility() == View.VISIBLE));
                        handler.postDelayed(scrollToProgressRunnable, 100L);
                    }
                }, 400L);
                return;
            }
            animating = false;
            resumeReading();
        }
    }


    private void resumeReading() {
        try {
            Log.d("NovelChapterContent", "20181204 雲端  紀錄最後閱讀章節 : " + globalValue.bookDetailJson.getString("last_reading_chapter_id").toString());
            Log.d("NovelChapterContent", "20181204 本地  紀錄最後閱讀章節 : " + chapterIds[currentPage2]);
            Log.d("NovelChapterContent", "20181204 是否從書架來 : " + (globalValue.pendingPage == PageTypes.PageType.SecondBookCase));

            if (!chapterIds[currentPage2].equals(globalValue.bookDetailJson.getString("last_reading_chapter_id").toString()) &&
                    !globalValue.bookDetailJson.getString("last_reading_chapter_id").equals("") &&
                    !Constants.TRUE && globalValue.pendingPage == PageTypes.PageType.SecondBookCase &&
                    globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {

                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                confirmDialog.setTitle("");
                confirmDialog.setMessage("有新的閱讀進度，是否同步?");
                confirmDialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                confirmDialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳到雲端紀錄的最後閱讀章節
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                globalValue.loadingView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < globalValue.chapterList.length(); i++) {
                                    try {
                                        if (globalValue.chapterList
                                                .getJSONObject(i)
                                                .getString("chapter_id")
                                                .equals(
                                                        globalValue.bookDetailJson
                                                                .getString("last_reading_chapter_id")
                                                                .toString())
                                                ) {

                                            Log.d("NovelChapterContent", "20181204 比對到 position : " + i + " / last_reading_chapter_id : " + globalValue.bookDetailJson.getString("last_reading_chapter_id").toString());
                                            pager.setCurrentItem(i, true);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                globalValue.loadingView.setVisibility(View.GONE);
                            }
                        }, 100L);
                    }
                });

                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

                final AlertDialog alertDialog = confirmDialog.create();
                alertDialog.show();
                //指定字樣顏色
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //檢查DB下載狀況
    private void refreshDownloadState() {
        try {
            String userId = "GUEST";
            if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                userId = globalValue.account;
            }
            //從資料庫取出該小說下載過的內容
            List<ChapterItem> chapterContentItems = globalValue.chapterContentDb.findOrderedByProduct(chapterId, userId);
            Log.d("NovelChapterContent", "20180627 " + chapterId + " 下載過的內容 chapterContentItems.size() : " + chapterContentItems.size());
            List<String> temp_chapterId = new ArrayList<String>();
            List<String> getDownloadId = new ArrayList<String>();

            Map<Integer, String> getTempChapterId = new HashMap<Integer, String>();
            Map<Integer, String> getTempChapterStatus = new HashMap<Integer, String>();
            Map<Integer, String> getTempChapterSelect = new HashMap<Integer, String>();

            globalValue.downloadingMap.put(chapterId, false); //設定trusr為已下載內容
            globalValue.completedMap.put(chapterId, false); //設定trusr為未下載內容

            if (chapterContentItems.size() > 0) {
                for (int y = 0; y < globalValue.chapterList.length(); y++) {
                    Log.d("NovelChapterContent", "20180627 章節 ID " + y + ": " + globalValue.chapterList.getJSONObject(y).get("chapter_id"));
                    getTempChapterId.put(y, globalValue.chapterList.getJSONObject(y).get("chapter_id") + "");
                    getTempChapterStatus.put(y, "false");
                    getTempChapterSelect.put(y, "false");
                    if ((globalValue.chapterList.getJSONObject(y).get("isfree").equals("N")) && (globalValue.chapterList.getJSONObject(y).get("right").equals("N"))) { //無權限章節
                        Log.d("NovelChapterContent", "20180627 無權限章節 ");
                        getTempChapterStatus.put(y, "");
                        getTempChapterSelect.put(y, "");
                    } else {
                        for (int z = 0; z < chapterContentItems.size(); z++) {
                            Log.d("NovelChapterContent", "20180627 比對章節 ID : " + chapterContentItems.get(z).chapterId);
                            if (getTempChapterId.get(y).equals(chapterContentItems.get(z).chapterId)) {
                                Log.d("NovelChapterContent", "20180627 有 已下載 項目 ");
                                getTempChapterStatus.put(y, "true");
                                globalValue.downloadingMap.put(chapterId, true);//設定trusr為已下載內容
                                downloadingCount++;
                                break;
                            } else if (z == chapterContentItems.size() - 1 && !getTempChapterId.get(y).equals(chapterContentItems.get(z).chapterId)) {
                                Log.d("NovelChapterContent", "20180627 有 未下載 項目 ");
                                getTempChapterStatus.put(y, "false");
                                getTempChapterSelect.put(y, "false");
                                globalValue.completedMap.put(chapterId, true);//設定trusr為未下載內容
                                downloadingCount++;
                            }
                        }
                    }
                }
            } else {
                for (int y = 0; y < globalValue.chapterList.length(); y++) {
                    Log.d("NovelChapterContent", "20180627 章節 ID " + y + ": " + globalValue.chapterList.getJSONObject(y).get("chapter_id"));
                    getTempChapterStatus.put(y, "false");
                    getTempChapterSelect.put(y, "false");
                    if ((globalValue.chapterList.getJSONObject(y).get("isfree").equals("N")) && (globalValue.chapterList.getJSONObject(y).get("right").equals("N"))) { //無權限章節
                        getTempChapterStatus.put(y, "");
                        getTempChapterSelect.put(y, "");
                        Log.d("NovelChapterContent", "20180627 無權限章節 ");
                    } else {
                        Log.d("NovelChapterContent", "20180627 有權限章節，數量 + 1  " );
                        downloadingCount++;
                    }
                }
                globalValue.downloadingMap.put(chapterId, false); //設定trusr為已下載內容
                Log.d("NovelChapterContent", "20180627 無 已下載 項目 ");
                globalValue.completedMap.put(chapterId, true);//設定trusr為未下載內容
                Log.d("NovelChapterContent", "20180627 有 未下載 項目 ");
            }
            globalValue.chapterImageFlags.put(chapterId, getTempChapterStatus);
            globalValue.chapterSelectMap.put(chapterId, getTempChapterSelect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //將全部取消 被點選的item
    private void resetDownloadState() {
        try {
            Map<Integer, String> temp_chapterStatus = new HashMap<Integer, String>();
            temp_chapterStatus = globalValue.chapterSelectMap.get(chapterId);
            globalValue.chapterImageFlags.put(chapterId, temp_chapterStatus);
            globalValue.downloadingMap.put(chapterId, false); //設定trusr為已下載內容
            globalValue.completedMap.put(chapterId, true); //設定trusr為未下載內容
            updateDownloadUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    //立即扣點購買章節
    static void buyChapter(NovelChapterFragment fragment, int position) {
        try {
            String contentType = "";
            switch (fragment.globalValue.bookDetailJson.getString("contenttype")) {
                case "1":
                    contentType = "讀小說";
                    break;
                case "2":
                    contentType = "出版創作";
                    break;
                case "3":
                    contentType = "有聲書";
                    break;
                default:
                    break;
            }
            GaTracker.trackEvent(MyGlobalValue.getActivity(), "文章頁", "立即扣點",
                    fragment.globalValue.bookDetailJson.getString("title") + "/" + fragment.titleView.getText().toString(),
                    "市集/" + contentType + "/文章頁/" + fragment.globalValue.bookDetailJson.getString("main_category") + "/"
                    + fragment.globalValue.bookDetailJson.getString("sub_category") + "/" + fragment.globalValue.bookDetailJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("NovelChapterContent", "getMember_id: " + fragment.globalValue.memberId);
        Log.d("NovelChapterContent", "getUm2: " + (fragment.globalValue.loginToken != null ? "[hidden]" : "null"));
        if (fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")) {
            // Auto-buy flags are kept per member, in a preferences file named "KeepOn" plus the
            // account, keyed by chapter id.
            SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + fragment.globalValue.account, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Log.d("NovelChapterContent", "20180705 buyChapter 紀錄是否自動購買 " + fragment.chapterId + " : " + sharedPreferences.getString(fragment.chapterId, "false"));
            if (sharedPreferences.getString(fragment.chapterId, "false").equals("false")) {
                Log.d("NovelChapterContent", "20180705 buyChapter 目前勾選狀態 : " + fragment.checkBoxes[position].isChecked());
                if (fragment.checkBoxes[position].isChecked()) {
                    editor.putString(fragment.chapterId, "true").commit();
                    Log.d("NovelChapterContent", "20180705 buyChapter 紀錄是否自動購買 : " + sharedPreferences.getString(fragment.chapterId, "false"));
                }
            }
            Activity activity = MyGlobalValue.getActivity();
            PointAuthTask task = new PointAuthTask(activity, MyGlobalValue.getActivity(), new PointAuthListener(fragment, position));
            task.failListener = new PointAuthFailListener(fragment, position);
            PointAuthTask authTask = task.setRequestType("1");
            authTask.cookie = fragment.globalValue.loginToken;
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.bookstore.example/dcstore/PointAuth"});
            return;
        }
        //未登入時記錄要購買的章節
        fragment.globalValue.pendingPage = PageTypes.PageType.NovelChapterContent;
        fragment.globalValue.pendingChapterPosition = String.valueOf(position);
        fragment.globalValue.pendingNovelId = fragment.novelId;
        ((MainActivity) fragment.getActivity()).openLoginFragment();
    }


    //更新下載的UI
    private void updateDownloadUi() {
        try {
            if (globalValue.downloadingMap.get(chapterId) && globalValue.completedMap.get(chapterId)) {  //有下載 及 有未下載 項目 (選擇下載全部)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_b);
                globalValue.downloadLabel.setTextColor(Color.BLACK);
                globalValue.downloadBadge.setVisibility(View.VISIBLE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_b);
                globalValue.deleteLabel.setTextColor(Color.BLACK);
            } else if (!globalValue.downloadingMap.get(chapterId) && globalValue.completedMap.get(chapterId)) {  //無下載 及 有 未下載 項目 (未下載過)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_b);
                globalValue.downloadLabel.setTextColor(Color.BLACK);
                globalValue.downloadBadge.setVisibility(View.GONE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_g);
                globalValue.deleteLabel.setTextColor(getResources().getColor(R.color.word));
            } else if (globalValue.downloadingMap.get(chapterId) && !globalValue.completedMap.get(chapterId)) {  //有下載 及 無 未下載 項目 (下載完後)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_g);
                globalValue.downloadLabel.setTextColor(getResources().getColor(R.color.word));
                globalValue.downloadBadge.setVisibility(View.GONE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_b);
                globalValue.deleteLabel.setTextColor(Color.BLACK);
            }
            if (!globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) { //如果是無網路
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_g);
                globalValue.downloadLabel.setTextColor(getResources().getColor(R.color.word));
                globalValue.downloadBadge.setVisibility(View.GONE);
            }
            Log.d("NovelChapterContent", "20180627 更新 recyclerView");
            globalValue.chapterRecyclerView.setLayoutManager(new LinearLayoutManager(MyGlobalValue.getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Saves the book cover for the bookcase; CoverSaveTask then calls checkImageFileExist.
    private void downloadCoverImage(String bookId, String account, String imgcover) {
        new Thread(new CoverSaveTask(this, imgcover, account, bookId)).start();
    }

    // The cover is saved: the chapter list is loaded next.
    final void checkImageFileExist(Context context) {
        loadChapterList(context);
    }

    final void downloadChapterMedia(String novelId, String chapterId, String account, String mediaUid, String mediaUrl) {
        new Thread(new SaveContentImageRunnable(this, mediaUrl, account, novelId, chapterId, mediaUid)).start();
    }

    // Applies backgroundTheme to the chapter in view, on-shelf or off-shelf.
    final void applyReadingMode(int mode) {
        if (pager2 != null && pager2.getVisibility() == View.VISIBLE) {
            applyBackgroundToSecondaryPage(currentIndex);
        } else if (pager != null) {
            applyBackgroundToPage(currentPage);
        }
    }

    // Off-shelf chapters cannot be bought, so there are no points to look up: createPage has
    // already put "文章已下架，不可購買。" on the page.
    final void requestPurchaseInfo2(Context context, int index) {
    }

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
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(MyGlobalValue.getActivity()))   //未取得修改系統設定權限時先要求授權
                    {
                        Log.d("NovelChapterContent", "20180806 OnClick 時監聽 沒有權限");

                        globalValue.brightnessAdjustable = false;

                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + MyGlobalValue.getActivity().getPackageName()));
                        startActivityForResult(i, 9487);
                    } else {
                        Log.d("NovelChapterContent", "20180806 OnClick 時監聽 有權限");
                        // The raw progress is passed on, and applyBrightness treats it as 0..255.
                        applyBrightness(progress);
                    }
                } else {
                    Log.d("NovelChapterContent", "20180806 OnClick 時監聽 有權限");
                    applyBrightness(progress);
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

        ScrollPageChangeListener() {
        }

        @Override

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e("suo", "position:" + position + "|positionOffset:" + positionOffset + "|positionOffsetPixels:" + positionOffsetPixels);

            if(globalValue.pendingChapterIndexA==0) {
                if(positionOffsetPixels==0){
                    if(isFirstPageY){
                        Log.e("NovelChapterContent", "20180207 已經是第一頁");
                    }
                    isFirstPageY = true;
                    isLastPageY = false;
                }
            }else if(globalValue.pendingChapterIndexA==pageViews.length-1){
                if(positionOffsetPixels==0){
                    if(isLastPageY){
                        Log.e("NovelChapterContent", "20180207 已經是最後一頁");
                        globalValue.showToast("已經是最後一頁");
                    }
                    isFirstPageY = false;
                    isLastPageY = true;
                }
            }else {
                isFirstPageY = false;
                isLastPageY = false;
            }

            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public final void onPageSelected(final int position) {

            animating = true;
            Log.d("NovelChapterContent", "20180801 Y 監聽換頁時的動作  : "+String.valueOf(position));
            if (pager.getPagingEnabled()) {
                pager.setPagingEnabled(false);
                Log.i("NovelChapterContent", "20180801 Y page selected " + position);
                NovelChapterFragment.this.currentPage = position;
                NovelChapterFragment.this.currentPage2 = position;
                globalValue.pendingChapterIndexA = position;
                globalValue.pendingChapterIndexB = -1;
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
                String memberId = "GUEST";
                if (globalValue.loginToken != null && !globalValue.loginToken.equals("")){
                    memberId=globalValue.account;
                }
                List<BookRecord> bookCaseList = globalValue.productDao.findByProductAndAccount(chapterId,memberId);


                Log.d("NovelChapterContent", "商品數量 : "+bookCaseList.size());

                if(bookCaseList.size()>0){
                    String date = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                    String trimmedDate = date.substring(0,date.length());

                    bookCaseList.get(0).chapterId=chapterIds[NovelChapterFragment.this.currentPage];

                    bookCaseList.get(0).position = ""+NovelChapterFragment.this.currentPage;
                    if(bookCaseList.get(0).readingProgress.equals("")){
                        bookCaseList.get(0).readingProgress="0";
                    }
                    bookCaseList.get(0).lastReadingTime = trimmedDate;
                    Log.d("NovelChapterContent","20180820 加入書櫃 "+globalValue.productDao.updateProduct(bookCaseList.get(0)));

                }

            if(globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                Log.d("NovelChapterContent", "20180801 Y  監聽換頁時的動作  : 有網路");
                onChapterShown(MyGlobalValue.getActivity(), NovelChapterFragment.this.currentPage);
                    }else {
                        Log.d("NovelChapterContent", "20180106 監聽換頁時的動作  : 沒網路");
                        loadChapter(NovelChapterFragment.this.currentPage);
                }

                    if (!freeFlags[NovelChapterFragment.this.currentPage2].equals("0") && !freeFlags[NovelChapterFragment.this.currentPage2].equals("N") || !chapterRights[NovelChapterFragment.this.currentPage2].equals("N")) {
                        Log.d("NovelChapterContent", "20180106 test ：免費");
                        buyLayouts[NovelChapterFragment.this.currentPage2].setVisibility(View.GONE);
                        webViews[NovelChapterFragment.this.currentPage2].setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
                                webViews[NovelChapterFragment.this.currentPage2].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                                Log.d("NovelChapterContent", "20180322 執行完畢");
                            }
                        });
                    }
                    else {
                    Log.d("NovelChapterContent", "20180106 test ：需購買");
                    if(globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                        buyLayouts[NovelChapterFragment.this.currentPage2].setVisibility(View.VISIBLE);
                    }
                }
                if (lastPositionY != currentPage2) {
                    globalValue.chapterListAdapter.notifyItemRangeChanged(lastPositionY+1,1);
                    globalValue.chapterListAdapter.notifyItemRangeChanged(currentPage2+1,1);
                    lastPositionY = currentPage2;
                }

                if (globalValue.novelChapterListAdapter != null){
                    globalValue.novelChapterListAdapter.notifyItemRangeChanged(lastPositionN,1);
                    globalValue.novelChapterListAdapter.notifyItemRangeChanged(colorIndex,1);
                    lastPositionN = colorIndex;
                }
            }
        }
    }


        final class NovelPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

            NovelPageChangeListener() {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("suo", "position:" + position + "|positionOffset:" + positionOffset + "|positionOffsetPixels:" + positionOffsetPixels);

                if(globalValue.pendingChapterIndexB==0) {
                    if(positionOffsetPixels==0){
                        if(isFirstPageN){
                            Log.e("NovelChapterContent", "20180207 已經是第一頁");
                        }
                        isFirstPageN = true;
                        isLastPageN = false;
                    }
                }else if(globalValue.pendingChapterIndexB==novelPageViews.length-1){
                    if(positionOffsetPixels==0){
                        if(isLastPageN){
                            Log.e("NovelChapterContent", "20180207 已經是最後一頁");
                            globalValue.showToast("已經是最後一頁");
                        }
                        isFirstPageN = false;
                        isLastPageN = true;
                    }
                }else {
                    isFirstPageN = false;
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
                    loadChapter(MyGlobalValue.getActivity(), NovelChapterFragment.this.colorIndex);

                }
                else {
                    Log.d("NovelChapterContent", "20180106 監聽換頁時的動作  : 沒網路");
                        loadChapter2(NovelChapterFragment.this.currentIndex);
                }


                    // This is the same precedence test as in the first pager, with
                    // freeFlags2 in place of freeFlags and chapterRights2 in place of
                    // chapterRights. Unlike the first pager, the buy layout is shown here whether
                    // or not there is a network.
                    if (!NovelChapterFragment.this.freeFlags2[NovelChapterFragment.this.colorIndex].equals("0") && !NovelChapterFragment.this.freeFlags2[NovelChapterFragment.this.colorIndex].equals("N") || !NovelChapterFragment.this.chapterRights2[NovelChapterFragment.this.colorIndex].equals("N")) {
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

                if (action.equals("NovelChapterContent_updata")) {

                    _fileSize = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive " + "sharedPreferences_Novelchaptercontent_KeepOn_editor : " + String.valueOf(_fileSize));
                    // updateAutoBuyCheckBoxes runs only when the broadcast carries this extra.
                    if (_fileSize != null) {
                        updateAutoBuyCheckBoxes(NovelChapterFragment.this, _fileSize);
                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }
}
