package com.weldelor.videodownloader.all.video.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.down.DownloadAllActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
  // 7.5 a row's share sends the file with a video type
  @Test
  public void shareFromRow() {
    Progress p = new Progress();
    p.tag = p.url = "http://127.0.0.1:1/clip.mp4";
    p.filePath = "/sdcard/0Down/clip.mp4";
    p.status = Progress.FINISH;
    DownloadManager.getInstance().replace(p);
    DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.imageview_share).performClick();
    Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getType().startsWith("video/"));
    assertEquals(Uri.parse("file://" + p.filePath), send.getParcelableExtra(Intent.EXTRA_STREAM));
  }
}
