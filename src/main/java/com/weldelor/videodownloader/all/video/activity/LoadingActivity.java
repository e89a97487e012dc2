/*
 * Splash screen that fills a progress bar while an interstitial ad loads, then opens MainActivity.
 * When ads are disabled, it opens MainActivity at once. Otherwise a background thread advances the
 * bar and asks the handler to navigate once the bar is full. The ad listener shows the ad when it
 * loads, navigates if the load fails, and navigates again when the ad closes. progressRunning is
 * the shared flag that decides which of these paths may still navigate.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.umeng.analytics.MobclickAgent;

/****************************************************************************
 * Description:     程序启动页
 ****************************************************************************/
public class LoadingActivity extends AppCompatActivity {

    private NumberProgressBar progressBar;
    private int ticks = 0;
    private int progress = 0;
    // what == 1: 更新进度, what == 2: 进入主页
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is checked on the main thread, so a what==2 message already queued is
            // dropped if the ad was shown or openMainActivity ran in the meantime.
            if (msg.what == 2 && progressRunning) {
                openMainActivity();
            } else if (msg.what == 1) {
                progressBar.setProgress(msg.arg1);
            }
        }
    };
    /**
     * Cleared by openMainActivity, when the interstitial is shown and in onDestroy. Once false, the
     * progress thread, its queued message and the ad callbacks stop navigating, which keeps
     * MainActivity from opening twice, or at all once the splash screen is gone.
     */
    boolean progressRunning = true;
    private InterstitialAd interstitialAd;


    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressBar();
        // With ads off, it goes straight to MainActivity and starts neither the thread nor an ad
        // load.
        if (!AdConfig.canShowAd()) {
            // sdk关闭了
            openMainActivity();
        } else {
            initInterstitialAd();
            startProgressThread();
        }
    }

    private void initProgressBar() {
        setContentView(R.layout.activity_loading_layout);
        progressBar = findViewById(R.id.progressbar);
        this.progressBar.setMax(700);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressRunning = false;
    }

    private void startProgressThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                while (progressRunning) {

                    try {
                        ticks++;
                        Thread.sleep(40);
                        // Each tick is about 40 ms and adds 4. Against the max of 700, tick 175
                        // gives exactly 700, the last update, and tick 176 gives 704, which
                        // triggers navigation, after about 7 seconds.
                        progress = ticks * 4;
                        // The worker thread only reads the bar's max; all bar updates go through
                        // the handler on the main thread.
                        if (progress <= progressBar.getMax()) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = progress;
                            progressHandler.sendMessage(msg);
                        } else {
                            // Re-checked because the ad may have been shown, or the activity
                            // destroyed, while this thread slept.
                            if (progressRunning) {
                                progressHandler.sendEmptyMessage(2);
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only skips the current tick, and the loop keeps running
                        // while the flag holds.
                        e.printStackTrace();
                    }
                }
            }
        };

        t.start();
    }

    private void initInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AdConfig.getKaiAdId());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Navigates only while the splash is still active, so a failure arriving after
                    // the timeout does not open MainActivity a second time.
                    if (progressRunning) {
                        openMainActivity();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!progressRunning) {
                        return;
                    }
                    // Showing the ad clears the flag. That stops the progress thread and any
                    // navigation it has queued, and MainActivity is then opened from onAdClosed.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        progressRunning = false;
                    }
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

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Not gated by the flag, because the flag is already false once this listener
                    // has shown the ad.
                    openMainActivity();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Throwable t) {

        } finally {
            // Placed in finally so the load is attempted even when listener setup threw.
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void openMainActivity() {
        // The flag is cleared before navigating so every other path stops, and finish removes the
        // splash from the back stack.
        progressRunning = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
