/*
 * Runs the application's start-up once under Robolectric and checks what it leaves behind: the
 * crash handler logs and then chains to the earlier default, the config address is requested, the
 * shared URL lists are emptied, and downloads get their folder, thread pool and paused interrupted
 * tasks. The crash singleton and default handler it changes are restored in finally.
 */
package com.weldelor.videodownloader.all.video;

import static org.junit.Assert.*;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.weldelor.videodownloader.all.video.utils.*;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppTest {
  // crash handler chained, config fetched, lists reset, downloader set up and restored
  @Test
  public void appStart() throws Exception {
    DownloadApp app = (DownloadApp) RuntimeEnvironment.getApplication();
    MockWebServer server = new MockWebServer();
    // A 404 is enough, because only the request's path is checked, not what the config holds.
    server.enqueue(new MockResponse().setResponseCode(404));
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    PrefUtils.putString(app, "config_url", server.url("/c").toString());
    Progress p = new Progress();
    // Tag and address share one value because the task map is looked up by tag at the end.
    p.tag = p.url = "http://127.0.0.1:1/v.mp4";
    p.status = Progress.LOADING;
    // A task saved as LOADING represents one cut off mid-download; start-up is expected to load it
    // back as PAUSE.
    DownloadManager.getInstance().replace(p);
    LookupKeys.nativeLoadUrls.add("x");
    Field f = CrashHandler.class.getDeclaredField("instance");
    f.setAccessible(true);
    Object old = f.get(null);
    Thread.UncaughtExceptionHandler def = Thread.getDefaultUncaughtExceptionHandler();
    Throwable[] got = new Throwable[1];
    Throwable boom = new RuntimeException("boom");
    try {
      f.set(null, null); // singleton: renew it
      // Installed before onCreate so that a CrashHandler built there captures this recorder as the
      // handler to pass throwables on to.
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
      app.onCreate();
      // Whatever default handler start-up left is invoked directly, as a crash would invoke it,
      // without ending the thread.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
    } finally {
      f.set(null, old);
      Thread.setDefaultUncaughtExceptionHandler(def);
    }
    assertSame(boom, got[0]); // Umeng wraps it: check CrashHandler's log
    assertTrue(ShadowLog.getLogsForTag("AdLogger").stream().anyMatch(l -> l.throwable == boom));
    assertEquals("/c", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    server.shutdown();
    assertTrue(LookupKeys.nativeLoadUrls.isEmpty());
    OkDownload ok = OkDownload.getInstance();
    assertTrue(OkDownload.request("new", com.lzy.okgo.OkGo.get("http://127.0.0.1:1/new.mp4")).progress.folder.endsWith("/0Down"));
    assertEquals(5, ok.getThreadPool().getCorePoolSize());
    assertEquals(Progress.PAUSE, ok.getTaskMap().get(p.tag).progress.status);
  }
}
