/*
 * Shows a centered text view with the screen-unavailable message, with a title in front of it when
 * the arguments carry one.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** Opened for a route whose screen is not in the build; it keeps the route's arguments. */
public class UnavailableScreenFragment extends AppFragment {
    public static final String ARG_TITLE = "title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.screen_unavailable);
        // ARG_TITLE holds a string resource id, and 0, the default when it is absent, means no
        // title, so the message stands alone. With a title the text reads "<title>\n<message>".
        int title = getIntArg(ARG_TITLE, 0);
        if (title != 0) {
            text.setText(getString(title) + "\n" + getString(R.string.screen_unavailable));
        }
        return text;
    }
}
