/*
 * Points the update check at a stub address through a system property that carries the published
 * version code, starts MainActivity, and looks for the reminder dialog by its fragment tag.
 * Published version 7 must show the dialog; 6 must show nothing. tearDown clears the property so
 * that later tests in the same JVM do not see it.
 */
package com.galmebex.ccstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** MainActivity's start asks the update config (a setting) and shows the reminder only for a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReminderTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    @After
    public void tearDown() {
        System.clearProperty("ccstore.updateConfigUrl");
    }

    private static DialogFragment startWithPublishedVersion(int versionCode) throws Exception {
        // The property is set before the activity is built, because the check is made while the
        // activity starts.
        System.setProperty("ccstore.updateConfigUrl", "https://api.example/dcstore/AppUpdateConfig?versionCode=" + versionCode);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle(activity.getWindow().getDecorView(), 10000);
        // findFragmentByTag gives null when no reminder was shown; casting null is allowed, and
        // the same-version test relies on that.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateReminderDialog");
    }

    @Test
    public void newerVersionShowsReminder() throws Exception {
        DialogFragment reminder = startWithPublishedVersion(7);
        // getDialog works only on a shown dialog, so a missing reminder fails here with a
        // NullPointerException.
        assertEquals("發現新版本", ((TextView) reminder.getDialog().findViewById(R.id.reminder_title)).getText().toString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        assertNull(startWithPublishedVersion(6));
    }
}
