package com.galmebex.tools.snslogin.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.tools.snslogin.LoginListener;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.encrypt.Des;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Fragment_MemberTest {
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    private String login(AppCompatActivity activity, String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_udn_password)).setText(password);
        int before = events.length();
        activity.findViewById(R.id.button_udnLogin).performClick();
        // the login runs on a background task (auth, profile, key, encrypted record call)
        for (int i = 0; i < 1000 && events.length() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Wrong password refused; right one signs in through the RSA/AES record API and stores the member. */
    @Test
    public void emailLoginGoesThroughTheEncryptedRecordApi() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstanceForTest("DCStore", "14", Color.LTGRAY, "pool", " 會員登入", "ga");
        fragment.setLoginListener(new LoginListener() {
            @Override public void Login_Success() { events.append('S'); }
            @Override public void Login_Failed() { events.append('F'); }
            @Override public void Login_Confirm_Click(boolean isConfirm) { }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(activity.getString(R.string.member_udn_login_dialog_result_failed),
                login(activity, "reader@example.com", "wrong-password"));
        assertEquals(activity.getString(R.string.member_udn_login_dialog_result_success),
                login(activity, "reader@example.com", "reader123"));
        assertEquals("FS", events.toString());

        String memberId = activity.getSharedPreferences("udnAccountData", 0).getString("currentAccount", null);
        try (Cursor c = new MemberDBHelper(activity).getMemberData(memberId)) {
            assertTrue(c.moveToFirst());
            assertEquals(32, Des.decode(c.getString(c.getColumnIndexOrThrow("um2"))).length());
        }
    }

    /** 忘記密碼 opens the forgot-password page, whose e-mail check marks a registered address. */
    @Test
    public void forgotPasswordChecksTheEmail() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstance("DCStore", "14", Color.LTGRAY, "pool");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.findViewById(R.id.btn_udn_forgotPwd).performClick();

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

    /** The Facebook button hands the login to the real Facebook SDK, which opens its login activity. */
    @Test
    public void facebookButtonStartsTheFacebookLogin() {
        // Android creates the manifest's providers at start; Robolectric only on demand
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment_Member fragment = (Fragment_Member) Fragment_Member.newInstance("DCStore", "14", Color.LTGRAY, "pool");
        fragment.setCallbackManager(com.facebook.CallbackManager.Factory.create());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        activity.findViewById(R.id.imgBtn_facebook).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
