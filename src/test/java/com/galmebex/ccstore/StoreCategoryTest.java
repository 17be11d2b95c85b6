/*
 * Drives MainActivity with the extras a category notification carries, then checks which page sits
 * in the fragment container and which titles are shown. It uses the settle, page, tap and
 * visibleTexts helpers of StartApp and StoreHomeTest, with the stub server answering. openCategory
 * hands the push over either as the starting intent or later to an activity that is already
 * running, then asserts the page class. The paging test finds the shown RecyclerView and scrolls
 * it to the footer so that the next page loads.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.ccstore.myutil.PageTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreCategoryTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /** Opens a category's ranking page as its notification does, on the running app or (coldStart) by starting it. */
    private static MainActivity openCategory(String id, Class<?> page, boolean coldStart) throws Exception {
        // The page type is static, so it is reset here in the same way as in openHome.
        MyGlobalValue.readerType = PageTypes.PageType.HomeFragment;
        Intent push = new Intent().putExtra("ext1", "cata").putExtra("pushId", id).putExtra("ext2", "");
        // On a cold start the push is the launch intent; otherwise the app starts plain, and the
        // push is delivered only after the home has settled.
        ActivityController<MainActivity> controller = coldStart ? Robolectric.buildActivity(MainActivity.class, push).setup()
                : Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);

        if (!coldStart) {
            // newIntent delivers the push to the running activity, and the second settle lets the
            // category page's requests answer before the page is checked.
            controller.newIntent(push);
            StartApp.settle(activity.getWindow().getDecorView(), 15000);
        }
        // The page's string form is the assert message, so a failure names the page that is
        // actually shown.
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), page.isInstance(StoreHomeTest.page(activity)));
        return activity;
    }

    /** A category notification opens the category's ranking page with its books; another tab lists them too; a book opens its page. */
    @Test
    public void categoryPageListsBooks() throws Exception {
        MainActivity activity = openCategory("111", NovelCategoryFragment.class, false);
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));

        // tap searches the current page first, then the whole window, which is where the tab is
        // found when it lies outside the page.
        StoreHomeTest.tap(activity, "熱門");
        texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));

        StoreHomeTest.tap(activity, "The Harbour Lights");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationFragment);
        // The loading overlay must be gone once the book page is open, not left over from the
        // category request.
        assertEquals(View.GONE, activity.findViewById(com.galmebex.ccstore.gt.R.id.main_loading).getVisibility());
    }

    /** A notification for a 出版創作 category that starts the app opens that category's list once the categories are in. */
    @Test
    public void publishedCategoryPageListsBooks() throws Exception {
        List<String> texts = StartApp.visibleTexts(openCategory("21", BookCategoryFragment.class, true).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Tea Roads of the Mountains"));
    }

    /** Scrolling to the end of a category's first page of 10 books loads the next page. */
    @Test
    public void categoryListLoadsNextPage() throws Exception {
        MainActivity activity = openCategory("111", NovelCategoryFragment.class, false);
        RecyclerView list = shownList(StoreHomeTest.page(activity).getView());
        // The count includes the footer row, so a first page of 10 books gives 11.
        int firstPage = list.getAdapter().getItemCount(); // 10 books and the footer row
        // Scrolling to the last position, which is the footer, is what makes the list ask for its
        // next page.
        list.smoothScrollToPosition(firstPage - 1);
        ReaderTest.waitFor(() -> list.getAdapter().getItemCount() > firstPage, 15000);
        // With 11 rows before, exactly 12 are expected: the next page adds one row, and it must
        // not be added twice.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
    }

    private static RecyclerView shownList(View view) {
        // Returns the first shown RecyclerView in depth-first order, or null when none is shown.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
