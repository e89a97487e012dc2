/*
 * Shows an exit screen, then ends the whole process after about 1.2 seconds. A background thread
 * sleeps and then posts to exitHandler, which runs on the main thread and calls System.exit.
 * onResume and onPause report the screen to analytics.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.weldelor.videodownloader.all.video.R;
import com.umeng.analytics.MobclickAgent;

/****************************************************************************
 * Description:     退出的逻辑
 ****************************************************************************/
public class ExitActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so handleMessage runs there. Any message, whatever its what
     * value, ends the process.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.exit(0);
        }
    };

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExitLayout();
        startExitTimer();
    }

    /**
     * The sleep runs off the main thread so the exit layout can draw during the wait. Leaving the
     * screen does not cancel the timer.
     */
    private void startExitTimer() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1200);
                    exitHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, no message is sent, and this path never exits
                    // the process.
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }

    private void showExitLayout() {
        setContentView(R.layout.activity_exit_layout);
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
}
