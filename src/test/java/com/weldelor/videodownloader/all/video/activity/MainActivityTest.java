/*
 * Robolectric tests of MainActivity's ad flow and its storage-permission handling. Main is a
 * subclass that writes each permission callback into one string, so a single assertion can check
 * both the outcome and the order. tearDown clears the static ad state (test fill, the last
 * interstitial shown, the cached native ads) so it does not carry over into later tests. The
 * permission test uses asked to read back the shadow's last permission request as "code[perms]".
 */
package com.weldelor.videodownloader.all.video.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import com.google.android.gms.ads.*;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.weldelor.videodownloader.all.video.*;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.utils.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The callbacks append to heard in the order they are called. A granted-then-denied answer
   * therefore reads "granted 1[...] denied 1[...]", using the List's bracketed toString.
   */
  public static class Main extends MainActivity {
    String heard = "";

    @Override
    public void onPermissionsGranted(int code, List<String> perms) {
      heard += "granted " + code + perms;
    }

    @Override
    public void onPermissionsDenied(int code, List<String> perms) {
      heard += " denied " + code + perms;
    }
  }

  @After
  public void tearDown() {
    // Each of these is static, so the next test would otherwise inherit ad fill, a stale
    // interstitial and cached native ads.
    MobileAds.setTestFill(false);
    InterstitialAd.lastShown = null;
    DownloadApp.nativeAds.clear();
  }

  // add-task ad opens DownAddActivity on close; native ads shown; clicks counted
  @Test
  public void adsThroughStandIn() {
    // Test fill makes ad requests succeed, so the native container and the interstitial actually
    // receive ads.
    MobileAds.setTestFill(true);
    // Write storage is granted before setup; storagePermission shows that setup asks for it when
    // it is missing.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Ad loads deliver through main-looper posts, and idling runs them before the container and
    // the cache are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(((ViewGroup) a.findViewById(R.id.container_admob_native)).getChildAt(0) instanceof UnifiedNativeAdView);
    // Setup fills the shared DownloadApp.nativeAds cache with four ads.
    assertEquals(4, DownloadApp.nativeAds.size());
    a.findViewById(R.id.button_add).performClick();
    // lastShown captures the interstitial that the add button just showed, so the test can click
    // and close it.
    InterstitialAd ad = InterstitialAd.lastShown;
    // No activity starts while the ad is still open; DownAddActivity waits for ad.close().
    assertNull(shadowOf(a).getNextStartedActivity());
    ad.click();
    DownloadApp.nativeAds.get(0).performClick();
    // The counter key is today's date followed by "ad_click_count". The interstitial click and the
    // native-ad click each add one, which gives 2.
    assertEquals(2, PrefUtils.getInt(a, AdConfig.getTodayDate() + "ad_click_count", 0));
    ad.close();
    assertEquals(DownAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Formats the last request as code plus array, e.g.
   * "1[android.permission.WRITE_EXTERNAL_STORAGE]".
   */
  private static String asked(MainActivity a) {
    PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    return r.requestCode + Arrays.toString(r.requestedPermissions);
  }

  // start asks for storage (code 1), answers reach the callbacks; checkStoragePermissions
  @Test
  public void storagePermission() {
    Main a = Robolectric.buildActivity(Main.class).setup().get();
    assertEquals("1[" + WRITE_EXTERNAL_STORAGE + "]", asked(a));
    // Grant results 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. WRITE therefore reaches
    // onPermissionsGranted and READ reaches onPermissionsDenied, each with code 1.
    a.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, new int[]{0, -1});
    assertEquals("granted 1[" + WRITE_EXTERNAL_STORAGE + "] denied 1[" + READ_EXTERNAL_STORAGE + "]", a.heard);
    shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // With only WRITE held the check fails and asks again for both permissions under code 1, READ
    // first.
    assertFalse(PermissionHelper.checkStoragePermissions(a));
    assertEquals("1[" + READ_EXTERNAL_STORAGE + ", " + WRITE_EXTERNAL_STORAGE + "]", asked(a));
    shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
    // Once both permissions are held, the check passes.
    assertTrue(PermissionHelper.checkStoragePermissions(a));
  }
}
