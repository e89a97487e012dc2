/*
 * Robolectric tests of RateDialogHelper's launch-counted rating prompt and of what each answer in
 * it does. track records one launch, runs pending main-looper work and returns only a dialog that
 * this launch newly showed; rate sets a star count on the dialog's SimpleRatingBar and then
 * presses its positive button.
 */
package com.weldelor.videodownloader.all.video.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.*;
import android.view.MotionEvent;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.weldelor.videodownloader.all.video.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {
  private final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

  private static AlertDialog track(RateDialogHelper h) {
    Dialog before = ShadowDialog.getLatestDialog();
    h.trackLaunchAndPrompt();
    shadowOf(Looper.getMainLooper()).idle();
    // Robolectric keeps the latest shown dialog, so an unchanged one means this launch showed no
    // prompt.
    return ShadowDialog.getLatestDialog() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static SimpleRatingBar rate(AlertDialog d, int stars) {
    SimpleRatingBar bar = d.findViewById(R.id.ratingbar);
    // Touches the middle of the chosen star, taking the bar as five equal stars: 4 stars on a 500
    // px bar gives x = 500 × 3.5 / 5 = 350; zero stars sends no touch and leaves the bar unrated.
    if (stars > 0) bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * (stars - .5f) / 5, 1, 0));
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    return bar;
  }

  // interval 3 prompts on calls 4 and 7; 5 stars opens the store, prompts end
  @Test
  public void ratePrompt() {
    Uri store = Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName());
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = info.activityInfo.name = "store";
    // Registers an activity for ACTION_VIEW on the store page, so that intent resolves in
    // Robolectric's package manager.
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), info);
    RateDialogHelper h = new RateDialogHelper(a, 3);
    String prompts = "";
    AlertDialog d = null;
    for (int i = 1; i <= 7; i++) {
      // d keeps the result of the last call only, so the seventh launch must be the prompt that is
      // rated below.
      if ((d = track(h)) != null) prompts += i;
    }
    assertEquals("47", prompts);
    rate(d, 5);
    assertFalse(d.isShowing());
    assertEquals(store, shadowOf(a).getNextStartedActivity().getData());
    for (int i = 0; i < 4; i++) assertNull(track(h));
  }

  // no stars shakes; cancel keeps prompting; 1-4 stars thank and end prompts
  @Test
  public void rateChoices() {
    RateDialogHelper h = new RateDialogHelper(a, 1);
    // With interval 1 the first launch shows nothing and the second prompts.
    track(h);
    AlertDialog d = track(h);
    assertNotNull(rate(d, 0).getAnimation());
    assertTrue(d.isShowing());
    d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(d.isShowing());
    // Cancelling did not end the prompts: the very next launch shows the dialog again.
    d = track(h);
    rate(d, 4);
    assertFalse(d.isShowing());
    assertEquals(a.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
    // Fewer than five stars start no activity, so the store is not opened.
    assertNull(shadowOf(a).getNextStartedActivity());
    assertNull(track(h));
  }
}
