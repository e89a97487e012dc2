/*
 * Lists DownloadAdapter's mode 1 rows in the shared download layout and offers remove, pause and
 * start for all tasks. onCreate fills the adapter before attaching it to the list and registers
 * with the OkDownload singleton. onDestroy removes that listener and unregisters the adapter, and
 * onResume redraws the rows so changes made while hidden appear.
 */
package com.weldelor.videodownloader.all.video.down;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.base.BaseActivity;

/**
 * Screen listing adapter mode 1 in the shared layout; unlike DownloadFinishActivity it keeps pause
 * and start.
 */
public class DownloadingActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener {

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.toolbar) Toolbar toolbar;

    private DownloadAdapter adapter;
    private OkDownload downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);
        downloadManager = OkDownload.getInstance();
        adapter = new DownloadAdapter(this);
        // The list is loaded with true here and with false when removeAll reloads it.
        adapter.loadItems(1, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        downloadManager.addOnAllTaskEndListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton would otherwise keep referencing this activity after it is destroyed.
        downloadManager.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.removeAll)
    public void removeAll(View view) {
        // removeAll, pauseAll and startAll act on every task in the manager, including tasks
        // outside mode 1.
        downloadManager.removeAll();
        // Reloads after the removal so that the emptied list replaces the old rows, then redraws.
        adapter.loadItems(1, false);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.pauseAll)
    public void pauseAll(View view) {
        // Pauses every task the manager holds, and nothing here refreshes the list afterwards.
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
}
