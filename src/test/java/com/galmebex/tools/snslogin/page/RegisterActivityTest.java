/*
 * Checks the order in which RegisterActivity validates its form when confirm is pressed: each step
 * fixes one field, and the alert that follows names the next problem. The sequence shows that an
 * empty e-mail is reported first, then a short password, then a bad e-mail format before a bad
 * phone.
 */
package com.galmebex.tools.snslogin.page;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.tools.snslogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static String confirmAndReadAlert(RegisterActivity activity) {
        activity.findViewById(R.id.button_confirm).performClick();
        // Idling the main looper lets the alert posted by the click show before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void confirmChecksTheFormInOrder() {
        Intent intent = new Intent().putExtra("siteName", "DCStore");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        EditText email = activity.findViewById(R.id.editText_udn_email);
        EditText password = activity.findViewById(R.id.editText_udn_password);
        EditText phone = activity.findViewById(R.id.editText_udn_phone);

        assertEquals(activity.getString(R.string.alert_message_email_is_empty), confirmAndReadAlert(activity));

        email.setText("reader@example.com");
        password.setText("12345");
        phone.setText("0912345678");
        // Password "12345" has five characters, one under six, so the password alert comes before
        // anything else.
        assertEquals(activity.getString(R.string.alert_message_password_less_six), confirmAndReadAlert(activity));

        password.setText("123456");
        // Nine digits, one fewer than the "0912345678" that the registration in
        // Fragment_MemberTest completes with.
        phone.setText("091234567");
        assertEquals(activity.getString(R.string.alert_message_phone_format_error), confirmAndReadAlert(activity));

        email.setText("reader@example.org");
        // A .org address still yields the phone alert, so the e-mail check accepts it.
        assertEquals(activity.getString(R.string.alert_message_phone_format_error), confirmAndReadAlert(activity));

        email.setText("reader@example");
        // With no dot in the domain, the e-mail alert is shown although the phone is still wrong,
        // so the e-mail format is checked before the phone.
        assertEquals(activity.getString(R.string.alert_message_email_format_error), confirmAndReadAlert(activity));
    }
}
