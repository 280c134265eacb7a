package unnamed;

import io.reactivex.functions.Action;

/** What follows the welcome dialog once it is done: NONE is nothing. */
public enum WelcomeDialogType implements Action {
    NONE;

    @Override
    public void run() {
        // nothing follows
    }
}
