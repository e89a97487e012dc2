/*
 * Sets up the process at startup: it installs a process-wide crash handler, keeps the application
 * context in a static field, initialises the ads, analytics, remote config and lookup-key helpers,
 * and then configures the download engine and reloads saved tasks. The static fields are shared
 * state for the rest of the app. loadNativeAds reads appContext, so it only works after onCreate
 * has run, and it appends each delivered ad to nativeAds.
 */
package com.weldelor.videodownloader.all.video;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.logging.logger.AdLogger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.weldelor.videodownloader.all.video.config.RemoteConfig;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.CrashHandler;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************
 * Description:     程序入口
 ****************************************************************************/
public class DownloadApp extends Application {

    public static String sharedUrl = "";
    public static Context appContext;
    /**
     * Grows by one entry for each native ad that loadNativeAds delivers; nothing in this class
     * removes entries.
     */
    public static List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // 捕获应用程序异常信息
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // Stored before any SDK setup so that loadNativeAds and other static callers have a
        // Context without needing an Activity.
        appContext = getApplicationContext();

        //初始化SDK
        initThirdPartySdks();

        //初始化下载
        initDownloader();
    }

    /**
     * 初始话第三方SDK
     */
    private void initThirdPartySdks() {
        // All four steps share one try that catches Throwable. A failure in one step skips the
        // steps after it, but app start continues and initDownloader still runs.
        try {
            MobileAds.initialize(DownloadApp.this, AdConfig.getAppAdId());//初始化admob

            UMConfigure.init(DownloadApp.this, UMConfigure.DEVICE_TYPE_PHONE, "");//初始化友盟统计

            RemoteConfig.getInstance().fetchConfig();

            LookupKeys.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化下载器
     */
    private void initDownloader() {
        // Must run before the OkDownload calls below, which depend on OkGo being initialised.
        OkGo.getInstance().init(this); //必须调用初始化
        OkDownload.getInstance().setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/0Down");//设置文件保存的文件夹
        OkDownload.getInstance().getThreadPool().setCorePoolSize(5);//设置同时下载个数
        // Runs last, so the saved database tasks are restored only after the save folder and pool
        // size are configured.
        OkDownload.restore(DownloadManager.getInstance().getAll());//恢复数据库中的下载任务
    }

    public static void loadNativeAds() {
        // Reads appContext, which stays null until onCreate has assigned it.
        AdLoader.Builder builder = new AdLoader.Builder(appContext, "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // One loadNativeAds call can reach this listener up to four times, because of the
                // count passed to loadAds below.
                nativeAds.add(unifiedNativeAd);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The listener only logs load failures with their error code and counts clicks through
        // AdConfig. Opening an ad does nothing beyond the superclass.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdLogger.log("admob", "Failed to load native ad: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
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
        adLoader.loadAds(adRequest, 4);
    }

}
