/*
 * Drives PushMessagingService with FCM data-message intents and follows the result into
 * MainActivity. The first test posts two messages and reads notification 1001 from the shadow
 * NotificationManager. It takes the Intent saved in that notification's content PendingIntent and
 * delivers it to a running MainActivity through newIntent. The second test starts MainActivity
 * cold with the same extras. Both then pump the main looper until the fragment in
 * R.id.fragment_layout is a BookInformationFragment.
 */
package com.galmebex.ccstore.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.galmebex.ccstore.BookInformationFragment;
import com.galmebex.ccstore.MainActivity;
import com.galmebex.ccstore.gt.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    private static Fragment page(MainActivity activity) {
        // Returns whatever fragment currently fills the main container, or null while none is
        // attached; the polling loops test it against BookInformationFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void dataMessageBecomesNotification1001OpeningMainActivity() throws Exception {
        // an earlier push is still shown when this one comes: the notification opens the new one
        Robolectric.buildService(PushMessagingService.class, new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("message", "Letters in Spring").putExtra("newsid", "1002").putExtra("ext1", "works")).create().startCommand(0, 1);
        // FCM hands a data message to the service as an Intent whose extras are the payload.
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("message", "New chapter of The Harbour Lights")
                .putExtra("newsid", "1001")
                .putExtra("ext1", "works")
                .putExtra("ext2", "")
                .putExtra("showimage", "N");
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetched by id 1001, the second message's newsid; its text must be the second message's,
        // not that of the earlier 1002 push.
        Notification notification = shadowOf(manager).getNotification(1001);
        assertEquals("New chapter of The Harbour Lights",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent gives the Intent wrapped in the PendingIntent, which is what a tap would
        // launch; the message's newsid reappears in it as pushId.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1001", tap.getStringExtra("pushId"));
        assertEquals("works", tap.getStringExtra("ext1"));

        // a tap while the app runs opens the book's page
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        // Twenty rounds of 100 ms looper time plus 50 ms real sleep, about a second, let the
        // activity's startup work settle before the tap arrives.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // newIntent reaches the activity that is already running, as a tap does while the app is
        // in the foreground.
        app.newIntent(tap);
        // Up to 100 rounds: the real sleep lets background threads progress, while idleFor runs
        // the main-thread callbacks they post; the loop stops as soon as the book page is shown.
        for (int i = 0; i < 100 && !(page(activity) instanceof BookInformationFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the home page loads, then routes the push
            Thread.sleep(50);
        }
        // The assertion message prints the fragment actually shown, so a timeout tells where
        // routing stopped.
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof BookInformationFragment);
    }

    @Test
    public void coldStartFromPushOpensBookPage() throws Exception {
        // The same extras the notification's tap intent carries, here given directly as the launch
        // intent, so the push is present from the first lifecycle call.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("message", "New chapter").putExtra("pushId", "1001").putExtra("ext1", "works")
                .putExtra("ext2", "").putExtra("showimage", "N");
        // setup runs create, start and resume with this intent, which is the cold-start path
        // rather than newIntent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        for (int i = 0; i < 100 && !(page(activity) instanceof BookInformationFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(page(activity)), page(activity) instanceof BookInformationFragment);
    }
}
