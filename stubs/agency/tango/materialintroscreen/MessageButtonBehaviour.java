// Small working replacement for material-intro-screen's MessageButtonBehaviour: a slide button's text and action.
package agency.tango.materialintroscreen;

import android.view.View;

public class MessageButtonBehaviour {
    final View.OnClickListener clickListener;
    final String text;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String text) {
        this.clickListener = clickListener;
        this.text = text;
    }
}
