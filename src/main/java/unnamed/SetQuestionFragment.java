/*
 * Shows a question-and-answer form as a child of ProtectedCollectionContentFragment, prefilled
 * with the stored question when the change argument is set. Saving trims both fields, requires
 * both to be filled, stores them, marks the question as asked, makes the parent's summary loader
 * reload and then pops this fragment. With the discard-dialog argument, a prompt lets the user
 * stay and set the question, or discard and close.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

/** The protected collection's security question form; either answer to the prompt sets flag 24 (asked once). */
public class SetQuestionFragment extends Fragment implements NavigableFragment {

    public EditText questionView;
    public EditText answerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        questionView = view.findViewById(R.id.sec_question);
        answerView = view.findViewById(R.id.sec_answer);
        // Only the question is prefilled; the answer always starts empty.
        if (getArguments() != null && getArguments().getBoolean("ARG_CHANGE_SEC_QUESTION")) {
            questionView.setText(new ProtectionPreferences(requireContext()).getSecQuestion());
        }
        view.findViewById(R.id.sec_question_save).setOnClickListener(v -> save());
        // savedInstanceState is null only on first creation, so a restored fragment, for example
        // after rotation, does not show the prompt again.
        if (savedInstanceState == null && getArguments() != null
                && getArguments().getBoolean("ARG_SHOW_DISCARD_SET_DIALOG")) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.sec_question_prompt)
                    .setPositiveButton(R.string.sec_question_set, (d, which) -> setAsked())
                    .setNegativeButton(R.string.sec_question_discard, (d, which) -> {
                        setAsked();
                        close();
                    })
                    .show();
        }
    }

    private void setAsked() {
        // save also sets this flag, so each way out of the screen except leaving without saving
        // marks the question as asked.
        FlagStore.set(DatabaseManager.getInstance(requireContext()).getUserDatabase(), 24L, true);
    }

    public void save() {
        String question = questionView.getText().toString().trim();
        String answer = answerView.getText().toString().trim();
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
            // If either field is empty, the error goes on the answer field and the stored values
            // stay as they were.
            answerView.setError(getString(R.string.sec_question_empty));
            return;
        }
        new ProtectionPreferences(requireContext()).setSecQuestion(question, answer);
        setAsked();
        // The loader lives in the parent's LoaderManager, and onContentChanged makes it reload so
        // the parent shows the new state. If that loader was never started, nothing reloads.
        Loader<?> summary = LoaderManager.getInstance(requireParentFragment())
                .getLoader(R.id.loader_protected_collection_summary);
        if (summary != null) {
            summary.onContentChanged();
        }
        close();
    }

    /**
     * The parent must be a ProtectedCollectionContentFragment, or the cast throws
     * ClassCastException.
     */
    private void close() {
        ((ProtectedCollectionContentFragment) requireParentFragment()).popChildFragment();
    }

    @Override
    public void setupToolbar(ActionBar toolbar) {
        toolbar.setTitle(getArguments() != null && getArguments().getBoolean("ARG_CHANGE_SEC_QUESTION")
                ? R.string.action_change_sec_question : R.string.action_set_sec_question);
        toolbar.setActionButtons();
    }
}
