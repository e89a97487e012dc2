/*
 * Connects the view fields and click handlers of ParseUrlActivity to views found in the source by
 * resource id. bind looks up each required view, casts it to the field's declared type and stores
 * it on the target. Four of these views also get debouncing click listeners that forward to the
 * target's handler methods. unbind nulls the stored view fields, but it leaves the listeners on
 * the views. Each lookup carries a description naming the field or method that needs the view.
 */
package com.weldelor.videodownloader.all.video.down;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weldelor.videodownloader.all.video.R;

public class ParseUrlActivity$$ViewBinder<T extends ParseUrlActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fetches the view by id, then castView converts it to the field's
        // declared type; both receive the same id and description.
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.loadingIV = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imageview_loading, "field 'loadingIV'"), R.id.imageview_loading, "field 'loadingIV'");
        target.headerView = (View) finder.findRequiredView(source, R.id.header_view, "field 'headerView'");
        // errorView is declared as a plain View, so no cast is needed. The same lookup serves both
        // the field and the errorClick listener, which is why the description names both.
        View view = (View) finder.findRequiredView(source, R.id.error_layout, "field 'errorView' and method 'errorClick'");
        target.errorView = view;
        // The listener only forwards to errorClick; DebouncingOnClickListener filters out rapid
        // repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.errorClick();
            }
        });
        target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.down_recyclerview, "field 'recyclerView'"), R.id.down_recyclerview, "field 'recyclerView'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textview_name, "field 'nameTv'"), R.id.textview_name, "field 'nameTv'");
        target.iconIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon_imageview, "field 'iconIv'"), R.id.icon_imageview, "field 'iconIv'");
        // The local view variable is reused, so the one found view gets both the field assignment
        // and its click listener.
        view = (View) finder.findRequiredView(source, R.id.icon_navigation_right, "field 'navigationRightBtn' and method 'openDownloadManagerActivity'");
        target.navigationRightBtn = (RelativeLayout) finder.castView(view, R.id.icon_navigation_right, "field 'navigationRightBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openDownloadManagerActivity();
            }
        });
        target.redTipImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imageview_red_tip, "field 'redTipImageView'"), R.id.imageview_red_tip, "field 'redTipImageView'");
        view = (View) finder.findRequiredView(source, R.id.button_loadmore, "field 'loadMoreBtn' and method 'loadMoreClick'");
        target.loadMoreBtn = (Button) finder.castView(view, R.id.button_loadmore, "field 'loadMoreBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadMoreClick();
            }
        });
        ((View) finder.findRequiredView(source, R.id.tip_view, "method 'helpClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.helpClick();
            }
        });
    }

    /**
     * Only the ten view fields are cleared. The click listeners stay on the views and still hold
     * the target through their closures.
     */
    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.loadingIV = null;
        target.headerView = null;
        target.errorView = null;
        target.recyclerView = null;
        target.nameTv = null;
        target.iconIv = null;
        target.navigationRightBtn = null;
        target.redTipImageView = null;
        target.loadMoreBtn = null;
    }
}
