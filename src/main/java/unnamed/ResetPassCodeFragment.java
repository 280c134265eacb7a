/*
 * The current-passcode field is shown only when a passcode is already stored. The save button runs
 * save(), which checks the fields in order and writes the new passcode through
 * ProtectionPreferences. On success it pops itself via the parent fragment, so it must be hosted
 * as a child of ProtectedCollectionContentFragment.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

/** Changes the protected collection's passcode: the current one if set, then the new one twice. */
public class ResetPassCodeFragment extends Fragment implements NavigableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_pass_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.pass_code_current).setVisibility(
                new ProtectionPreferences(requireContext()).getPassCode() != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pass_code_save).setOnClickListener(v -> save());
    }

    /**
     * Reads a field's current text; it is called afresh for each check.
     */
    private String text(int id) {
        return ((EditText) requireView().findViewById(id)).getText().toString();
    }

    public void save() {
        ProtectionPreferences preferences = new ProtectionPreferences(requireContext());
        String current = preferences.getPassCode();
        // Every failure is reported as an error on the repeat field, whichever field is wrong.
        EditText error = requireView().findViewById(R.id.pass_code_repeat);
        if (current != null && !current.equals(text(R.id.pass_code_current))) {
            error.setError(getString(R.string.pass_code_wrong));
        } else if (TextUtils.isEmpty(text(R.id.pass_code_new)) || !text(R.id.pass_code_new).equals(text(R.id.pass_code_repeat))) {
            error.setError(getString(R.string.pass_code_mismatch));
        } else {
            preferences.setPassCode(text(R.id.pass_code_new));
            ((ProtectedCollectionContentFragment) requireParentFragment()).popChildFragment();
        }
    }

    @Override
    public void setupToolbar(ActionBar toolbar) {
        toolbar.setTitle(R.string.action_change_pass_code);
        toolbar.setActionButtons();
    }
}
