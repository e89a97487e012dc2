/*
 * Hosts the main browsing screen. onCreate requests the interstitial and native ads only when
 * AdConfig.canShowAd() allows, sets up the drawer and bottom bar, then adds an AgentWebFragment
 * seeded with any text shared into the activity. Bottom-bar clicks and the back key go to that
 * fragment, and its history and home view decide what back does. The add button and the exit
 * button each show an interstitial first when one is loaded, and that ad's close callback then
 * opens the next screen. TipsActivity is started with request code 1, and a result of 1 makes the
 * fragment load the demo page.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.logging.logger.AdLogger;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.down.DownloadAllActivity;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.PermissionHelper;
import com.weldelor.videodownloader.all.video.utils.RateDialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the navigation-item, click and EasyPermissions callbacks itself, so bindViews,
 * setupDrawer and the permission forwarding all register this one instance as the listener.
 */
public class MainActivity extends AdActivity
  implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, EasyPermissions.PermissionCallbacks
{
  private View backLayout;
  private View goLayout;
  private View homeLayout;
  // Set to 1 once the exit interstitial is shown; closing it then leaves the app
  private int exitFlag;
  private View fileLayout;
  private View addButton;
  public DrawerLayout drawerLayout;
  private FragmentManager fragmentManager;
  private AgentWebFragment webFragment;
  /**
   * Null when ads are disallowed or loadExitAd returns early because AdConfig.shouldShowAd rejects
   * the exit type, so the exit button checks it before use.
   */
  private InterstitialAd exitAd;
  /**
   * Null when ads are disallowed; openDownAdd then falls back to starting DownAddActivity
   * directly.
   */
  private InterstitialAd downAddAd;
  /**
   * Stays null until the loader callback delivers an ad; while null, the exit dialog shows no ad.
   */
  private UnifiedNativeAd nativeAd;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // When ads are disallowed, none of the three ad fields is created. Each later use then takes
    // its ad-free path: a direct DownAddActivity start, an exit dialog without an ad, and
    // System.exit on exit.
    if (AdConfig.canShowAd())
    {
      loadDownAddAd();
      loadExitAd();
      loadNativeAd();
      DownloadApp.loadNativeAds();
    }
    setupDrawer();
    // The fragmentManager must be assigned before addWebFragment begins its transaction with it.
    this.fragmentManager = getSupportFragmentManager();
    bindViews();
    addWebFragment();
    // Requests write permission with request code 1. The results come back through
    // onRequestPermissionsResult into EasyPermissions, whose grant and deny callbacks here are
    // empty.
    PermissionHelper.checkWritePermission(this, 1);
    noOp();
    new RateDialogHelper(this, AdConfig.rateInterval).trackLaunchAndPrompt();
  }

  /**
   * Returns the EXTRA_TEXT of the launching intent. It returns an empty string when there is no
   * intent or the extra is null or empty, so callers never receive null.
   */
  private String getSharedText()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      String text = intent.getStringExtra(Intent.EXTRA_TEXT);
      if (!TextUtils.isEmpty(text))
        return text;
    }
    return "";
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  private void bindViews()
  {
    this.backLayout = findViewById(R.id.layout_back);
    this.goLayout = findViewById(R.id.layout_go);
    this.homeLayout = findViewById(R.id.layout_home);
    this.fileLayout = findViewById(R.id.layout_file);
    this.addButton = findViewById(R.id.button_add);
    this.backLayout.setOnClickListener(this);
    this.goLayout.setOnClickListener(this);
    this.homeLayout.setOnClickListener(this);
    this.fileLayout.setOnClickListener(this);
    this.addButton.setOnClickListener(this);
  }

  private void addWebFragment()
  {
    FragmentTransaction transaction = this.fragmentManager.beginTransaction();
    Bundle bundle = new Bundle();
    // The fragment is tagged with its class name. The field is assigned inside the add call so
    // that initialUrl can be set on the next line, before commit.
    transaction.add(R.id.container_framelayout, this.webFragment = AgentWebFragment.newInstance(bundle), AgentWebFragment.class.getName());
    // Holds the shared text, or an empty string when nothing was shared.
    this.webFragment.initialUrl = getSharedText();
    bundle.putString("url_key", "https://www.google.com");
    transaction.commit();
  }

  public void openDownAdd()
  {
    // The ad is shown only when it exists, has loaded, and AdConfig allows the add-task type. Its
    // onAdClosed then opens DownAddActivity, so the add screen opens once on either path.
    if ((this.downAddAd != null) && (this.downAddAd.isLoaded()) && (AdConfig.shouldShowAd(AdConfig.addTaskType)))
    {
      this.downAddAd.show();
      return;
    }
    startActivity(new Intent(this, DownAddActivity.class));
  }

  @Override
  public void onClick(View view)
  {
    // layout_file has no case of its own, so it reaches default and opens DownloadAllActivity. The
    // button_add case is empty, so control leaves the switch and reaches openDownAdd.
    switch (view.getId())
    {
    default:
      startActivity(new Intent(this, DownloadAllActivity.class));
      return;
    case R.id.layout_home:
      this.webFragment.showHome();
      return;
    case R.id.layout_go:
      this.webFragment.goForward();
      return;
    case R.id.layout_back:
      this.webFragment.goBack();
      return;
    case R.id.button_add:
    }
    openDownAdd();
  }

  @Override
  public void onBackPressed()
  {
    // Back is handled in priority order: open drawer, web history, non-home page, then the exit
    // dialog. Each step returns, so only one of them happens per press.
    DrawerLayout layout = findViewById(R.id.drawer_layout);
    if (layout.isDrawerOpen(Gravity.START))
    {
      layout.closeDrawer(Gravity.START);
      return;
    }
    if (this.webFragment.canGoBack())
    {
      this.webFragment.goBack();
      return;
    }
    // A hidden home view means a web page is showing, so back returns to home first.
    if (this.webFragment.homeLayout.getVisibility() == View.GONE)
    {
      this.webFragment.showHome();
      return;
    }
    showExitDialog(this);
  }

  private void setupDrawer()
  {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    this.drawerLayout = findViewById(R.id.drawer_layout);
    // The toggle links the toolbar's drawer icon to drawerLayout. syncState is needed so the icon
    // matches the drawer's current open state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    this.drawerLayout.addDrawerListener(toggle);
    toggle.syncState();
    ((NavigationView)findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The settings item is consumed with no action; any other item goes to the superclass.
    if (item.getItemId() == R.id.action_settings)
      return true;
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // TipsActivity returns 1 when its demo button is pressed
    if ((requestCode == 1) && (resultCode == 1))
      this.webFragment.loadUrl(LookupKeys.decode(AdConfig.encodedDemoUrl));
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // The share text is the store listing link built from this app's package name.
    if (itemId == R.id.nav_share)
      shareApp(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
    else if (itemId == R.id.nav_help)
      startActivityForResult(new Intent(this, TipsActivity.class), 1);
    else if (itemId == R.id.nav_demo)
      this.webFragment.loadUrl(LookupKeys.decode(AdConfig.encodedDemoUrl));
    ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
    // The drawer is closed after any item, including ids with no branch here, and true marks the
    // item as handled.
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
    // onPermissionsDenied on this activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms)
  {
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms)
  {
  }

  /**
   * Sends the text as a plain-text ACTION_SEND intent started from the given context. If that
   * start throws, the catch starts the same intent once more, and an exception there is not
   * caught.
   */
  public void shareApp(Context context, String text)
  {
    Intent intent;
    MobclickAgent.onEvent(this, "shareapp");
    intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, text);
    intent.setType("text/plain");
    try
    {
      context.startActivity(intent);
    }
    catch (Exception e)
    {
      context.startActivity(intent);
    }
  }

  /**
   * The caller must ensure exitAd is non-null; its only caller, the exit button, checks this.
   * exitFlag is set before show so that onAdClosed treats this display as the exit, and a fresh
   * request is issued right after show.
   */
  private void showExitAd()
  {
    if (this.exitAd.isLoaded())
    {
      this.exitFlag = 1;
      this.exitAd.show();
      loadInterstitial(this.exitAd);
    }
  }

  /**
   * Any Throwable during setup is swallowed, which can leave exitAd null or never loaded.
   */
  private void loadExitAd()
  {
    try
    {
      if (!AdConfig.shouldShowAd(AdConfig.appExitType))
        return;
      this.exitAd = new InterstitialAd(this);
      this.exitAd.setAdUnitId(AdConfig.getChaExitAdId());
      this.exitAd.setAdListener(new AdListener()
      {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
          super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded()
        {
          super.onAdLoaded();
        }

        @Override
        public void onAdOpened()
        {
          super.onAdOpened();
        }

        @Override
        public void onAdClosed()
        {
          super.onAdClosed();
          // Only an exit-flagged close opens ExitActivity and finishes this activity; a close with
          // exitFlag still 0 does nothing.
          if (MainActivity.this.exitFlag == 1)
          {
            MainActivity.this.startActivity(new Intent(MainActivity.this, ExitActivity.class));
            MainActivity.this.finish();
          }
        }

        @Override
        public void onAdClicked()
        {
          super.onAdClicked();
          // Each ad click on any of the three ads is counted through AdConfig.
          AdConfig.countAdClick();
        }

        @Override
        public void onAdLeftApplication()
        {
          super.onAdLeftApplication();
        }
      });
      loadInterstitial(this.exitAd);
      return;
    }
    catch (Throwable e)
    {
    }
  }

    /**
     * Issues a new AdRequest for the given interstitial and ignores null. Each interstitial here
     * is re-requested after use, the exit ad after show and the add-task ad after close, so it can
     * be shown again.
     */
    private void loadInterstitial(InterstitialAd ad) {
        if (ad != null) {
            ad.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice("")
                            .build());
        }
    }

  /**
   * Unlike loadExitAd, this performs no shouldShowAd check at load time; openDownAdd applies that
   * check when the ad is about to be shown.
   */
  private void loadDownAddAd()
  {
    try
    {
      this.downAddAd = new InterstitialAd(this);
      this.downAddAd.setAdUnitId(AdConfig.getTipAdId());
      this.downAddAd.setAdListener(new AdListener()
      {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
          super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded()
        {
          super.onAdLoaded();
        }

        @Override
        public void onAdOpened()
        {
          super.onAdOpened();
        }

        @Override
        public void onAdClosed()
        {
          super.onAdClosed();
          // Closing the ad continues to the add screen that openDownAdd skipped, then requests the
          // next ad.
          MainActivity.this.startActivity(new Intent(MainActivity.this, DownAddActivity.class));
          MainActivity.this.loadInterstitial(MainActivity.this.downAddAd);
        }

        @Override
        public void onAdClicked()
        {
          super.onAdClicked();
          AdConfig.countAdClick();
        }

        @Override
        public void onAdLeftApplication()
        {
          super.onAdLeftApplication();
        }
      });
      loadInterstitial(this.downAddAd);
      return;
    }
    catch (Throwable e)
    {
    }
  }

  /**
   * Builds the bottom-sheet exit dialog. The native ad view is inflated and filled through
   * populateAdView only when an ad has already arrived; otherwise the container stays empty.
   */
  private void showExitDialog(Context context)
  {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.appback_layout, null);
    if (this.nativeAd != null)
    {
      FrameLayout adContainer = dialogView.findViewById(R.id.native_ad_container);
      UnifiedNativeAdView adView = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.adm_native_back_unfied, null);
      populateAdView(this.nativeAd, adView);
      adContainer.addView(adView);
    }
    dialogView.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // With a loaded exit ad, the app leaves through that ad's close callback. Otherwise
        // System.exit ends the process at once, without finishing the activity.
        if ((MainActivity.this.exitAd != null) && (MainActivity.this.exitAd.isLoaded()))
        {
          MainActivity.this.showExitAd();
          return;
        }
        System.exit(0);
      }
    });
    new BottomDialog.Builder(this).setCustomView(dialogView).show();
  }

  /**
   * Keeps the latest non-null native ad in nativeAd. Video assets start muted, load failures are
   * logged with their error code, and setup errors are swallowed.
   */
  public void loadNativeAd()
  {
    try
    {
      AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
      builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
      {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad)
        {
          if (ad != null)
            MainActivity.this.nativeAd = ad;
        }
      });
      VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
      NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
      builder.withNativeAdOptions(nativeAdOptions);
      builder.withAdListener(new AdListener()
      {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
          AdLogger.log("admob", "load native ad Failed: " + errorCode);
        }

        @Override
        public void onAdClosed()
        {
          super.onAdClosed();
        }

        @Override
        public void onAdClicked()
        {
          super.onAdClicked();
          AdConfig.countAdClick();
        }

        @Override
        public void onAdOpened()
        {
          super.onAdOpened();
        }
      }).build().loadAd(new AdRequest.Builder().addTestDevice("").build());
      return;
    }
    catch (Throwable e)
    {
    }
  }

  private void noOp()
  {
  }
}
