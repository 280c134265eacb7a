package unnamed;

import android.view.View;

/** Told of a tap on a viewer page. */
public interface PageClickListener {
    void onClick(View view);
}
