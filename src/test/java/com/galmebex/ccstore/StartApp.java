/*
 * Starts the shared stub server, finds the activity the manifest marks as launcher through the
 * package manager, builds it with Robolectric, and waits in settle until the shown texts stop
 * changing. It then prints those texts and draws the decor view into a PNG. Native graphics mode
 * is what makes root.draw put real pixels into the bitmap. settle and visibleTexts are static so
 * the other store tests can use them to wait for server answers and to read the screen; both walk
 * the view tree through collect.
 */
package com.galmebex.ccstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (README "Start"): starts the stub server, launches the activity the manifest
 * names as launcher, lets it load, prints the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + StubServer.ensureRunning());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to this app's package; if the manifest names no launcher,
        // resolveActivity returns null and the next line throws a NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached and laid out before settle reads it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        settle(root, 20000);

        System.out.println("---- screen of " + launcher.getName());
        for (String text : visibleTexts(root)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // mkdirs creates target when it is missing, and its result is ignored because it also
        // returns false when the folder already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot " + png.getAbsolutePath());
    }

    /**
     * Runs the main looper (its clock 100 ms a step) until the screen's texts stop changing, so the
     * answers of background requests have been shown.
     */
    static void settle(View root, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> last = null;
        int stable = 0;
        // Stops after ten unchanged rounds in a row, about one second of looper time, or when the
        // wall-clock budget runs out; running out is not reported, so callers' own asserts catch a
        // screen that never settled.
        while (System.currentTimeMillis() < end && stable < 10) {
            // idleFor moves the main looper's clock forward and runs whatever falls due, such as
            // delayed posts; the real sleep below gives background request threads wall time to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> now = visibleTexts(root);
            // In the first round last is null, so stable stays 0; if the texts then match in
            // rounds 2 to 11, stable reaches 10 and the loop ends.
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
            Thread.sleep(100);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a hidden view or a view under a hidden ancestor, so the whole
        // subtree is skipped; texts come in depth-first order, parent before children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so blank labels never appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
