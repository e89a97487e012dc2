/*
 * Binds AgentWebFragment's views and click handlers from an inflated view. bind looks up each
 * required view by id, casts it into the matching field of the target, and attaches debounced
 * listeners that forward clicks to downloadClick or logoClick. unbind clears the same five fields
 * and leaves the listeners on the views.
 */
package com.weldelor.videodownloader.all.video.Fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class AgentWebFragment$$ViewBinder<T extends AgentWebFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from source, so
    // every id here must exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.webview_frame, "field 'webFrame'");
    target.webFrame = finder.castView(view, R.id.webview_frame, "field 'webFrame'");
    view = finder.findRequiredView(source, R.id.web_layout, "field 'webLayout'");
    target.webLayout = finder.castView(view, R.id.web_layout, "field 'webLayout'");
    // This view is both a field and a click target, so its listener is attached right after the
    // cast, using the same view variable.
    view = finder.findRequiredView(source, R.id.imageview_download, "field 'downImageView' and method 'downloadClick'");
    target.downImageView = finder.castView(view, R.id.imageview_download, "field 'downImageView'");
    // DebouncingOnClickListener ignores further clicks until the re-enable it posts on the first
    // click has run, so a quick double tap calls downloadClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_demo, "field 'demoTextView' and method 'logoClick'");
    target.demoTextView = finder.castView(view, R.id.text_demo, "field 'demoTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.text_help, "field 'helpView'");
    // helpView is declared as a plain View, so it is stored without a cast.
    target.helpView = view;
    // The remaining tiles are not stored in fields; they only route clicks to logoClick, which
    // picks the URL from the clicked view's id.
    view = finder.findRequiredView(source, R.id.layout_google, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_inst, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_facebook, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_da, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_vm, "method 'logoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoClick(v);
      }
    });
  }

  /**
   * Only the five fields are nulled; listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.webFrame = null;
    target.webLayout = null;
    target.downImageView = null;
    target.demoTextView = null;
    target.helpView = null;
  }
}
