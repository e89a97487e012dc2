/*
 * Screen where the user enters a URL and an optional name to start a download. A click on start
 * builds a VideoModel from the text and passes it to the app's DownloadManager. It then shows a
 * toast and records an analytics event. The view fields are filled by the generated ViewBinder.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.base.BaseActivity;
import com.weldelor.videodownloader.all.video.down.DownloadManager;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class DownAddActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.edittext_url) EditText editUrl;
    @Bind(R.id.edittext_name) EditText editName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_add);

        // Toolbar
        initToolbar(toolbar, true, getString(R.string.title_download));
    }

    /**
     * A null or empty URL makes the click a no-op, with no task, toast or event. The text is
     * neither trimmed nor validated, so any non-empty string, even spaces, is passed on as the
     * URL.
     */
    @OnClick(R.id.button_start) public void download(View view) {
        if (editUrl.getText() != null && !TextUtils.isEmpty(editUrl.getText().toString())) {
            VideoModel videoModel = new VideoModel();
            videoModel.downUrl = editUrl.getText().toString();
            videoModel.name = getTaskName();
            DownloadManager.getInstance().download(videoModel);
            ToastUtils.showShortToast(DownAddActivity.this, R.string.start_down);
            MobclickAgent.onEvent(DownAddActivity.this, "add_downloadtask");
        }
    }

    /**
     * Falls back to "default" when the name field is empty, so every task has a non-empty name,
     * and all unnamed tasks share that one name.
     */
    private String getTaskName() {
        if (editName.getText() != null && !TextUtils.isEmpty(editName.getText().toString())) {
            return editName.getText().toString();
        }

        return "default";
    }
}
