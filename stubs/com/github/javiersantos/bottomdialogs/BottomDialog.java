// Small working replacement for the BottomDialogs library: a dialog anchored at the bottom showing a custom view.
package com.github.javiersantos.bottomdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BottomDialog extends Dialog {

    private BottomDialog(Activity activity, View customView) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(customView);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {
        private final Activity activity;
        private View customView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public BottomDialog show() {
            BottomDialog dialog = new BottomDialog(activity, customView);
            dialog.show();
            return dialog;
        }
    }
}
