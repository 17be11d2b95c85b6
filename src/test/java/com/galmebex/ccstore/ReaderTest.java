/*
 * Drives NovelChapterFragment, the chapter reader, against the local server's books: opening and
 * paging chapters, buying locked chapters with points, font size, auto-buy, and whole-book
 * download with its notification. Tests reach into the fragment's arrays (webViews, pageViews,
 * buyLayouts, pageLabels, checkBoxes), which are indexed by chapter position, and read chapter
 * text from the last HTML each shadow WebView was given. Loading runs off the main thread, so
 * waitFor polls a condition while moving the main looper forward. waitFor never fails by itself;
 * the assertion after it reports a timeout. Point balances are read from the server before and
 * after a purchase, because several tests use the same members.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.galmebex.ccstore.db.ChapterItem;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private MainActivity activity;
    private MyGlobalValue app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    /**
     * Returns quietly on timeout, so callers must assert afterwards. Each round idles the main
     * looper through 100 ms of its time and sleeps 50 ms of real time so server responses on other
     * threads can arrive.
     */
    static void waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The reader as a book page opens it: NovelChapterFragment.newInstance(book, chapter index). */
    private NovelChapterFragment openReader(String bookId, int position) throws Exception {
        // Opens the reader with the same switchPage call a book page makes, so its page type and
        // back handling match a real opening.
        FragmentUtils.FragmentSwitcher.switchPage(activity, MyGlobalValue.getReaderType(),
                NovelChapterFragment.newInstance(bookId, position), NovelChapterFragment.getPageType());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof NovelChapterFragment, 5000);
        // If the wait timed out, this cast fails with a ClassCastException rather than an
        // assertion message.
        return (NovelChapterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    static String page(NovelChapterFragment reader, int index) {
        // Returns "" instead of throwing while the array or the web view at that index does not
        // exist yet, so polling conditions can call it from the very start.
        if (reader.webViews == null || reader.webViews.length <= index || reader.webViews[index] == null) return "";
        WebView web = reader.webViews[index];
        // Only content given through loadDataWithBaseURL counts; javascript: URLs such as the font
        // change are loads of a URL and leave this value alone.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Puts a book on the member's shelf on the server, as the book page's shelf button does. */
    static void collect(String account, String bookId) throws Exception {
        // Proxy.NO_PROXY keeps the request off any system proxy and sends it straight to the local
        // server.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.HTTP_PORT
                + "/dcstore/CollectManager").openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("account=" + account + "&action=add&id=" + bookId).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Only the 200 status is checked; the response body is not read.
        assertEquals(200, c.getResponseCode());
    }

    private void logIn(String account) {
        // Sets only the application's account and a token built as "um2=" plus the account; no
        // login flow or database row is involved.
        app.account = account;
        app.loginToken = "um2=" + account;
    }

    @Test
    public void opensBookAndShowsChapterText() throws Exception {
        NovelChapterFragment reader = openReader("1001", 0);
        waitFor(() -> page(reader, 0).contains("green bottle"), 20000);
        assertTrue(page(reader, 0), page(reader, 0).contains("The tide came in at dusk"));
        assertEquals("Chapter 1: The Bottle", reader.titleView.getText().toString());
        // the title keeps clear of the top bar's icons
        assertTrue(reader.titleView.getRight() <= reader.getView().findViewById(R.id.fragment_novelchaptercontent_icons).getLeft());
    }

    @Test
    public void nextChapterShowsItsText() throws Exception {
        NovelChapterFragment reader = openReader("1001", 0);
        waitFor(() -> page(reader, 0).contains("green bottle"), 20000);
        // Pages to index 1, the second chapter, whose web view is filled on its own load.
        reader.pager.setCurrentItem(1, true);
        waitFor(() -> page(reader, 1).contains("old harbour"), 20000);
        assertTrue(page(reader, 1), page(reader, 1).contains("The map showed the old harbour"));
    }

    /**
     * From the contents, a locked chapter shows the buy panel with the member's balance; 立即扣點 opens it and the
     * server's balance drops. A second book read next shows its chapter too.
     */
    @Test
    public void lockedChapterBoughtThenAnotherBookRead() throws Exception {
        int before = Integer.parseInt(AccountTest.post("PointRecord", "account=reader@example.com&type=P").getString("remain_u_point"));
        // The label shows the balance as a double, so a balance of 20 appears as "20.0 點".
        String balance = (double) before + " 點";  // other tests top up and spend this member's points
        MainActivity home = StoreHomeTest.openHome();
        logIn("reader@example.com");
        StoreHomeTest.tap(home, "The Harbour Lights");
        StoreHomeTest.tap(home, "目錄");
        StoreHomeTest.tap(home, "Chapter 3: The Keeper");
        waitFor(() -> StoreHomeTest.page(home) instanceof NovelChapterFragment, 20000);
        NovelChapterFragment reader = (NovelChapterFragment) StoreHomeTest.page(home);
        // Chapter 3 sits at index 2, so its page label, buy panel and web view are all the [2]
        // entries.
        waitFor(() -> reader.pageLabels != null && reader.pageLabels[2] != null && reader.pageLabels[2].getText().toString().equals(balance), 20000);
        assertEquals(balance, reader.pageLabels[2].getText().toString());
        assertEquals(View.VISIBLE, reader.buyLayouts[2].getVisibility());
        reader.pageViews[2].findViewById(R.id.fragment_novelchaptercontent_buynow_tv).performClick();
        waitFor(() -> page(reader, 2).contains("The keeper had seen"), 20000);
        assertTrue(page(reader, 2), page(reader, 2).contains("The keeper had seen the ship"));
        // One purchase costs 5 points, so the server balance drops by exactly 5; for example, 20
        // becomes 15.
        assertEquals(String.valueOf(before - 5), AccountTest.post("PointRecord", "account=reader@example.com&type=P").getString("remain_u_point"));

        for (int i = 0; i < 3; i++) {  // back through the contents and the book page to the store
            home.onBackPressed();
            StartApp.settle(home.getWindow().getDecorView(), 5000);
        }
        StoreHomeTest.tap(home, "Letters in Spring");
        StoreHomeTest.tap(home, "目錄");
        StoreHomeTest.tap(home, "Second Letter");
        // Second Letter is index 1 in that book, so its text is read from the second web view.
        waitFor(() -> page((NovelChapterFragment) StoreHomeTest.page(home), 1).contains("It does squeak"), 20000);
        assertTrue(page((NovelChapterFragment) StoreHomeTest.page(home), 1).contains("It does squeak"));
    }

    /** The bigger-font button restyles the open chapter and remembers the size for later pages. */
    @Test
    public void biggerFontRestylesChapter() throws Exception {
        NovelChapterFragment reader = openReader("1001", 0);
        waitFor(() -> page(reader, 0).contains("green bottle"), 20000);
        // fontSizeIndex points into fontSizes, and one click moves to the next entry, so the
        // stored size must not already be the last one.
        int before = reader.fontSizeIndex;
        reader.getView().findViewById(R.id.novelchaptercontent_wordlevel_big_image).performClick();
        String size = reader.fontSizes.get(before + 1);
        // The new size is applied by loading a javascript: URL that sets the body's font-size,
        // without reloading the chapter text.
        assertEquals("javascript:$('body').css('font-size','" + size + "');", shadowOf(reader.webViews[0]).getLastLoadedUrl());
        // The index is kept in the NovelChapterContentTextSize preferences; the -1 default can
        // only show up if nothing was saved.
        assertEquals(before + 1, activity.getSharedPreferences("NovelChapterContentTextSize", 0).getInt("getcontentSizeListposition", -1));
    }

    /** author2@example.com has no points: buying the paid chapter is refused and its text stays hidden. */
    @Test
    public void paidChapterStaysLockedWithoutPoints() throws Exception {
        logIn("author2@example.com");
        // Opens chapter index 2 directly, without going through the contents list.
        NovelChapterFragment reader = openReader("1001", 2);
        waitFor(() -> reader.buyLayouts != null && reader.buyLayouts[2] != null && reader.buyLayouts[2].getVisibility() == View.VISIBLE, 20000);
        reader.pageViews[2].findViewById(R.id.fragment_novelchaptercontent_buynow_tv).performClick();
        // The refusal comes as an AlertDialog whose message tells the member to top up points
        // first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("需先儲值點數"));
        assertTrue(!page(reader, 2).contains("The keeper had seen"));
    }

    /** reader@example.com has 20 points: the paid chapter (5 points) opens after buying. */
    @Test
    public void paidChapterOpensAfterBuyingWithPoints() throws Exception {
        logIn("reader@example.com");
        NovelChapterFragment reader = openReader("1001", 2);
        waitFor(() -> reader.buyLayouts != null && reader.buyLayouts[2] != null && reader.buyLayouts[2].getVisibility() == View.VISIBLE, 20000);
        reader.pageViews[2].findViewById(R.id.fragment_novelchaptercontent_buynow_tv).performClick();
        waitFor(() -> page(reader, 2).contains("The keeper had seen"), 20000);
        assertTrue(page(reader, 2), page(reader, 2).contains("The keeper had seen the ship"));
    }

    /**
     * A new member (50 points, a member id apart from the account) ticks 之後扣點不再詢問 when buying Chapter 3: Chapter 4
     * is then bought by itself, and 更多 shows the switch on.
     */
    @Test
    public void autoBuyMarkBuysTheNextChapter() throws Exception {
        // A fresh account and order id on every run make the 50-point purchase new to the server.
        String account = "keepon" + System.nanoTime() + "@example.com";
        String order = "GPA.test-" + System.nanoTime();
        // The receipt is JSON, so it is URL-encoded to keep its quotes and braces intact in the
        // form body.
        AccountTest.post("IAPUPointShipping", "account=" + account + "&udnpointid=p50&transactionid=" + order + "&receiptdata="
                + URLEncoder.encode("{\"orderId\":\"" + order + "\",\"productId\":\"points_50\"}", "UTF-8"));
        MainActivity home = StoreHomeTest.openHome();
        // Calls the activity's member login handler directly, skipping the web login.
        home.onMemberLogin(account, account, "1359524473", account, "");
        StoreHomeTest.tap(home, "The Harbour Lights");
        StoreHomeTest.tap(home, "目錄");
        StoreHomeTest.tap(home, "Chapter 3: The Keeper");
        NovelChapterFragment reader = (NovelChapterFragment) StoreHomeTest.page(home);
        waitFor(() -> reader.buyLayouts != null && reader.buyLayouts[2] != null && reader.buyLayouts[2].getVisibility() == View.VISIBLE, 20000);
        // The checkbox on chapter 3's buy panel is ticked before buying, so that purchase also
        // turns on automatic buying.
        reader.checkBoxes[2].performClick();
        reader.pageViews[2].findViewById(R.id.fragment_novelchaptercontent_buynow_tv).performClick();
        waitFor(() -> page(reader, 2).contains("The keeper had seen"), 20000);

        // Moving to index 3 (chapter 4) with no buy click; its text has to come from the automatic
        // purchase.
        reader.pager.setCurrentItem(3, true);
        waitFor(() -> page(reader, 3).contains("lamp was lit"), 20000);
        assertTrue(page(reader, 3), page(reader, 3).contains("At last the lamp was lit again"));
        // 50 points less two 5-point chapters leaves 40, which also shows chapter 4 was charged.
        assertEquals("40", AccountTest.post("PointRecord", "account=" + account + "&type=P").getString("remain_u_point"));

        reader.getView().findViewById(R.id.icon_more).performClick();
        waitFor(() -> StoreHomeTest.page(home) instanceof ChapterMoreFragment, 10000);
        StartApp.settle(home.getWindow().getDecorView(), 5000);
        // The switch is the first child of the switch layout in the first row of the 更多 list.
        Switch keepOn = (Switch) ((ViewGroup) ((RecyclerView) home.findViewById(R.id.NovelChapterContentMore_RecyclerView))
                .getChildAt(0).findViewById(R.id.adapter_novelchaptercontentmore_sw_layout)).getChildAt(0);
        assertTrue(keepOn.isChecked());
    }

    @Test
    public void wholeBookDownloadStoresChapters() throws Exception {
        String account = "download" + System.nanoTime() + "@example.com";  // no chapter of the book stored by other tests
        logIn(account);
        collect(account, "1001");
        NovelChapterFragment reader = openReader("1001", 0);
        waitFor(() -> page(reader, 0).contains("green bottle"), 20000);
        View download = activity.findViewById(R.id.novelchaptercontentlist_alldownload_layout);
        download.performClick();
        // Downloads are stored in chapterContentDb by book and account; the wait lasts up to 30 s,
        // until at least two chapters have been saved.
        waitFor(() -> app.chapterContentDb.findOrderedByProduct("1001", account).size() >= 2, 30000);
        List<ChapterItem> saved = app.chapterContentDb.findOrderedByProduct("1001", account);
        assertTrue(saved.size() >= 2);
        // Entries come back in order, so index 1 holds the second chapter's text.
        assertTrue(saved.get(1).content.contains("old harbour"));

        // swiping the progress notification away sends its cancel broadcast to NotificationBroadcastReceiver
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class); // started with the app on a device
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification is posted under id 1001; the test waits for it before
        // dismissing it.
        waitFor(() -> shadowOf(manager).getNotification(1001) != null, 10000);
        // Sending the notification's deleteIntent is what swiping it away does; idling the looper
        // then runs the receiver.
        shadowOf(manager).getNotification(1001).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(manager).getNotification(1001));
        // The receiver also clears the builder kept for id 1001 in the application's
        // notificationBuilders map.
        assertEquals(null, app.notificationBuilders.get(1001).get(1001));

    }
}
