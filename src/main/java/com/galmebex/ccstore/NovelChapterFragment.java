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

public class NovelChapterFragment extends Fragment {

    public final class KeepOnReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                // A null action throws here and ends up in the catch below. Any failure in this
                // method only hides the loading views.
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String keepOn = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent",
                            "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + keepOn);
                    // The KeepOn value is applied only when the extra is present. A missing extra
                    // leaves the current state unchanged.
                    if (keepOn != null) {
                        updateKeepOn(keepOn);
                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * fragments and titles are kept index-aligned, so each page's title sits at the same
         * position as its fragment.
         */
        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // Pages are kept alive, so nothing is destroyed here.
        @Override
        public final void destroyItem(ViewGroup group, int position, Object object) {}

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position not yet added. getCount bounds the
            // positions the pager asks for.
            return fragments.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
    private RelativeLayout settingsLayout;
    private RelativeLayout menuLayout;
    private LinearLayout bottomBarLayout;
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
    private TextView smallFontText;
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
    private String chapterId;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    NoScrollViewPager chapterPager;
    TouchyWebView[] webViews;
    TouchyWebView[] nextWebViews;
    TextView toastText;
    RelativeLayout toastLayout;
    LinearLayout contentLayout;
    TextView[] pageTexts;
    Handler handler;
    SharedPreferences preferences;
    JSONArray chapterList;
    JSONArray purchasedList;
    File cacheDir;
    View rootView;
    private FrameLayout webContainer;
    private ImageView bookmarkIcon;
    private Boolean isFirstLoad = Boolean.TRUE;
    private Boolean isMenuHidden = Boolean.TRUE;
    int lastScrollY = 0;
    private int pageCount = 0;
    private List<String> imageUrls = new ArrayList<>();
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
    private Runnable scrollToProgressRunnable = new Runnable() {
        @Override
        public final void run() {
            Log.d("NovelChapterContent", "20180106 \u57f7\u884c\u5377\u8ef8\u79fb\u52d5");
            isAutoScrolling = Boolean.TRUE;
            Log.d("NovelChapterContent",
                    "20180927 checkHistory 5 : " + (globalValue.novelPanel.getVisibility() == View.VISIBLE));
            // Scrolls the page at webViewIndex to the saved offset, so webViewIndex must be a
            // valid index into webViews. isAutoScrolling stays TRUE from here until 200 ms later,
            // when it is cleared just before resumeReading runs.
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            webViews[webViewIndex].scrollTo(0, globalValue.readingProgress);
            Log.d("NovelChapterContent",
                    "20180106 \u8df3\u8e8d\u81f3\u95b1\u8b80\u9032\u5ea6\u5b8c\u6210 : " + globalValue.readingProgress);
            // The reset runs 200 ms after the scroll on a new Handler, which needs a thread with a
            // Looper; the posting code runs inside a Runnable, so it is normally on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    isAutoScrolling = Boolean.FALSE;
                    Log.d("NovelChapterContent",
                            "20180927 checkHistory 6 : " + (globalValue.novelPanel.getVisibility() == View.VISIBLE));
                    resumeReading();
                }
            }, 200L);
        }
    };
    private int clickCount = 0;

    /**
     * Both the position and the product id travel in the arguments Bundle, so they are restored
     * when the fragment is recreated.
     */
    public static NovelChapterFragment newInstance(String productId, int position) {
        NovelChapterFragment fragment = new NovelChapterFragment();
        Bundle args = new Bundle();
        args.putInt("_positionNow", position);
        args.putString("_product_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PageTypes.PageType getContentType() {
        return PageTypes.PageType.NovelChapterContent;
    }


    /**
     * Returns the JPEG (quality 100) of the bitmap as Base64, or null for a null bitmap or on
     * IOException. Base64.DEFAULT inserts line breaks into the output.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = null;
        try {
            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                // Reading the bytes after close is allowed, because closing a
                // ByteArrayOutputStream has no effect on its buffer.
                String s = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                return s;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing again here repeats the earlier calls. Both are no-ops for a
            // ByteArrayOutputStream.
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
     * Loads the product detail for chapterId on a background thread and stores or refreshes the
     * local book record from the reply.
     */
    private void fetchBookInfo(final Context context) {
        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {

            @Override
            public String[] getParamNames() {
                String[] paramNames = {"id"};
                return paramNames;
            }

            @Override
            public String[] getParamValues() {
                // Reads chapterId when the parameters are requested, not when the provider is
                // created.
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
                        // toString makes a numeric 200 and a string "200" compare the same.
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelChapterContent", "content : " + response);
                            // The detail JSON is stored globally before any field is read. A later
                            // failure in this block still leaves it replaced.
                            globalValue.bookDetailJson = jsonObject;

                            // Records are keyed by this account string. It is "GUEST" unless
                            // userAccount is non-empty, in which case userName is used, not
                            // userAccount.
                            String account = "GUEST";
                            if (globalValue.userAccount != null && !globalValue.userAccount.equals(""))
                                account = globalValue.userName;

                            List<BookRecord> _beans = globalValue.chapterDao.queryBooks(chapterId, account);
                            Log.d("size 669 : ", _beans.size() + "");
                            String dateTime2 = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                            // Drops the last three characters of the timestamp string, e.g.
                            // "1533283200123" becomes "1533283200". A string shorter than three
                            // characters would throw here.
                            dateTime2 = dateTime2.substring(0, dateTime2.length() - 3);

                            // No row yet for this chapterId and account means insert. Otherwise
                            // the first matching row is refreshed from the new detail JSON and its
                            // save time updated.
                            if (_beans.size() == 0) {
                                // The literals "false", "0", "0", "0", "N" and "" fill their
                                // columns with fixed values on first insert. The update branch
                                // does not write those columns, so they keep whatever the row
                                // already holds.
                                globalValue.chapterDao.insertBook(chapterId, account,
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

                                _beans.get(0).title = globalValue.bookDetailJson.get("title").toString();
                                _beans.get(0).imgCover = globalValue.bookDetailJson.get("imgcover").toString();
                                _beans.get(0).coverPath = account + "/BookCover/";
                                _beans.get(0).author = globalValue.bookDetailJson.get("author").toString();
                                _beans.get(0).status = globalValue.bookDetailJson.get("status_status").toString();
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
                                _beans.get(0).detailJson = globalValue.bookDetailJson.toString();
                                _beans.get(0).saveDateTime = dateTime2;
                                globalValue.chapterDao.updateBook(_beans.get(0));
                            }
                            _beans = globalValue.chapterDao.queryBooks(globalValue.bookId, account);
                            Log.d("size 754 : ", _beans.size() + "");
                            // The cover is fetched for globalValue.bookId, while the row above was
                            // written under chapterId.
                            downloadCoverImage(globalValue.bookId, account, globalValue.bookDetailJson.get("imgcover").toString());
                        } else {
                            // A non-200 status hides the novel panel as well as the loading views.
                            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                            globalValue.novelPanel.setVisibility(View.GONE);
                            globalValue.hideLoadingViews();
                        }
                    } else {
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
        ApiRequestTask requestTask = apiRequestTask.withRequestType("1");
        requestTask.userAccount = globalValue.userAccount;
        // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://story.galmebex.com/dcstore/ShowStoreProduct");
    }

}
