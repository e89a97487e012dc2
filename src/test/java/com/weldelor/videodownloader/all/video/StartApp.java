/*
 * ConfiguredApp runs before any activity, storing the config_url system property in preferences
 * and only then calling the base app's onCreate, so startup already sees the value. The start
 * method begins at the manifest's launch intent and builds each activity that the previous one
 * starts, until none is started, then prints the last screen's visible text and draws its decor
 * view into a PNG.
 */
package com.weldelor.videodownloader.all.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelor.videodownloader.all.video.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command (mvn -q test -Dtest=StartApp). It plays the host's part,
 * starting the manifest's launcher and following the activities it opens, then prints the screen
 * and saves target/start-screen.png. With -Dconfig_url=... the app starts with that config address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.ConfiguredApp.class)
public class StartApp {
    /** The manifest's app, with -Dconfig_url stored the README's way before it starts. */
    public static class ConfiguredApp extends DownloadApp {
        @Override
        public void onCreate() {
            String configUrl = System.getProperty("config_url");
            // Without the property, preferences are left as they are.
            if (configUrl != null) {
                PrefUtils.putString(this, "config_url", configUrl);
            }
            // Called after the value is stored, so anything the base app reads from preferences
            // during startup already sees it.
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The chain ends when an activity starts nothing or starts an intent with no component,
        // which cannot be turned into a class to build.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws if the named class is not an Activity, which ends the run.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs posted startup work, so an activity that hands over to the next has
            // started it before the check.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("Showing: " + type.getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size, and ARGB_8888 keeps full colour for
        // the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, so only text a user could see is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they ask
            // for.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
