/*
 * Robolectric tests that drive the bookcase tab of MainActivity against the stub server: the cloud
 * shelf, the local shelf, edit mode, offline reading and the list or grid layout. Each test first
 * builds its own activity through start or shelve. Each then polls with ReaderTest.waitFor and
 * StartApp.settle until the views or fields of the MyGlobalValue application (shelfRecycler,
 * listRecycler, productDao, editMode, showType) reach the expected state. Signing in is done by
 * writing account and loginToken into the application after setup. This class never calls
 * StubServer.reset, so shelves and reading records left by one test can be seen by the next;
 * readLocalBook allows for that.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {

    /**
     * The reader account that collect, start and the productDao lookups share, so a book collected
     * here shows on the shelf that start(true) signs into.
     */
    private static final String ACCOUNT = "reader@example.com";
    /**
     * Replaced by every call to start or shelve; helpers and lambdas read the current value, so
     * they must run after one of them.
     */
    private MainActivity activity;
    private MyGlobalValue app;

    /**
     * Only makes sure the stub server is up; no activity exists until a test calls start or
     * shelve.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Builds, starts and shows MainActivity, then settles its views for up to 10 s. When loggedIn,
     * the account and a token of the form "um2=" plus the account are set only after that first
     * load, so the first screen runs signed out and only later navigation, such as openBookcase,
     * sees the account.
     */
    private void start(boolean loggedIn) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        if (loggedIn) {
            app.account = ACCOUNT;
            app.loginToken = "um2=" + ACCOUNT;
        }
    }

    /**
     * Puts bookId on ACCOUNT's shelf through ReaderTest.collect; tests call it before start so the
     * shelf already holds the book when the bookcase first loads it.
     */
    private static void collect(String bookId) throws Exception {
        ReaderTest.collect(ACCOUNT, bookId);
    }

    /**
     * Clicks the bookcase tab and waits up to 5 s for fragment_layout to hold a
     * SecondBookCaseFragment. It then settles for up to 15 s so the shelf loads have finished
     * before the fragment is returned.
     */
    private SecondBookCaseFragment openBookcase() throws Exception {
        activity.findViewById(R.id.main_tab_bookcase).performClick();
        ReaderTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment, 5000);
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        return (SecondBookCaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * The visible strings under root; tests check that a title is in this list and pass the list
     * as the failure message.
     */
    private static List<String> texts(View root) {
        return StartApp.visibleTexts(root);
    }

    /**
     * From the store home, signed in as account (a shelf of its own: the reader's shelf is the other tests'; a member id
     * apart from the account, as a sign-in gives), 加入書架 on a book.
     */
    private void shelve(String account, String title) throws Exception {
        // openHome hands back a new activity, so app is read again from it rather than kept from
        // an earlier start.
        activity = StoreHomeTest.openHome();
        app = (MyGlobalValue) activity.getApplication();
        // Every tap that follows acts as this member; the tests that use shelve then look up
        // stored chapters under that account.
        activity.onMemberLogin(account, account, "1359524473", account, "");
        // The first tap opens the book's page; 加入書架 there adds it to this account's shelf.
        StoreHomeTest.tap(activity, title);
        StoreHomeTest.tap(activity, "加入書架");
    }

    /** With the network off: the bookcase → 前往本地書櫃 → the first local book. */
    private void openFirstLocalBookOffline() throws Exception {
        // With no active network info the connectivity manager reports no connection, and the
        // bookcase then shows its network-abnormal layout. This setting stays in place for the
        // rest of the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SecondBookCaseFragment bookcase = openBookcase();
        // The abnormal layout's button leads to the local shelf; its rows appear in
        // app.listRecycler, which may take up to 15 s to fill.
        bookcase.getView().findViewById(R.id.SecondBookCase_NetworkAbnormal_layout_button_BookCase).performClick();
        ReaderTest.waitFor(() -> app.listRecycler != null && app.listRecycler.getChildCount() > 0, 15000);
        app.listRecycler.getChildAt(0).findViewById(R.id.adapter_secondbookcase_all).performClick();
    }

    /**
     * The cloud shelf is the last tab, so its index is the tab count minus one; book 1002 is
     * expected to show under the title Letters in Spring.
     */
    @Test
    public void cloudTabListsShelfBooks() throws Exception {
        collect("1002");
        start(true);
        SecondBookCaseFragment bookcase = openBookcase();
        bookcase.viewPager.setCurrentItem(bookcase.tabLayout.getTabCount() - 1);
        ReaderTest.waitFor(() -> texts(bookcase.getView()).contains("Letters in Spring"), 15000);
        assertTrue(texts(bookcase.getView()).toString(), texts(bookcase.getView()).contains("Letters in Spring"));
    }

    /** Tapping a cloud book stores it locally; the local tab then lists it. */
    @Test
    public void localTabShowsBookAddedFromCloud() throws Exception {
        collect("1002");
        start(true);
        SecondBookCaseFragment bookcase = openBookcase();
        bookcase.viewPager.setCurrentItem(bookcase.tabLayout.getTabCount() - 1);
        ReaderTest.waitFor(() -> app.shelfRecycler != null && app.shelfRecycler.getChildCount() > 0, 15000);
        // Tapping a cloud row is what stores the book locally; the next wait polls productDao
        // until ACCOUNT has a local row.
        app.shelfRecycler.getChildAt(0).findViewById(R.id.adapter_secondbookcase_all).performClick();
        ReaderTest.waitFor(() -> !app.productDao.findLocalByAccount(ACCOUNT).isEmpty(), 15000);
        // Only 1002 is collected here, so the first local row must be that book.
        assertEquals("1002", app.productDao.findLocalByAccount(ACCOUNT).get(0).productId);
        // Tab 0 is the local shelf.
        bookcase.viewPager.setCurrentItem(0);
        ReaderTest.waitFor(() -> texts(bookcase.getView()).contains("Letters in Spring"), 15000);
        assertTrue(texts(bookcase.getView()).toString(), texts(bookcase.getView()).contains("Letters in Spring"));
    }

    /** Book 1002 collected, signed in: the bookcase's cloud tab, put in edit mode by a long press on its first book. */
    SecondBookCaseFragment cloudShelfInEditMode() throws Exception {
        collect("1002");
        start(true);
        SecondBookCaseFragment bookcase = openBookcase();
        bookcase.viewPager.setCurrentItem(bookcase.tabLayout.getTabCount() - 1);
        ReaderTest.waitFor(() -> app.shelfRecycler != null && app.shelfRecycler.getChildCount() > 0, 15000);
        View item = app.shelfRecycler.getChildAt(0);
        // Centre of the first row in the recycler's own coordinates, for example a row at x 0 and
        // width 300 gives x 150.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        // Only ACTION_DOWN is sent, with no UP, so the press is held.
        app.shelfRecycler.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for one second runs past the platform's long-press timeout, which
        // is what turns the held press into a long press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(app.editMode);
        return bookcase;
    }

    /** Long press starts edit mode; the selected book is removed from the shelf. */
    @Test
    public void removesSelectedBookFromShelf() throws Exception {
        SecondBookCaseFragment bookcase = cloudShelfInEditMode();
        // In edit mode a row click selects the book instead of opening it, so exactly one id is
        // selected.
        app.shelfRecycler.getChildAt(0).findViewById(R.id.adapter_secondbookcase_all).performClick();
        assertEquals(1, app.selectedBookIds.size());
        bookcase.getView().findViewById(R.id.SecondBookCase_EditBottom_delete).performClick();
        // Waits up to 20 s for the shelf to be empty and edit mode to end; the tests that need
        // 1002 call collect again first, so removing it here leaves no gap for them.
        ReaderTest.waitFor(() -> app.shelfBooks != null && app.shelfBooks.length() == 0 && !app.editMode, 20000);
        assertEquals(0, app.shelfBooks.length());
    }

    /** A local book opens in the reader at its saved chapter; back shows the bookcase again. */
    @Test
    public void localBookOpensInReader() throws Exception {
        SecondBookCaseFragment bookcase = readLocalBook();
        // back: the bookcase shows again behind the reader, with the tab bar
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // Both the fragment and the bottom tab bar must be shown, not merely attached.
        assertTrue(bookcase.getView().isShown() && activity.findViewById(R.id.main_bottom_bar).isShown());
    }

    /** After a 本地 book is read and left, a chapter opened from the store shows its text. */
    @Test
    public void storeChapterShowsAfterLocalBookIsLeft() throws Exception {
        readLocalBook();
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // From the store tab, the book page, its contents list and the second chapter are opened
        // in turn.
        StoreHomeTest.tap(activity, "市集");
        StoreHomeTest.tap(activity, "Letters in Spring");
        StoreHomeTest.tap(activity, "目錄");
        StoreHomeTest.tap(activity, "Second Letter");
        NovelChapterFragment reader = (NovelChapterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // Pager index 1 holds the text of Second Letter; up to 20 s are allowed for it to load.
        ReaderTest.waitFor(() -> ReaderTest.page(reader, 1).contains("squeak"), 20000);
        assertTrue(ReaderTest.page(reader, 1).contains("I found it. It does squeak."));
    }

    /** The cloud shelf's Letters in Spring is stored locally, then read from the 本地 tab. */
    private SecondBookCaseFragment readLocalBook() throws Exception {
        collect("1002");
        start(true);
        SecondBookCaseFragment bookcase = openBookcase();
        bookcase.viewPager.setCurrentItem(bookcase.tabLayout.getTabCount() - 1);
        ReaderTest.waitFor(() -> app.shelfRecycler != null && app.shelfRecycler.getChildCount() > 0, 15000);
        // Same storing step as localTabShowsBookAddedFromCloud: the cloud row tap creates the
        // local row that the local tab then lists.
        app.shelfRecycler.getChildAt(0).findViewById(R.id.adapter_secondbookcase_all).performClick();
        ReaderTest.waitFor(() -> !app.productDao.findLocalByAccount(ACCOUNT).isEmpty(), 15000);
        bookcase.viewPager.setCurrentItem(0);
        ReaderTest.waitFor(() -> app.listRecycler != null && app.listRecycler.getChildCount() > 0, 15000);
        app.listRecycler.getChildAt(0).findViewById(R.id.adapter_secondbookcase_all).performClick();
        // Clicking the local row replaces the bookcase in fragment_layout with the reader; the
        // wait ends once that swap has happened.
        ReaderTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment, 20000);
        NovelChapterFragment reader = (NovelChapterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // at its saved chapter: the first letter, or the second when an earlier test read it last
        ReaderTest.waitFor(() -> ReaderTest.page(reader, reader.pager.getCurrentItem()).contains("squeak"), 20000);
        assertTrue(ReaderTest.page(reader, reader.pager.getCurrentItem()).contains("squeak"));
        return bookcase;
    }

    /** Reading a chapter records it: the book's row keeps the last chapter read. */
    @Test
    public void readingRecordKeepsLastChapter() throws Exception {
        // Opens the reader for book 1002 directly through FragmentSwitcher instead of through the
        // bookcase.
        start(true);
        com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher.switchPage(activity, MyGlobalValue.getReaderType(),
                NovelChapterFragment.newInstance("1002", 1), NovelChapterFragment.getPageType());
        // optString gives an empty string when the key is absent, so the poll keeps waiting
        // instead of throwing until the record holds "2".
        ReaderTest.waitFor(() -> {
            List<BookRecord> rows = app.productDao.findByProductAndAccount("1002", ACCOUNT);
            return !rows.isEmpty() && new JSONObject(rows.get(0).jsonObjectString).optString("last_reading_chapter_id").equals("2");
        }, 20000);
        List<BookRecord> rows = app.productDao.findByProductAndAccount("1002", ACCOUNT);
        assertEquals("2", new JSONObject(rows.get(0).jsonObjectString).optString("last_reading_chapter_id"));
    }

    /** A book read and downloaded whole (全書下載) opens from the local shelf and reads with the network off. */
    @Test
    public void downloadedBookReadsOffline() throws Exception {
        // The Harbour Lights is product 1001, shelved by the writer account; app.account is that
        // account from here on.
        shelve("writer@example.com", "The Harbour Lights");
        StoreHomeTest.tap(activity, "目錄");
        StoreHomeTest.tap(activity, "Chapter 1: The Bottle");
        // The whole-book download control exists only once the reader is showing, so the test
        // waits for it before clicking.
        ReaderTest.waitFor(() -> activity.findViewById(R.id.novelchaptercontentlist_alldownload_layout) != null, 20000);
        activity.findViewById(R.id.novelchaptercontentlist_alldownload_layout).performClick();
        // The download counts as finished once four chapters of 1001 are stored under the
        // signed-in account.
        ReaderTest.waitFor(() -> app.chapterContentDb.findOrderedByProduct("1001", app.account).size() == 4, 30000);

        openFirstLocalBookOffline();
        // The reader is ready offline once its first WebView has been given data through
        // loadDataWithBaseURL; the assertion then looks for chapter 1's text in that data.
        ReaderTest.waitFor(() -> StoreHomeTest.page(activity) instanceof NovelChapterFragment && ((NovelChapterFragment) StoreHomeTest.page(activity)).webViews != null
                && ((NovelChapterFragment) StoreHomeTest.page(activity)).webViews.length > 0 && shadowOf(((NovelChapterFragment) StoreHomeTest.page(activity)).webViews[0]).getLastLoadDataWithBaseURL() != null, 20000);
        assertTrue(shadowOf(((NovelChapterFragment) StoreHomeTest.page(activity)).webViews[0]).getLastLoadDataWithBaseURL().data.contains("green bottle"));
    }

    /**
     * A new member reads a shelved book's free chapters online (全書下載 then has nothing left: they are stored under the
     * account); offline the book opens from 本地 and shows each of them.
     */
    @Test
    public void bookReadOnlineReadsOffline() throws Exception {
        // A new account on every run, built from System.nanoTime, so no earlier test or run has
        // chapters stored under it.
        String account = "online" + System.nanoTime() + "@example.com";
        shelve(account, "The Harbour Lights");
        StoreHomeTest.tap(activity, "目錄");
        StoreHomeTest.tap(activity, "Chapter 1: The Bottle");
        NovelChapterFragment online = (NovelChapterFragment) StoreHomeTest.page(activity);
        ReaderTest.waitFor(() -> ReaderTest.page(online, 0).contains("green bottle"), 20000);
        // Paging to index 1 makes the reader fetch and show chapter 2 online, so both free
        // chapters have now been read.
        online.pager.setCurrentItem(1, true);
        ReaderTest.waitFor(() -> ReaderTest.page(online, 1).contains("old harbour"), 20000);
        activity.findViewById(R.id.novelchaptercontentlist_alldownload_layout).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        // Two chapters are stored: the two paged through online, with the download click adding
        // none.
        assertEquals(2, app.chapterContentDb.findOrderedByProduct("1001", account).size());

        openFirstLocalBookOffline();
        ReaderTest.waitFor(() -> StoreHomeTest.page(activity) instanceof NovelChapterFragment, 20000);
        NovelChapterFragment offline = (NovelChapterFragment) StoreHomeTest.page(activity);
        // Pages 0 and 1 are shown in turn without smooth scrolling; the failure message gives the
        // index and the page text.
        for (int i = 0; i < 2; i++) {
            offline.pager.setCurrentItem(i, false);
            StartApp.settle(activity.getWindow().getDecorView(), 5000);
            assertTrue(i + ": " + ReaderTest.page(offline, i), ReaderTest.page(offline, i).contains(i == 0 ? "green bottle" : "old harbour"));
        }
    }

    /** Offline, a shelved book whose chapter list is not kept answers with the incomplete-data message, not the reader. */
    @Test
    public void undownloadedBookOfflineAsksForNetwork() throws Exception {
        // Case File 10 is product 1110; its stored chapter list is deleted next, so the local copy
        // lacks chapter data.
        shelve("writer@example.com", "Case File 10");
        app.chapterStore.deleteByProductAndAccount("1110", "writer@example.com");
        openFirstLocalBookOffline();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        assertEquals("書籍資料不完整，請連接網路後再行操作", ShadowToast.getTextOfLatestToast());
        // The reader never opens: the bookcase stays the current page.
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof SecondBookCaseFragment);
    }

    /** The bookcase keeps the tab bar. Signed out its empty shelf asks to log in; signed in, 前往市集 opens the store. */
    @Test
    public void emptyBookcaseKeepsTabBarAndLeadsToStore() throws Exception {
        start(false);
        openBookcase();
        assertTrue(activity.findViewById(R.id.main_bottom_bar).isShown());
        // Signed out, the empty shelf does not offer 前往市集.
        assertTrue(texts(activity.getWindow().getDecorView()).toString(), !texts(activity.getWindow().getDecorView()).contains("前往市集"));
        // Signing in by fields does not redraw the open bookcase, so the test leaves for the store
        // tab and opens the bookcase again to load it with the account.
        app.account = "author2@example.com";
        app.loginToken = "um2=author2@example.com";
        activity.findViewById(R.id.main_tab_store).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        openBookcase();
        StoreHomeTest.tap(activity, "前往市集");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof HomeFragment);
    }

    /** Select-all on the cloud shelf, then back out of the bookcase: coming back lists the shelf again. */
    @Test
    public void cloudShelfShowsAfterLeavingSelectAll() throws Exception {
        SecondBookCaseFragment bookcase = cloudShelfInEditMode();
        // Select-all is pressed while edit mode is on, and then the bookcase is left with back.
        bookcase.getView().findViewById(R.id.SecondBookCase_EditBottom_selectAll).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        activity.findViewById(R.id.main_tab_store).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // The bookcase is reached again through the store tab, and its cloud tab must list the
        // shelf once more.
        SecondBookCaseFragment again = openBookcase();
        again.viewPager.setCurrentItem(again.tabLayout.getTabCount() - 1);
        ReaderTest.waitFor(() -> texts(again.getView()).contains("Letters in Spring"), 15000);
        assertTrue(texts(again.getView()).toString(), texts(again.getView()).contains("Letters in Spring"));
    }

    @Test
    public void offlineViewWithoutNetwork() throws Exception {
        start(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SecondBookCaseFragment bookcase = openBookcase();
        // Without a network the abnormal layout is visible on opening; its bookcase button hides
        // it.
        assertEquals(View.VISIBLE, bookcase.getView().findViewById(R.id.SecondBookCase_NetworkAbnormal_layout).getVisibility());
        bookcase.getView().findViewById(R.id.SecondBookCase_NetworkAbnormal_layout_button_BookCase).performClick();
        assertEquals(View.GONE, bookcase.getView().findViewById(R.id.SecondBookCase_NetworkAbnormal_layout).getVisibility());
    }

    /** 本地 starts in the layout showType names: a list by default; after the toggle to grid, a grid when the bookcase is opened again. */
    @Test
    public void localShelfFollowsShowType() throws Exception {
        start(true);
        SecondBookCaseFragment bookcase = openBookcase();
        ReaderTest.waitFor(() -> app.listRecycler != null, 15000);
        // A new activity starts with showType list, a non-grid layout manager and the local
        // adapter.
        assertEquals("list", app.showType);
        assertTrue(String.valueOf(app.listRecycler.getLayoutManager()), !(app.listRecycler.getLayoutManager() instanceof GridLayoutManager));
        assertTrue(String.valueOf(app.listRecycler.getAdapter()), app.listRecycler.getAdapter() instanceof SecondBookCaseLocalAdapter);

        // The toggle changes showType at once, but the open list keeps its layout; leaving and
        // opening the bookcase again rebuilds it as a grid.
        bookcase.showTypeButton.performClick();
        assertEquals("grid", app.showType);
        activity.findViewById(R.id.main_tab_store).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        openBookcase();
        // Waits until the rebuilt list is attached to the window, so the layout manager and
        // adapter checked next are the new ones.
        ReaderTest.waitFor(() -> app.listRecycler != null && app.listRecycler.isAttachedToWindow(), 15000);
        assertTrue(String.valueOf(app.listRecycler.getLayoutManager()), app.listRecycler.getLayoutManager() instanceof GridLayoutManager);
        // The grid uses the very adapter instance held in app.gridAdapter, not a copy.
        assertTrue(app.listRecycler.getAdapter() == app.gridAdapter);
    }
}
