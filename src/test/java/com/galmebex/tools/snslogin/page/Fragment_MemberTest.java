/*
 * Exercises the login library's member pages under Robolectric against a stub server. Most tests
 * host Fragment_Member in a plain AppCompatActivity, fill in form fields and click a button. They
 * then pump the main looper in 10 ms sleeps until the background work shows a result (a login
 * event, a dialog field or a visible icon), giving up after a fixed number of rounds. A listener
 * records login outcomes in the shared events buffer. The account store is checked through the
 * "currentAccount" preference and MemberDBHelper cursors. Activities that a page starts are
 * captured as intents and built by hand, and their results are passed back with receiveResult.
 */
package com.galmebex.tools.snslogin.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmebex.tools.snslogin.LoginListener;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.encrypt.Des;
import com.galmebex.tools.snslogin.member.GetMemberDataTask;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Fragment_MemberTest {
    /**
     * Gets 'S' for each success callback and 'F' for each failure, in the order they arrive; JUnit
     * makes a new test instance per test, so it starts empty every time.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Remembers the buffer length before the click and polls until a callback has added to it, for
     * at most 1000 rounds of about 10 ms each. It then returns the message text of the most
     * recently shown dialog.
     */
    private String login(AppCompatActivity activity, String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_udn_password)).setText(password);
        int before = events.length();
        activity.findViewById(R.id.button_udnLogin).performClick();
        // the login runs on a background task (auth, profile, key, encrypted record call)
        for (int i = 0; i < 1000 && events.length() == before; i++) {
            // Runs the callbacks posted to the main thread, where the task delivers its result;
            // the sleep gives the background thread time to make progress between rounds.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The member page as a caller shows it, its login events kept in events. */
    private Fragment_Member showMemberPage(AppCompatActivity activity) {
        // The listener is set before the fragment is added, so every login made on this page
        // reaches events.
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstanceForTest("DCStore", "14", Color.LTGRAY, "pool", " 會員登入", "ga");
        fragment.setLoginListener(new LoginListener() {
            @Override public void Login_Success() { events.append('S'); }
            @Override public void Login_Failed() { events.append('F'); }
            @Override public void Login_Confirm_Click(boolean isConfirm) { }
        });
        // commitNow adds the fragment synchronously, so its views can be found right after this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Wrong password refused; right one signs in through the RSA/AES record API and stores the member. */
    @Test
    public void emailLoginGoesThroughTheEncryptedRecordApi() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        showMemberPage(activity);

        // The failed attempt comes first, so the expected "FS" also checks the order of the
        // callbacks.
        assertEquals(activity.getString(R.string.member_udn_login_dialog_result_failed),
                login(activity, "reader@example.com", "wrong-password"));
        assertEquals(activity.getString(R.string.member_udn_login_dialog_result_success),
                login(activity, "reader@example.com", "reader123"));
        assertEquals("FS", events.toString());

        // A successful login stores the member's id under this key, and that id selects the
        // member's row in the database.
        String memberId = activity.getSharedPreferences("udnAccountData", 0).getString("currentAccount", null);
        try (Cursor c = new MemberDBHelper(activity).getMemberData(memberId)) {
            assertTrue(c.moveToFirst());
            // The um2 column holds a DES-encoded value, and it must decode to 32 characters.
            assertEquals(32, Des.decode(c.getString(c.getColumnIndexOrThrow("um2"))).length());
            // each profile field in its own column, and read back into its own MemberData field
            assertEquals("Taipei", c.getString(c.getColumnIndexOrThrow("location")));
            assertEquals("Taipei", GetMemberDataTask.fromRow(c).getLocation());
        }
    }

    /** A member registered with a password holding the form's own characters signs in with it. */
    @Test
    public void passwordWithFormCharactersSignsIn() throws Exception {
        // The nanosecond time makes the address new on every run, so the stub server registers it
        // rather than finding it already taken.
        String email = "r" + System.nanoTime() + "@example.com";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("siteName", "DCStore")).setup().get();
        ((EditText) register.findViewById(R.id.editText_udn_email)).setText(email);
        ((EditText) register.findViewById(R.id.editText_udn_password)).setText("tea&milk+1");
        ((EditText) register.findViewById(R.id.editText_udn_phone)).setText("0912345678");
        register.findViewById(R.id.button_confirm).performClick();
        // RegisterActivity sets its dialog field when the server's answer arrives; the loop stops
        // as soon as that happens.
        for (int i = 0; i < 1000 && register.dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(register.getString(R.string.member_udn_register_success_message),
                ((TextView) register.dialog.findViewById(android.R.id.message)).getText().toString());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        showMemberPage(activity);
        assertEquals(activity.getString(R.string.member_udn_login_dialog_result_success), login(activity, email, "tea&milk+1"));
    }

    /** 忘記密碼 opens the forgot-password page, whose e-mail check marks a registered address. */
    @Test
    public void forgotPasswordChecksTheEmail() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstance("DCStore", "14", Color.LTGRAY, "pool");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.findViewById(R.id.btn_udn_forgotPwd).performClick();

        // Robolectric records the started activity instead of launching it, so the page is built
        // from that intent and receives its extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        ForgotPasswordActivity page = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        ((EditText) page.findViewById(R.id.editText_udn_email)).setText("reader@example.com");
        View icon = page.findViewById(R.id.udn_email_check_icon);
        for (int i = 0; i < 500 && icon.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    /** An answer that comes after its page was closed opens no dialog on it (forgot password, add account). */
    @Test
    public void answerAfterPageClosedOpensNoDialog() throws Exception {
        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent().putExtra("siteName", "DCStore")).setup();
        ((EditText) forgot.get().findViewById(R.id.editText_udn_email)).setText("reader@example.com");
        forgot.get().findViewById(R.id.button_confirm).performClick();
        // Closes the forgot-password page while its request is still pending, as destroy does
        // below for the add-account page.
        forgot.get().onBackPressed();
        ActivityController<AddAccountActivity> add = Robolectric.buildActivity(AddAccountActivity.class, new Intent().putExtra("siteName", "DCStore")
                .putExtra("last_app", "14").putExtra("browser_color", Color.LTGRAY).putExtra("AWS_Cognito_ID", "pool")).setup();
        ((EditText) add.get().findViewById(R.id.editText_udn_email)).setText("reader@example.com");
        ((EditText) add.get().findViewById(R.id.editText_udn_password)).setText("reader123");
        add.get().findViewById(R.id.button_AddUdnAccount).performClick();
        add.pause().stop().destroy();
        // Waits until either page sets its dialog field or 500 rounds pass; the test passes only
        // if both fields stay null.
        for (int i = 0; i < 500 && forgot.get().dialog == null && add.get().mAlertDialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(forgot.get().dialog);
        assertNull(add.get().mAlertDialog);
    }

    /** The Facebook button hands the login to the real Facebook SDK, which opens its login activity. */
    @Test
    public void facebookButtonStartsTheFacebookLogin() {
        // Android creates the manifest's providers at start; Robolectric only on demand
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstance("DCStore", "14", Color.LTGRAY, "pool");
        // The click handler uses this callback manager, so it has to be in place before the
        // fragment is shown.
        fragment.setCallbackManager(com.facebook.CallbackManager.Factory.create());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        activity.findViewById(R.id.imgBtn_facebook).performClick();
        // The SDK starts its activity for a result, so the intent is taken from the for-result
        // queue.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** As a caller: two signed-in members listed with the add row; remove one; add a third; a tap is adopted. */
    @Test
    public void selectAccountListsRemovesAndAddsStoredMembers() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = showMemberPage(activity);
        // Two successful logins leave two members stored; the one signed in second becomes the
        // current account.
        login(activity, "reader@example.com", "reader123");
        login(activity, "writer@example.com", "writer123");

        // Starting from the fragment makes its host activity the receiver of the result that is
        // delivered manually further down.
        fragment.startActivityForResult(new Intent(activity, SelectAccountActivity.class).putExtra("siteName", "DCStore")
                .putExtra("last_app", "14").putExtra("browser_color", Color.LTGRAY).putExtra("AWS_Cognito_ID", "pool"), 999);
        Intent select = shadowOf(activity).getNextStartedActivity();
        SelectAccountActivity page = Robolectric.buildActivity(SelectAccountActivity.class, select).setup().get();
        ListView list = page.findViewById(R.id.accountListView);
        assertEquals("[R reader@example.com, W writer@example.com, 新增帳號]", rows(list));

        // Switching to manage mode shows a remove button on every member row; the add row's button
        // must stay hidden.
        page.findViewById(R.id.icon_manage).performClick();
        row(list, "reader@example.com").findViewById(R.id.account_remove).performClick();
        assertEquals("[W writer@example.com, 新增帳號]", rows(list));
        assertEquals(View.GONE, row(list, "新增帳號").findViewById(R.id.account_remove).getVisibility());
        try (Cursor c = new MemberDBHelper(activity).getTotalMemberData()) {
            assertTrue(c.getCount() == 1 && c.moveToFirst());
            assertEquals("writer@example.com", c.getString(c.getColumnIndexOrThrow("email")));
        }

        row(list, "新增帳號").performClick();
        Intent add = shadowOf(page).getNextStartedActivity();
        AddAccountActivity addPage = Robolectric.buildActivity(AddAccountActivity.class, add).setup().get();
        ((EditText) addPage.findViewById(R.id.editText_udn_email)).setText("author2@example.com");
        ((EditText) addPage.findViewById(R.id.editText_udn_password)).setText("author123");
        addPage.findViewById(R.id.button_AddUdnAccount).performClick();
        for (int i = 0; i < 1000 && addPage.mAlertDialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Confirming the success dialog sets the page's result; idling the looper runs the click's
        // posted work before that result is read.
        addPage.mAlertDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Passing the add page's result back to the select page makes it reload the list, which
        // now includes the new member.
        shadowOf(page).receiveResult(add, shadowOf(addPage).getResultCode(), shadowOf(addPage).getResultIntent());
        assertEquals("[A author2@example.com, W writer@example.com, 新增帳號]", rows(list));

        row(list, "author2@example.com").performClick();
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("author2@example.com", result.getStringExtra("selectAccount"));
        // The select page's result goes to the host activity, and the fragment there adopts the
        // chosen account as currentAccount.
        shadowOf(activity).receiveResult(select, shadowOf(page).getResultCode(), result);
        String adopted = activity.getSharedPreferences("udnAccountData", 0).getString("currentAccount", null);
        try (Cursor c = new MemberDBHelper(activity).getMemberData(adopted)) {
            assertTrue(c.moveToFirst());
            assertEquals("author2@example.com", c.getString(c.getColumnIndexOrThrow("email")));
        }
    }

    /** Rows as shown: badge letter and e-mail (the add row has no badge), sorted. */
    private static String rows(ListView list) {
        // A ListView only creates child views for rows inside its laid-out area; measure(0, 0)
        // passes unspecified specs, and the 1920-pixel layout holds these few rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView icon = list.getChildAt(i).findViewById(R.id.account_icon);
            String email = ((TextView) list.getChildAt(i).findViewById(R.id.account_email)).getText().toString();
            // The add row keeps its badge hidden, so it shows up as its text alone, with no letter
            // in front.
            rows.add(icon.getVisibility() == View.VISIBLE ? icon.getText() + " " + email : email);
        }
        // Sorting makes the comparison independent of the order in which the adapter lists
        // accounts.
        java.util.Collections.sort(rows);
        return rows.toString();
    }

    private static View row(ListView list, String email) {
        // Called only for its measure and layout, so that child views exist for the current data
        // before they are searched.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.account_email)).getText().toString().equals(email)) return list.getChildAt(i);
        // Fails the test with the missing e-mail as the message when no row shows it.
        throw new AssertionError(email);
    }
}
