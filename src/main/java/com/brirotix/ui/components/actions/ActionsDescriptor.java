/*
 * A mutable description of a dialog's buttons. It holds the layout resources of its actions in
 * order, plus style, orientation, title and message resources, column count and gravity.
 * setTitleRes, setMessageRes and addAction return the descriptor so calls can be chained. The
 * other setters return nothing.
 */
package com.brirotix.ui.components.actions;

import java.util.ArrayList;
import java.util.List;

/** The buttons of an ActionsDialog: one layout per action, each a button with the action's id. */
public final class ActionsDescriptor {
    public final List<Integer> actions = new ArrayList<>();
    public int style;
    public boolean landscape;
    public int titleRes;
    public int messageRes;

    /**
     * One column unless setColumnCount changes it; the other int fields start at 0.
     */
    public int columnCount = 1;
    public int gravity;

    public ActionsDescriptor() {
    }

    public ActionsDescriptor(int style, boolean landscape) {
        this.style = style;
        this.landscape = landscape;
    }

    public ActionsDescriptor setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public ActionsDescriptor setMessageRes(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public ActionsDescriptor addAction(int layoutRes) {
        actions.add(layoutRes);
        return this;
    }
}
