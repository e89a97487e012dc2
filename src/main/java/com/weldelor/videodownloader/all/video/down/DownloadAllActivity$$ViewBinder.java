/*
 * Wires DownloadAllActivity's views: bind looks up the toolbar, the list and the path text by id,
 * casts each into the target's field, and forwards clicks on the removeAll, pauseAll and startAll
 * buttons to the target methods of the same names. unbind clears the three view fields, and the
 * click listeners stay attached to the buttons.
 */
package com.weldelor.videodownloader.all.video.down;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class DownloadAllActivity$$ViewBinder<T extends DownloadAllActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops the bind with the quoted description when the id is absent from the
    // source, so every id used here must be present in the inflated layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.textview_dic, "field 'dicPathTv'");
    target.dicPathTv = finder.castView(view, R.id.textview_dic, "field 'dicPathTv'");
    view = finder.findRequiredView(source, R.id.removeAll, "method 'removeAll'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // calls removeAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeAll(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pauseAll, "method 'pauseAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pauseAll(v);
      }
    });
    view = finder.findRequiredView(source, R.id.startAll, "method 'startAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startAll(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.dicPathTv = null;
  }
}
