/*
 * Types a URL and a name into DownAddActivity, presses start, and follows the resulting OkDownload
 * task against a local MockWebServer. It checks that empty input queues nothing, that the file
 * lands under external storage in 0Down named by the MD5 of the entered name, that an empty name
 * becomes "default", and that a later download mapping to the same file is fetched from byte zero
 * and replaces it.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.Md5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownAddActivityTest {
    /**
     * Responses are served in enqueue order, one for each request, whatever its path.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // add a download by hand; empty URL queues nothing, empty name becomes "default"
    @Test
    public void addDownloadByHand() throws Exception {
        // Two bodies are queued before start: "clip bytes" for the first download and "other" for
        // the first unnamed one.
        server.enqueue(new MockResponse().setBody("clip bytes"));
        server.enqueue(new MockResponse().setBody("other"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        DownAddActivity a = Robolectric.buildActivity(DownAddActivity.class).setup().get();
        View start = a.findViewById(R.id.button_start);
        // With both fields empty, no toast appears and OkDownload holds no task.
        click(start);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());

        String url = server.url("/v").toString();
        a.editUrl.setText(url);
        a.editName.setText("clip");
        click(start);
        assertEquals(a.getString(R.string.start_down), ShadowToast.getTextOfLatestToast());
        // OkDownload keys its task map by the download URL.
        DownloadTask task = OkDownload.getInstance().getTaskMap().get(url);
        waitFinished(task);
        assertEquals(url, DownloadManager.getInstance().getAll().get(0).url);
        // The stored file name is Md5Utils.md5 of the entered name, not the name itself.
        File file = new File(Environment.getExternalStorageDirectory(), "0Down/" + Md5Utils.md5("clip"));
        assertEquals("clip bytes", new String(Files.readAllBytes(file.toPath())));

        a.editUrl.setText(url + "2");
        a.editName.setText("");
        click(start);
        task = OkDownload.getInstance().getTaskMap().get(url + "2");
        // The empty name is stored as "default" both in the VideoModel kept in progress.extra1
        // and, through its MD5, in the file name.
        assertEquals("default", ((VideoModel) task.progress.extra1).name);
        assertEquals(Md5Utils.md5("default"), task.progress.fileName);
        waitFinished(task);

        // another unnamed download maps to the same file: it starts at zero and replaces it
        server.enqueue(new MockResponse().setBody("new"));
        a.editUrl.setText(url + "3");
        click(start);
        waitFinished(OkDownload.getInstance().getTaskMap().get(url + "3"));
        // The first two recorded requests belong to the earlier downloads, so the third is the one
        // for url + "3".
        server.takeRequest();
        server.takeRequest();
        // No Range header means the request starts at byte zero, so the existing file is not
        // resumed.
        assertNull(server.takeRequest().getHeader("Range"));
        file = new File(file.getParent(), Md5Utils.md5("default"));
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFinished(DownloadTask task) throws InterruptedException {
        // Polls every 20 ms until the task reports FINISH and the download pool has no active
        // threads, failing once ten seconds pass; the first check runs before any sleep.
        for (long end = System.currentTimeMillis() + 10000; task.progress.status != Progress.FINISH
                || OkDownload.getInstance().getThreadPool().getActiveCount() > 0; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // Idling afterwards runs main-thread callbacks posted at the end of the download.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
