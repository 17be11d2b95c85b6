package com.galmebex.ccstore;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galmebex.ccstore.gt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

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
}
