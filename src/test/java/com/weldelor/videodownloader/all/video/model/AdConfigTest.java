/*
 * Robolectric tests of the ad gate in AdConfig: the per-type counting rule of shouldShowAd and the
 * daily click limit kept through PrefUtils. The rule test overwrites public static fields of
 * AdConfig by reflection, and tearDown writes every saved first value back so later tests start
 * from the original settings.
 */
package com.weldelor.videodownloader.all.video.model;

import static org.junit.Assert.*;

import android.content.Context;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
  private final Map<Field, Object> saved = new HashMap<>();

  @After
  public void tearDown() throws Exception {
    for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
  }

  // six types: min-th call, then every step-th up to max; unknown type allowed
  @Test
  public void shouldShowAdRule() throws Exception {
    for (String t : new String[]{"appExit", "logo", "downClick", "addTask", "videoPlay", "fileBack"}) {
      for (String s : new String[]{"Min2", "Step3", "Max8"}) {
        // The field name is the type plus the suffix without its digit, e.g. "logo" + "Step3"
        // gives logoStep, which is then set to 3.
        Field f = AdConfig.class.getField(t + s.substring(0, s.length() - 1));
        saved.put(f, f.get(null));
        f.set(null, s.charAt(s.length() - 1) - '0');
      }
      String seen = "";
      // Over calls 1 to 12, with min 2, step 3 and max 8, the ad shows on calls 2, 5 and 8 and
      // never after 8, giving 010010010000; this needs each type's count to start from zero.
      for (int i = 0; i < 12; i++) seen += AdConfig.shouldShowAd(AdConfig.class.getField(t + "Type").getInt(null)) ? 1 : 0;
      assertEquals(t, "010010010000", seen);
    }
    assertTrue(AdConfig.shouldShowAd(99));
  }

  // click limit stops ads
  @Test
  public void clickLimit() {
    Context c = RuntimeEnvironment.getApplication();
    // The counter key is today's date followed by ad_click_count; one click below the limit still
    // allows ads.
    PrefUtils.putInt(c, AdConfig.getTodayDate() + "ad_click_count", AdConfig.adClickLimit - 1);
    assertTrue(AdConfig.canShowAd());
    PrefUtils.putInt(c, AdConfig.getTodayDate() + "ad_click_count", AdConfig.adClickLimit);
    // At the limit even type 99, allowed in the rule test, is refused.
    assertFalse(AdConfig.shouldShowAd(99) || AdConfig.shouldShowAd(AdConfig.appExitType) || AdConfig.canShowAd());
  }
}
