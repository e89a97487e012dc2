/*
 * Shares screen setup: view binding right after a layout is set, and a titled toolbar with an
 * optional back arrow.
 */
package com.weldelor.videodownloader.all.video.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: binds the @Bind fields once the content is set and sets up the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to follow super.setContentView because the annotated views exist only once
        // the layout is inflated.
        ButterKnife.bind(this);
    }

    public void initToolbar(Toolbar toolbar, boolean showBack, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        // The navigation icon runs onBackPressed, so the back arrow behaves like the system back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
