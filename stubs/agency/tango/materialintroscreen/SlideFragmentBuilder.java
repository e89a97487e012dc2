// Small working replacement for material-intro-screen's SlideFragmentBuilder: the slide's colours, image and text.
package agency.tango.materialintroscreen;

import android.os.Bundle;

public class SlideFragmentBuilder {
    private final Bundle args = new Bundle();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        args.putInt(SlideFragment.BACKGROUND_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        args.putInt(SlideFragment.BUTTONS_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        args.putInt(SlideFragment.IMAGE, drawableRes);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        args.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(args);
        return slide;
    }
}
