/*
 * Warning dialog shown through showDialog with an item count. Its message uses a singular text for
 * a count of 1 and a plural text otherwise. Ticking its check box before the positive button turns
 * the warning preference off. On creation it dismisses itself at once if ProtectionPreferences
 * reports the warning disabled, and after each state change it dismisses if isApplicable is false.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

public final class ProtectOfflineDialog extends DialogFragmentBase {

    public ProtectionPreferences offlineProtection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        offlineProtection = new ProtectionPreferences(getContext());
        if (!offlineProtection.isWarningEnabled()) {
            // Reached, for example, after an earlier positive click made with the box checked.
            setDialogEnabled(false);
            dismiss();
        }
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();

        if (!isApplicable()) {
            dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onPositiveClick() {
        if (checkBox.isChecked()) {
            offlineProtection.setWarningEnabled(false);
        }

        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onNeutralClick() {
    }

    @Override
    public void setupTexts() {
        iconView.setImageResource(R.drawable.i_48_other_internet_none_green);
        titleView.setTextResource(R.string.protect_offline_dialog_title);
        // A missing count defaults to 0, which takes the plural text; only exactly 1 gets the
        // singular one.
        int count = getIntArgument("count", 0);
        messageView.setTextResource(count == 1 ? R.string.protect_offline_dialog_body_one : R.string.protect_offline_dialog_body_many);
        checkBox.setText(getString(R.string.protect_offline_dialog_check_box_text));
        positiveButton.setTextResource(R.string.protect_offline_dialog_okay);
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
    }

    @Override
    public void setupVisibility() {
        // Both are shown so the user can tick the box that onPositiveClick reads.
        checkBox.setVisibility(View.VISIBLE);
        optionalPanel.setVisibility(View.VISIBLE);
    }

    public static void showDialog(FragmentManager fm, int count) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        Fragment dialog = new ProtectOfflineDialog();
        dialog.setArguments(args);
        // commit schedules the add asynchronously, and throws IllegalStateException if the manager
        // has already saved its state.
        fm.beginTransaction()
                .add(dialog, null)
                .commit();
    }
}
