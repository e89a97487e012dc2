/*
 * RecyclerView adapter that lists the download options parsed for ParseUrlActivity. Each row shows
 * the format, a size or quality label, a marker on the first row and a star when the model is
 * flagged bigest. Tapping the row's download button checks access and asks for confirmation when
 * free traffic is unavailable. It then hands the model to DownloadManager and animates the
 * activity's navigation button and red tip. The list is kept by reference, so whoever changes it
 * must notify the adapter.
 */
package com.weldelor.videodownloader.all.video.down;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldelor.videodownloader.all.video.DownloadApp;
import com.weldelor.videodownloader.all.video.R;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.ui.DialogHelper;
import com.weldelor.videodownloader.all.video.utils.AccessChecker;
import com.weldelor.videodownloader.all.video.utils.FileSizeFormatter;
import com.weldelor.videodownloader.all.video.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ParseUrlAdapter extends RecyclerView.Adapter<ParseUrlAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<VideoModel> videos;
    private ParseUrlActivity activity;

    public ParseUrlAdapter(ParseUrlActivity activity, List<VideoModel> videos) {

        this.activity = activity;
        this.videos = videos;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = inflater.inflate(R.layout.downurl_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(videos.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return videos == null ? 0 : videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.imageview_ne) ImageView neImageView;
        @Bind(R.id.down_quality) TextView mQuality;
        @Bind(R.id.down_format) TextView mFormat;
        @Bind(R.id.imageview_star) ImageView starImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Set by bind so the click handler downloads the model this recycled row currently shows.
         */
        VideoModel videoModel;

        public void bind(VideoModel model, int position) {
            videoModel = model;

            // The extension is shown upper case, e.g. "mp4" as "MP4". The empty branch clears text
            // left over from a recycled row.
            if (!TextUtils.isEmpty(model.ext)) {
                mFormat.setText(model.ext.toUpperCase());
            } else {
                mFormat.setText("");
            }
            // A size of zero or less is treated as unknown, so the quality label is shown instead
            // of a formatted size.
            if (model.size <= 0) {
                mQuality.setText(model.quality);
            } else {
                mQuality.setText(FileSizeFormatter.format(model.size));
            }
            // Only the first row shows the marker; the explicit GONE branches matter because
            // holders are reused for other positions.
            if (position == 0) {
                neImageView.setVisibility(View.VISIBLE);
            } else {
                neImageView.setVisibility(View.GONE);
            }
            if (model.bigest) {
                starImage.setVisibility(View.VISIBLE);
            } else {
                starImage.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.down_click)
        public void startDown() {
            // Without access the tap does nothing, and any throwable is swallowed, so failures
            // here give no feedback.
            try {
                if (AccessChecker.hasAccess(DownloadApp.appContext)) {
                    // When free traffic is unavailable, only the dialog's continue button starts
                    // the download.
                    if (!AccessChecker.hasFreeTraffic(DownloadApp.appContext)) {
                        DialogHelper.createDialog(activity,
                                activity.getString(R.string.title_liuliang),
                                activity.getString(R.string.desc_liuliang),
                                activity.getString(R.string.continue_download),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        downloadVideo();
                                    }
                                }).show();
                    } else {
                        downloadVideo();
                    }
                }
            } catch (Throwable e) {
            }
        }


        private void downloadVideo() {
            try {
                MobclickAgent.onEvent(activity, "start_download");
                // The analytics event is logged before this check, so taps with an empty URL are
                // counted too.
                if (TextUtils.isEmpty(videoModel.downUrl)) {
                    ToastUtils.showShortToast(DownloadApp.appContext, R.string.download_error);
                    return;
                }

                // After queuing, the shake and red tip point the user at the activity's navigation
                // button; any throwable in this block is swallowed.
                DownloadManager.getInstance().download(videoModel);

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                activity.navigationRightBtn.startAnimation(anim);
                activity.redTipImageView.setVisibility(View.VISIBLE);
            } catch (Throwable e) {

            }

        }


    }
}
