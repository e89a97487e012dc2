/*
 * Binds DownAddActivity's three view fields to views found by id, routes start-button clicks to
 * its download method, and clears the fields on unbind. findRequiredView fails when an id is
 * absent from the inflated layout. The string naming the field or method feeds the error message.
 */
package com.weldelor.videodownloader.all.video.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class DownAddActivity$$ViewBinder<T extends DownAddActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void
    bind(final ButterKnife.Finder finder, final  T target, Object source) {

          View view;
          view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
          target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
          view = (View) finder.findRequiredView(source, R.id.edittext_url, "field 'editUrl'");
          target.editUrl = finder.castView(view, R.id.edittext_url, "field 'editUrl'");
          view = (View) finder.findRequiredView(source, R.id.edittext_name, "field 'editName'");
          target.editName = finder.castView(view, R.id.edittext_name, "field 'editName'");
          // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap reaches
          // download once rather than twice.
          view = (View) finder.findRequiredView(source, R.id.button_start, "method 'download'");
          view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void
        doClick(View v) { target.download(v); }
});
    }

    /**
     * Only the three fields are reset here, so after unbind the activity must not touch them.
     */
    @Override public void unbind(final T target) {
          target.toolbar = null;
          target.editUrl = null;
          target.editName = null;

        }
    }
