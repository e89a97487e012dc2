/*
 * Drives MainActivity under Robolectric and checks how its AgentWebFragment browser reacts to
 * tiles, the address box, history keys, shared text, reported video resources, the download button
 * and ad screens. Each test calls start to build the activity and find the fragment, then uses
 * small helpers that click a view and idle the main looper, read the shadow WebView's last
 * requested URL, or take the next started activity. Video detection is fed by calling the WebView
 * client's onLoadResource directly, and spotsVideos adds a local MockWebServer for the config
 * request. Class-level state that the tests change outlives each activity, so reset puts it back
 * after every test.
 */
package com.weldelor.videodownloader.all.video.Fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.activity.*;
import com.weldelor.videodownloader.all.video.config.RemoteConfig;
import com.weldelor.videodownloader.all.video.down.DownloadAllActivity;
import com.weldelor.videodownloader.all.video.down.ParseUrlActivity;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.UrlConfig;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentWebFragmentTest {
    /**
     * Resource address reported through onLoadResource; tests expect a page that reports it to
     * hold one VideoModel whose downUrl is this string.
     */
    static final String CLIP = "http://127.0.0.1:1/clip.mp4";
    /**
     * Kept so helpAndDemo can pause and resume the same activity.
     */
    ActivityController<MainActivity> ctl;
    MainActivity a;
    /**
     * Found by its class name tag once start has idled, so it points at the fragment of the latest
     * activity.
     */
    AgentWebFragment f;
    /**
     * Only spotsVideos creates a server, so it stays null elsewhere and reset checks it before
     * shutting down.
     */
    MockWebServer server;

    @After
    public void reset() throws Exception {
        LookupKeys.init();
        // downloadButton lowers this to 2; setting it back to 4 keeps that change from reaching
        // later tests.
        AdConfig.noVideoShowDialog = 4;
        MobileAds.setTestFill(false);
        RemoteConfig.appInfo = null;
        InterstitialAd.lastShown = null;
        // The download button copies page cookies into this static field, so it is emptied to keep
        // one test's cookie out of the next.
        AgentWebFragment.cookies = "";
        DownloadApp.nativeAds.clear();
        if (server != null) server.shutdown();
    }

    void start(Intent intent) {
        // Storage write permission is granted before the activity is built, so setup does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume, and a second call to start replaces a, ctl and f
        // with a fresh activity.
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = ctl.get();
        // Idling before the lookup lets the fragment transaction and any posted startup work
        // finish, so findFragmentByTag sees the fragment.
        idle();
        f = (AgentWebFragment) a.getSupportFragmentManager().findFragmentByTag(AgentWebFragment.class.getName());
    }

    static void idle() {
        // Advances the main looper clock by one second, running posted tasks and any delayed ones
        // due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // the drawer slides on computeScroll, which Robolectric does not draw
    void settle() {
        // Twenty rounds of 50 ms give one second of simulated time, each round first moving the
        // drawer one scroll step.
        for (int i = 0; i < 20; i++) {
            a.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    WebView web() {
        return f.agentWeb.getWebCreator().getWebView();
    }

    String loaded() {
        // The shadow records the URL handed to the WebView; no page is fetched, so this is what
        // the fragment asked for.
        return shadowOf(web()).getLastLoadedUrl();
    }

    WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    // a page loads and its resources arrive, as the WebView reports them
    void open(String url) {
        f.loadUrl(url);
        // A non-video resource, so a page opened this way has no videos until a test reports CLIP.
        client().onLoadResource(web(), "http://127.0.0.1:1/s.css");
        idle();
    }

    String next() {
        // Each call removes one entry from the started-activity queue, so calling twice checks
        // that nothing else was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    Intent parse() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails if the next started activity is not ParseUrlActivity, and returns its intent so
        // the caller can read the extras.
        assertEquals(ParseUrlActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    void closeAd() {
        // Closes the most recently shown interstitial; the idle lets the code waiting for the
        // close run its follow-up.
        InterstitialAd.lastShown.close();
        idle();
    }

    @Test // site tiles; the logo ad first when loaded and allowed
    public void tilesLoadSites() {
        start(null);
        // Tile order matches the index order of f.siteUrls, so tile i is expected to load
        // siteUrls[i].
        int[] tiles = {R.id.layout_da, R.id.layout_inst, R.id.layout_facebook, R.id.layout_vm, R.id.layout_google};
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            assertEquals(f.siteUrls[i], loaded());
        }
        assertEquals(View.VISIBLE, f.webLayout.getVisibility());
        assertEquals(View.GONE, f.homeLayout.getVisibility());
        // With a remote app config present, the google tile loads the config's url instead of
        // siteUrls[4].
        RemoteConfig.appInfo = new UrlConfig();
        RemoteConfig.appInfo.url = "https://app.example/";
        click(R.id.layout_google);
        assertEquals("https://app.example/", loaded());
        MobileAds.setTestFill(true);
        // A fresh activity with ad fill on: the da tile loads at once, while the inst tile shows
        // an ad first, so the last load is still siteUrls[0] until the ad is closed.
        start(null);
        click(R.id.layout_da); // the first logo request is below logoMin
        click(R.id.layout_inst);
        assertEquals(f.siteUrls[0], loaded());
        closeAd();
        assertEquals(f.siteUrls[1], loaded());
    }

    @Test // address box
    public void addressBox() {
        start(null);
        // Typing text shows the clear button before any search is run.
        f.searchEditText.setText("example.com/page");
        assertEquals(View.VISIBLE, f.clearButton.getVisibility());
        click(R.id.textview_search);
        assertEquals("http://example.com/page", loaded());
        f.searchEditText.setText("funny cats");
        f.searchEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Text with a space is sent to Google search instead, with the space encoded as '+'.
        assertEquals("https://www.google.com/search?q=funny+cats", loaded());
        click(R.id.button_clear);
        assertEquals("", f.searchEditText.getText().toString());
        assertEquals(View.GONE, f.clearButton.getVisibility());
        click(R.id.imageview_menu);
        settle();
        // Opening the drawer is animated, so settle runs before the check.
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test // bottom bar and back key
    public void bottomBarAndBack() {
        start(null);
        // The bottom bar's file item starts DownloadAllActivity.
        click(R.id.layout_file);
        assertEquals(DownloadAllActivity.class.getName(), next());
        f.loadUrl("http://a.example/");
        ShadowWebView w = shadowOf(web());
        // After two pushes the shadow history stands at b, with a one step back, so the back and
        // go buttons have entries to move between.
        w.pushEntryToHistory("http://a.example/");
        w.pushEntryToHistory("http://b.example/");
        click(R.id.layout_back);
        assertEquals("http://a.example/", web().getUrl());
        click(R.id.layout_go);
        assertEquals("http://b.example/", web().getUrl());
        // Opened without animation; the first Back press only closes the drawer and leaves the
        // page on b.
        a.drawerLayout.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        settle();
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("http://b.example/", web().getUrl());
        a.onBackPressed();
        assertEquals("http://a.example/", web().getUrl());
        // At the first history entry, Back leaves the browser: the WebView goes to about:blank and
        // the home layout is shown again.
        a.onBackPressed();
        assertEquals("about:blank", web().getUrl());
        assertEquals(View.VISIBLE, f.homeLayout.getVisibility());
        // Forward history survives the return home, so go moves back to b and hides the home
        // layout.
        click(R.id.layout_go);
        assertEquals("http://b.example/", web().getUrl());
        assertEquals(View.GONE, f.homeLayout.getVisibility());
        click(R.id.layout_back);
        // The first back returns to a; the second has no history behind it.
        click(R.id.layout_back); // no history left: home
        assertEquals("about:blank", web().getUrl());
        click(R.id.layout_go);
        ((View) a.findViewById(R.id.layout_file).getParent()).findViewById(R.id.layout_home).performClick(); // the bar's, not the fragment's
        // Home from the bar loads about:blank and shows the home layout even though forward
        // history is still present.
        assertEquals("about:blank", web().getUrl());
        assertEquals(View.VISIBLE, f.homeLayout.getVisibility());
    }

    @Test // shared text
    public void sharedText() throws Exception {
        start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "watch this https://vimeo.com/12345 now"));
        // Only the URL inside the shared text is loaded; the words around it are dropped.
        assertEquals("https://vimeo.com/12345", loaded());
        // the next share makes a new MainActivity (no singleTask: onCreate is where EXTRA_TEXT is read)
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode);
        start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no address here"));
        // With no address in the text, the web view is never built, so agentWeb stays null and
        // home stays visible.
        assertNull(f.agentWeb);
        assertEquals(View.VISIBLE, f.homeLayout.getVisibility());
    }

    @Test // spotting videos
    public void spotsVideos() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Paths of the form /video/<digits>/config get a JSON body whose progressive list
                // has one entry pointing at this server's /720.mp4 with quality 720p; every other
                // path gets the body "x".
                return new MockResponse().setBody(!r.getPath().matches("/video/[0-9]+/config.*") ? "x"
                        : "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + server.url("/720.mp4") + "\",\"quality\":\"720p\"}]}}}");
            }
        });
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        start(null);
        String page = "http://site.example/watch";
        open(page);
        // Before any video is reported the download icon's tag is "20".
        assertEquals("20", f.downImageView.getTag());
        client().onLoadResource(web(), CLIP);
        // The same address reported twice still yields one entry, so duplicates are not added.
        client().onLoadResource(web(), CLIP);
        idle();
        assertEquals(1, f.videosByPage.get(page).size());
        assertEquals(CLIP, f.videosByPage.get(page).get(0).downUrl);
        // Once the page has a video the tag becomes "10" and an animation is started on the icon.
        assertEquals("10", f.downImageView.getTag());
        assertFalse(shadowOf(f.downImageView).getAnimations().isEmpty());
        LookupKeys.notSupportUrls.add("no.example");
        LookupKeys.notJianceUrls.add("grey.example");
        // Pages on hosts in notSupportUrls or notJianceUrls record nothing, even when CLIP is
        // reported for them.
        for (String p : new String[]{"http://no.example/v", "http://grey.example/v"}) {
            open(p);
            client().onLoadResource(web(), CLIP);
            idle();
            assertNull(f.videosByPage.get(p));
        }
        String vimeo = "https://vimeo.com/12345";
        open(vimeo);
        client().onLoadResource(web(), server.url("/video/12345/config?h=1").toString());
        // The config result arrives asynchronously in real time, so the loop sleeps 20 ms and
        // drains the main looper until the page's list appears or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; f.videosByPage.get(vimeo) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VideoModel v = f.videosByPage.get(vimeo).get(0);
        // downUrl and quality come from the progressive entry's url and quality fields in the
        // server's JSON.
        assertEquals(server.url("/720.mp4").toString(), v.downUrl);
        assertEquals("720p", v.quality);
    }

    @Test // download icon state
    public void iconState() {
        start(null);
        open("http://x.example/");
        LookupKeys.notSupportUrls.add("no.example");
        LookupKeys.notJianceUrls.add("grey.example");
        LookupKeys.nativeLoadUrls.add("hot.example");
        // Each row pairs a URL with the expected icon tag, where null means the icon is hidden:
        // no.example hides it, grey.example gives "20", hot.example and the Instagram post give
        // "10", and a plain page goes back to "20".
        String[][] cases = {{"http://no.example/", null}, {"http://grey.example/", "20"}, {"http://hot.example/", "10"},
                {"https://www.instagram.com/p/1", "10"}, {"http://x.example/", "20"}};
        for (String[] c : cases) {
            // onPageStarted is called directly, so only the icon logic for the new URL runs and
            // nothing is loaded.
            client().onPageStarted(web(), c[0], null);
            // The URL is the assertion message, so a failure names the row.
            assertEquals(c[0], c[1] == null ? View.GONE : View.VISIBLE, f.downImageView.getVisibility());
            if (c[1] != null) assertEquals(c[0], c[1], f.downImageView.getTag());
        }
    }

    @Test // download button branches and the cookies handed on
    public void downloadButton() {
        start(null);
        LookupKeys.notSupportUrls.add("no.example");
        LookupKeys.nativeLoadUrls.add("hot.example");
        open("http://no.example/");
        click(R.id.imageview_download);
        // A page on a notSupportUrls host starts nothing and shows a dialog with canot_msg
        // instead.
        assertNull(next());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.canot_msg), msg.getText().toString());
        String page = "http://x.example/v";
        open(page);
        // The cookie set for the page is expected in AgentWebFragment.cookies once the parse
        // screen is opened.
        CookieManager.getInstance().setCookie(page, "k=v");
        client().onLoadResource(web(), CLIP);
        idle();
        click(R.id.imageview_download);
        Intent i = parse();
        // The parse intent carries the page URL as website, the title "video", and the page's
        // VideoModel list under videos.
        assertEquals(page, i.getStringExtra("website"));
        assertEquals("video", i.getStringExtra("website_title"));
        assertEquals(CLIP, ((List<VideoModel>) i.getSerializableExtra("videos")).get(0).downUrl);
        assertEquals("k=v", AgentWebFragment.cookies);
        // A nativeLoadUrls host, an Instagram post and a plain page with no videos each open the
        // parse screen with the page URL and no videos extra.
        for (String p : new String[]{"http://hot.example/", "https://www.instagram.com/p/1", "http://plain.example/"}) {
            open(p);
            click(R.id.imageview_download);
            i = parse();
            assertEquals(p, i.getStringExtra("website"));
            assertFalse(i.hasExtra("videos"));
        }
        // With the value at 2, the next page without videos gets the no_video_msg dialog instead
        // of going straight to parse.
        AdConfig.noVideoShowDialog = 2;
        open("http://other.example/");
        click(R.id.imageview_download);
        assertNull(next());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.no_video_msg), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button still opens the parse screen for that page.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://other.example/", parse().getStringExtra("website"));
    }

    @Test // the download ad shows first; closing it opens the parse screen with that page's videos only,
    // also when an ad was left open and the view built again (detach, attach), whose new frame shows loads
    public void downloadAdThenParse() {
        MobileAds.setTestFill(true);
        start(null);
        LookupKeys.nativeLoadUrls.add("hot.example");
        open("http://x.example/v");
        client().onLoadResource(web(), CLIP);
        idle();
        // With ad fill on, the download click shows the ad and starts nothing yet.
        click(R.id.imageview_download);
        assertNull(next());
        closeAd();
        // The list handed on holds exactly the one video CLIP added to x.example.
        assertEquals(1, ((List<?>) parse().getSerializableExtra("videos")).size());
        click(R.id.imageview_download); // the reloaded ad, left open
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        idle();
        open("http://hot.example/");
        // The rebuilt view's web frame holds one child after the new load, not an extra one from
        // the earlier view.
        assertEquals(1, f.webFrame.getChildCount());
        click(R.id.imageview_download);
        assertNull(next());
        closeAd();
        Intent i = parse();
        assertEquals("http://hot.example/", i.getStringExtra("website"));
        // The parse screen for hot.example gets no videos extra, so the list from x.example is not
        // carried over.
        assertFalse(i.hasExtra("videos"));
    }

    @Test // help and demo links
    public void helpAndDemo() {
        start(null);
        View help = a.findViewById(R.id.text_help), demo = a.findViewById(R.id.text_demo);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.VISIBLE, demo.getVisibility());
        help.performClick();
        // The help link starts TipsActivity for a result with request code 1.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TipsActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);
        click(R.id.text_demo);
        // The demo link loads AdConfig.encodedDemoUrl in the browser.
        assertEquals(AdConfig.encodedDemoUrl, loaded());
        // After a pause and resume both links are expected hidden.
        ctl.pause().resume();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.GONE, demo.getVisibility());
    }

    @Test // drawer items and options menu
    public void drawerAndMenu() {
        start(null);
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        nav.performIdentifierAction(R.id.nav_share, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        // The share item sends a text/plain intent whose text is the store link built from the
        // package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), i.getStringExtra(Intent.EXTRA_TEXT));
        nav.performIdentifierAction(R.id.nav_help, 0);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TipsActivity.class.getName(), r.intent.getComponent().getClassName());
        // Delivering a result for request code 1 from TipsActivity makes the fragment load the
        // demo URL.
        shadowOf(a).receiveResult(r.intent, 1, null);
        assertEquals(AdConfig.encodedDemoUrl, loaded());
        // Another page is loaded first, so the demo item's load is seen replacing it.
        f.loadUrl("http://x.example/");
        nav.performIdentifierAction(R.id.nav_demo, 0);
        assertEquals(AdConfig.encodedDemoUrl, loaded());
        assertNotNull(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
    }

    @Test // exit dialog, its native ad and the exit ad path (never the System.exit path)
    public void exitDialog() throws Exception {
        start(null);
        // Back on the home screen shows the exit dialog; with no ad fill its native ad container
        // stays empty.
        a.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_exit));
        assertEquals(0, ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container)).getChildCount());
        MobileAds.setTestFill(true);
        start(null);
        a.onBackPressed();
        // With ad fill on, a fresh activity's exit dialog holds one native ad view.
        assertEquals(1, ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container)).getChildCount());
        // exitAd is private, so reflection reads the activity's own instance.
        java.lang.reflect.Field exitAd = MainActivity.class.getDeclaredField("exitAd");
        exitAd.setAccessible(true);
        assertTrue(((InterstitialAd) exitAd.get(a)).isLoaded()); // else the button would end the process
        ShadowDialog.getLatestDialog().findViewById(R.id.button_exit).performClick();
        // The exit button shows that same ad and starts nothing until it is closed.
        assertSame(exitAd.get(a), InterstitialAd.lastShown);
        assertNull(next());
        closeAd();
        // Closing the exit ad starts ExitActivity and finishes MainActivity.
        assertEquals(ExitActivity.class.getName(), next());
        assertTrue(a.isFinishing());
    }
}
