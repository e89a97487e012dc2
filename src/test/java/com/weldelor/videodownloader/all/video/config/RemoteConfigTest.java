/*
 * Robolectric tests of RemoteConfig.fetchConfig against a local MockWebServer that the config_url
 * preference points to. setUp saves every public static field of AdConfig, and tearDown restores
 * them, clears appInfo and resets the LookupKeys lists, because each fetch writes into that shared
 * static state. fetch enqueues one answer, waits for OkGo's dispatcher to go idle, then drains the
 * main looper so the main-thread callbacks have run before anything is asserted. snap captures
 * preferences, lists, appInfo and all AdConfig values as one string, so "nothing changed" becomes
 * a single string comparison.
 */
package com.weldelor.videodownloader.all.video.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.activity.MainActivity;
import com.weldelor.videodownloader.all.video.model.*;
import com.weldelor.videodownloader.all.video.utils.*;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.*;
import java.util.*;
import okhttp3.Dispatcher;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
  private final MockWebServer server = new MockWebServer();
  /**
   * Holds each public static field of AdConfig with its value before the test, keyed by the Field.
   */
  private final Map<Field, Object> saved = new HashMap<>();
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    for (Field f : AdConfig.class.getFields()) saved.put(f, f.get(null));
    // Binds to loopback on a free port; 0 lets the system choose one.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    PrefUtils.putString(app, "config_url", server.url("/config").toString());
  }

  @After
  public void tearDown() throws Exception {
    // Static fields are written with a null receiver.
    for (Map.Entry<Field, Object> e : saved.entrySet()) e.getKey().set(null, e.getValue());
    RemoteConfig.appInfo = null;
    // Resets the four lookup lists that fetchConfig fills.
    LookupKeys.init();
    server.shutdown();
  }

  private void fetch(MockResponse answer) throws Exception {
    server.enqueue(answer);
    RemoteConfig.getInstance().fetchConfig();
    Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
    // Polls every 20 ms for up to 500 rounds, about 10 s, until OkGo has no running calls. When
    // the network is off no call ever starts, so the loop exits at once.
    for (int i = 0; i < 500 && d.runningCallsCount() > 0; i++) Thread.sleep(20);
    // The response callback is posted to the main thread, and idling runs it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String lists() {
    // Concatenates the four lists' toString output, e.g. "[a][][][b]" when only the first and last
    // hold one entry.
    return "" + LookupKeys.nativeLoadUrls + LookupKeys.notSupportUrls + LookupKeys.notJianceUrls + LookupKeys.onlyShowFirstUrls;
  }

  private String snap() throws Exception {
    String s = PrefUtils.getPrefs(app).getAll() + lists() + RemoteConfig.appInfo;
    // Adds every AdConfig value, each followed by a comma, in the order getFields returns them.
    for (Field f : AdConfig.class.getFields()) s += f.get(null) + ",";
    return s;
  }

  // the sample config lands in AdConfig, prefs, lists, appInfo and the google tile
  @Test
  public void configLands() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The activity's first fragment is the AgentWebFragment. Its tile is blanked so the end of the
    // test can prove the fetch filled it.
    AgentWebFragment web = (AgentWebFragment) main.getSupportFragmentManager().getFragments().get(0);
    // Clearing the tile text and image means the "Google" text and the drawable checked at the end
    // can only come from this fetch.
    web.googleTextView.setText("");
    web.googleImageView.setImageDrawable(null);
    // Every AdConfig field gets a mark: "-" for String, -1 for int, -1L otherwise. A mapped field
    // that the fetch does not write then keeps its mark and fails the comparison.
    for (Field f : AdConfig.class.getFields()) // marks
      f.set(null, f.getType() == String.class ? "-" : f.getType() == int.class ? (Object) (-1) : -1L);
    // The path is relative to the working directory the tests run from.
    String body = new String(Files.readAllBytes(Paths.get("stubs/server/config.json")), "UTF-8");
    fetch(new MockResponse().setBody(body));
    JSONObject json = new JSONObject(body);
    // A flat list of pairs, each a JSON key followed by its target. Targets starting with "a_" are
    // preference keys; the rest are AdConfig field names.
    List<String> map = new ArrayList<>(Arrays.asList(("AD_DAY_ALLOW_CLICK_COUNT adClickLimit NO_VIDEO_SHOW_DIALOG noVideoShowDialog"
        + " NO_VIDEO_SHOW_AD noVideoShowAd RATE_DAY_TIME_COUNT rateDayTimeCount PRN_TYPE firstSiteSwitch NX_TYPE secondSiteSwitch"
        + " NY_TYPE thirdSiteSwitch INS_TYPE instagramSwitch FB_TYPE facebookSwitch DA_TYPE fifthSiteSwitch VIMEO_TYPE vimeoSwitch"
        + " ME_ADMOB_CHA_LOGO logoAdUnitId ME_ADMOB_CHA_FILEMANAGER_BACK fileBackAdUnitId ME_ADMOB_NATIVE_PARSEACTIVITY"
        + " adUnitId ratespace rateInterval demo_url encodedDemoUrl ke encryptKey dhos parseUrl FFS reviewDeadline"
        + " ADMOB_ID a_id ADMOB_BANNER a_banner ADMOB_KAI a_kai ADMOB_CHA a_cha ADMOB_CHA_EXiT a_cha_eixt"
        + " ADMOB_CHA_TIP a_cha_tip ADMOB_CHA_VIDEOPLAY a_cha_videoplay").split(" ")));
    // Adds 18 more pairs by crossing the six ad slots with the three limits. For example,
    // "APPEXIT=appExit" with "DAYMAX=Max" gives key AD_CHA_DAYMAX_APPEXIT and field appExitMax.
    for (String t : "APPEXIT=appExit LOGO=logo DOWNCLICK=downClick ADDTASK=addTask VIDEOPLAYER=videoPlay FILEMANAGER_BACK=fileBack".split(" "))
      for (String k : "DAYMAX=Max SPACE=Step STARTCOUNT=Min".split(" "))
        map.addAll(Arrays.asList("AD_CHA_" + k.split("=")[0] + "_" + t.split("=")[0], t.split("=")[1] + k.split("=")[1]));
    // Steps two at a time, comparing the JSON value's text with the preference string or with the
    // field's toString, and naming the target in the failure message.
    for (int i = 0; i < map.size(); i += 2) {
      String to = map.get(i + 1); // a_*: a preference
      assertEquals(to, json.get(map.get(i)).toString(), to.startsWith("a_")
          ? PrefUtils.getPrefs(app).getString(to, null) : AdConfig.class.getField(to).get(null).toString());
    }
    // The sample holds one host for each of the four lists, in the order lists() joins them.
    assertEquals("[native.example.com][blocked.example.com][noscan.example.com][home.example.com]", lists());
    UrlConfig info = RemoteConfig.appInfo;
    // appInfo is rebuilt into a JSON object from imageUrl, title and url and compared with the
    // sample's "app" object.
    assertEquals(json.getJSONObject("app").toString(), new JSONObject().put("image", info.imageUrl)
        .put("title", info.title).put("url", info.url).toString());
    assertEquals("Google", web.googleTextView.getText().toString());
    assertNotNull(web.googleImageView.getDrawable());
  }

  // empty lists kept, FFS needs CVERSION; bad body, failure, no network change nothing
  @Test
  public void configRules() throws Exception {
    // These entries show whether an empty array in the response clears a list or keeps it.
    LookupKeys.nativeLoadUrls.add("keep");
    LookupKeys.onlyShowFirstUrls.add("keep");
    // The body has FFS 5 with CVERSION 2, empty nativeLoadUrls and onlyShowFirst arrays, and no
    // "app" object.
    fetch(new MockResponse().setBody("{\"CVERSION\":2,\"FFS\":5,\"nativeLoadUrls\":[],\"onlyShowFirst\":[]}"));
    assertEquals(0, AdConfig.reviewDeadline);
    // Both lists that were given empty arrays still hold "keep"; the other two stay empty.
    assertEquals("[keep][][][keep]", lists());
    assertNull(RemoteConfig.appInfo);
    // A non-default value, so any later write to reviewDeadline shows up in snap.
    AdConfig.reviewDeadline = 7;
    String before = snap();
    // A truncated body that cannot be parsed as JSON.
    fetch(new MockResponse().setBody("{\"AD_DAY_ALLOW_CLICK_COUNT\":9,"));
    fetch(new MockResponse().setResponseCode(500).setBody("{\"AD_DAY_ALLOW_CLICK_COUNT\":9}"));
    // The setup fetch, the malformed body and the 500 each reached the server once, which makes 3.
    assertEquals(3, server.getRequestCount());
    // With no active network, fetchConfig sends nothing, so the queued answer is never taken.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    fetch(new MockResponse().setBody("{\"AD_DAY_ALLOW_CLICK_COUNT\":9}"));
    assertEquals(3, server.getRequestCount());
    // None of the rejected fetches changed preferences, lists, appInfo or AdConfig.
    assertEquals(before, snap());
  }
}
