/*
 * Checks the store home and holds the shared helpers openHome, page, findText and tap, which the
 * category and search tests also use. openHome builds MainActivity and repeats settle until the
 * "更多" link appears. tap finds a view by its exact text, climbs to the nearest ancestor with a
 * click listener, clicks it and settles. The tests cover the home sections with their see-more
 * page, and a url notification whose web page must show with no overlay and then close.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /** Opens the app on the store home and lets its requests finish. */
    static MainActivity openHome() throws Exception {
        // The page type is static, so a page left open by an earlier test in this JVM must not count as the last page.
        MyGlobalValue.readerType = PageTypes.PageType.HomeFragment;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty seconds in all, with each settle round capped at five seconds. The do-while
        // always runs at least one round. The method returns even if the link never appears, and
        // the callers' asserts then fail.
        long end = System.currentTimeMillis() + 20000;
        do {
            StartApp.settle(activity.getWindow().getDecorView(), 5000);
        } while (findText(activity.getWindow().getDecorView(), "更多") == null && System.currentTimeMillis() < end);
        return activity;
    }

    static Fragment page(MainActivity activity) {
        // The fragment_layout container holds the current page, so this is null while no page is
        // in it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** The first shown view whose text is text, or null. */
    static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match, not a part of it; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text (or its clickable parent), on the current page first, and lets the app settle. */
    static void tap(MainActivity activity, String text) throws Exception {
        Fragment current = page(activity);
        // Searching the current page first picks its copy of a text that also appears elsewhere in
        // the window; the fallback to the whole window reaches views outside the page, such as
        // tabs.
        View view = current != null && current.getView() != null ? findText(current.getView(), text) : null;
        if (view == null) {
            view = findText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull(text + " not on screen: " + StartApp.visibleTexts(activity.getWindow().getDecorView()), view);
        // If no ancestor has a listener, the climb stops at the top view, and the click there does
        // nothing.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
    }

    /** The home shows the server's sections; "更多" of one opens its page with the section's books. */
    @Test
    public void homeSectionsAndSeeMore() throws Exception {
        MainActivity activity = openHome();
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("本周最熱"));
        assertTrue(texts.toString(), texts.contains("人氣作品"));

        tap(activity, "更多");
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof HomeSeeMoreFragment);
        texts = StartApp.visibleTexts(page(activity).getView());
        assertTrue(texts.toString(), texts.contains("Letters in Spring"));
    }

    /** A url push shows its page with no loading overlay or mask over it; 關閉 closes it and a book on the home opens. */
    @Test
    public void urlPushShowsPageThenHomeBookOpens() throws Exception {
        // The static page type is reset so a page left open by an earlier test does not count.
        MyGlobalValue.readerType = PageTypes.PageType.HomeFragment;
        // A url notification: ext1 is "url", ext2 carries the address, and pushId is empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ext1", "url")
                .putExtra("ext2", "https://books.example/event").putExtra("pushId", "")).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        // The web container, loading view and mask are fields of the MyGlobalValue application,
        // not views found by id.
        MyGlobalValue app = (MyGlobalValue) activity.getApplication();
        assertTrue(app.webContainer.isShown());
        assertFalse(app.loadingView.isShown() || app.maskView.isShown());
        // The web page is closed first, so the tap reaches the book on the home beneath it.
        activity.findViewById(R.id.main_web_close).performClick();
        tap(activity, "The Harbour Lights");
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof BookInformationFragment);
    }
}
