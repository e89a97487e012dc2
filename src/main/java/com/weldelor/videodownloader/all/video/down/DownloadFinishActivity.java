/*
 * Fills a DownloadAdapter with mode 2 before attaching it to the list and hides pause and start,
 * which leaves remove-all as the only bulk action. Each resume redraws the rows, and onDestroy
 * undoes the manager listener and the adapter registration made in onCreate.
 */
package com.weldelor.videodownloader.all.video.down;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.base.BaseActivity;

/**
 * Screen listing adapter mode 2, reusing the layout of DownloadAllActivity.
 */
public class DownloadFinishActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener {

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.pauseAll) Button pauseAll;
    @Bind(R.id.startAll) Button startAll;

    private DownloadAdapter adapter;
    private OkDownload downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);
        pauseAll.setVisibility(View.GONE);
        startAll.setVisibility(View.GONE);

        downloadManager = OkDownload.getInstance();
        adapter = new DownloadAdapter(this);
        // The list is loaded with true here, and removeAll reloads the same mode with false.
        adapter.loadItems(2, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        downloadManager.addOnAllTaskEndListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a singleton that outlives this screen, so the listener added in onCreate
        // has to be removed here.
        downloadManager.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return so that progress made while the screen was hidden is shown.
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.removeAll)
    public void removeAll(View view) {
        // Removes every task in the manager, not only the rows of mode 2, then reloads mode 2.
        OkDownload.getInstance().removeAll();
        adapter.loadItems(2, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAllTaskEnd() {

    }
}
