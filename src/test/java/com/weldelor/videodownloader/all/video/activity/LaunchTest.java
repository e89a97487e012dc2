/*
 * Follows the real launch path: the manifest's launcher must be LoadingActivity, which starts
 * MainActivity and finishes. MainActivity is then built from that same intent and checked for
 * visible home screen views and a hidden web layout.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.content.Intent;
import android.os.Looper;

import com.weldelor.videodownloader.all.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    // the manifest's launcher leads to MainActivity with the browser home screen showing.
    @Test
    public void launcherOpensMainActivityWithHomeScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent comes from the manifest, so this fails if another activity is marked
        // as the launcher.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Idling runs posted startup work, so the hand-over to MainActivity has happened before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // Building MainActivity from the intent LoadingActivity started keeps any extras it passed
        // along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.layout_home, R.id.edittext_search, R.id.textview_search, R.id.layout_da,
                R.id.layout_inst, R.id.layout_facebook, R.id.layout_vm, R.id.layout_google}) {
            // isShown is true only when the view and every ancestor are visible and attached, so
            // this checks the whole home screen path.
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(!main.findViewById(R.id.web_layout).isShown());
    }
}
