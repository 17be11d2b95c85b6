/*
 * Checks that a token refresh, delivered to PushInstanceIdService as an instance-id event intent,
 * stores nothing under "data" in the pushManagerStatus preferences without READ_PHONE_STATE, and
 * stores "true" once that permission is granted. The registration is confirmed from outside the
 * app. removeRegistration asks the push server's admin endpoint to delete this device's entry,
 * keyed by package name and Build serial. The test repeats that call until the answer stops being
 * "not registered".
 */
package com.galmebex.ccstore.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushInstanceIdServiceTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    private static void refreshToken() {
        // Creates the service and starts it with the instance-id event action, the way the
        // platform announces a token change; start id 1, no flags.
        Robolectric.buildService(PushInstanceIdService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
    }

    /** Removes this device's registration on the push server and tells whether there was one. */
    private static String removeRegistration(Application app) throws Exception {
        // The device is named by package name and Build.getSerial(); the tag and token parameters
        // are left empty.
        URL url = new URL("https://push-api.example/admin/del_tagdata_topic.php?package_name=" + app.getPackageName()
                + "&deviceid=" + Build.getSerial() + "&tag=&token=");
        try (InputStream in = url.openStream()) {
            // Reads the whole body as UTF-8 JSON and returns its message field; a body without
            // that field throws JSONException and fails the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("message");
        }
    }

    @Test
    public void tokenReachesThePushServerOnlyWithPhoneStatePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        refreshToken();
        assertNull(app.getSharedPreferences("pushManagerStatus", 0).getString("data", null));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        refreshToken();
        assertEquals("true", app.getSharedPreferences("pushManagerStatus", 0).getString("data", null));
        String answer = "not registered";
        // Up to 300 tries with 10 ms sleeps, about three seconds; each try deletes the entry if it
        // has arrived, so the first answer other than "not registered" is final.
        for (int i = 0; i < 300 && answer.equals("not registered"); i++) {
            Thread.sleep(10); // the registration request runs on the AsyncTask pool
            answer = removeRegistration(app);
        }
        assertEquals("removed", answer);
    }
}
