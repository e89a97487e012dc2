/*
 * Binds a DownloadAdapter.ViewHolder to its row layout through ButterKnife. bind runs when the
 * ViewHolder constructor calls ButterKnife.bind. It looks up each view by id, casts it into the
 * matching holder field, and attaches the four click handlers that call the holder's start,
 * remove, restart and shareFile methods. unbind clears the seven view fields again.
 */
package com.weldelor.videodownloader.all.video.down;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class DownloadAdapter$ViewHolder$$ViewBinder<T extends DownloadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the layout, and the quoted text names
        // the missing field or method in that error.
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");
        view = finder.findRequiredView(source, R.id.downloadSize, "field 'downloadSize'");
        target.downloadSize = finder.castView(view, R.id.downloadSize, "field 'downloadSize'");
        view = finder.findRequiredView(source, R.id.tvProgress, "field 'tvProgress'");
        target.tvProgress = finder.castView(view, R.id.tvProgress, "field 'tvProgress'");
        view = finder.findRequiredView(source, R.id.netSpeed, "field 'netSpeed'");
        target.netSpeed = finder.castView(view, R.id.netSpeed, "field 'netSpeed'");
        view = finder.findRequiredView(source, R.id.pbProgress, "field 'pbProgress'");
        target.pbProgress = finder.castView(view, R.id.pbProgress, "field 'pbProgress'");
        // imageview_start both fills pauseBtn and carries the start handler, which is why its
        // description names a field and a method.
        view = finder.findRequiredView(source, R.id.imageview_start, "field 'pauseBtn' and method 'start'");
        target.pauseBtn = finder.castView(view, R.id.imageview_start, "field 'pauseBtn'");
        // DebouncingOnClickListener drops a repeat click that arrives before the previous one has
        // been handled, so a double tap cannot start and then pause a task.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.start();
            }
        });
        // remove, restart and share have handlers only, with no view field, so unbind has nothing
        // to clear for them.
        view = finder.findRequiredView(source, R.id.image_remove, "method 'remove'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.remove();
            }
        });
        view = finder.findRequiredView(source, R.id.restart, "method 'restart'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.restart();
            }
        });
        view = finder.findRequiredView(source, R.id.imageview_share, "method 'shareFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.shareFile();
            }
        });
    }

    /**
     * Clears only the seven view fields. The click listeners stay attached to the views.
     */
    @Override public void unbind(T target) {
        target.icon = null;
        target.name = null;
        target.downloadSize = null;
        target.tvProgress = null;
        target.netSpeed = null;
        target.pbProgress = null;
        target.pauseBtn = null;
    }
}
