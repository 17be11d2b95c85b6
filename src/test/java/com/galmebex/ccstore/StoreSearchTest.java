/*
 * Drives the store's search page under Robolectric against a stub server. Each search goes the
 * same way: open the home screen, tap the search button, type a keyword and submit it with the
 * keyboard's done action, then wait for the view tree to settle. The tests then check the visible
 * texts, the page fragment that is showing, or the result adapter. One test skips the search page
 * and builds the result adapters directly over empty lists, to count the rows that each layout
 * lays out on its own.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galmebex.ccstore.gt.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    /**
     * Runs before every test, because opening the home screen fetches its data from the stub
     * server.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * The first settle lets the fragment switch finish, so the assertion can see which page is
     * showing; the second settle waits for the submitted search to fill the list before the texts
     * are read. Calling onEditorAction with IME_ACTION_DONE submits the query the way the
     * keyboard's done key would.
     */
    private static List<String> search(MainActivity activity, String keyword) throws Exception {
        activity.findViewById(R.id.GT_search_btn).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof SearchFragment);
        EditText field = (EditText) activity.findViewById(R.id.search_text);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A keyword typed on the search page lists the matching books with their count. */
    @Test
    public void keywordShowsMatchingBooks() throws Exception {
        List<String> texts = search(StoreHomeTest.openHome(), "Mei Lin");
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));
        assertTrue(texts.toString(), texts.contains("Letters in Spring"));
        assertTrue(texts.toString(), texts.contains("Mei Lin ， 2 個搜尋結果"));
    }

    /** The result lists' phone and pad layouts show their own four rows, with fewer results than that. */
    @Test
    public void phoneAndPadLayoutsShowTheirOwnRows() throws Exception {
        MainActivity activity = StoreHomeTest.openHome();
        MyGlobalValue app = (MyGlobalValue) activity.getApplication();
        // Both adapters read these application-wide lists; emptying them means any rows that
        // appear come from the layouts themselves, not from data.
        app.searchAllJson = new JSONObject("{\"list\":[]}");
        app.type5ListJson = new JSONObject("{\"list\":[]}");
        // Two layout types times two adapters gives four lists, each of which must show exactly
        // four child rows.
        for (String type : new String[]{"PHONE_TYPE", "PAD_TYPE"}) {
            for (RecyclerView.Adapter<?> adapter : Arrays.asList(new SearchResultAdapter(activity, activity, type, "0"), new BookListAdapter(activity, activity, type, "5"))) {
                RecyclerView list = new RecyclerView(activity);
                list.setLayoutManager(new LinearLayoutManager(activity));
                list.setAdapter(adapter);
                // The RecyclerView is never attached to a window, so it only creates children
                // after an explicit exact measure and layout; without these two calls
                // getChildCount would stay 0.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                assertEquals(4, list.getChildCount());
            }
        }
    }

    /** A search result opens the book's page. */
    @Test
    public void resultOpensBookPage() throws Exception {
        MainActivity activity = StoreHomeTest.openHome();
        search(activity, "Harbour");
        StoreHomeTest.tap(activity, "The Harbour Lights");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationFragment);
    }

    /** A keyword nothing matches says so. */
    @Test
    public void keywordWithoutMatchSaysSo() throws Exception {
        List<String> texts = search(StoreHomeTest.openHome(), "zzzz");
        assertTrue(texts.toString(), texts.contains("zzzz ， 0 個搜尋結果"));
    }

    /** Scrolling to the end of a long result list adds the next page once: the list never holds a match twice. */
    @Test
    public void nextPageAddsEachMatchOnce() throws Exception {
        MainActivity activity = StoreHomeTest.openHome();
        search(activity, "e");
        NestedScrollView scroll =
                (NestedScrollView) activity.findViewById(R.id.SearchViewPager_NestedScrollView);
        final RecyclerView.Adapter<?> list =
                ((RecyclerView) activity.findViewById(R.id.SearchViewPager_recycler)).getAdapter();
        // A one-element array lets the anonymous observer update the count. It keeps the highest
        // item count seen at any change notification, so a match that is appended twice and later
        // dropped still shows up in the assertion.
        final int[] most = {list.getItemCount()};
        list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                most[0] = Math.max(most[0], list.getItemCount());
            }
        });
        // The content height minus the viewport height is the largest scroll offset, which puts
        // the list at its end and triggers the load of the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        // "e" matches 13 novels: 13 rows and the footer
        assertTrue("at most " + most[0] + " rows, now " + list.getItemCount(), most[0] == 14 && list.getItemCount() == 14);
    }
}
