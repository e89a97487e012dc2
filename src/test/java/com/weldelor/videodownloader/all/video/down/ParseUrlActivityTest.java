/*
 * Robolectric tests of ParseUrlActivity: the handed-in video list, the per-site extractors, the
 * remote parse call, queuing a download, and the links and ad on the screen. A local MockWebServer
 * answers by the first path segment from the pages map, records the last POST in posted, and can
 * block the "/held" request on a latch to control timing. Every network reply reaches the activity
 * through main-looper posts, so await idles the looper between checks and click idles after each
 * tap. row forces a layout so RecyclerView has bound view holders to inspect, and
 * AdConfig.parseUrl is pointed at the server and restored afterwards.
 */
package com.weldelor.videodownloader.all.video.down;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.activity.TipsActivity;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.FileSizeFormatter;
import com.weldelor.videodownloader.standin.ParseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParseUrlActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The body served for each first path segment; a missing segment gets an empty 200 body.
     */
    private final Map<String, String> pages = new HashMap<>();
    /**
     * Saved when the test instance is created, so tearDown can put the shared static back.
     */
    private final String parseUrl = AdConfig.parseUrl;
    private String base;
    /**
     * Volatile because the server thread writes it and the test thread reads it.
     */
    private volatile String posted;
    /**
     * Blocks the dispatcher for "/held" until the test counts down, which keeps that video
     * unsized.
     */
    private final CountDownLatch held = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled"); // a click left pending by another test
        debounce.setAccessible(true);
        // The flag is static, so a click that another test left pending could otherwise swallow
        // this test's first click.
        debounce.set(null, true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Splitting "/parse?x" on '/' or '?' gives ["", "parse", "x"], so index 1 is the
                // first segment.
                String seg = r.getPath().split("[/?]")[1];
                if (seg.equals("held")) held.await();
                // Stores the path, "?" and the form body, e.g. "/parse?wwwparw=...", so the test
                // can check what was posted.
                if (r.getMethod().equals("POST")) posted = r.getPath() + "?" + r.getBody().readUtf8();
                if (seg.equals("fail")) return new MockResponse().setResponseCode(500);
                String body = pages.get(seg);
                return new MockResponse().setBody(body == null ? "" : body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
        // Load-more and parsing go to this server's /parse.
        AdConfig.parseUrl = base + "/parse";
    }

    @After
    public void tearDown() throws Exception {
        AdConfig.parseUrl = parseUrl;
        MobileAds.setTestFill(false);
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // 15 s limit. Each round idles first, so posted callbacks run before the condition is
        // tested.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static ParseUrlActivity start(String website, VideoModel... videos) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ParseUrlActivity.class)
                .putExtra("website", website).putExtra("website_title", "T");
        // The list goes in as an ArrayList extra; with no videos the activity parses the website
        // itself.
        if (videos.length > 0) i.putExtra("videos", new ArrayList<>(Arrays.asList(videos)));
        return Robolectric.buildActivity(ParseUrlActivity.class, i).setup().get();
    }

    private static View row(ParseUrlActivity a, int pos) {
        RecyclerView rv = a.recyclerView;
        // Measuring and laying out at 1000×2000 makes the RecyclerView bind its rows; without a
        // layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    // ButterKnife's click debounce re-enables through a post, so every click is followed by an idle
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(ParseUrlActivity a) {
        // Before an adapter is set there are no rows, so 0 is returned.
        return a.recyclerView.getAdapter() == null ? 0 : a.recyclerView.getAdapter().getItemCount();
    }

    private static boolean errorShown(ParseUrlActivity a) {
        // The error state needs both the visible error view and the title_not_support_download
        // toast; callers reset the toast record first.
        return a.errorView.getVisibility() == View.VISIBLE && a.getString(R.string.title_not_support_download)
                .equals(ShadowToast.getTextOfLatestToast());
    }

    private static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private VideoModel video(String path, int length) {
        // A body of length x's, so the response's Content-Length gives the size the row shows.
        char[] body = new char[length];
        Arrays.fill(body, 'x');
        pages.put(path, new String(body));
        // The page URL, title "T", ext mp4 and quality 720p are the same for every video; only the
        // download URL differs.
        return new VideoModel(base + "/" + path, base + "/page", "T", "mp4", "720p");
    }

    // a handed-in list shows reversed, sized from Content-Length, starred; load-more asks the parse server.
    @Test
    public void handedInList() throws Exception {
        VideoModel last = video("c", 100);
        pages.put("parse", "ok###[]");
        // Handed in as a (300), b (200), c (100); shown reversed, so c is row 0 and a is row 2.
        ParseUrlActivity a = start(base + "/page", video("a", 300), video("b", 200), last);
        assertEquals(3, count(a));
        assertEquals(last.name, a.nameTv.getText().toString());
        assertEquals(View.VISIBLE, a.headerView.getVisibility());
        assertEquals(View.VISIBLE, a.loadMoreBtn.getVisibility());
        // Sizing happens over the network; the largest video (a, at row 2) gets the star once all
        // are sized.
        await(() -> row(a, 2).findViewById(R.id.imageview_star).getVisibility() == View.VISIBLE);
        assertEquals(FileSizeFormatter.format(100), text(row(a, 0), R.id.down_quality));
        assertEquals(FileSizeFormatter.format(300), text(row(a, 2), R.id.down_quality));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.imageview_star).getVisibility());
        // Row 0 shows the ne marker and no star.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.imageview_star).getVisibility()); // starred while unsized
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.imageview_ne).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.imageview_ne).getVisibility());
        click(a.loadMoreBtn);
        assertEquals(View.GONE, a.loadMoreBtn.getVisibility());
        // The reply "ok###[]" carries no videos, so the button stays hidden; a failed call would
        // show it again.
        await(() -> posted != null && a.loadingIV.getVisibility() == View.GONE); // answered "ok###[]"; a failure shows the button again
        // The request body starts with the form field "wwwparw=".
        assertTrue(posted, posted.startsWith("/parse?wwwparw="));
        assertEquals(View.GONE, a.loadMoreBtn.getVisibility());
    }

    // load-more answers while the first handed-in video is being sized; the next one is still sized.
    @Test
    public void loadMoreWhileSizing() throws Exception {
        pages.put("parse", "ok###[{}]");
        // Reversed, held is row 0 and is sized first, and its request blocks; e is row 1.
        ParseUrlActivity a = start(base + "/page", video("e", 50), video("held", 10));
        // The single request is the blocked sizing of held, so sizing is stuck while load-more
        // runs.
        await(() -> server.getRequestCount() == 1);
        click(a.loadMoreBtn);
        // "ok###[{}]" adds one video, giving three rows.
        await(() -> count(a) == 3);
        held.countDown();
        // The new row pushes e to row 2, and e still gets its size, 50, once held is released.
        await(() -> text(row(a, 2), R.id.down_quality).equals(FileSizeFormatter.format(50)));
    }

    // each of the seven site checks picks its extractor; no videos or a failed request → error + toast.
    @Test
    public void siteChecksPickExtractors() throws Exception {
        // An anchor whose src query holds the URL-encoded file address; cases p3 and p5 share it.
        String redirect = "<a href=\"/video_redirect/?src=" + URLEncoder.encode(base + "/f/c.mp4", "UTF-8") + "\">v</a>";
        pages.put("p1", "\"mediaDefinitions\":[{\"videoUrl\":\"" + base + "/f/a.mp4\",\"format\":\"mp4\",\"quality\":\"720\"}],");
        pages.put("p2", "<video><source src=\"/f/b.webm\" type=\"video/webm\" label=\"480p\"></video>");
        pages.put("p3", redirect);
        // Slashes are escaped as "\/", as in JSON, and the extractor must undo that.
        pages.put("p4", "{\"video_url\":\"" + base.replace("/", "\\/") + "\\/f\\/d_1080.mp4\"}");
        pages.put("p5", redirect);
        pages.put("p6", "{\"u\":\"" + base + "/f/e_240.m3u8\"}");
        pages.put("p7", "{\"config_url\":\"" + base + "/cfg\"}");
        pages.put("cfg", "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + base
                + "/f/g.mp4\",\"quality\":\"360p\",\"mime\":\"video/mp4\"}]}}}");
        pages.put("p8", "<html></html>");
        // Each case holds the path after base, the expected format and the expected quality; a
        // null format means the error state is expected.
        String[][] cases = {
                {"p1/c2c2d3d3d3LnBvcm5odWIuY29tL3ZpZXdfdmlk!?ZW8=", "MP4", "720"},
                {"p2/hnbvc6eHZpZGVvcy5jb20vdmlk!?ZW8=", "WEBM", "480p"},
                {"p3/mcoaiseW91cG9ybi5jb20vd2F0Y!?2g=", "MP4", "..."},
                {"p4/instagram.com/p", "MP4", "1080p"},
                {"p5/facebook.com/v", "MP4", "..."},
                {"p6/JUWw8aZGFpbHltb3Rpb24uY29tL3Zp!?ZGVv", "M3U8", "240p"},
                {"p7/vimeo.com/123/iuo08xdmltZW8uY29tL!?w==", "MP4", "360p"},
                {"p8/c67ykdeG54eC5jb20vdmlkZ!?W8=", null, null},
                {"fail/c2c2d3d3d3LnBvcm5odWIuY29tL3ZpZXdfdmlk!?ZW8=", null, null}};
        for (String[] c : cases) {
            // Clears older toasts so errorShown only sees this case's toast.
            ShadowToast.reset();
            // the vimeo case starts with an older entry that the player result replaces
            ParseUrlActivity a = c[0].startsWith("p7") ? start(base + "/" + c[0], new VideoModel(base + "/old", "", "", "avi", "1p"))
                    : start(base + "/" + c[0]);
            // Loading hides once the check has finished, whether it ended with a result or an
            // error.
            await(() -> a.loadingIV.getVisibility() == View.GONE);
            if (c[1] == null) {
                assertTrue(c[0], errorShown(a));
                continue;
            }
            // One row each; for p7 the older handed-in entry is replaced rather than kept.
            assertEquals(c[0], 1, count(a));
            assertEquals(c[0], c[1], text(row(a, 0), R.id.down_format));
            assertEquals(c[0], c[2], text(row(a, 0), R.id.down_quality));
        }
    }

    // the parse-server stand-in lists the page's media (newest on top); down/empty → error, a tap retries; offline → no request.
    @Test
    public void parseServer() throws Exception {
        pages.put("page", "<html><title>Clip</title><video src=\"/f/a_720p.mp4\"></video><a href=\"/f/b_360p.mp4\">b</a></html>");
        // Binds a free port and closes it before use, so the parse URL, also given with no scheme,
        // points at a port that refuses the connection.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        AdConfig.parseUrl = "127.0.0.1:" + closed.getLocalPort() + "/parse";
        closed.close();
        ParseUrlActivity a = start(base + "/page");
        // The failed parse request leads to the error view and the toast.
        await(() -> errorShown(a));
        ParseServer ps = new ParseServer(ParseServer.DEFAULT_KEY);
        // Port 0 lets the ParseServer take a free port, read back with getPort.
        ps.start(0);
        try {
            AdConfig.parseUrl = "http://127.0.0.1:" + ps.getPort() + "/parse";
            // Tapping the error view retries with the new parse URL.
            click(a.errorView);
            await(() -> count(a) == 2);
        } finally {
            // Stops the server even if await times out.
            ps.stop();
        }
        assertEquals(View.GONE, a.errorView.getVisibility());
        assertEquals("Clip", a.nameTv.getText().toString());
        // The link found later in the page (b, 360p) is on top, above the video tag's a (720p).
        assertEquals("360p", text(row(a, 0), R.id.down_quality));
        assertEquals("720p", text(row(a, 1), R.id.down_quality));
        assertEquals("MP4", text(row(a, 0), R.id.down_format));

        // The dispatcher has no "parse" entry in this test, so the reply is an empty body, which
        // counts as an error.
        AdConfig.parseUrl = base + "/parse"; // answers an empty body
        ShadowToast.reset();
        ParseUrlActivity empty = start(base + "/page");
        await(() -> errorShown(empty));

        network(null);
        int before = server.getRequestCount();
        ParseUrlActivity offline = start(base + "/page");
        // With no network the activity never starts loading and sends no request.
        assertEquals(View.GONE, offline.loadingIV.getVisibility());
        assertEquals(0, OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount());
        assertEquals(before, server.getRequestCount());
    }

    // down_click queues the row's video (after the metered-network confirm), shakes the nav button, shows the red tip.
    @Test
    public void queueParsedVideo() throws Exception {
        VideoModel v = video("v.mp4", 1000);
        // Reversed, the empty VideoModel is row 0 and v is row 1.
        ParseUrlActivity a = start(base + "/page", v, new VideoModel());
        click(row(a, 1).findViewById(R.id.down_click));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The metered-network confirm dialog shows first, and nothing is queued before it is
        // accepted.
        assertFalse(OkDownload.getInstance().getTaskMap().containsKey(v.downUrl));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs only the dialog's posted click, leaving the shake animation unfinished, so
        // getAnimation is still set.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog's click only (idle would play the shake to its end)
        DownloadTask task = OkDownload.getInstance().getTaskMap().get(v.downUrl);
        assertNotNull(task);
        // The task keeps the VideoModel in extra1.
        assertEquals(v.downUrl, ((VideoModel) task.progress.extra1).downUrl);
        assertNotNull(a.navigationRightBtn.getAnimation());
        assertEquals(View.VISIBLE, a.redTipImageView.getVisibility());
        // The queued file is fetched from the server until it finishes.
        await(() -> task.progress.status == Progress.FINISH);
    }

    // Error paths: no network → nothing; empty downUrl on free traffic → download_error toast.
    @Test
    public void queueErrors() throws Exception {
        VideoModel v = video("v.mp4", 10);
        ParseUrlActivity a = start(base + "/page", v, new VideoModel());
        int dialogs = ShadowDialog.getShownDialogs().size();
        network(null);
        click(row(a, 1).findViewById(R.id.down_click));
        click(row(a, 0).findViewById(R.id.down_click));
        // Offline, neither click opens a dialog, shows a toast or queues a task.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());
        // Wi-Fi counts as free traffic, so the next click skips the confirm dialog.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        click(row(a, 0).findViewById(R.id.down_click));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Row 0's empty VideoModel has no downUrl, which ends in the download_error toast without
        // a task or the red tip.
        assertEquals(a.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertTrue(OkDownload.getInstance().getTaskMap().isEmpty());
        assertEquals(View.GONE, a.redTipImageView.getVisibility());
    }

    // tip_view → TipsActivity for result 1, nav button → DownloadAllActivity, filled native ad in its container.
    @Test
    public void links() throws Exception {
        MobileAds.setTestFill(true);
        // One empty video skips page parsing, leaving only the ad and the links.
        ParseUrlActivity a = start("about:blank", new VideoModel());
        ViewGroup ad = a.findViewById(R.id.container_admob_native);
        // The native ad is added asynchronously as one child of its container.
        await(() -> ad.getChildCount() == 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof UnifiedNativeAdView);
        click(a.findViewById(R.id.tip_view));
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TipsActivity.class.getName(), r.intent.getComponent().getClassName());
        // TipsActivity is started for a result with request code 1, the result its demo button
        // returns.
        assertEquals(1, r.requestCode);
        click(a.navigationRightBtn);
        assertEquals(DownloadAllActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
