/*
 * Creates ExitActivity without resuming it and polls its exitHandler in real time for message 0,
 * then removes that message and checks that it was queued at least 1.2 s after creation and that
 * exit_msg is shown.
 */
package com.weldelor.videodownloader.all.video.activity;

import static org.junit.Assert.*;
import android.view.ViewGroup;
import android.widget.TextView;
import com.weldelor.videodownloader.all.video.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
  // exit layout shown, exit queued ~1.2 s later
  @Test
  public void exitScreen() throws Exception {
    long start = System.currentTimeMillis();
    ExitActivity a = Robolectric.buildActivity(ExitActivity.class).create().get();
    boolean pending = false;
    while (!(pending = a.exitHandler.hasMessages(0)) && System.currentTimeMillis() - start < 10000) Thread.sleep(10);
    long took = System.currentTimeMillis() - start;
    a.exitHandler.removeMessages(0); // before any assert: never reach System.exit
    assertTrue(pending);
    assertTrue(took >= 1200);
    // The first child of the content view is expected to be the TextView showing exit_msg.
    assertEquals(a.getString(R.string.exit_msg), ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText());
  }
}
