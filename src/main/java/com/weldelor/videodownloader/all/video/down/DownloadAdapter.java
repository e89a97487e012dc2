/*
 * Shows download tasks from OkDownload in a RecyclerView, mixed with AdMob native ads. loadItems
 * picks the task list by type, reverses it, calls insertAds to splice in ads and then refreshes
 * the view. Each bind registers progress listeners on a task under a tag built from the list type
 * and the task's own tag. The holder keeps the same tag, so a recycled row ignores updates for a
 * task it no longer shows. Row buttons drive the task through ViewHolder, and removals or finished
 * downloads reload the whole list.
 */
package com.weldelor.videodownloader.all.video.down;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.adm.AdmbItemViewHolder;
import com.weldelor.videodownloader.all.video.base.ImageLoader;
import com.weldelor.videodownloader.all.video.model.AdConfig;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.weldelor.videodownloader.all.video.utils.RateDialogHelper;
import com.weldelor.videodownloader.all.video.utils.ShareUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for every task row; onClick reads the row's position back from the
 * view tag.
 */
public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private Context context;
    private LayoutInflater inflater;
    /**
     * Mixes DownloadTask and UnifiedNativeAd objects; getItemViewType tells them apart by
     * instanceof.
     */
    private List<Object> items;
    /**
     * 0 means all tasks, 1 unfinished ones and 2 finished ones. The value also prefixes every
     * listener tag through taskTag.
     */
    private int downloadType;
    private NumberFormat percentFormat;
    private DownloadAdapter.OnItemClickListener itemClickListener = null;


    public DownloadAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        // Percent format with at least two decimals, so a fraction of 0.4567 prints as "45.67%" in
        // English locales.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reloads the tasks for the given list type and interleaves native ads.
     */
    public void loadItems(int type, boolean fromBackground) {
        downloadType = type;
        items.clear();
        List<DownloadTask> all = null;
        // Only the list for the current type is loaded; the two null checks then pass it down to
        // finished. For type 1, downloading is set, all stays null, and finished falls back to
        // downloading.
        if (type == 0) {
            all = OkDownload.restore(DownloadManager.getInstance().getAll());
        }
        List<DownloadTask> downloading = null;
        if (type == 1) {
            downloading = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        }
        if (downloading == null) {
            downloading = all;
        }
        List<DownloadTask> finished = null;
        if (type == 2) {
            finished = OkDownload.restore(DownloadManager.getInstance().getFinished());
        }
        if (finished == null) {
            finished = downloading;
        }
        try {
            // With a type other than 0, 1 or 2, finished is null and addAll throws. The catch
            // swallows this and leaves items empty.
            items.addAll(finished);
            if (items != null && items.size() > 0) {
                // Reversed so the task returned last by DownloadManager is shown first.
                Collections.reverse(items);
            }
        } catch (Throwable e) {

        }
        insertAds();
        notifyDataSetChanged();
    }

    private void insertAds() {
        try {

            // Does nothing when no native ads are loaded, so the list then holds only tasks.
            if (DownloadApp.nativeAds != null && DownloadApp.nativeAds.size() > 0) {
                if (items == null) {
                    return;
                }
                // An empty list still shows one randomly chosen ad.
                if (items.size() == 0) {
                    items.add(DownloadApp.nativeAds.get((int) (Math.random() * DownloadApp.nativeAds.size())));
                    return;
                }
                int k = 0;
                // Each insert shifts the tasks right, so stepping by 5 gives blocks of one ad
                // followed by four tasks. With 7 tasks and 3 ads: ad 1 goes at index 0 (size 8),
                // ad 2 at index 5 (size 9), and the loop stops at i=10.
                for (int i = 0; i < items.size(); i = i + 5) {
                    // k is incremented before use, so the first ad shown is index 1 modulo the ad
                    // count. With a single ad, k stays 0.
                    k++;
                    k = k % DownloadApp.nativeAds.size();
                    if (i >= items.size()) {
                        return;
                    }
                    items.add(i, DownloadApp.nativeAds.get(k));
                }
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 20 marks an ad row and type 10 a task row, matching getItemViewType. Only task rows
        // get this adapter as click listener.
        if (viewType == 20) {
            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adm_native_unfied_listitem, parent, false);
            return new AdmbItemViewHolder(unifiedNativeLayoutView);
        }
        View itemView = inflater.inflate(R.layout.item_download_manager, parent, false);
        itemView.setOnClickListener(this);
        return new DownloadAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {


        if (items.get(position) instanceof UnifiedNativeAd) {
            return 20;
        }
        return 10;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            if (holder instanceof AdmbItemViewHolder) {
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
                bindNativeAd(nativeAd, ((AdmbItemViewHolder) holder).getAdView());
            } else {
                DownloadAdapter.ViewHolder myHolder = (DownloadAdapter.ViewHolder) holder;
                DownloadTask task = (DownloadTask) items.get(position);
                // The same String object goes to the listener and the holder, so the reference
                // comparison in ProgressListener.onProgress holds until the holder is rebound to
                // another task.
                String tag = taskTag(task);
                // Registers on every bind, keyed by tag, so rebinding the same task in the same
                // list type uses the same key.
                task.register(new DownloadAdapter.ProgressListener(tag, myHolder))
                        .register(new DownloadTaskListener());
                myHolder.setTag(tag);
                myHolder.setTask(task);
                myHolder.bindTask();
                myHolder.updateProgress(task.progress);
                // Stores the position at bind time for onClick.
                myHolder.itemView.setTag(Integer.valueOf(position));
            }
        } catch (Throwable e) {

        }


    }

    public void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        // A missing icon collapses with GONE, while a missing body or call to action uses
        // INVISIBLE and keeps its space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called after the asset views are filled, so the ad view is handed the ad once its
        // contents are in place.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Removes listeners by taskTag using the current downloadType, so only tags with that prefix
     * are removed.
     */
    public void unRegister() {
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(taskTag(task));
        }
    }

    private String taskTag(DownloadTask task) {
        // For list type 1 and a progress tag "abc", the tag is "1_abc". The prefix keeps listeners
        // from different list types apart.
        return downloadType + "_" + task.progress.tag;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public Progress getProgress(int position) {
        Object item = items.get(position);
        // Ad rows have no progress and yield null.
        if (item instanceof DownloadTask)
            return ((DownloadTask) item).progress;
        return null;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setOnItemClickListener(DownloadAdapter.OnItemClickListener listener) {

        this.itemClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * One instance per bind, tied to the holder it was created for. Its tag is compared with the
     * holder's current tag on each progress update.
     */
    private class ProgressListener extends DownloadListener {

        private DownloadAdapter.ViewHolder holder;

        ProgressListener(Object tag, DownloadAdapter.ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onProgress(Progress progress) {
            // Only refresh the holder while it is still bound to this listener's tag.
            if (tag == holder.getTag()) {
                holder.updateProgress(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable exception = progress.exception;
            if (exception != null) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            // Rebuilds the whole list, which drops the finished task from the unfinished list. It
            // then passes context to RateDialogHelper as an Activity, so the adapter must be
            // created with an Activity context.
            loadItems(downloadType, false);
            new RateDialogHelper((Activity) context, AdConfig.downClickStep).trackLaunchAndPrompt();
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onRemove(Progress progress) {

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Tag of the task this holder currently shows; set in onBindViewHolder and read by
         * ProgressListener.
         */
        private String tag;
        private DownloadTask task;

        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.downloadSize)
        TextView downloadSize;
        @Bind(R.id.tvProgress)
        TextView tvProgress;
        @Bind(R.id.netSpeed)
        TextView netSpeed;
        @Bind(R.id.pbProgress)
        NumberProgressBar pbProgress;
        @Bind(R.id.imageview_start)
        ImageView pauseBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void bindTask() {
            Progress progress = task.progress;
            // extra1 is cast to VideoModel; when it is null, the file name and a thumbnail loaded
            // from the local file path are used instead.
            VideoModel videoModel = (VideoModel) progress.extra1;

            if (videoModel != null) {
                try {
                    // An empty iconUrl falls back to a thumbnail from the local file path. A null
                    // iconUrl throws inside the try, leaving the icon unset, but the name is still
                    // set below.
                    if (!videoModel.iconUrl.isEmpty()) {
                        Glide.with(context).load(videoModel.iconUrl).into(icon);
                    } else {
                        ImageLoader.with(context).load(Uri.fromFile(new File(progress.filePath))).placeholder(R.mipmap.video_placholder).into(icon);
                    }

                } catch (Throwable e) {

                }
                name.setText(videoModel.name);
            } else {
                name.setText(progress.fileName);
                ImageLoader.with(context).load(Uri.fromFile(new File(progress.filePath))).placeholder(R.mipmap.video_placholder).into(icon);

            }
        }


        public void updateProgress(Progress progress) {
            String currentSize = Formatter.formatFileSize(context, progress.currentSize);
            String totalSize = Formatter.formatFileSize(context, progress.totalSize);
            // Shows downloaded and total size as two formatted sizes joined by "/". The FINISH
            // case and a full fraction replace this with the total alone.
            downloadSize.setText(currentSize + "/" + totalSize);
            // A status outside these six cases leaves the speed text and button image from the
            // previous bind.
            switch (progress.status) {
                case Progress.NONE:
                    netSpeed.setText(context.getString(R.string.download_stop));
                    pauseBtn.setImageResource(R.mipmap.icon_pause_r);
                    pbProgress.setVisibility(View.VISIBLE);
                    break;
                case Progress.WAITING:
                    pbProgress.setVisibility(View.VISIBLE);
                    netSpeed.setText(context.getString(R.string.download_wait));
                    pauseBtn.setImageResource(R.mipmap.icon_wait);
                    break;
                case Progress.LOADING:
                    pbProgress.setVisibility(View.VISIBLE);
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    netSpeed.setText(String.format("%s/s", speed));
                    pauseBtn.setImageResource(R.mipmap.icon_pause);
                    break;
                case Progress.PAUSE:
                    netSpeed.setText(context.getString(R.string.download_pause));
                    pauseBtn.setImageResource(R.mipmap.icon_pause_r);
                    pbProgress.setVisibility(View.VISIBLE);
                    break;
                case Progress.ERROR:
                    netSpeed.setText(context.getString(R.string.download_error));
                    pbProgress.setVisibility(View.VISIBLE);
                    pauseBtn.setImageResource(R.mipmap.icon_try_again);
                    break;
                case Progress.FINISH:
                    netSpeed.setText(context.getString(R.string.download_finish));
                    pauseBtn.setImageResource(R.mipmap.icon_finish);
                    pbProgress.setVisibility(View.GONE);
                    downloadSize.setText(totalSize);
                    break;
            }
            tvProgress.setText(percentFormat.format(progress.fraction));
            // The bar is scaled to 10000 so two decimal places show. A fraction of 0.4567 gives
            // 4567 and the text "45.67%".
            pbProgress.setMax(10000);
            pbProgress.setProgress((int) (progress.fraction * 10000));

            // A full fraction forces the finished display whatever the status says.
            if (progress.fraction >= 1f) {
                netSpeed.setText(context.getString(R.string.download_finish));
                pauseBtn.setImageResource(R.mipmap.icon_finish);
                pbProgress.setVisibility(View.GONE);
                downloadSize.setText(totalSize);
            }
        }


        @OnClick(R.id.imageview_start)
        public void start() {

            Progress progress = task.progress;

            // NONE, PAUSE and ERROR make the same call, and LOADING makes another. WAITING and
            // FINISH only refresh the row.
            switch (progress.status) {
                case Progress.NONE:
                    task.start();
                    break;
                case Progress.PAUSE:
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
            }
            // Refreshes the row at once from the task's Progress; later changes arrive through
            // ProgressListener.onProgress.
            updateProgress(progress);
        }


        @OnClick(R.id.image_remove)
        public void remove() {
            // The true argument makes the task delete its file too; the list is then rebuilt
            // because the row's item is gone.
            task.remove(true);
            loadItems(downloadType, false);
        }


        @OnClick(R.id.restart)
        public void restart() {
            // No list reload here; the row follows the restarted task through its registered
            // listeners.
            task.restart();
        }

        @OnClick(R.id.imageview_share)
        public void shareFile() {
            ShareUtils.shareFile(context, task.progress.filePath);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
