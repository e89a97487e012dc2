// Small working replacement for material-intro-screen's MaterialIntroActivity: slides shown one at a time with back/next/finish.
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private int position = -1;
    private FrameLayout frame;
    private LinearLayout bar;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass adds its slides on every create, so no old slide fragments are restored.
        super.onCreate(null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides sit in a plain frame swapped only by the buttons, so unlike the library's
        // swipeable pager there is no swiping between them.
        frame = new FrameLayout(this);
        frame.setId(View.generateViewId());
        root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1));
        bar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("<");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(position - 1);
            }
        });
        nextButton = new Button(this);
        nextButton.setId(View.generateViewId());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        bar.addView(backButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
    }

    public void addSlide(SlideFragment slide) {
        addSlide(slide, null);
    }

    public void addSlide(SlideFragment slide, MessageButtonBehaviour messageButton) {
        slide.messageButton = messageButton;
        slides.add(slide);
        showSlide(Math.max(position, 0));
    }

    /** Leaves only next/finish: the slides can no longer be walked backwards. */
    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /** Next slide, or on the last one finish (no result is set). */
    public void nextSlide() {
        if (position < slides.size() - 1) {
            showSlide(position + 1);
        } else {
            finish();
        }
    }

    private void showSlide(int index) {
        if (index != position) {
            position = index;
            getSupportFragmentManager().beginTransaction().replace(frame.getId(), slides.get(index)).commitNow();
        }
        SlideFragment slide = slides.get(index);
        bar.setBackgroundColor(slide.backgroundColor(this));
        backButton.setEnabled(index > 0);
        backButton.setTextColor(slide.buttonsColor(this));
        nextButton.setTextColor(slide.buttonsColor(this));
        nextButton.setText(index < slides.size() - 1 ? ">" : "OK");
    }
}
