/*
 * Exercises the Messages tab against the local server: the signed-out prompt, news from followed
 * authors, unfollowing, and commenting on a work reached from its news. Tests set up server state
 * by posting straight to its endpoints through AccountTest.post. They then mark the application
 * object as signed in and open the tab, so the page fills itself from its own requests.
 * AccountTest.waitFor waits for the fragment to change, and a longer StartApp.settle lets the
 * page's content load.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Messages tab (bottom tab 訊息): login prompt, news of followed authors, follow management. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String READER = "reader@example.com";
    private static final String WRITER = "writer@example.com";
    private MainActivity activity;
    private MyGlobalValue app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        // A fresh activity is built per test; app is the application object the activity reads, so
        // account fields set on it are seen there.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MyGlobalValue) activity.getApplication();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private void openMessages() throws Exception {
        activity.findViewById(R.id.main_tab_message).performClick();
        // Waits up to 5 s for MessageFragment, then settles for up to 15 s so its lists can load.
        AccountTest.waitFor(() -> page() instanceof MessageFragment, 5000);
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
    }

    private void signInFollowingWriter() throws Exception {
        // The follow list is set on the server before the app signs in, so the tab's first load
        // already reflects it.
        AccountTest.post("FollowControl", "account=" + READER + "&type=2&writer_account=author2@example.com");
        AccountTest.uploadWriterAvatar(WRITER);
        AccountTest.post("FollowControl", "account=" + READER + "&type=1&writer_account=" + WRITER);
        // Signing in here only sets the account and the "um2=" token on the application; no login
        // page or database row is involved.
        app.account = READER;
        app.loginToken = "um2=" + READER;
    }

    /** Signed out, the tab shows the login prompt, and its button opens the login page. */
    @Test
    public void signedOutShowsLoginPrompt() throws Exception {
        openMessages();
        assertTrue(activity.findViewById(R.id.MessageFragment_LoginLayout).isShown());
        activity.findViewById(R.id.MessageFragment_button_empty).performClick();
        AccountTest.waitFor(() -> page() instanceof MemberLoginFragment, 5000);
        assertTrue(page() instanceof MemberLoginFragment);
    }

    /** A signed-in reader sees, in 動態消息, what an author they follow has posted, and when. */
    @Test
    public void newsOfFollowedAuthorShows() throws Exception {
        // System.nanoTime makes the news text unique, so a match cannot come from news posted by
        // another test or run.
        String news = "Harbour chapter tonight " + System.nanoTime();
        // The news is posted before the reader signs in and opens the tab, so it is already on the
        // server when the page first loads.
        AccountTest.post("Message", "writer_account=" + WRITER + "&message_type=1&content=" + news);
        signInFollowingWriter();
        openMessages();
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(news));
        // The news time must be shown in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(((TextView) activity.findViewById(R.id.adapter_MessageDynamic_datetime)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** 關注管理 lists the followed author; 取消關注 and confirming removes it here and on the server. */
    @Test
    public void unfollowAuthorInFollowManagement() throws Exception {
        signInFollowingWriter();
        openMessages();
        activity.findViewById(R.id.MessageDynamic_FollowManagement).performClick();
        AccountTest.waitFor(() -> page() instanceof MessageFollowManagementFragment, 5000);
        StartApp.settle(activity.getWindow().getDecorView(), 15000);
        View root = activity.getWindow().getDecorView();
        assertTrue(StartApp.visibleTexts(root).contains("Mei Lin"));

        // findViewById takes the first delete button in the list, and the dialog's OK button then
        // confirms the unfollow.
        activity.findViewById(R.id.adapter_MessageFollowManagementAuthor_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageFollowManagement_dialog_ok).performClick();
        StartApp.settle(root, 15000);

        assertFalse(StartApp.visibleTexts(root).contains("Mei Lin"));
        // The server's own follow list is read back, and no entry in it may still name WRITER.
        JSONArray writers = AccountTest.post("FollowControl", "account=" + READER + "&type=9").getJSONArray("follow_writer_list");
        for (int i = 0; i < writers.length(); i++) {
            assertFalse(WRITER.equals(writers.getJSONObject(i).getString("writer_account")));
        }
    }

    /**
     * From a work's news, the work's page leads to its comments: an empty comment is refused as the
     * page says, a written one is posted and shows in the conversation.
     */
    @Test
    public void commentFromNewsIsPostedAndEmptyOneRefused() throws Exception {
        long n = System.nanoTime();
        // The news names work 1002, the same id the comment check later reads back from the
        // server.
        AccountTest.post("Message", "writer_account=" + WRITER + "&message_type=2&id=1002&content=Spring+letters+" + n);
        signInFollowingWriter();
        openMessages();
        View root = activity.getWindow().getDecorView();
        // The work's image in the news item opens that work's page.
        activity.findViewById(R.id.adapter_MessageDynamic_bookimageview).performClick();
        AccountTest.waitFor(() -> page() instanceof BookInformationFragment, 10000);
        StartApp.settle(root, 15000);
        AccountTest.clickText(root, "我要評論");
        AccountTest.waitFor(() -> page() instanceof BookInformationCommentFragment, 10000);
        StartApp.settle(root, 10000);

        activity.findViewById(R.id.BookInformationComment_send).performClick();
        // A short settle is enough here, because the empty comment is refused without a server
        // round trip.
        StartApp.settle(root, 3000);
        // Sending with the field empty only shows a toast and does not leave the page.
        assertEquals("請輸入評論", ShadowToast.getTextOfLatestToast());

        String comment = "Lovely letters " + n;
        ((EditText) activity.findViewById(R.id.BookInformationComment_edit)).setText(comment);
        activity.findViewById(R.id.BookInformationComment_send).performClick();
        StartApp.settle(root, 15000);
        assertTrue(StartApp.visibleTexts(root).contains(comment));
        // Reading work 1002's comments back from the server shows the comment was stored there,
        // not only shown on the page.
        assertTrue(AccountTest.post("Forum", "type=3&id=1002").toString().contains(comment));
    }
}
