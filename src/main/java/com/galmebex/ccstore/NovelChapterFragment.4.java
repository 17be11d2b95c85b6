package com.galmebex.ccstore;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.db.CachedChapterRecord;
import com.galmebex.ccstore.myutil.AnalyticsUtil;
import com.galmebex.ccstore.myutil.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageType;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChapterFragment extends Fragment {
    private String bookId;
    MyGlobalValue globalValue;
    private Runnable pendingTask;
    NoScrollViewPager pager2;
    TextView[] pageLabels;
    CheckBox[] checkBoxes;
    TextView[] tabLabels;
    View rootView;
    JSONArray chapters;
    JSONArray chapters2;
    TextView titleView;
    private ImageView shareIcon;
    private ImageView moreIcon;
    private ImageView settingIcon;
    private TextView batchBuyText;
    RelativeLayout buyLayout;
    File cacheFile;
    private RelativeLayout contentLayout;
    private ViewPager chapterPager;
    private TabLayout chapterTabs;
    String novelId;
    Boolean promptShowed = false;
    Boolean contentReady = false;
    Boolean listReady = false;
    int themeMode = 0;

    private Boolean needResetBookCase = true;
    private Boolean showAuthNotice = true;

    private void refreshPageState() {
        // A null or empty token counts as logged out. Book records are keyed by book id plus
        // account, so guest and logged-in data are kept apart.
        String account = (globalValue.loginToken == null
                || globalValue.loginToken.equals("")) ? "GUEST"
                : globalValue.accountName;

        List<BookRecord> books = globalValue.chapterDao.findBooks(
                globalValue.bookId, account);
        Log.d("size 557 :", "" + books.size());
        String timestampString = MyGlobalValue
                .dateStringToTimestamp(MyGlobalValue.currentDateTime());
        timestampString.substring(0, timestampString.length() - 3);

        if (!globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
            // Offline with a local record, pages are built from local data. Offline with no
            // record, the user is sent to SecondBookCase.
            if (books.size() != 0) {
                // 無網路但本地已有書籍資料
                loadChapterPages();
            } else {
                Toast.makeText(this.getActivity(), "書籍資料不完整，請連接網路後再行操作",
                        Toast.LENGTH_SHORT).show();
                globalValue.navIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_store);
                globalValue.navIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_bookcaseon);
                globalValue.navIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_create);
                globalValue.navIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_message);
                globalValue.navIcon
                        .setImageResource(com.galmebex.ccstore.gt.R.drawable.icon_mine);
                globalValue.navText1
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.navText2
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.orange));
                globalValue.navText3
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.navText4
                        .setTextColor(getActivity().getResources()
                                .getColor(com.galmebex.ccstore.gt.R.color.black));
                globalValue.navText5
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChapter();
                    }
                }, 400);
            } else {
                loadChapter();
                globalValue.pageLoaded = true;
            }
        }
    }

    /**
     * An unknown color leaves themeName empty, but the event is still sent. A missing JSON key
     * throws before sending, so no event goes out.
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
        fragment.applyReadingMode(fragment.themeMode);
        try {
            String contentTypeName = "";
            // Only contenttype "1", "2" or "3" fills the category segment; any other value leaves
            // it empty in the event path.
            switch (fragment.globalValue.showStoreBookJson.getString("contenttype")) {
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
            AnalyticsUtil.sendEvent(MyGlobalValue.getActivity(), "\u6587\u7ae0\u9801", "\u4e3b\u984c", themeName,
                    "\u5e02\u96c6/" + contentTypeName + "/\u6587\u7ae0\u9801/"
                    + fragment.globalValue.showStoreBookJson.getString("main_category") + "/"
                    + fragment.globalValue.showStoreBookJson.getString("sub_category") + "/"
                    + fragment.globalValue.showStoreBookJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChapter() {
        try {
            String noFilterData = globalValue.bookInfoJson.toString();
            // Both filters parse the same snapshot string, so each works on its own copy. The
            // first keeps every chapter whose order is not "-1"; the second keeps only those with
            // "-1". Each chapter lands in exactly one of the two lists.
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
            // This is the inverse of the filter above and uses the same step-back rule, leaving
            // only the off-shelf chapters.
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
            // The return skips the fallback below. The error flag and fetchBookInfo are reached
            // only when parsing or filtering throws.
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

    final void buyChapter(Context context, int position) {
        try {
            String account;
            if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                account = globalValue.accountName;
            } else {
                account = "GUEST";
            }
            // get(0) on an empty result throws; the outer catch then skips openChapter for this
            // tap.
            List<BookRecord> books = globalValue.chapterDao.findBooks(globalValue.bookId, account);
            Log.d("size", "" + books.size());
            // The preferences file is "KeepOn" plus the account name, keyed by book id, and the
            // value defaults to "false" when absent.
            SharedPreferences sharedPreferences = MyGlobalValue.getActivity()
                    .getSharedPreferences("KeepOn" + globalValue.accountName, 0);
            sharedPreferences.edit();
            Log.d("NovelChapterContent",
                    "20180705 buyChapter \u7d00\u9304\u662f\u5426\u81ea\u52d5\u8cfc\u8cb7 " + bookId + " : "
                    + sharedPreferences.getString(bookId, "false"));
            context.getSharedPreferences(account, 0).edit();
            // 付費且無權限的章節，只提示一次授權說明
            if (books.get(0).authNotice.equals("Y")
                    && globalValue.chapterList.getJSONObject(position).get("isfree").equals("N")
                    && globalValue.chapterList.getJSONObject(position).get("right").equals("N")
                    && showAuthNotice) {
                Log.d("NovelChapterContent", "20180815 \u8981\u51fa\u73fe\u95b1\u6587\u8a0a\u606f");
                showAuthNotice = false;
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
                // Dialog buttons exist only after show(), so their colors are set after it.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
            }
            Log.d("NovelChapterContent", "\u524d\u4e00\u9801 : " + globalValue.previousPage);
            Fragment fragment = globalValue.fragmentManager.findFragmentByTag(SecondBookCaseFragment.class.getName());
            // 從書櫃進入時更新本地的最近閱讀
            if (globalValue.previousPage == PageType.SecondBookCase || fragment instanceof SecondBookCaseFragment) {
                String timestampString = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                String dateTime = timestampString.substring(0, timestampString.length());
                List<BookRecord> novelBooks = globalValue.chapterDao.findBooks(novelId, account);
                if (novelBooks.get(0).lastReadPosition.equals("")) {
                    novelBooks.get(0).lastReadPosition = "0";
                }
                novelBooks.get(0).recentlyRead = "true";
                novelBooks.get(0).lastReadTime = dateTime;
                globalValue.chapterDao.updateBook(novelBooks.get(0));
                // needResetBookCase makes the book-case refresh run at most once per fragment
                // instance, while the record update above runs on every tap.
                if (needResetBookCase) {
                    Log.d("NovelChapterContent",
                            "20180831 \u524d\u4e00\u9801\u662f\u66f8\u6ac3\uff0c\u8981\u66f4\u65b0\u672c\u5730\u7684\u6700\u8fd1\u95b1\u8b80 \u524d\u5f80 resetSecondBookCase() / DateTimeNew: "
                            .concat(String.valueOf(dateTime)));
                    ((SecondBookCaseFragment) fragment).resetSecondBookCase();
                    needResetBookCase = false;
                }
            }
            openChapter(context, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChapterPages() {
        try {
            String account;
            if (this.globalValue.loginToken != null && !this.globalValue.loginToken.equals("")) {
                account = this.globalValue.accountName;
            } else {
                account = "GUEST";
            }
            globalValue.showStoreBookJson = new JSONObject(
                    this.globalValue.chapterDao.findBooks(bookId, account).get(0).bookJson);
            Log.d("NovelChapterContent",
                    "\u5728\u95b1\u8b80\u9801\u4e86\uff0c\u5c07\u8cc7\u6599\u653e\u5165 setShowStoreBookJSONObject "
                    + globalValue.showStoreBookJson.toString());
            Log.d("NovelChapterContent",
                    " \u4e00\u7b46\u8cc7\u6599\u5167\u7684\u6b04\u4f4d\u6578\u91cf " + globalValue.showStoreBookJson.length());
            Log.d("NovelChapterContent",
                    "20181204 \u96f2\u7aef \u7d00\u9304\u6700\u5f8c\u95b1\u8b80\u7ae0\u7bc0 : "
                    + globalValue.showStoreBookJson.getString("last_reading_chapter_id").toString());
            // Chapter source: server data when bookInfoJson exists and the network is up; empty
            // lists when there is no cache row for this book and account; otherwise the first
            // cached row, split with the same "-1" rule as loadChapter.
            if (globalValue.bookInfoJson != null && globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {
                chapters = globalValue.bookInfoJson.getJSONArray("list");
                chapters = MyGlobalValue.sortJsonArray(chapters, "order", Boolean.FALSE);
                // The online branch reads offShelfChapterJson as loadChapter filled it, so
                // loadChapter must have run first. If it is still null, the exception is caught
                // and no pages are built.
                chapters2 = globalValue.offShelfChapterJson.getJSONArray("list");
                Log.d("NovelChapterContent", "20180801 \u6709\u7db2\u8def : " + chapters2.length());
            } else if (globalValue.cacheDao.findCaches(bookId, account).size() <= 0) {
                chapters = new JSONArray("[]");
                chapters2 = new JSONArray("[]");
            } else {
                // 無網路時改用本地快取的章節資料
                String cachedData = ((CachedChapterRecord) globalValue.cacheDao.findCaches(bookId, account).get(0)).chaptersJson;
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
                    Log.d("NovelChapterContent", "20180131 \u57f7\u884c ".concat(String.valueOf(i)));
                    if (!myJson2.getJSONArray("list").getJSONObject(i).getString("order").equals("-1")) {
                        Log.d("NovelChapterContent", "20180131 \u79fb\u9664 ".concat(String.valueOf(i)));
                        myJson2.getJSONArray("list").remove(i);
                        i--;
                    }
                }
                Log.d("NovelChapterContent",
                        "20180131 \u4e0b\u67b6\u6587\u7ae0\u7e3d\u6578" + myJson2.getJSONArray("list").length());
                globalValue.offShelfChapterJson = myJson2;
                chapters = myJson1.getJSONArray("list");
                chapters = MyGlobalValue.sortJsonArray(chapters, "order", Boolean.FALSE);
                chapters2 = globalValue.offShelfChapterJson.getJSONArray("list");
                Log.d("NovelChapterContent", "20180801 \u6c92\u7db2\u8def : " + chapters2.length());
            }
            globalValue.chapterList = chapters;
            Log.d("NovelChapterContent", "20180801 \u653e\u5165\u5168\u57df : " + chapters2.length());
            globalValue.offShelfChapterList = chapters2;
            // The worker thread only posts back to the UI thread, so every view and adapter call
            // below runs on the main thread.
            new Thread() {
                @Override
                public void run() {
                    MyGlobalValue.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChapterList(bookId, "new", null);
                            try {
                                JSONObject bookJson = globalValue.showStoreBookJson;
                                Activity activity;
                                String screenPath;
                                // Only content types "1", "2" and "3" send a screen view; any
                                // other value sends nothing.
                                switch (bookJson.get("contenttype").toString()) {
                                    case "1":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u8b80\u5c0f\u8aaa/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        AnalyticsUtil.sendScreen(activity, screenPath);
                                        break;
                                    case "2":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u51fa\u7248\u5275\u4f5c/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        AnalyticsUtil.sendScreen(activity, screenPath);
                                        break;
                                    case "3":
                                        activity = MyGlobalValue.getActivity();
                                        screenPath = "\u5e02\u96c6/\u6709\u8072\u66f8/\u6587\u7ae0\u9801/"
                                                + bookJson.get("main_category").toString() + "/"
                                                + bookJson.get("sub_category").toString() + "/"
                                                + bookJson.get("title").toString();
                                        AnalyticsUtil.sendScreen(activity, screenPath);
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
                            // A detached fragment has no activity, so pager setup is skipped. The
                            // tab lines after this still run.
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
                            // Posting runs the styling after the current UI message, once
                            // setupWithViewPager has created the tab views.
                            chapterTabs.post(new Runnable() {
                                @Override
                                public void run() {
                                    globalValue.styleTabs(chapterTabs);
                                }
                            });
                            NovelChapterFragment.finishChapterSetup(NovelChapterFragment.this);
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

    /**
     * Only the action string "NovelChapterContent_updata" is handled, and a missing extra is
     * ignored. Any exception, including a null action, hides the loading views instead.
     */
    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String keepOnEditor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent",
                            "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : "
                            .concat(String.valueOf(keepOnEditor)));
                    if (keepOnEditor != null) {
                        NovelChapterFragment.updateKeepOn(NovelChapterFragment.this, keepOnEditor);
                    }
                }
            } catch (Exception e) {
                globalValue.hideLoadingViews();
            }
        }
    }

    /**
     * fragments and titles are parallel lists; addFragment is the only writer, so index i of one
     * always matches index i of the other.
     */
    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * With an empty body the base adapter never detaches a page, so pages stay attached once
         * created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
