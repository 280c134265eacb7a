/*
 * Keeps a button's enabled state in step with a text input: enabled only when the trimmed text is
 * not empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/** Enables the button only while the input holds text (spaces alone count as none). */
public class ButtonEnablingWatcher implements TextWatcher {

    private final View button;

    public ButtonEnablingWatcher(View button, TextView input) {
        this.button = button;
        // Runs once in the constructor so the state is right before any typing; the caller still
        // has to add the watcher to the input.
        afterTextChanged(input.getEditableText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        button.setEnabled(s != null && s.toString().trim().length() > 0);
    }
}
