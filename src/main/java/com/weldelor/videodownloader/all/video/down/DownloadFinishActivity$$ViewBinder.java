/*
 * Wires DownloadFinishActivity's views: bind stores the list and the pause and start buttons in
 * the target's fields so the activity can hide them, and forwards clicks on removeAll to
 * target.removeAll. unbind clears those three fields, and the click listener stays attached.
 */
package com.weldelor.videodownloader.all.video.down;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class DownloadFinishActivity$$ViewBinder<T extends DownloadFinishActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.pauseAll, "field 'pauseAll'");
    target.pauseAll = finder.castView(view, R.id.pauseAll, "field 'pauseAll'");
    view = finder.findRequiredView(source, R.id.startAll, "field 'startAll'");
    target.startAll = finder.castView(view, R.id.startAll, "field 'startAll'");
    // removeAll is the only button given a click handler, while pauseAll and startAll are bound
    // only as fields.
    view = finder.findRequiredView(source, R.id.removeAll, "method 'removeAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeAll(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.pauseAll = null;
    target.startAll = null;
  }
}
