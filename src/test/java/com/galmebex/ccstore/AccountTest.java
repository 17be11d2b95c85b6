/*
 * Drives the app's Mine tab under Robolectric against the local StubServer: setUp starts the
 * server, launches MainActivity and signs a reader in by setting the account and token on the
 * application object. Tests open pages by clicking as a user would, wait with waitFor and
 * StartApp.settle, then check the visible texts and read server state back through post. Server
 * data a test changes, such as the nickname, is restored so that later tests see the seeded
 * values.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.iab.udniablib.util.IabHelper;
import com.galmebex.iab.udniablib.util.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The Mine tab (我的) of a signed-in reader, on a phone-sized screen: member page, profile edit, top-up, records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AccountTest {

    private static final String READER = "reader@example.com";
    private static final String WRITER = "writer@example.com";
    private MainActivity activity;
    private MyGlobalValue app;

    /** A form POST to the stub server, as the app's own requests are sent; the JSON answer. */
    static JSONObject post(String route, String form) throws Exception {
        // Proxy.NO_PROXY keeps the request on the loopback server even when a system proxy is set;
        // setDoOutput makes it a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT + "/dcstore/" + route)
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop, and the 4 KB buffer is
            // appended chunk by chunk; getInputStream throws on an error status, which fails the
            // test.
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        // The answer must be a JSON object; an array or an empty body makes the constructor throw
        // JSONException.
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Uploads an avatar for account (AccountData edit with a writer_avatar file part), as the profile page does. */
    static void uploadWriterAvatar(String account) throws Exception {
        String b = "Boundary-test";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT + "/dcstore/AccountData")
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        // Each part is framed by CRLF and the boundary, and the closing boundary ends with "--";
        // the file part holds the three bytes png, which is enough for the server to see a
        // writer_avatar upload.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"writer_avatar\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\npng\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"account\"\r\n\r\n"
                + account + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nedit\r\n--" + b + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Only the status is checked; the response body is never read.
        assertEquals(200, c.getResponseCode());
    }

    static void waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // done is checked first, so a condition that is already true returns without idling; on
        // timeout the method returns quietly, and callers assert afterwards.
        while (!done.call() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 100 ms of scheduled time, running posted UI
            // work and delays, then sleeps 50 ms of real time so background requests can progress;
            // a 5000 ms timeout allows at most about 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static int points() throws Exception {
        // remain_u_point arrives as a decimal string and is truncated, so "120.0" gives 120; tests
        // rebuild the displayed form with (double), so 120 shows as "120.0點".
        return (int) Double.parseDouble(post("PointRecord", "account=" + READER + "&type=P&period=").getString("remain_u_point"));
    }

    @Before
    public void setUp() throws Exception {
        // Starts the server only when it is not already running, so one server is shared across
        // tests.
        StubServer.ensureRunning();
        // setup() runs create, start and resume, so the first screen is built before the settle.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // The account and token are set after launch, so pages opened afterwards, such as the Mine
        // tab, request data for this reader.
        app.account = READER;
        app.loginToken = "um2=" + READER;
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private void openMine() throws Exception {
        activity.findViewById(R.id.main_tab_mine).performClick();
        // The click only starts a fragment switch; waiting for the fragment type first and then
        // settling lets its network loads finish.
        waitFor(() -> page() instanceof UserInformationFragment2, 5000);
        StartApp.settle(root(), 15000);
    }

    /** Scrolls the member menu to a row, as a user swipes the list. */
    private void showMenuRow(int position) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.userinformation_v1_recycle)).scrollToPosition(position);
        // scrollToPosition only brings the row into view; settling lets the RecyclerView bind it
        // so that its texts can be found.
        StartApp.settle(root(), 3000);
    }

    /** Presses the clickable view (or its nearest clickable parent) that shows text. */
    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // longer label can also match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Walks up from each match until it finds a view with a click listener; the first such
            // view across all matches is pressed, and the walk stops at a parent that is not a
            // View.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    p.performClick();
                    return;
                }
            }
        }
        // Listing the visible texts makes a missing label easy to diagnose.
        throw new AssertionError("nothing to press with " + text + " in " + StartApp.visibleTexts(root));
    }

    /** 我的 shows the reader tab: nickname, the point balance on 我要儲值 and the menu. */
    @Test
    public void memberPageShowsProfile() throws Exception {
        openMine();
        List<String> texts = StartApp.visibleTexts(root());
        assertTrue(texts.toString(), texts.contains("Reader One"));
        assertTrue(texts.contains("消費紀錄"));
        // The loading overlay must be hidden once the page has settled.
        assertEquals(View.GONE, app.loadingView.getVisibility());
        showMenuRow(1);
        texts = StartApp.visibleTexts(root());
        assertTrue(texts.toString(), texts.contains("我要儲值"));
        // The balance comes from the server, so the text shown must equal the current point count
        // in its double form.
        assertTrue(texts.contains((double) points() + "點"));
    }

    /** 隱私權政策 opens the page in the Mine page's web panel over the loading; back closes it. */
    @Test
    public void privacyRowShowsThePageAndBackClosesIt() throws Exception {
        openMine();
        // Row 3 holds the privacy entry; it is scrolled into view before the click because rows
        // that are not bound have no views.
        showMenuRow(3);
        clickText(root(), "隱私權政策");
        View panel = activity.findViewById(R.id.userinformation_v1_webView_layout);
        assertTrue(panel.isShown());
        assertEquals("https://story.galmebex.com/dcstore/gt-privacy.jsp",
                shadowOf((WebView) activity.findViewById(R.id.userinformation_v1_webView)).getLastLoadedUrl());
        assertEquals(View.GONE, app.loadingView.getVisibility());
        assertEquals(View.GONE, app.progressView.getVisibility());
        // Back must close only the web panel and leave the Mine page in place.
        activity.onBackPressed();
        assertTrue(!panel.isShown() && page() instanceof UserInformationFragment2);
    }

    /** The seeded writer (who agreed to the writer terms) gets the 作者 tab with their pen name and its menu. */
    @Test
    public void writerTabShowsPenName() throws Exception {
        openWriterTab();
        List<String> texts = StartApp.visibleTexts(root());
        assertTrue(texts.toString(), texts.contains("Mei Lin"));
        assertTrue(texts.contains("銷售統計"));
    }

    /**
     * 銷售統計 on the 作者 tab opens the statistics page with the writer's works (ProductStatistics);
     * its period picker reloads them for the period chosen.
     */
    @Test
    public void salesStatisticsListsWorks() throws Exception {
        openWriterTab();
        clickText(root(), "銷售統計");
        waitFor(() -> page() instanceof SalesStatisticsFragment, 5000);
        StartApp.settle(root(), 15000);
        AuthorToolsTest.assertOpaque(activity);
        List<String> texts = StartApp.visibleTexts(root());
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));

        activity.findViewById(R.id.UserInformation_v1_SalesStatistics_Content_selectType_layout).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Idling lays out the dialog so that its option views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle(); // the picker is laid out
        AuthorToolsTest.text(picker.getWindow().getDecorView(), "近一個月").performClick();
        picker.findViewById(R.id.radio_group_ok).performClick();
        StartApp.settle(root(), 10000);
        texts = StartApp.visibleTexts(root());
        // After a period is chosen, both the picker's label and the reloaded work list must be
        // shown.
        assertTrue(texts.toString(), texts.contains("近一個月") && texts.contains("The Harbour Lights"));
    }

    private void openWriterTab() throws Exception {
        app.account = WRITER;
        // Switching to the writer before openMine makes the Mine page load the writer's data; tab
        // 1 is the 作者 tab.
        app.loginToken = "um2=" + WRITER;
        openMine();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        StartApp.settle(root(), 10000);
    }

    /** The edit page saves a new nickname (multipart AccountData) and the profile page shows it. */
    @Test
    public void profileEditIsSaved() throws Exception {
        openMine();
        activity.findViewById(R.id.userinformation_v1_userimage_edit).performClick();
        waitFor(() -> page() instanceof UserInformationModifyFragment, 5000);
        StartApp.settle(root(), 10000);
        ((EditText) activity.findViewById(R.id.UserName_et)).setText("Night Reader");
        activity.findViewById(R.id.UserInformationModify_submit).performClick();
        // Saving returns to UserInformationFragment, not to the UserInformationFragment2 that
        // openMine waits for.
        waitFor(() -> page() instanceof UserInformationFragment, 10000);
        StartApp.settle(root(), 15000);
        try {
            // The server value is checked before the page text, so a failure shows whether the
            // saving or the showing broke.
            assertEquals("Night Reader", post("AccountData", "account=" + READER + "&action=select").getString("reader_nickname"));
            assertTrue(StartApp.visibleTexts(root()).contains("Night Reader"));
        } finally {
            // Restores the seeded nickname even when an assertion failed, because other tests
            // expect it.
            post("AccountData", "account=" + READER + "&action=edit&reader_nickname=Reader+One");
        }
    }

    /** 我要儲值 asks the reading-service subscription first; unsubscribed, only the subscribe prompt shows. */
    @Test
    public void topUpNeedsTheSubscription() throws Exception {
        openMine();
        showMenuRow(1);
        clickText(root(), "我要儲值");
        StartApp.settle(root(), 10000);
        // The prompt is an AlertDialog, and the page stays on the Mine fragment because the top-up
        // page opens only after subscribing.
        assertEquals("閱讀海量小說，每月只要 49 元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(page() instanceof UserInformationFragment2);
    }

    /**
     * The top-up page: buying through the billing stand-in stays unpaid and grants nothing; a
     * purchase recorded by the test is credited once (IAPUPointShipping) and then consumed.
     */
    @Test
    public void topUpCreditsOnlyARecordedPurchaseOnce() throws Exception {
        int before = points();
        // No account can subscribe here (see topUpNeedsTheSubscription), so the page is opened as the gate would.
        FragmentUtils.FragmentSwitcher.switchPage(activity, MyGlobalValue.getReaderType(),
                UserInformationReserveValueFragment.newInstance(), UserInformationReserveValueFragment.getPageType());
        waitFor(() -> page() instanceof UserInformationReserveValueFragment, 5000);
        StartApp.settle(root(), 15000);
        // Buying through the page alone must not change the balance.
        clickText(root(), "50 points");
        StartApp.settle(root(), 5000);
        assertEquals(before, points());

        // nanoTime makes the order id unique on every run, so it cannot collide with an order
        // recorded in an earlier run.
        String order = "GPA.test-" + System.nanoTime();
        IabHelper.recordPurchase(new Purchase("points_50", order,
                "{\"orderId\":\"" + order + "\",\"productId\":\"points_50\"}", System.currentTimeMillis()));
        ((UserInformationReserveValueFragment) page()).queryInventory();
        StartApp.settle(root(), 15000);
        // The recorded 50-point purchase is credited once: with 120 points before, the balance
        // reads 170.
        assertEquals(before + 50, points());
        ((UserInformationReserveValueFragment) page()).queryInventory();
        StartApp.settle(root(), 5000);
        // A second inventory query finds the purchase consumed and credits nothing more.
        assertEquals(before + 50, points());
        // The page shows the balance in double form, so 170 appears as "170.0 U利點數".
        assertTrue(StartApp.visibleTexts(root()).contains((double) (before + 50) + " U利點數"));
    }

    /** 消費紀錄 opens the records page: two chapters bought with points are listed under 使用明細, not under 購買紀錄. */
    @Test
    public void boughtChaptersListedInUseDetails() throws Exception {
        // Two chapters are bought with points through PointAuth before the page opens, so the
        // records page reads them on its first load.
        post("PointAuth", "account=" + READER + "&id=2001&chapter_id=2");
        post("PointAuth", "account=" + READER + "&id=1001&chapter_id=3");
        openMine();
        clickText(root(), "消費紀錄");
        waitFor(() -> page() instanceof ConsumerRecordsFragment, 10000);
        StartApp.settle(root(), 10000);
        String bought = StartApp.visibleTexts(activity.findViewById(R.id.fragment_userinformation_v1_consumerrecords_transactionrecords_recycle)).toString();
        // The purchase-records list must not show the chapters, because they were paid for with
        // points.
        assertTrue(bought, !bought.contains("The First Village") && !bought.contains("The Keeper"));
        ((TabLayout) page().getView().findViewById(R.id.tabs)).getTabAt(1).select();  // 使用明細
        StartApp.settle(root(), 5000);
        List<String> used = StartApp.visibleTexts(activity.findViewById(R.id.fragment_userinformation_v1_consumerrecords_userdetails_recycle));
        // Each use row shows the book title in 《》 followed by the chapter title.
        assertTrue(used.toString(), used.contains("《Tea Roads of the Mountains》 The First Village")
                && used.contains("《The Harbour Lights》 Chapter 3: The Keeper"));
    }
}
