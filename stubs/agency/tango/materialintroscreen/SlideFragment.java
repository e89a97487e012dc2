// Small working replacement for material-intro-screen's SlideFragment: one slide (background, image, text, optional button).
package agency.tango.materialintroscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String IMAGE = "image";
    static final String DESCRIPTION = "description";

    MessageButtonBehaviour messageButton;

    int buttonsColor(Context context) {
        return ContextCompat.getColor(context, getArguments().getInt(BUTTONS_COLOR, android.R.color.white));
    }

    int backgroundColor(Context context) {
        return ContextCompat.getColor(context, getArguments().getInt(BACKGROUND_COLOR, android.R.color.black));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(backgroundColor(getContext()));
        if (getArguments().containsKey(IMAGE)) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(getArguments().getInt(IMAGE));
            root.addView(image);
        }
        TextView description = new TextView(getContext());
        description.setText(getArguments().getString(DESCRIPTION));
        description.setGravity(Gravity.CENTER);
        root.addView(description);
        if (messageButton != null) {
            Button button = new Button(getContext());
            button.setText(messageButton.text);
            button.setBackgroundTintList(ColorStateList.valueOf(buttonsColor(getContext())));
            button.setOnClickListener(messageButton.clickListener);
            root.addView(button);
        }
        return root;
    }
}
