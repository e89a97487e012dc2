/*
 * Runs LoadingActivity under different ad conditions and checks that each run starts MainActivity
 * exactly once and finishes. With ads silent it waits for the progress bar to reach 700; with ads
 * filled it shows an interstitial and moves on when it is closed; at the daily click limit it
 * moves on at once without showing an ad. tearDown clears the static ad switches and the last
 * shown ad.
 */
package com.weldelor.videodownloader.all.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.*;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
  @After
  public void tearDown() {
    MobileAds.setTestFill(false);
    MobileAds.setTestSilent(false);
    InterstitialAd.lastShown = null;
  }

  private static LoadingActivity start() {
    LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  private static void opensMainOnce(Activity a) {
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // A second empty poll shows MainActivity was started only once.
    assertNull(shadowOf(a).getNextStartedActivity());
    assertTrue(a.isFinishing());
  }

  // no answer: progress to 700, MainActivity after ~7 s; a splash left with Back opens nothing
  @Test
  public void noAnswerWaitsForProgress() throws Exception {
    MobileAds.setTestSilent(true);
    long t0 = System.currentTimeMillis();
    ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class).setup();
    left.get().onBackPressed();
    // The first splash is taken through its full teardown before the second is started.
    left.pause().stop().destroy();
    LoadingActivity a = start();
    // The wait is in real time, polled every 20 ms for up to twelve seconds, draining the main
    // looper each round.
    while (!a.isFinishing() && System.currentTimeMillis() - t0 < 12000) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(System.currentTimeMillis() - t0 > 6000);
    assertEquals(700, ((NumberProgressBar) a.findViewById(R.id.progressbar)).getProgress());
    // Another 100 ms and idle give any late second start a chance to appear before opensMainOnce
    // checks there is only one.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    opensMainOnce(a);
  }

  // loaded ad shown, MainActivity on close; click limit -> MainActivity at once
  @Test
  public void loadedAdAndClickLimit() {
    MobileAds.setTestFill(true);
    LoadingActivity a = start();
    // The ad is shown first, so nothing is started until it is closed.
    assertNull(shadowOf(a).getNextStartedActivity());
    InterstitialAd.lastShown.close();
    opensMainOnce(a);
    InterstitialAd.lastShown = null;
    // The click count is stored under today's date key, set equal to adClickLimit.
    PrefUtils.putInt(a, AdConfig.getTodayDate() + "ad_click_count", AdConfig.adClickLimit);
    opensMainOnce(start());
    // At the limit no ad is shown, so lastShown stays null.
    assertNull(InterstitialAd.lastShown);
  }
}
