/*
 * Robolectric tests of the download flow: DownloadManager queuing through OkDownload, and the
 * DownloadAllActivity, DownloadingActivity and DownloadFinishActivity lists with their row and
 * toolbar controls. A local MockWebServer serves a fixed 64 KiB pattern, supporting Range resumes,
 * a throttled path and a failing path. Worker threads run the downloads, so waitFor polls in real
 * time while idling the main looper to let the posted progress events run, and finish also waits
 * for the okserver pool to drain. tearDown resets the statics that tests change: cookies, ad fill,
 * the native-ad cache, and Jzvd's player state and orientations.
 */
package com.weldelor.videodownloader.all.video.down;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.android.gms.ads.MobileAds;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.Md5Utils;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Byte i is (byte) i, a repeating 0..255 ramp, so a wrong resume offset or a dropped chunk
     * shows up in the file comparison.
     */
    private static final byte[] DATA = new byte[65536];
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured when the instance is created, so tearDown can undo playFinishedFile's change to the
     * static orientations.
     */
    private final int fullOrientation = Jzvd.FULLSCREEN_ORIENTATION, normalOrientation = Jzvd.NORMAL_ORIENTATION;

    static {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) i;
    }

    // Serves DATA, from a Range offset with 206; /slow… throttled to ~80 KB/s; /err… answers 500.
    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().startsWith("/err")) return new MockResponse().setResponseCode(500);
                String range = r.getHeader("Range");
                // Strips every non-digit, so "bytes=1234-" gives 1234. This relies on the
                // open-ended "bytes=N-" form; "bytes=10-20" would become 1020.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resume gets 206 with the rest of the array from that offset; a plain request
                // gets 200 with all 64 KiB.
                MockResponse m = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(DATA, from, DATA.length - from));
                // 8192 bytes every 100 ms means /slow takes about 0.8 s for 64 KiB, long enough to
                // pause it partway.
                return r.getPath().startsWith("/slow") ? m.throttleBody(8192, 100, TimeUnit.MILLISECONDS) : m;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The downloader sends these cookies, as realDownload checks, so a value left behind would
        // leak into other tests.
        AgentWebFragment.cookies = "";
        MobileAds.setTestFill(false);
        DownloadApp.nativeAds.clear();
        // Releases any player that playFinishedFile opened and clears the Wi-Fi tip flag on the
        // static Jzvd state.
        Jzvd.releaseAllVideos();
        Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
        Jzvd.FULLSCREEN_ORIENTATION = fullOrientation;
        Jzvd.NORMAL_ORIENTATION = normalOrientation;
    }

    private DownloadTask download(String path, DownloadListener listener) {
        VideoModel m = new VideoModel();
        // The task map is keyed by downUrl, which is how the created task is found again on the
        // last line.
        m.downUrl = server.url(path).toString();
        // The path doubles as the name, and the saved file is named from its md5, e.g.
        // md5("/slow") + ".mp4".
        m.name = path;
        m.ext = "mp4";
        DownloadManager.getInstance().download(m, listener);
        return OkDownload.getInstance().getTaskMap().get(m.downUrl);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s and fails on timeout. Each round idles the main looper
        // so that listener callbacks posted there run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle delivers anything posted between the final check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Until every task has ended and its worker has saved and posted its last event.
    private static void finish(DownloadTask... tasks) throws InterruptedException {
        waitFor(() -> {
            // This relies on okgo's status order, in which values below PAUSE are the
            // still-running states and PAUSE, ERROR and FINISH are end states.
            for (DownloadTask t : tasks) if (t.progress.status < Progress.PAUSE) return false;
            // An end status is set before the worker returns, so the test also waits for the pool
            // to be empty, so that the saved record and the last event are in place.
            return OkDownload.getInstance().getThreadPool().getActiveCount() == 0;
        });
    }

    private static RecyclerView list(Activity a) {
        // Idling first applies any pending adapter refresh before a row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.recyclerView);
    }

    private static View row(Activity a, int position, int id) {
        // Positions count the adapter's items, native-ad rows included when ads are loaded.
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity a, int position, int id) {
        return ((TextView) row(a, position, id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        // The click's work is posted, and idling applies it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a real download: Cookie sent, progress on the main thread, sizes, speed, statuses, file written
    @Test
    public void realDownload() throws Exception {
        // The downloader picks this up as the Cookie header, checked on the first recorded
        // request.
        AgentWebFragment.cookies = "k=v";
        List<Integer> statuses = new ArrayList<>();
        long[] speed = {0};
        DownloadTask t = download("/slow", new DownloadListener("t") {
            void seen(Progress p) {
                // Every listener callback must arrive on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                statuses.add(p.status);
                // Keeps the highest speed reported, since the last event may report 0.
                speed[0] = Math.max(speed[0], p.speed);
            }
            public void onStart(Progress p) { seen(p); }
            public void onProgress(Progress p) { seen(p); }
            public void onError(Progress p) { seen(p); }
            public void onFinish(File f, Progress p) { seen(p); }
            public void onRemove(Progress p) { seen(p); }
        });
        // Uses finish rather than a status check, so the last FINISH event has been delivered
        // before statuses is read.
        finish(t);
        assertEquals("k=v", server.takeRequest().getHeader("Cookie"));
        assertTrue(statuses.contains(Progress.LOADING));
        assertEquals(Progress.FINISH, (int) statuses.get(statuses.size() - 1));
        assertTrue(speed[0] > 0);
        assertEquals(1f, t.progress.fraction, 0);
        assertEquals(DATA.length, t.progress.totalSize);
        // Files land under external storage in 0Down, named by the md5 of the name with ".mp4"
        // added.
        File file = new File(Environment.getExternalStorageDirectory(), "0Down/" + Md5Utils.md5("/slow") + ".mp4");
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    // the list, newest first, with name, sizes, percent, status text/icon, folder text; native ads at 0, 5
    @Test
    public void listWithAds() throws Exception {
        // Six tasks in all: /f0../f3, then /f, then /err, which ends in error from the 500.
        for (int i = 0; i < 4; i++) finish(download("/f" + i, null));
        finish(download("/f", null));
        finish(download("/err", null));
        DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        // The folder line shows external storage as "SDCard".
        assertEquals(a.getString(R.string.down_path) + ":  SDCard/0Down", a.dicPathTv.getText().toString());
        assertEquals(6, list(a).getAdapter().getItemCount());
        // Newest first: /err is at 0 with the error text and the try-again icon; /f, finished
        // before it, is at 1.
        assertEquals(a.getString(R.string.download_error), text(a, 0, R.id.netSpeed));
        assertEquals(R.mipmap.icon_try_again, shadowOf(((ImageView) row(a, 0, R.id.imageview_start)).getDrawable()).getCreatedFromResId());
        assertEquals("/f", text(a, 1, R.id.name));
        assertEquals(Formatter.formatFileSize(a, DATA.length), text(a, 1, R.id.downloadSize));
        // Progress is shown with two decimals, so a fraction of 1 reads "100.00%".
        assertEquals("100.00%", text(a, 1, R.id.tvProgress));
        assertEquals(a.getString(R.string.download_finish), text(a, 1, R.id.netSpeed));

        MobileAds.setTestFill(true);
        // Fills the shared native-ad cache; an activity built afterwards interleaves ads into its
        // list.
        DownloadApp.loadNativeAds();
        shadowOf(Looper.getMainLooper()).idle();
        a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        // Six tasks plus two ads, at positions 0 and 5.
        assertEquals(8, adapter.getItemCount());
        // View type 20 marks an ad row and 10 a task row; of positions 0 to 7, only 0 and 5
        // satisfy i % 5 == 0.
        for (int i = 0; i < 8; i++) assertEquals(i % 5 == 0 ? 20 : 10, adapter.getItemViewType(i));
    }

    // row controls: start/pause (resumes with Range), restart, share with ACTION_SEND, remove
    @Test
    public void rowControls() throws Exception {
        DownloadTask f = download("/f", null);
        finish(f);
        DownloadTask s = download("/slow", null);
        // Pausing only after some bytes have arrived gives a non-zero resume offset.
        waitFor(() -> s.progress.currentSize > 0);
        s.pause();
        // The offset at which the resume request must start.
        long part = s.progress.currentSize;
        DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        // Row 0 is /slow, the newest task; its start button resumes it.
        click(row(a, 0, R.id.imageview_start));
        waitFor(() -> s.progress.status == Progress.LOADING);
        // Discards the /f request and the first /slow request, so the next one taken is the
        // resume.
        server.takeRequest();
        server.takeRequest();
        // The resume asks for "bytes=<part>-", and the dispatcher answers it with 206 and the
        // remaining bytes.
        assertEquals("bytes=" + part + "-", server.takeRequest().getHeader("Range"));
        click(row(a, 0, R.id.imageview_start));
        // Clicking the same button while loading pauses the task, and does so at once.
        assertEquals(Progress.PAUSE, s.progress.status);
        click(row(a, 0, R.id.imageview_start));
        finish(s);
        assertEquals(Progress.FINISH, s.progress.status);
        click(row(a, 0, R.id.restart));
        // Restart resets the progress to zero straight away, then downloads again from the start.
        assertEquals(0, s.progress.currentSize);
        finish(s);
        assertEquals(Progress.FINISH, s.progress.status);

        // Row 1 is /f.
        click(row(a, 1, R.id.imageview_share));
        // The share starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("video/"));
        // The stream is a file Uri for the finished file's path.
        assertEquals(Uri.fromFile(new File(f.progress.filePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(row(a, 1, R.id.image_remove));
        assertEquals(1, list(a).getAdapter().getItemCount());
        // Removing the row also deletes the downloaded file.
        assertFalse(new File(f.progress.filePath).exists());
        assertEquals("/slow", text(a, 0, R.id.name));
    }

    // tapping a finished row plays it full screen, portrait metadata → portrait; a deleted file → file_deleted toast
    @Test
    public void playFinishedFile() throws Exception {
        DownloadTask f = download("/f", null);
        finish(f);
        String uri = Uri.fromFile(new File(f.progress.filePath)).toString();
        DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        DataSource source = DataSource.toDataSource(a, Uri.parse(uri));
        // Metadata is registered against the same Uri the player opens: height 200 over width 100,
        // i.e. taller than wide.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
        click(list(a).findViewHolderForAdapterPosition(0).itemView);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The full-screen player is added as the last child of the window's decor view.
        Jzvd player = (JzvdStd) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(uri, player.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        // Portrait metadata sets the full-screen orientation to 1 (SCREEN_ORIENTATION_PORTRAIT),
        // which tearDown later restores.
        assertEquals(1, Jzvd.FULLSCREEN_ORIENTATION);
        assertEquals(1, a.getRequestedOrientation());
        new File(f.progress.filePath).delete();
        // The row stays in the list after its file is deleted, and a second tap ends in the
        // file_deleted toast instead of playback.
        click(list(a).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(a.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    // pauseAll/startAll/removeAll act on every task and the list reloads; DownloadingActivity lists mode 1
    // (unfinished), DownloadFinishActivity mode 2 (finished) with pause/start hidden
    @Test
    public void allTaskButtonsAndOtherLists() throws Exception {
        finish(download("/f", null));
        DownloadTask e = download("/err", null);
        finish(e);
        // DownloadingActivity lists only unfinished tasks, so just the failed /err appears.
        DownloadingActivity d = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
        assertEquals(1, list(d).getAdapter().getItemCount());
        assertEquals("/err", text(d, 0, R.id.name));
        // DownloadFinishActivity lists only finished tasks and hides the pause-all and start-all
        // buttons.
        DownloadFinishActivity done = Robolectric.buildActivity(DownloadFinishActivity.class).setup().get();
        assertEquals(1, list(done).getAdapter().getItemCount());
        assertEquals("/f", text(done, 0, R.id.name));
        assertEquals(View.GONE, done.pauseAll.getVisibility());
        assertEquals(View.GONE, done.startAll.getVisibility());

        DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        // Two throttled tasks with different paths, so each gets its own task and file.
        DownloadTask s1 = download("/slow1", null), s2 = download("/slow2", null);
        waitFor(() -> s1.progress.currentSize > 0 && s2.progress.currentSize > 0);
        // Both tasks are past their first bytes, so pause-all catches them mid-transfer and both
        // are paused at once after the click.
        click(a.findViewById(R.id.pauseAll));
        assertEquals(Progress.PAUSE, s1.progress.status);
        assertEquals(Progress.PAUSE, s2.progress.status);
        click(a.findViewById(R.id.startAll));
        // Waits on e as well, since start-all also acts on the failed task and its worker must end
        // before the checks.
        finish(s1, s2, e);
        assertEquals(Progress.FINISH, s1.progress.status);
        assertEquals(Progress.FINISH, s2.progress.status);
        assertEquals(2, list(a).getAdapter().getItemCount());
        click(a.findViewById(R.id.removeAll));
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());
        // Remove-all also empties okgo's stored download records, not only the in-memory task map.
        assertTrue(com.lzy.okgo.db.DownloadManager.getInstance().getAll().isEmpty());
    }

    // each finish reloads the list and counts toward RateDialogHelper, which prompts on the second
    @Test
    public void ratePromptAfterFinish() throws Exception {
        DownloadTask s = download("/slow", null);
        waitFor(() -> s.progress.currentSize > 0);
        // Leaves s paused with some bytes, so it is still unfinished when the activity opens.
        s.pause();
        DownloadAllActivity a = Robolectric.buildActivity(DownloadAllActivity.class).setup().get();
        finish(download("/f", null));
        assertEquals(1, list(a).getAdapter().getItemCount());
        click(row(a, 0, R.id.imageview_start));
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        // help_count follows the finishes of s here: 1 after the resume, 2 after the restart.
        assertEquals(1, PrefUtils.getInt(a, "help_count", 0));
        // A single counted finish does not prompt.
        assertNull(ShadowDialog.getLatestDialog());
        click(row(a, 0, R.id.restart));
        waitFor(() -> PrefUtils.getInt(a, "help_count", 0) == 2);
        // The second counted finish shows the rating dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
