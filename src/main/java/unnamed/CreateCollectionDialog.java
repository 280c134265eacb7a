/*
 * Dialog that asks for a collection name and requests its creation under a request id supplied by
 * the caller. showCreateDialog stores the id in the arguments. onViewCreated sets up the action
 * bar and routes both the create button and the keyboard done or Enter action to submit. submit
 * trims the name and, when it is not empty, calls CollectionActions.createCollection with the id
 * and dismisses; an empty name leaves the dialog open.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.EditText;
import com.brirotix.ui.components.actionbar.ActionBar;

public final class CreateCollectionDialog extends AppDialogFragment {

    public EditText nameInput;

    public static void showCreateDialog(FragmentManager fm, String requestId) {
        Bundle args = new Bundle();
        // Kept in the arguments so it survives recreation and can be read back in submit.
        args.putString("requestId", requestId);
        CreateCollectionDialog dialog = new CreateCollectionDialog();
        dialog.setArguments(args);
        dialog.show(fm, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_collection_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupActionBar(view);

        nameInput = ViewFinder.find(view, R.id.create_collection_input);
        View createButton = ViewFinder.find(view, R.id.create_collection_button);

        nameInput.addTextChangedListener(new ButtonEnablingWatcher(createButton, nameInput));

        nameInput.setOnEditorActionListener(this::onEditorAction);
        createButton.setOnClickListener(this::onCreateClick);

        // Only on first creation is the cursor moved to the end of whatever text the input starts
        // with.
        if (savedInstanceState == null) {
            nameInput.setSelection(nameInput.length());
        }
    }

    public final void setupActionBar(View view) {
        ActionBar actionBar = ViewFinder.find(view, R.id.action_bar);
        actionBar.prepare();
        actionBar.setTitle(R.string.create_collection_phone_title);
        actionBar.setNavigationIcon(R.drawable.i_24_nav_cross);
        actionBar.setNavigationBtnClickListener(this::onNavigationClick);
        actionBar.reset();
    }

    private void onNavigationClick(View view) {
        runSafely(this::dismiss);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An action counts as handled for IME done or for any Enter key event. For a key event,
        // submit fires only on key-down, so the key-up of the same press does not submit a second
        // time.
        boolean handled = actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        if (handled && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            submit();
        }
        return handled;
    }

    private void onCreateClick(View v) {
        submit();
    }

    public final void submit() {
        // Does nothing while isActive is false.
        if (!isActive()) {
            return;
        }
        String requestId = getStringArgument("requestId");
        // Surrounding whitespace is stripped, so a name of only spaces becomes empty, is rejected
        // below and leaves the dialog open.
        String name = nameInput.getText().toString().trim();
        if (name.length() > 0) {
            CollectionActions.createCollection(getContext(), requestId, name);
            dismiss();
        }
    }
}
