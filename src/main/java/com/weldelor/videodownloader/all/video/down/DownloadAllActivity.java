/*
 * Shows DownloadAdapter's mode 0 rows and lets the user play a finished file or remove, pause or
 * start every task through the shared OkDownload manager. Tapping a row plays the file at once,
 * or, when a loaded play interstitial is allowed by AdConfig, shows the ad first and plays the
 * saved row when the ad closes. A back press goes first to the player, then to a loaded exit
 * interstitial whose close finishes the screen. The manager listener and the adapter registration
 * set up in onCreate are released in onDestroy.
 */
package com.weldelor.videodownloader.all.video.down;

import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.logging.logger.AdLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.base.BaseActivity;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DownloadAllActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener {

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.textview_dic) TextView dicPathTv;

    private DownloadAdapter adapter;
    private OkDownload downloadManager;

    /**
     * Row to play once the play interstitial closes. It is written just before playAd.show() and
     * read in onAdClosed, so only the latest tap is played.
     */
    private int pendingPosition = 0;
    private int clickCount = 0;

    private InterstitialAd playAd;
    private InterstitialAd exitAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);
        initToolbar(toolbar, true, getString(R.string.download_file));

        downloadManager = OkDownload.getInstance();
        dicPathTv.setText(getString(R.string.down_path)+":  SDCard/"+ "0Down");
        adapter = new DownloadAdapter(this);
        // Mode 0 is loaded with true here and with false after removeAll; the two sibling screens
        // use modes 1 and 2 with the same adapter.
        adapter.loadItems(0, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // playAd is null if its construction threw, and isLoaded is false until a load
                // completes, including while the reload that follows a close is pending; either
                // way the tap plays without an ad.
                if(playAd!=null&&playAd.isLoaded()&& AdConfig.shouldShowAd(AdConfig.videoPlayType)) {
                    pendingPosition = position;
                    playAd.show();
                }else {
                    playVideo(position);
                }
                clickCount++;
            }
        });
        downloadManager.addOnAllTaskEndListener(this);
        initPlayAd();
    }

    private void playVideo(int position){
        // The outer catch logs any failure, such as from getProgress or from starting the player,
        // so a tap cannot crash the screen.
        try{
            MobclickAgent.onEvent(this, "video_play");
            Progress progress = adapter.getProgress(position);
            // A task's record can remain after its file is deleted, and a missing file shows a
            // toast instead of opening the player.
            if (new File(progress.filePath).exists()) {
                try{
                    // Chooses the player orientation from the file's size. For example, 1080 high
                    // by 720 wide sets portrait for both fullscreen and normal, while 720 high by
                    // 1280 wide sets fullscreen landscape and leaves the normal orientation
                    // unchanged. Missing or unparsable metadata is logged, and the previous
                    // orientation is kept.
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(DownloadAllActivity.this, Uri.fromFile(new File(progress.filePath)));
                    String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
                    String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
                    retr.release();
                    if(Integer.parseInt(height)>Integer.parseInt(width)){
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }else{
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }

                }catch (Throwable e){
                    AdLogger.log(e);
                }

                Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
                JzvdStd.startFullscreenDirectly(DownloadAllActivity.this, JzvdStd.class, Uri.fromFile(new File(progress.filePath)).toString(),progress.fileName);
            } else {
                ToastUtils.showLongToast(DownloadAllActivity.this,R.string.file_deleted);
            }
        }catch (Throwable e){
            AdLogger.log(e);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // OkDownload.getInstance returns a process-wide manager, so without this removal it would
        // keep a reference to the destroyed activity.
        downloadManager.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after leaving the player, so progress made while
        // the screen was hidden appears.
        adapter.notifyDataSetChanged();
        AdLogger.log("downloadAllActivity Onresume");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.removeAll)
    public void removeAll(View view) {
        // Clears every task in the manager, then reloads mode 0 so that the emptied list replaces
        // the old rows.
        downloadManager.removeAll();
        adapter.loadItems(0, false);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.pauseAll)
    public void pauseAll(View view) {
        downloadManager.pauseAll();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.startAll)
    public void startAll(View view) {
        downloadManager.startAll();
    }

    @Override
    public void onAllTaskEnd() {

    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handled the press, for example by leaving
        // fullscreen, and the ad and exit are then skipped.
        if (Jzvd.backPress()) return;
        // exitAd stays null unless AdConfig allowed fileBackType in initPlayAd. When the ad shows,
        // the screen finishes from its onAdClosed instead of here.
        if (exitAd != null && exitAd.isLoaded()) {
            exitAd.show();
        }else{
            super.onBackPressed();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
    /**
     * The finally block requests the first load even if setup threw, and loadAd ignores a null ad.
     */
    private void initPlayAd(){
        try {
            playAd = new InterstitialAd(this);
            playAd.setAdUnitId(AdConfig.getVideoPlayAdId());
            playAd.setAdListener(new AdListener() {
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
                    // Plays the saved row, then requests a new ad, because an interstitial that
                    // has been shown cannot be shown again.
                    playVideo(pendingPosition);
                    loadAd(playAd);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }catch (Throwable e){

        }finally {
            loadAd(playAd);
        }

        if(AdConfig.shouldShowAd(AdConfig.fileBackType)){
            initExitAd();
        }
    }
    /**
     * Returns without doing anything for a null ad, which occurs when construction in initPlayAd
     * or initExitAd threw.
     */
    private void loadAd(InterstitialAd ad){
        if(ad!=null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("");
            AdRequest adRequest = builder.build();
            ad.loadAd(adRequest);
        }

    }
    private void initExitAd(){
        try {
            exitAd = new InterstitialAd(this);
                exitAd.setAdUnitId(AdConfig.fileBackAdUnitId);

            exitAd.setAdListener(new AdListener() {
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
                    // Closing the exit ad ends the screen, which completes the back press that
                    // showed it.
                    finish();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            loadAd(exitAd);
        }catch (Throwable e){

        }
    }

}
