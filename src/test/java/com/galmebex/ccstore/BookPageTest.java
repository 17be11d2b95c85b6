/*
 * Tests the store's book page and the pages opened from it, under Robolectric and against the
 * shared stub server. openBook reaches a book through StoreHomeTest's home helpers and checks that
 * the book page is shown. For a signed-in test it first sets account, token and isLoggedIn on the
 * application. Tests then click views, let StartApp.settle run the pending work, and check visible
 * texts, toasts or the current fragment. This class restores nothing after a test, so comments,
 * ratings and follows it sends stay on the server.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmebex.ccstore.gt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookPageTest {

    /**
     * Set by openBook, so every test calls openBook before touching it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only makes sure the server is up; each test gets its activity from
        // StoreHomeTest.openHome.
        StubServer.ensureRunning();
    }

    /** Opens the store home, signs the reader in when asked, and opens a book from a home section. */
    private void openBook(boolean signedIn, String title) throws Exception {
        activity = StoreHomeTest.openHome();
        if (signedIn) {
            MyGlobalValue app = (MyGlobalValue) RuntimeEnvironment.getApplication();
            app.account = "reader@example.com";
            app.loginToken = "um2=reader";
            // Sign-in is done by setting these three fields directly. A signed-out test leaves
            // them as the home left them.
            app.isLoggedIn = true;
        }
        StoreHomeTest.tap(activity, title);
        // On failure, the message names the fragment that is shown instead.
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationFragment);
    }

    private List<String> texts() {
        // Texts from the whole window, so dialogs and pages both count.
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    /** A book tapped on the home opens its page with the server's detail. */
    @Test
    public void bookOpensWithDetail() throws Exception {
        openBook(false, "The Harbour Lights");
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("The Harbour Lights"));
        // The author tools test may edit this book's summary on the shared stub server, so the writer's lines are checked.
        assertTrue(texts.toString(), texts.contains("Mei Lin") && texts.contains("Author of harbour mysteries."));
        // The page is drawn at once; only its top bar fades in on scroll.
        assertEquals(1f, StoreHomeTest.page(activity).getView().getAlpha(), 0f);
    }

    /** A signed-in reader rates the book with the star dialog; the page shows the new average. */
    @Test
    public void ratingChangesAverage() throws Exception {
        openBook(true, "Letters in Spring");
        activity.findViewById(R.id.bookinformation_star_layout).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        // Picks four stars and submits. The long settle gives the server's new average time to
        // arrive, and any visible text containing "4.0" passes.
        activity.findViewById(R.id.main_score_star4).performClick();
        activity.findViewById(R.id.main_score_submit).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(texts().toString(), texts().toString().contains("4.0"));
    }

    /** A signed-in reader adds the book to the shelf. */
    @Test
    public void addToShelf() throws Exception {
        openBook(true, "The Harbour Lights");
        activity.findViewById(R.id.bookinformation_collection_layout).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertEquals("已加入至書架", ShadowToast.getTextOfLatestToast());
    }

    /** A comment posted on the book's comment page is listed; an empty one is refused. */
    @Test
    public void postComment() throws Exception {
        openBook(true, "The Harbour Lights");
        StoreHomeTest.tap(activity, "我要評論");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationCommentFragment);
        activity.findViewById(R.id.BookInformationComment_send).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        // The empty send only has to show some toast; its text is not checked.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.shownToastCount() > 0);

        ((EditText) activity.findViewById(R.id.BookInformationComment_edit)).setText("Lovely harbour story");
        activity.findViewById(R.id.BookInformationComment_send).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(texts().toString(), texts().contains("Lovely harbour story"));

        // The book page lists it too, without the empty-comments label.
        openBook(true, "The Harbour Lights");
        assertTrue(texts().toString(), texts().contains("Lovely harbour story") && !texts().contains("目前沒有評論"));
    }

    /** The table of contents lists a free book's chapters; the sort toggle reverses them. */
    @Test
    public void contentsListChapters() throws Exception {
        openBook(false, "Letters in Spring");
        StoreHomeTest.tap(activity, "目錄");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationDirectoryFragment);
        List<String> rows = StartApp.visibleTexts(StoreHomeTest.page(activity).getView());
        // indexOf gives -1 for a missing row. For example, if "Second Letter" were missing,
        // First's index would have to be below -1, so the check fails.
        assertTrue(rows.toString(), rows.indexOf("First Letter") >= 0 && rows.indexOf("First Letter") < rows.indexOf("Second Letter"));

        // The sort toggle must reverse the order, so the same check is run with the titles
        // swapped.
        activity.findViewById(R.id.order_img).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 5000);
        rows = StartApp.visibleTexts(StoreHomeTest.page(activity).getView());
        assertTrue(rows.toString(), rows.indexOf("Second Letter") >= 0 && rows.indexOf("Second Letter") < rows.indexOf("First Letter"));

        // A chapter tapped in the contents opens in the reader.
        StoreHomeTest.tap(activity, "Second Letter");
        // The chapter loads in a reader page, so this waits up to 20000 for its text to appear.
        ReaderTest.waitFor(() -> readerText().contains("It does squeak."), 20000);
        assertTrue(readerText(), readerText().contains("It does squeak."));
    }

    private String readerText() {
        // Starts with the fragment's string so a failure names the page. Then it appends the HTML
        // each WebView of the reader last loaded.
        StringBuilder text = new StringBuilder(String.valueOf(StoreHomeTest.page(activity)));
        if (StoreHomeTest.page(activity) instanceof NovelChapterFragment && ((NovelChapterFragment) StoreHomeTest.page(activity)).webViews != null) {
            for (android.webkit.WebView web : ((NovelChapterFragment) StoreHomeTest.page(activity)).webViews) {
                if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) text.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
        }
        return text.toString();
    }

    /** A signed-in reader reports the book with a reason. */
    @Test
    public void reportBook() throws Exception {
        openBook(true, "The Harbour Lights");
        StoreHomeTest.tap(activity, "檢舉");
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationReportFragment);
        activity.findViewById(R.id.BookInformationReport_RadioButton3).performClick();
        ((EditText) activity.findViewById(R.id.BookInformationReport_SendContent)).setText("Page 2 is blank");
        StoreHomeTest.tap(activity, "送出");
        // The send asks for confirmation, and the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        // The server took the report, so the page closes back to the book.
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationFragment);
    }

    /** The reader deletes a comment of their own from the comment page. */
    @Test
    public void deleteOwnComment() throws Exception {
        openBook(true, "Letters in Spring");
        StoreHomeTest.tap(activity, "我要評論");
        ((EditText) activity.findViewById(R.id.BookInformationComment_edit)).setText("To be removed");
        activity.findViewById(R.id.BookInformationComment_send).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(texts().toString(), texts().contains("To be removed"));

        StoreHomeTest.tap(activity, "刪除");
        // Confirms the deletion in the dialog the 刪除 tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageFollowManagement_dialog_ok).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(texts().toString(), !texts().contains("To be removed"));
    }

    /** The author block opens the author's page: a signed-in reader follows and unfollows the author and switches its tabs. */
    @Test
    public void followAuthor() throws Exception {
        openBook(true, "The Harbour Lights");
        activity.findViewById(R.id.bookinformation_authorimage_layout).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        assertTrue(String.valueOf(StoreHomeTest.page(activity)), StoreHomeTest.page(activity) instanceof BookInformationAuthorFragment);
        StoreHomeTest.tap(activity, "關注");
        assertTrue(texts().toString(), texts().contains("關注中"));
        StoreHomeTest.tap(activity, "關注中");
        // List.contains needs a whole-text match, so "關注" does not match "關注中". After the second
        // tap, the follow label is back.
        assertTrue(texts().toString(), texts().contains("關注") && !texts().contains("關注中"));

        // The works, messages and updates tabs switch the author's pages.
        android.view.View author = StoreHomeTest.page(activity).getView();
        android.support.design.widget.TabLayout tabs = author.findViewById(R.id.tabs);
        // The tabs are selected from 2 down to 0. After each select, the pager must show that same
        // page, and the last select leaves tab 0 on screen for the check that follows the loop.
        for (int tab = 2; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            StartApp.settle(activity.getWindow().getDecorView(), 5000);
            assertEquals(tab, ((android.support.v4.view.ViewPager) author.findViewById(R.id.container)).getCurrentItem());
        }
        assertTrue(texts().toString(), texts().contains("Letters in Spring"));
    }
}
