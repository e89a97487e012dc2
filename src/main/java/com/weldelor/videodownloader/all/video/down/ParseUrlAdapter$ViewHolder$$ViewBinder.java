/*
 * ButterKnife binder for ParseUrlAdapter.ViewHolder. bind looks up four required views in the row
 * layout and casts them into the holder's fields. It also routes taps on the download button
 * through a debouncing listener to startDown. unbind clears only the four fields and leaves the
 * click listener attached.
 */
package com.weldelor.videodownloader.all.video.down;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class ParseUrlAdapter$ViewHolder$$ViewBinder<T extends ParseUrlAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error raised when a required id is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.imageview_ne, "field 'neImageView'");
    target.neImageView = finder.castView(view, R.id.imageview_ne, "field 'neImageView'");
    view = finder.findRequiredView(source, R.id.down_quality, "field 'mQuality'");
    target.mQuality = finder.castView(view, R.id.down_quality, "field 'mQuality'");
    view = finder.findRequiredView(source, R.id.down_format, "field 'mFormat'");
    target.mFormat = finder.castView(view, R.id.down_format, "field 'mFormat'");
    view = finder.findRequiredView(source, R.id.imageview_star, "field 'starImage'");
    target.starImage = finder.castView(view, R.id.imageview_star, "field 'starImage'");
    view = finder.findRequiredView(source, R.id.down_click, "method 'startDown'");
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps calls startDown
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startDown();
      }
    });
  }

  @Override public void unbind(T target) {
    target.neImageView = null;
    target.mQuality = null;
    target.mFormat = null;
    target.starImage = null;
  }
}
