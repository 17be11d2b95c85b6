/*
 * Checks MainActivity's navigation under Robolectric against the local server. It covers which
 * fragment fills fragment_layout after tab clicks and back presses, whether the bottom bar
 * returns, the offline overlay with its retry, and the start-up check that logs out a stale stored
 * session. Each action is followed by StartApp.settle, so queued main-thread work and server
 * responses arrive before anything is asserted.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galmebex.ccstore.db.MemberRecord;
import com.galmebex.ccstore.gt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test builds its own activity, so the running server is the only shared setup.
        StubServer.ensureRunning();
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** The app opens on the store home; each bottom tab opens its page; the store tab lights its label again. */
    @Test
    public void bottomTabsSwitchPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(page(activity) instanceof HomeFragment);

        // tabs and pages are parallel arrays: clicking the i-th tab must show the i-th class, and
        // the store tab comes last so the loop ends back on the home page.
        int[] tabs = {R.id.main_tab_bookcase, R.id.main_tab_create, R.id.main_tab_message, R.id.main_tab_mine, R.id.main_tab_store};
        Class<?>[] pages = {SecondBookCaseFragment.class, EditorHomeFragment.class, MessageFragment.class, MemberLoginFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            StartApp.settle(activity.getWindow().getDecorView(), 10000);
            // The class's simple name is the failure message, so a failure names the tab that
            // landed somewhere else.
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page(activity)));
        }
        // Coming back to the store tab after the other four must turn its label orange again, not
        // leave the highlight on an earlier tab.
        assertEquals(activity.getResources().getColor(R.color.orange),
                ((TextView) activity.findViewById(R.id.main_tab_store_text)).getCurrentTextColor());
    }

    /** Store home → book → 目錄 → chapter, then back three times: the home has its tab bar again and the bookcase tab opens. */
    @Test
    public void backFromChapterBringsTabBarBack() throws Exception {
        MainActivity activity = StoreHomeTest.openHome();
        ((MyGlobalValue) activity.getApplication()).account = "reader@example.com";
        ((MyGlobalValue) activity.getApplication()).loginToken = "um2=reader@example.com";
        StoreHomeTest.tap(activity, "Letters in Spring");
        StoreHomeTest.tap(activity, "目錄");
        StoreHomeTest.tap(activity, "Second Letter");
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof NovelChapterFragment);
        // The three back presses undo, in turn, the chapter, the contents list and the book page.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            StartApp.settle(activity.getWindow().getDecorView(), 10000);
        }
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.main_bottom_bar).isShown());
        StoreHomeTest.tap(activity, "書櫃");
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof SecondBookCaseFragment);
    }

    /** A tab's page is a root however it was reached: a book → 書櫃 → back, and a book → 登入評論 → back, go to 市集. */
    @Test
    public void backOnTabPageReachedFromBookGoesToStore() throws Exception {
        MainActivity activity = StoreHomeTest.openHome();
        StoreHomeTest.tap(activity, "Letters in Spring");
        // Back from a tab page reached from a book goes to the store home, not back to the book.
        StoreHomeTest.tap(activity, "書櫃");
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.main_bottom_bar).isShown());
        StoreHomeTest.tap(activity, "Letters in Spring");
        StoreHomeTest.tap(activity, "登入評論");
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof MemberLoginFragment);
        activity.onBackPressed();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof HomeFragment);
    }

    /** Offline, a tab shows the network overlay instead of its page; "重新整理" opens the page once the network is back. */
    @Test
    public void offlineTabWaitsForRetry() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so the very same object can be put
        // back before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.findViewById(R.id.main_tab_message).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_loading).getVisibility());
        // Offline, the click leaves the home page in place and only brings up the overlay.
        assertTrue(page(activity) instanceof HomeFragment);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry checks the network again and opens the messages tab that was asked for before.
        activity.findViewById(R.id.main_loading_retry).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());
        assertTrue(page(activity) instanceof MessageFragment);
    }

    /** A stored session that the member server no longer knows (status "002") is logged out at start. */
    @Test
    public void timedOutSessionIsLoggedOutAtStart() throws Exception {
        MyGlobalValue app = (MyGlobalValue) RuntimeEnvironment.getApplication();
        // A logged-in member row is written before the activity exists, so the start-up check
        // finds it.
        MemberRecord member = new MemberRecord();
        member.memberAccount = "gone@example.com";
        member.cookieUm2 = "expired";
        member.loginStatus = "true";
        member.deviceId = "robolectric";
        app.memberDao.insertMember(member);

        Robolectric.buildActivity(MainActivity.class).setup();
        // The logout happens off the test's thread: the loop idles the main looper in 100 ms steps
        // and sleeps 50 ms of real time, for up to 10 s, until no logged-in row is left.
        long end = System.currentTimeMillis() + 10000;
        while (!app.memberDao.findLoggedIn().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(app.memberDao.findLoggedIn().isEmpty());
        // The start-up logout clears the in-memory token as well as the row.
        assertEquals("", app.loginToken);
    }
}
