/*
 * Robolectric test of TipsActivity's five help slides. part reaches into the content root to get
 * either the slide frame or the button bar. The test walks the slides with the bar's next button,
 * checking each slide's background, image, text and demo button. It then confirms that leaving
 * from the last slide does not give result 1, while the demo button does.
 */
package com.weldelor.videodownloader.all.video.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.*;
import com.weldelor.videodownloader.all.video.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {
  // the intro screen's layout: 0 the frame of the slide shown, 1 the button bar
  private static ViewGroup part(TipsActivity a, int i) {
    // Takes the content view, then its single root child, then that root's child i; this depends
    // on the fixed order of the intro layout.
    return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
  }

  // five slides in order; demo button (1-4) gives result 1, leaving from the last does not
  @Test
  public void helpSlides() {
    TipsActivity a = Robolectric.buildActivity(TipsActivity.class).setup().get();
    // Each slide's image resource is named n[i], and its text string is the same name with "_x"
    // appended.
    String[] n = {"help_one", "help_two", "help_three", "help_four", "help_five"};
    for (int i = 0; i < 5; i++) {
      ViewGroup slide = (ViewGroup) part(a, 0).getChildAt(0);
      assertEquals(a.getColor(R.color.help_bg), ((ColorDrawable) slide.getBackground()).getColor());
      // The shadow remembers which resource id the drawable came from, and that id is turned back
      // into its entry name.
      assertEquals(n[i], a.getResources().getResourceEntryName(shadowOf(((ImageView) slide.getChildAt(0)).getDrawable()).getCreatedFromResId()));
      assertEquals(a.getString(a.getResources().getIdentifier(n[i] + "_x", "string", a.getPackageName())), ((TextView) slide.getChildAt(1)).getText().toString());
      // Slides 1–4 carry a third child holding help_demo. The fifth slide has only two children,
      // so both sides of the comparison are null.
      assertEquals(i < 4 ? a.getString(R.string.help_demo) : null,
          slide.getChildCount() > 2 ? ((TextView) slide.getChildAt(2)).getText().toString() : null);
      // Child 2 of the bar is the next button; on the fifth slide it finishes the activity.
      part(a, 1).getChildAt(2).performClick(); // bar: back, space, next
    }
    assertTrue(a.isFinishing());
    // Finishing through next must not set result 1, which is reserved for the demo button.
    assertNotEquals(1, shadowOf(a).getResultCode());
    a = Robolectric.buildActivity(TipsActivity.class).setup().get();
    // A fresh activity is moved to slide two, whose frame holds the demo button at child 2.
    a.nextSlide();
    ((ViewGroup) part(a, 0).getChildAt(0)).getChildAt(2).performClick();
    assertEquals(1, shadowOf(a).getResultCode());
    assertTrue(a.isFinishing());
  }
}
