package com.brirotix.ui.components.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of an ActionsDialog: one layout per action, each a button with the action's id.
 */
public final class ActionsDescriptor {
    public final List<Integer> actions = new ArrayList<>();

    public ActionsDescriptor addAction(int layoutRes) {
        actions.add(layoutRes);
        return this;
    }
}
