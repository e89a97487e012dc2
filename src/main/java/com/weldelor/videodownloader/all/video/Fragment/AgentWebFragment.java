/*
 * Runs a browser screen made of a home layout with site tiles and a search box, plus an AgentWeb
 * web view that the first loadUrl creates. As a page loads, ResourceMiddlewareClient sees each
 * resource URL. It keeps currentUrl and the search box in step and hands the fragment, page URL,
 * resource URL and title to a MediaUrlHandler, or to VimeoPlayerHandler for vimeo pages. addVideos
 * keeps found videos per page URL in videosByPage. The download icon opens ParseUrlActivity with
 * that page and its list, sometimes after an interstitial; pendingDownloadUrl, pendingVideos and
 * pendingLogoUrl carry the request until the ad's onAdClosed. A local broadcast refreshes the
 * google tile from RemoteConfig.
 */
package com.weldelor.videodownloader.all.video.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.logging.logger.AdLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.activity.MainActivity;
import com.weldelor.videodownloader.all.video.activity.TipsActivity;
import com.weldelor.videodownloader.all.video.base.ImageLoader;
import com.weldelor.videodownloader.all.video.config.MediaUrlHandler;
import com.weldelor.videodownloader.all.video.config.VimeoPlayerHandler;
import com.weldelor.videodownloader.all.video.config.RemoteConfig;
import com.weldelor.videodownloader.all.video.controller.WebUiController;
import com.weldelor.videodownloader.all.video.down.ParseUrlActivity;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.ui.DialogHelper;
import com.weldelor.videodownloader.all.video.utils.PrefUtils;
import com.weldelor.videodownloader.all.video.utils.SearchUrlBuilder;
import com.weldelor.videodownloader.all.video.utils.AppUtils;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgentWebFragment extends AdFragment {

    public static final String TAG = "AgentWebFragment";
    @Bind(R.id.webview_frame)
    FrameLayout webFrame;
    @Bind(R.id.web_layout)
    RelativeLayout webLayout;
    @Bind(R.id.imageview_download)
    ImageView downImageView;
    @Bind(R.id.text_demo)
    TextView demoTextView;
    @Bind(R.id.text_help)
    View helpView;
    /**
     * Null until the first loadUrl builds it in initAgentWeb, and set back to null in
     * onDestroyView, so the next view builds a fresh one.
     */
    protected AgentWeb agentWeb;
    /**
     * These views are looked up by id in initViews rather than bound by ButterKnife.
     */
    public View homeLayout;
    public ImageView googleImageView;
    public TextView googleTextView;
    public TextView searchTextView;
    public ImageView menuImageView;
    public ImageView clearButton;
    public EditText searchEditText;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, once per view.
     */
    LoadConfigReceiver configReceiver;
    public View.OnClickListener clickListener;
    /**
     * Read only in onViewCreated, where a non-empty value is normalized if needed and loaded if it
     * then counts as a URL.
     */
    public String initialUrl;
    /**
     * Main-frame URL recorded by onLoadResource; while empty, getCurrentUrl asks the web view
     * instead.
     */
    private String currentUrl = "";
    /**
     * Replaced by each onReceivedTitle and sent as website_title to ParseUrlActivity; stays
     * "video" until a title arrives.
     */
    private String websiteTitle = "video";
    /**
     * Indexed by logoClick: 0 for layout_da, 1 layout_inst, 2 layout_facebook, 3 layout_vm, and 4
     * for layout_google when no remote appInfo exists.
     */
    public String[] siteUrls = new String[]{
            "https://dailymotion.com",
            "https://www.instagram.com",
            "https://m.facebook.com",
            "https://www.vimeo.com/watch",
            "https://www.google.com"
    };
    /**
     * Keyed by the page URL passed to addVideos; handleDownloadClick looks it up with
     * getCurrentUrl, so a page's videos are found only when the two strings match.
     */
    Map<String, CopyOnWriteArrayList<VideoModel>> videosByPage = new HashMap<>();
    /**
     * Created once by initDownloadAd; each close requests a new ad into the same instance.
     */
    private InterstitialAd downloadAd;
    /**
     * Page URL saved when the download ad is shown and read by its onAdClosed.
     */
    String pendingDownloadUrl;
    /**
     * Videos saved with pendingDownloadUrl; null means ParseUrlActivity gets no videos extra.
     * Reset to null after each close.
     */
    CopyOnWriteArrayList<VideoModel> pendingVideos = null;
    private InterstitialAd logoAd;
    /**
     * URL chosen by logoClick while the logo ad shows, loaded by that ad's onAdClosed.
     */
    private String pendingLogoUrl;
    /**
     * Static, so it is shared by all instances; overwritten with the cookies for the website each
     * time openParseActivity runs.
     */
    public static String cookies = "";

    /**
     * Builds the ParseUrlActivity intent. website and website_title are added only for a non-empty
     * website, and videos only for a non-empty list, so the activity may get either, both or
     * neither.
     */
    private void openParseActivity(String website, CopyOnWriteArrayList<VideoModel> videos) {
        Intent intent = new Intent(getActivity(), ParseUrlActivity.class);
        if (!TextUtils.isEmpty(website)) {
            intent.putExtra("website", website);
            intent.putExtra("website_title", websiteTitle);
        }
        if (videos != null && videos.size() > 0) {
            intent.putExtra("videos", videos);
        }

        // Cookies are stored before startActivity, so they are in place by the time
        // ParseUrlActivity starts.
        cookies = AgentWebConfig.getCookiesByUrl(website);
        startActivity(intent);
    }

    protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return true;
        }
    };

    public static AgentWebFragment newInstance(Bundle param) {
        AgentWebFragment agentWebFragment = new AgentWebFragment();
        // Arguments are set only for a non-null param.
        if (param != null) {
            agentWebFragment.setArguments(param);
        }
        return agentWebFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_agentweb, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: initViews writes demoTextView, and the ButterKnife listeners
        // route tile and download clicks.
        ButterKnife.bind(this, view);
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
        configReceiver = new LoadConfigReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.loadconfig");
        // Any local broadcast with action com.loadconfig reaches LoadConfigReceiver, which
        // refreshes the google tile.
        bManager.registerReceiver(configReceiver, intentFilter);
        // setupClickListener must run before initViews, which hands clickListener to the search
        // and clear buttons; in the other order they would get null.
        setupClickListener();
        initViews(view);

        // When ads are not allowed, downloadAd and logoAd stay null, isAdLoaded returns false, and
        // every click goes straight to its action.
        if (AdConfig.canShowAd()) {
            initDownloadAd();
            initClickAd();
            loadNativeAd(R.id.container_admob_native, R.layout.admob_native_unified_main,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

        if (!TextUtils.isEmpty(initialUrl)) {
            // A non-URL value gets one pass through normalizeUrl; if the result still fails isUrl,
            // nothing loads and the home screen stays.
            if (!AppUtils.isUrl(initialUrl)) {
                initialUrl = AppUtils.normalizeUrl(initialUrl);
            }
            if (AppUtils.isUrl(initialUrl)) {
                loadUrl(initialUrl);
            }
        }

    }

    /**
     * Called from the first loadUrl rather than from onViewCreated, so the home screen appears
     * without a WebView.
     */
    private void initAgentWeb(String url) {
        // The web view fills webFrame.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webFrame, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(-1, 3)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setPermissionInterceptor(permissionInterceptor)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebUIController(new WebUiController(getActivity()))
                .useMiddlewareWebClient(new ResourceMiddlewareClient())
                .setMainFrameErrorView(R.layout.agentweb_error_page_default, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url);
        AgentWebConfig.debug();
        // Stops overscroll effects on the created web view.
        agentWeb.getWebCreator().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * One listener serves the clear and search buttons by view id; clicks from any other id fall
     * through the switch and do nothing.
     */
    protected void setupClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.button_clear: {
                        AgentWebFragment.this.searchEditText.setText("");
                        break;
                    }

                    case R.id.textview_search: {
                        // Guards against a null Editable before reading the text.
                        if (AgentWebFragment.this.searchEditText.getText() == null) {
                            return;
                        }
                        String key = AgentWebFragment.this.searchEditText.getText().toString();
                        // loadInput turns non-URL text into a search URL before loading.
                        loadInput(key);
                        hideKeyboard();
                        break;
                    }
                }
            }
        };

    }


    /**
     * Lights and shakes the download icon, then stores the list under url. Home URLs replace any
     * earlier list and skip the size lookup. Other pages keep the stored list and append only
     * incoming videos whose downUrl is not already there, then fetch sizes for the merged list.
     */
    public void addVideos(String url, CopyOnWriteArrayList<VideoModel> videos) {
        updateDownloadIcon(true, true);

        // 首页就直接使用视频类表
        if (LookupKeys.isHomeUrl(url)) {
            videosByPage.put(url, videos);
            // Returning here skips fetchVideoSizes for home pages.
            return;
        }

        // 如果是详情页，就需要去除已存在的视频连接,防重
        CopyOnWriteArrayList<VideoModel> exsitVideos = videosByPage.get(url);
        // Example: stored A,B and incoming B,C give filterVideos C, so the stored list becomes
        // A,B,C. Repeats within one incoming list are not removed, since each entry is checked
        // only against the stored list.
        CopyOnWriteArrayList<VideoModel> filterVideos = new CopyOnWriteArrayList<>();
        if (exsitVideos != null) {
            for (VideoModel newVideo : videos) {
                boolean exist = false;
                for (VideoModel exsitVideo : exsitVideos) {
                    // Matching is on downUrl alone; other fields of a repeated video are ignored.
                    if (newVideo.downUrl.equals(exsitVideo.downUrl)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    filterVideos.add(newVideo);
                }
            }
            // The merged list is the same instance already in the map, so the put below re-stores
            // it.
            exsitVideos.addAll(filterVideos);
            videos = exsitVideos;
        }
        // On a first visit to the page, exsitVideos is null and the incoming list is stored as is.
        videosByPage.put(url, videos);
        // Sizes are requested for the whole list; entries that already have a size above 0 are
        // skipped in the loop.
        fetchVideoSizes(videos);
    }

    /**
     * Starts one new background thread per call. For each video with size <= 0, it opens a
     * connection to downUrl and stores getContentLength, which is -1 when the server sends no
     * length, so such entries are tried again on a later call. A failure on one video is printed
     * and the loop moves on.
     */
    private void fetchVideoSizes(final CopyOnWriteArrayList<VideoModel> videos) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    if (videos == null || videos.size() <= 0) {
                        return;
                    }
                    // The list is a CopyOnWriteArrayList, so this loop walks a snapshot and later
                    // merges by addVideos cannot disturb it.
                    for (VideoModel video : videos) {
                        try {
                            if (video.size <= 0) {
                                HttpURLConnection conn = (HttpURLConnection) new URL(video.downUrl).openConnection();
                                conn.setRequestProperty("Accept", "*/*");
                                conn.setRequestProperty("Accept-Encoding", "deflate,gzip");
                                conn.connect();
                                // getContentLength reads the length header of the response that
                                // connect requested.
                                video.size = conn.getContentLength();
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        } catch (Throwable e) {
            AdLogger.log(e);
        }
    }

    /**
     * Always makes the icon visible. shouldActive picks the colored icon with tag "10" or the gray
     * one with tag "20", and shouldShake plays the shake animation. Only addVideos asks for a
     * shake.
     */
    private void updateDownloadIcon(boolean shouldActive, boolean shouldShake) {
        downImageView.setVisibility(View.VISIBLE);
        if (shouldActive) {
            downImageView.setImageResource(R.mipmap.icon_down);
            downImageView.setTag("10");
        } else {
            downImageView.setImageResource(R.mipmap.icon_down_gray);
            downImageView.setTag("20");
        }
        if (shouldShake) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            downImageView.startAnimation(shake);
        }
    }

    public void hideKeyboard() {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        InputMethodManager im = (InputMethodManager) DownloadApp.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void loadInput(String searchKey) {
        String url = searchKey;
        if (!TextUtils.isEmpty(searchKey)) {
            if (AppUtils.isUrl(searchKey)) {
                if (!searchKey.contains("://")) {
                    url = "http://" + searchKey;
                }
            } else {
                url = SearchUrlBuilder.buildSearchUrl(searchKey);
            }
        }
        loadUrl(url);
    }

    /**
     * Does nothing until RemoteConfig.appInfo exists. Then it shows the appInfo title and image,
     * with logo_google as placeholder, and shakes the icon. It is called from initViews and from
     * each config broadcast.
     */
    private void updateGoogleAccount() {
        if (RemoteConfig.appInfo == null) {
            return;
        }

        googleTextView.setText(RemoteConfig.appInfo.title);
        ImageLoader.with(getActivity()).load(RemoteConfig.appInfo.imageUrl)
                .placeholder(R.mipmap.logo_google).into(googleImageView);

        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        googleImageView.startAnimation(shake);
    }

    /**
     * Looks up the home screen views by id, wires the search box and buttons, and fills the google
     * tile. clickListener must already be set.
     */
    protected void initViews(View view) {

        // Shows the demo link once the current time is past reviewDeadline. onResume later sets its
        // visibility from key_click_demo alone.
        if (System.currentTimeMillis() > AdConfig.reviewDeadline) {
            demoTextView.setVisibility(View.VISIBLE);
        }

        googleImageView = view.findViewById(R.id.imageview_google);
        googleTextView = view.findViewById(R.id.textview_google);
        homeLayout = view.findViewById(R.id.layout_home);
        this.searchEditText = view.findViewById(R.id.edittext_search);
        this.menuImageView = view.findViewById(R.id.imageview_menu);
        this.searchTextView = view.findViewById(R.id.textview_search);
        this.clearButton = view.findViewById(R.id.button_clear);

        this.searchTextView.setOnClickListener(clickListener);
        this.clearButton.setOnClickListener(clickListener);
        setupSearchListeners();

        // This is the only click listener on text_help; the view binder stores that view as a
        // field but attaches none.
        View helpView = view.findViewById(R.id.text_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TipsActivity.class);
                // Started from the activity, so the result for request code 1 goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1);
                // With key_click_help stored, onResume hides the help link from then on.
                PrefUtils.putBoolean(getActivity(), "key_click_help", true);
            }
        });

        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        updateGoogleAccount();
    }


    /**
     * The URL defaults to the google address. The google tile prefers appInfo.url from the remote
     * config when appInfo exists.
     */
    @OnClick({R.id.layout_google, R.id.layout_vm, R.id.layout_inst,
            R.id.layout_facebook, R.id.layout_da, R.id.text_demo})
    public void logoClick(View view) {
        // The google address stays the URL for any id the switch does not list.
        String url = "https://www.google.com";
        switch (view.getId()) {
            case R.id.layout_da: {
                url = siteUrls[0];
                break;
            }


            case R.id.layout_facebook: {
                url = siteUrls[2];
                break;
            }

            case R.id.layout_google: {
                if (RemoteConfig.appInfo != null) {
                    // appInfo.url replaces siteUrls[4] whenever appInfo exists.
                    url = RemoteConfig.appInfo.url;
                } else {
                    url = siteUrls[4];
                }
                break;
            }

            case R.id.layout_inst: {
                url = siteUrls[1];
                break;
            }

            case R.id.layout_vm: {
                url = siteUrls[3];
                break;
            }

            // 演示视频
            case R.id.text_demo: {
                // The demo URL comes from AdConfig through LookupKeys.decode. Storing
                // key_click_demo makes onResume hide the demo link afterwards.
                url = LookupKeys.decode(AdConfig.encodedDemoUrl);
                PrefUtils.putBoolean(getActivity(), "key_click_demo", true);
                break;
            }

            default: {
                break;
            }
        }

        // With a loaded logo ad that shouldShowAd allows, the URL waits in pendingLogoUrl and
        // onAdClosed loads it; otherwise it loads now.
        if (isAdLoaded(logoAd)
                && AdConfig.shouldShowAd(AdConfig.logoType)) {
            pendingLogoUrl = url;
            showAd(logoAd);
        } else {
            loadUrl(url);
        }
    }

    @OnClick(R.id.imageview_download)
    public void downloadClick(View view) {
        // The analytics event is sent before any branch, so it counts blocked clicks too.
        MobclickAgent.onEvent(getActivity(), "downloadbtn_click");

        handleDownloadClick();
    }

    /**
     * Checks run in this order: blocked, show a dialog; videos collected, parse with the list;
     * active, parse; special, parse without a list; noVideoShowDialog == 2, ask first; otherwise
     * parse, with the ad only when noVideoShowAd is 0. Ad branches defer to onAdClosed, which reads
     * pendingDownloadUrl and pendingVideos.
     */
    private void handleDownloadClick() {
        // This URL keys the videosByPage lookup and is the URL every branch passes on.
        final String pageUrl = getCurrentUrl();
        CopyOnWriteArrayList<VideoModel> videos = videosByPage.get(pageUrl);
        // 禁止下载的网址
        if (LookupKeys.isBlockedUrl(pageUrl)) {
            // The dialog has only a confirm button with no listener, so nothing follows it.
            DialogHelper.createDialog(getContext(),
                    getString(R.string.canot_title), getString(R.string.canot_msg),
                    getString(R.string.sure), null).show();
            return;
        } else if (videos != null && videos.size() > 0) {
            if (isAdLoaded(downloadAd) &&
                    AdConfig.shouldShowAd(AdConfig.downClickType)) {
                // onAdClosed reads these two fields to start the parse with this page's list.
                pendingVideos = videos;
                pendingDownloadUrl = pageUrl;
                showAd(downloadAd);
            } else {
                openParseActivity(pageUrl, videos);
            }
        } else if (LookupKeys.isActiveUrl(pageUrl)) {
            // videos is null or empty here, because the branch above took any non-empty list, so
            // ParseUrlActivity gets no videos extra.
            if (isAdLoaded(downloadAd) &&
                    AdConfig.shouldShowAd(AdConfig.downClickType)) {
                showAd(downloadAd);
                pendingVideos = videos;
                pendingDownloadUrl = pageUrl;
            } else {
                openParseActivity(pageUrl, videos);
            }
        } else if (LookupKeys.isSpecialUrl(pageUrl)) {
            if (isAdLoaded(downloadAd) &&
                    AdConfig.shouldShowAd(AdConfig.downClickType)) {
                showAd(downloadAd);
                pendingVideos = null;
                pendingDownloadUrl = pageUrl;
            } else {
                openParseActivity(pageUrl, null);
            }
        } else if (AdConfig.noVideoShowDialog == 2) {
            // The parse starts from the dialog's click listener; no ad is shown on this path.
            DialogHelper.createDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openParseActivity(pageUrl, null);
                }
            }).show();
        } else {
            // Besides the usual ad checks, this path shows the ad only when noVideoShowAd is 0.
            if (isAdLoaded(downloadAd) &&
                    AdConfig.shouldShowAd(AdConfig.downClickType) &&
                    AdConfig.noVideoShowAd == 0) {
                showAd(downloadAd);
                pendingVideos = null;
                pendingDownloadUrl = pageUrl;
            } else {
                openParseActivity(pageUrl, null);
            }
        }
    }


    private void setupSearchListeners() {
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before the check, so "  " hides the clear button and " a"
                // shows it.
                String key = s.toString().replace(" ", "");
                if (key.length() > 0) {
                    AgentWebFragment.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    AgentWebFragment.this.clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Go action loads. Returning false lets the editor's default handling
                // run too, and loadUrl hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String key = searchEditText.getText().toString();
                    loadInput(key);
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        // The web view is resumed only once one exists.
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onResume();
        }

        boolean clickHelp = PrefUtils.getBoolean(getActivity(), "key_click_help", false);
        boolean clickDemo = PrefUtils.getBoolean(getActivity(), "key_click_demo", false);
        // These pref checks run on every resume and override the reviewDeadline check in
        // initViews: each link shows until its own pref is set.
        helpView.setVisibility(clickHelp ? View.GONE : View.VISIBLE);
        demoTextView.setVisibility(clickDemo ? View.GONE : View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onDestroy();
            // The next view's first loadUrl builds a new web view in its own webFrame.
            this.agentWeb = null;
        }
        // Pairs with the registration in onViewCreated; without it each recreated view would add
        // another receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(configReceiver);
        super.onDestroyView();
    }

    protected WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG, "onProgressChanged:" + newProgress + "  view:" + view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The latest title is kept for the website_title extra in openParseActivity.
            websiteTitle = title;
        }
    };
    protected WebViewClient webViewClient = new WebViewClient() {
        // Start time per URL from onPageStarted, used by onPageFinished to log load time.
        private HashMap<String, Long> timer = new HashMap<>();

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Forwards to the string overload so both API paths use the same rule.
            return shouldOverrideUrlLoading(view, request.getUrl() + "");
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Logs every request and returns the default result, so the web view loads it
            // normally.
            AdLogger.log("request ", request.getUrl());
            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            timer.put(url, System.currentTimeMillis());
            // showHome loads about:blank, so that page empties the search box instead of showing
            // its URL.
            if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                searchEditText.setText("");
            } else {
                searchEditText.setText(url);
            }
            updateIconForUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // URLs with no recorded start are not timed.
            if (timer.get(url) != null) {
                long overTime = System.currentTimeMillis();
                Long startTime = timer.get(url);
                Log.i(TAG, "  page mUrl:" + url + "  used time:" + (overTime - startTime));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };


    /**
     * Returns false with no web view, or while the home screen's about:blank is loaded, so the
     * caller handles back itself.
     */
    public boolean canGoBack() {
        if (agentWeb == null) {
            return false;
        }
        if ("about:blank".equals(agentWeb.getWebCreator().getWebView().getUrl())) {
            return false;
        }
        return agentWeb.getWebCreator().getWebView().canGoBack();
    }

    public void goBack() {
        if (agentWeb == null) {
            return;
        }
        // At the first history entry, back goes to the home screen instead of leaving the web
        // view.
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.back();
        } else {
            showHome();
        }
    }

    public void goForward() {
        if (agentWeb == null) {
            return;
        }
        // The web layout is shown whenever the web view has a URL, even when there is no forward
        // entry.
        if (!TextUtils.isEmpty(agentWeb.getWebCreator().getWebView().getUrl())) {
            showWebLayout();
        }
        if (agentWeb.getWebCreator().getWebView().canGoForward()) {
            agentWeb.getWebCreator().getWebView().goForward();
        }
    }

    public void showWebLayout() {
        webLayout.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.GONE);
    }


    /**
     * Loads about:blank rather than destroying the web view, so canGoBack then returns false and
     * onPageStarted clears the search box. If agentWeb is still null, the call throws before the
     * layouts change and the error is swallowed.
     */
    public void showHome() {
        try {
            agentWeb.getWebCreator().getWebView().loadUrl("about:blank");
            webLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            hideKeyboard();
        } catch (Throwable e) {
        }

    }

    public void loadUrl(final String url) {
        // 如果是跳转应用市场，就不走内联加载了
        if (!TextUtils.isEmpty(url) && url.contains("market://details?id=")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Start the activity
                startActivity(intent);
            }
            return;
        }

        // On the first call, initAgentWeb already opens url through go(url), and the loadUrl below
        // requests it once more.
        if (agentWeb == null) {
            initAgentWeb(url);
        }
        agentWeb.getUrlLoader().loadUrl(url);
        showWebLayout();
        hideKeyboard();
    }

    /**
     * Prefers currentUrl from onLoadResource and falls back to the web view's URL while it is
     * empty; that fallback needs agentWeb to exist.
     */
    public String getCurrentUrl() {
        if (TextUtils.isEmpty(currentUrl)) {
            return agentWeb.getWebCreator().getWebView().getUrl();
        } else {
            return currentUrl;
        }
    }

    // =============================网页内嵌资源拦截处理逻辑=================================//

    class ResourceMiddlewareClient extends MiddlewareWebClientBase {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs for every resource a page loads, so the work below repeats many times per page.
            super.onLoadResource(view, url);
            // view.getUrl is the main-frame URL, not the resource URL passed in.
            currentUrl = view.getUrl();
            // The box is rewritten only when the URL differs, so resources of one page do not keep
            // resetting the text and the icon.
            if (!TextUtils.isEmpty(currentUrl)
                    && (searchEditText.getText() == null || !currentUrl.equals(searchEditText.getText().toString()))) {
                searchEditText.setText(currentUrl);
                updateIconForUrl(currentUrl);
            }

            String pageUrl = agentWeb.getWebCreator().getWebView().getUrl();
            if (pageUrl == null) {
                return;
            }

            // 如果是网黑名单的网站，或者灰名单的网站，不进行视频逻辑的处理
            if (LookupKeys.isBlockedUrl(pageUrl) || LookupKeys.isGreyUrl(pageUrl)) {
                return;
            }

            MediaUrlHandler handler = null;
            if (pageUrl.startsWith("https://vimeo.com")) {
                handler = new VimeoPlayerHandler();
            } else {
                handler = new MediaUrlHandler();
            }
            // The title stays empty if getTitle throws.
            String pageTitle = "";
            try {
                pageTitle = agentWeb.getWebCreator().getWebView().getTitle();
            } catch (Throwable e) {
            }

            // The handler gets this fragment, so it can reach public members such as addVideos.
            handler.handleUrl(AgentWebFragment.this, getCurrentUrl(), url, pageTitle);

        }

    }

    // ===================广告逻辑=====================//

    private void initDownloadAd() {
        // Creates the interstitial once and requests an ad on every call; onAdClosed calls this
        // again, so the next ad starts loading before the parse begins.
        try {
            if (downloadAd == null) {
                downloadAd = new InterstitialAd(getContext());
                downloadAd.setAdUnitId(AdConfig.getChaAdId());
                downloadAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initDownloadAd();
                        // pendingVideos is cleared after the parse starts, while
                        // pendingDownloadUrl stays until the next ad overwrites it.
                        openParseActivity(pendingDownloadUrl, pendingVideos);
                        pendingVideos = null;
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Ad clicks are counted in AdConfig.
                        AdConfig.countAdClick();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                });
            }
            loadAd(downloadAd);
        } catch (Throwable e) {

        }

    }

    private void loadAd(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("").build());
    }

    public void showAd(InterstitialAd ad) {
        // The loading toast appears even if the ad has not loaded; the callers here check
        // isAdLoaded first.
        ToastUtils.showShortToast(getContext(), R.string.loading);
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }

    public boolean isAdLoaded(InterstitialAd ad) {
        return ad != null && ad.isLoaded();
    }

    /**
     * Blocked URLs hide the icon. Grey URLs get the gray icon, active or special URLs the colored
     * one, and any other URL the gray one. None of these shake.
     */
    private void updateIconForUrl(String url) {

        // 对于禁止的网址，隐藏下载图标
        if (LookupKeys.isBlockedUrl(url)) {
            downImageView.setVisibility(View.GONE);
            return;
        }

        // 灰色图标
        if (LookupKeys.isGreyUrl(url)) {
            updateDownloadIcon(false, false);
        } else if (LookupKeys.isActiveUrl(url)) {
            updateDownloadIcon(true, false);
        } else if (LookupKeys.isSpecialUrl(url)) {
            updateDownloadIcon(true, false);
        } else {
            updateDownloadIcon(false, false);
        }
    }


    /**
     * Same pattern as initDownloadAd, using logoAdUnitId; closing reloads the ad and then loads
     * pendingLogoUrl.
     */
    private void initClickAd() {
        try {
            if (logoAd == null) {
                logoAd = new InterstitialAd(getContext());
                logoAd.setAdUnitId(AdConfig.logoAdUnitId);
                logoAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initClickAd();
                        loadUrl(pendingLogoUrl);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdConfig.countAdClick();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                });
            }
            loadAd(logoAd);
        } catch (Throwable e) {
        }

    }


    /**
     * Catches any error from updateGoogleAccount, so a config broadcast cannot throw out of
     * onReceive.
     */
    class LoadConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateGoogleAccount();
            } catch (Throwable ignored) {
            }
        }
    }

}
