package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.tools.snslogin.page.Fragment_Member;
import com.galmebex.tools.snslogin.page.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The Mine tab's member login: register on the member page, then sign in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class MemberSignInTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    /** Waits for a result dialog showing text (the member requests run on background tasks). */
    private static AlertDialog awaitDialog(String text) throws Exception {
        AlertDialog dialog = null;
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                TextView message = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) break;
            }
            Thread.sleep(10);
        }
        assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void registerThenSignIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        activity.findViewById(R.id.main_tab_mine).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        activity.findViewById(R.id.GT_MemberLogin_button).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(page(activity) instanceof Fragment_Member);

        // register on the library's page, opened from the member page
        activity.findViewById(R.id.btn_udn_register).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        ((EditText) register.findViewById(R.id.editText_udn_email)).setText("newreader@example.com");
        ((EditText) register.findViewById(R.id.editText_udn_password)).setText("secret12");
        ((EditText) register.findViewById(R.id.editText_udn_phone)).setText("0912345678");
        register.findViewById(R.id.button_confirm).performClick();
        awaitDialog(register.getString(R.string.member_udn_register_success_message))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(register.isFinishing());

        // sign in with the new account (auth, profile, RSA/AES record API); the member is kept for the app
        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText("newreader@example.com");
        ((EditText) activity.findViewById(R.id.editText_udn_password)).setText("secret12");
        activity.findViewById(R.id.button_udnLogin).performClick();
        awaitDialog(activity.getString(R.string.member_udn_login_dialog_result_success));
        assertTrue(activity.loginFlag);
        assertEquals("newreader@example.com",
                activity.getSharedPreferences("udnAccountData", 0).getString("currentAccount", null));
    }

    @Test
    public void signInReachesMinePageThenLogout() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        activity.findViewById(R.id.main_tab_mine).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        activity.findViewById(R.id.GT_MemberLogin_button).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        ((EditText) activity.findViewById(R.id.editText_udn_email)).setText("reader@example.com");
        ((EditText) activity.findViewById(R.id.editText_udn_password)).setText("reader123");
        activity.findViewById(R.id.button_udnLogin).performClick();
        awaitDialog(activity.getString(R.string.member_udn_login_dialog_result_success))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(page(activity) instanceof TermsOfServiceFragment);
        activity.findViewById(R.id.TermsOfService_agree).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertTrue(page(activity) instanceof UserInformationFragment2);
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Reader One"));
        assertEquals(1, activity.globalValue.bookDao.findLoggedIn().size());

        activity.findViewById(R.id.UserInformation_v1_TopLayout_logout).performClick();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        assertEquals("", activity.globalValue.account);
        assertEquals(0, activity.globalValue.bookDao.findLoggedIn().size());
    }
}
