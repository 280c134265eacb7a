/*
 * Wraps one inflated action-bar button view together with its visible, enabled and checked flags.
 * Each setter stores its flag and calls apply, which pushes all three flags onto the view once it
 * exists. Because getView inflates lazily on its first call, any flags set before that are applied
 * at that moment.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/** One action-bar button made from a layout; its view is inflated once and shows checked as activated. */
public class ActionButtons {

    private final int layoutRes;
    private final View.OnClickListener listener;
    View view;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean checked;

    public ActionButtons(int layoutRes, View.OnClickListener listener) {
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public View getView(LayoutInflater inflater) {
        if (view == null) {
            // Inflated with no parent, so the caller decides where the view is added.
            view = inflater.inflate(layoutRes, null, false);
            view.setOnClickListener(listener);
            apply();
        }
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        apply();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        apply();
    }

    /**
     * Checked maps to the view's activated state. Before inflation this does nothing, and the
     * flags wait for getView.
     */
    void apply() {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            view.setEnabled(enabled);
            view.setActivated(checked);
        }
    }
}
