/*
 * Lists the videos found on a web page. onCreate reads the page URL, its title and any already
 * collected videos from the intent, then takes one of three paths: run a local extractor when
 * isSupportedUrl accepts the URL, show the passed-in list newest first, or post the encrypted URL
 * to a server and parse the reply. All three paths feed the shared videoList. ParseUrlAdapter
 * displays that list, and markBiggestVideo and fetchVideoSizes annotate it. showLoading and
 * hideLoading bracket each request, and showParseError handles empty or failed results. When
 * AdConfig allows it, a native ad is loaded into its own container.
 */
package com.weldelor.videodownloader.all.video.down;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.logging.logger.AdLogger;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.activity.TipsActivity;
import com.weldelor.videodownloader.all.video.base.BaseActivity;
import com.weldelor.videodownloader.all.video.base.ImageLoader;
import com.weldelor.videodownloader.all.video.config.BaseExtractor;
import com.weldelor.videodownloader.all.video.config.FifthSiteExtractor;
import com.weldelor.videodownloader.all.video.config.Html5PlayerExtractor;
import com.weldelor.videodownloader.all.video.config.RedirectVideoLoader;
import com.weldelor.videodownloader.all.video.config.VideoUrlExtractor;
import com.weldelor.videodownloader.all.video.config.VideoUrlParser;
import com.weldelor.videodownloader.all.video.config.VimeoExtractor;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.AppUtils;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.Md5Utils;
import com.weldelor.videodownloader.all.video.utils.ToastUtils;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUrlActivity extends BaseActivity {

    /**
     * Page URL from the "website" extra. Parsing, the server request, retry and load-more all
     * reuse it.
     */
    private String websiteUrl;
    private String websiteTitle;
    @Bind(R.id.error_layout)
    View errorView;
    @Bind(R.id.header_view)
    View headerView;
    @Bind(R.id.down_recyclerview)
    RecyclerView recyclerView;
    @Bind(R.id.button_loadmore)
    Button loadMoreBtn;
    private ObjectAnimator loadingAnimator;
    @Bind(R.id.imageview_loading)
    ImageView loadingIV;
    @Bind(R.id.textview_name)
    TextView nameTv;
    @Bind(R.id.icon_imageview)
    ImageView iconIv;
    @Bind(R.id.imageview_red_tip)
    ImageView redTipImageView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.icon_navigation_right)
    RelativeLayout navigationRightBtn;


    /**
     * Created on the first refreshList call and then reused. It wraps videoList itself, so later
     * changes to the list appear after notifyDataSetChanged.
     */
    private ParseUrlAdapter adapter;
    /**
     * Newest entries sit at index 0: server results are inserted at the front, and extractor or
     * intent lists are reversed.
     */
    private ArrayList<VideoModel> videoList;
    /**
     * Index of the largest video found so far. It is kept between markBiggestVideo calls, not
     * reset.
     */
    int biggestIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_url);
        // The server endpoint is set before any request, so requestVideoInfo posts to the current
        // site URL.
        AdConfig.parseUrl = AppUtils.getSiteUrl();
        initToolbar(toolbar, true, getString(R.string.title_download));
        if (AdConfig.canShowAd()) {
            loadNativeAd(R.id.container_admob_native, R.layout.adm_native_unfied_listitem, AdConfig.adUnitId);
        }
        // The animator must exist before any path below calls showLoading, which starts it.
        setupLoadingAnimation();

        // If reading an extra throws, the error is swallowed and the fields keep their previous
        // values.
        try {
            websiteUrl = getIntent().getStringExtra("website");
            websiteTitle = getIntent().getStringExtra("website_title");
            videoList = (ArrayList<VideoModel>) getIntent().getSerializableExtra("videos");
        } catch (Throwable e) {

        }
        // Known sites go to a local extractor. An empty list is created first because the
        // extractor callback appends to it.
        if (isSupportedUrl(websiteUrl)) {
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            startParsing(websiteUrl);
        } else if (videoList != null && videoList.size() > 0) {
            // Videos handed over by the caller are shown newest first. The load-more button stays
            // visible so the server can still be asked for more.
            Collections.reverse(videoList);
            markBiggestVideo();
            refreshList();
            loadMoreBtn.setVisibility(View.VISIBLE);
            fetchVideoSizes(videoList);
        } else {
            // Neither a supported URL nor a passed-in list: start with an empty list and ask the
            // server.
            videoList = new ArrayList<>();
            requestVideoInfo(websiteUrl);
        }
    }

    /**
     * Marks the single largest video by byte size. biggestIndex survives between calls and is the
     * starting candidate; every row's flag is cleared first. Entries with a negative size (unknown)
     * are skipped, and on a tie the earlier index stays. Sizes [100, 300, -1, 200] give
     * biggestIndex 1. If no pair of known sizes is ever compared, nothing is marked.
     */
    private void markBiggestVideo() {
        boolean marked = false;
        for (VideoModel video : videoList) {
            video.bigest = false;
        }
        // With fewer than two entries no comparison runs, so no row is marked.
        if (videoList.size() > 1) {
            for (int i = 1; i < videoList.size(); i++) {
                VideoModel video = videoList.get(i);
                VideoModel biggestVideo = videoList.get(biggestIndex);
                if (video.size < 0 || biggestVideo.size < 0) {
                    continue;
                }
                marked = true;
                if (video.size > biggestVideo.size) {
                    biggestIndex = i;
                }
            }
        }
        if (marked) {
            videoList.get(biggestIndex).bigest = true;
        }
    }

    /**
     * Probes each video's content length on a background thread, one video at a time. Videos that
     * already have a positive size are skipped. A failure on one video is caught so the rest are
     * still probed. The thread walks a copy taken here, so load-more may prepend to the list
     * meanwhile.
     */
    private void fetchVideoSizes(ArrayList<VideoModel> list) {
        final ArrayList<VideoModel> videos = new ArrayList<>(list);
        Thread sizeThread = new Thread() {
            @Override
            public void run() {
                if (videos == null || videos.size() <= 0) {
                    return;
                }
                for (VideoModel video : videos) {
                    try {
                        if (video.size > 0)
                            continue;
                        URL url = new URL(video.downUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setRequestProperty("Accept-Encoding", "deflate,gzip");
                        // The cookies held by AgentWebFragment are sent with each probe request.
                        conn.setRequestProperty("Cookie", AgentWebFragment.cookies);
                        conn.connect();
                        // getContentLength returns -1 when the server sends no length, and
                        // markBiggestVideo then treats that size as unknown.
                        video.size = conn.getContentLength();
                        conn.disconnect();
                        // The copy shares its VideoModel objects with videoList, so the size
                        // written above is what the adapter shows. Re-marking and redrawing are
                        // posted to the UI thread after each probed video.
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markBiggestVideo();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        sizeThread.start();
    }

    /**
     * One full turn every 650 ms at constant speed, repeated forever, each turn restarting from 0
     * degrees.
     */
    private void setupLoadingAnimation() {
        loadingAnimator = ObjectAnimator.ofFloat(loadingIV, "rotation", 0, 360);
        loadingAnimator.setDuration(650);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    // Asks the server for the videos of the given page.
    private void requestVideoInfo(final String url) {
        try {
            // When AppUtils.isRestricted reports true, nothing is requested and no loading or
            // error view is shown. The load-more button stays hidden if it was just hidden.
            if (AppUtils.isRestricted(DownloadApp.appContext)) {
                return;
            }
            String baseUrl = AdConfig.parseUrl;
            // The page URL is encrypted with a key read through LookupKeys. It is sent as a single
            // form parameter whose name also comes from LookupKeys.
            String encrypted = Md5Utils.encrypt(url, LookupKeys.decode(AdConfig.encryptKey));
            showLoading();
            String paramName = LookupKeys.decode("wwwparw");
            OkGo.<String>post(baseUrl).tag(this).params(paramName, encrypted).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    hideLoading();
                    try {
                        String result = response.body();
                        // An empty body, a parse exception, or an empty list after parsing all end
                        // in showParseError. The size check covers the whole list, so on load-more
                        // an empty reply still counts as success when earlier videos exist.
                        if (!TextUtils.isEmpty(result)) {
                            addVideosFromJson(result);
                            if (videoList.size() > 0) {
                                refreshList();
                                loadMoreBtn.setVisibility(View.GONE);
                            } else {
                                showParseError(url);
                            }
                        } else {
                            showParseError(url);
                        }
                    } catch (Throwable t) {
                        showParseError(url);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    showParseError(url);
                }
            });
        } catch (Throwable e) {
        }
    }

    // The video array follows the "###" separator; new videos go to the top of the list.
    private void addVideosFromJson(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            // Only the piece after the first "###" is parsed, and a reply without the separator
            // adds nothing. For "info###[{A},{B}]", A is inserted at index 0 and then B, so the
            // list starts B, A.
            String[] pieces = json.split("###");
            if (pieces.length > 1) {
                JSONArray jsonArray = new JSONArray(pieces[1]);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is passed straight to VideoModel.
                        JSONObject jObj = jsonArray.optJSONObject(i);
                        VideoModel newVideo = new VideoModel(jObj);
                        videoList.add(0, newVideo);
                    }
                }
            }
        }
    }

    private void refreshList() {
        try {
            if (videoList.size() > 0) {
                // The header shows the icon and name of the first, newest, video.
                VideoModel first = videoList.get(0);
                ImageLoader.with(this).load(first.iconUrl).placeholder(R.mipmap.video_placholder).into(this.iconIv);
                nameTv.setText(first.name);
                recyclerView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
            if (adapter == null) {
                adapter = new ParseUrlAdapter(this, videoList);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } catch (Throwable t) { }
    }

    @OnClick(value = {R.id.error_layout})
    public void errorClick() {
        // The error view is hidden before retrying. A new failure while the list is still empty
        // shows it again.
        errorView.setVisibility(View.GONE);
        requestVideoInfo(websiteUrl);
    }

    @OnClick(value = {R.id.tip_view})
    public void helpClick() {
        startActivityForResult(new Intent(this, TipsActivity.class), 1);
    }

    @OnClick(value = {R.id.icon_navigation_right})
    public void openDownloadManagerActivity() {
        startActivity(new Intent(this, DownloadAllActivity.class));
    }

    @OnClick(value = {R.id.button_loadmore})
    public void loadMoreClick() {
        requestVideoInfo(websiteUrl);
        // The button is hidden at once. showParseError shows it again if the request fails while
        // videos are already listed.
        loadMoreBtn.setVisibility(View.GONE);
    }

    private void showParseError(String url) {
        hideLoading();
        // With nothing to show, the header and list are replaced by the tappable error view.
        // Otherwise the existing videos stay and load-more reappears for another try. The toast
        // appears in both cases.
        if (videoList == null || videoList.size() == 0) {
            headerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            loadMoreBtn.setVisibility(View.VISIBLE);
        }
        ToastUtils.showShortToast(this, R.string.title_not_support_download);
    }

    private void showLoading() {
        loadingIV.setVisibility(View.VISIBLE);
        loadingAnimator.start();
    }

    private void hideLoading() {
        loadingIV.setVisibility(View.GONE);
        // end() stops the endlessly repeating rotation.
        loadingAnimator.end();
    }

    /**
     * Each site check pairs a URL substring with an AdConfig switch, so a site is handled locally
     * only while its switch equals 1. The isInstagramUrl and isFacebookUrl checks also require
     * that no videos were passed in. With a non-empty list those pages fall through to showing
     * that list. An empty or null URL returns false before any check runs.
     */
    public boolean isSupportedUrl(String website) {
        if (!TextUtils.isEmpty(website)) {
            if (isFirstSiteUrl(website)) {
                return true;
            }
            if (isSecondSiteUrl(website)) {
                return true;
            }
            if (isThirdSiteUrl(website)) {
                return true;
            }
            if ((isInstagramUrl(website) && (videoList == null || videoList.size() == 0))) {
                return true;
            }
            if (isFacebookUrl(website) && (videoList == null || videoList.size() == 0)) {
                return true;
            }
            if (isFifthSiteUrl(website)) {
                return true;
            }
            if (isVimeoUrl(website)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks the sites in the same order as isSupportedUrl, and the first match picks the
     * extractor. Here the isInstagramUrl and isFacebookUrl branches do not look at videoList. If
     * nothing matches, the method returns without showing loading or any error. isThirdSiteUrl and
     * isFacebookUrl both use RedirectVideoLoader.
     */
    public void startParsing(String url) {
        BaseExtractor parser = null;
        if (isFirstSiteUrl(url)) {
            parser = new VideoUrlParser();
        } else if (isSecondSiteUrl(url)) {
            parser = new Html5PlayerExtractor();
        } else if (isThirdSiteUrl(url)) {
            parser = new RedirectVideoLoader();
        } else if (isInstagramUrl(url)) {
            parser = new VideoUrlExtractor();
        } else if (isFacebookUrl(url)) {
            parser = new RedirectVideoLoader();
        } else if (isFifthSiteUrl(url)) {
            parser = new FifthSiteExtractor();
        } else if (isVimeoUrl(url)) {
            parser = new VimeoExtractor();
        }
        if (parser != null) {
            showLoading();
            parser.extract(url, websiteTitle, new BaseExtractor.ResultCallback() {
                @Override
                public void onResult(String url, CopyOnWriteArrayList videos) {
                    hideLoading();
                    if (videos != null && videos.size() > 0) {
                        // For a URL containing this player path, earlier entries are discarded and
                        // replaced by the result. Otherwise the result is appended.
                        if (url.contains("player.vimeo.com/video")) {
                            videoList.clear();
                        }
                        videoList.addAll(videos);
                        // The reversal covers the whole list, old entries included. For example,
                        // [a] plus [b, c] becomes [a, b, c] and then [c, b, a].
                        if (videoList != null && videoList.size() > 1) {
                            Collections.reverse(videoList);
                        }
                        refreshList();
                        // Sizes are probed on a copy of the updated list, and load-more is hidden
                        // because the extractor path does not page.
                        fetchVideoSizes(videoList);
                        loadMoreBtn.setVisibility(View.GONE);
                    } else {
                        showParseError(url);
                    }
                }
            });
        }
    }

    /**
     * Matches only when the URL contains the string LookupKeys.decode returns and firstSiteSwitch
     * is 1. The other site checks below follow the same pattern. The url must not be null.
     */
    public static boolean isFirstSiteUrl(String url) {
        return url.contains(LookupKeys.decode("c2c2d3d3d3LnBvcm5odWIuY29tL3ZpZXdfdmlk!?ZW8=")) && AdConfig.firstSiteSwitch == 1;
    }

    public static boolean isSecondSiteUrl(String url) {
        // Either of two decoded substrings matches, but only while secondSiteSwitch is 1.
        return (url.contains(LookupKeys.decode("hnbvc6eHZpZGVvcy5jb20vdmlk!?ZW8=")) || url.contains(LookupKeys.decode("c67ykdeG54eC5jb20vdmlkZ!?W8="))) && AdConfig.secondSiteSwitch == 1;
    }

    public static boolean isThirdSiteUrl(String url) {
        return url.contains(LookupKeys.decode("mcoaiseW91cG9ybi5jb20vd2F0Y!?2g=")) && AdConfig.thirdSiteSwitch == 1;
    }

    public static boolean isInstagramUrl(String url) {
        // A plain substring test, so any URL containing this host text matches, including ones
        // with extra subdomains.
        return url.contains("instagram.com") && AdConfig.instagramSwitch == 1;
    }


    public static boolean isFacebookUrl(String url) {
        return url.contains("facebook.com") && AdConfig.facebookSwitch == 1;
    }

    public static boolean isFifthSiteUrl(String url) {
        return url.contains(LookupKeys.decode("JUWw8aZGFpbHltb3Rpb24uY29tL3Zp!?ZGVv")) && AdConfig.fifthSiteSwitch == 1;
    }

    public static boolean isVimeoUrl(String url) {
        // Besides the decoded substring and the switch, a search for "/vimeo.com/" followed by
        // digits must succeed. Only numbered video pages pass.
        return url.contains(LookupKeys.decode("iuo08xdmltZW8uY29tL!?w==")) && AdConfig.vimeoSwitch == 1 && Pattern.compile("/vimeo.com/([0-9]+)").matcher(url).find();
    }


    /**
     * Builds an AdLoader for the given unit id. A loaded ad is shown in containerId using
     * layoutId, and video ads start muted. Load failures are only logged, clicks are counted
     * through AdConfig.countAdClick, and any exception while building or loading is swallowed.
     */
    public void loadNativeAd(final int containerId, final int layoutId, final String adUnitId) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    showNativeAd(unifiedNativeAd, containerId, layoutId);
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLogger.log("admob", "load native ad Failed: " + errorCode);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // The click is counted after the default handling in super.
                    AdConfig.countAdClick();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            }).build();
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("")
                    .build();
            adLoader.loadAd(adRequest);
        } catch (Throwable t) {
        }
    }

    public void showNativeAd(UnifiedNativeAd unifiedNativeAd, int containerId, int layoutId) {
        // A null ad is ignored and the container stays as it was.
        if (unifiedNativeAd == null)
            return;
        try {
            // The container is made visible only once an ad arrives. The ad view is inflated
            // without a parent and then added to it.
            FrameLayout frameLayout = findViewById(containerId);
            frameLayout.setVisibility(View.VISIBLE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(layoutId, null);
            bindNativeAdView(unifiedNativeAd, adView);
            frameLayout.addView(adView);
        } catch (Throwable t) {
            AdLogger.log(t);
        }
    }

    public void bindNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        try {
            // The media and icon views are registered only if the layout has them. Headline, body
            // and call-to-action are looked up directly, and any error there is caught below.
            MediaView mMediaView = adView.findViewById(R.id.ad_media);
            if (mMediaView != null) {
                adView.setMediaView(mMediaView);
            }
            if (adView.findViewById(R.id.adm_con) != null) {
                adView.setIconView(adView.findViewById(R.id.adm_con));
            }
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            // A missing call-to-action hides the button with INVISIBLE, which keeps its space. A
            // missing icon uses GONE, which frees it.
            if (unifiedNativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            }
            if (unifiedNativeAd.getIcon() == null) {
                if (adView.getIconView() != null) {
                    adView.getIconView().setVisibility(View.GONE);
                }
            } else {
                if (adView.getIconView() != null) {
                    ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }
            if (unifiedNativeAd.getHeadline() != null) {
                ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            }
            if (unifiedNativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
            // Called last, after every asset view has been registered and filled.
            adView.setNativeAd(unifiedNativeAd);

        } catch (Throwable t) {

        }
    }
}
