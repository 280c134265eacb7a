package unnamed;

import android.view.View;

/** A screen that handles the buttons of the ActionsDialog it shows; true when the click is handled. */
public interface ActionsHost {
    boolean onActionClick(View view);

    default Screen getArea() {
        return Screen.HOME;
    }
}
