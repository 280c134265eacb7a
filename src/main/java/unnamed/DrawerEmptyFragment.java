/*
 * Builds its view in code as a single text view showing the empty-drawer message. No layout file
 * or state is involved.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.gallery.R;

/** The drawer's page before any of its buttons was chosen. */
public class DrawerEmptyFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.mi_drive_drawer_empty);
        return text;
    }
}
