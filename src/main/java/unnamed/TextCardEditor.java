package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/**
 * Edits a text card's text. Mode 2 edits a card stored in the app's tables, mode 1 one that is
 * not yet; either way the text is written to the card's item.
 */
public class TextCardEditor extends DialogFragment {

    public EditText text;

    public static TextCardEditor newInstance(int mode, Bundle params) {
        TextCardEditor editor = new TextCardEditor();
        Bundle args = new Bundle(params);
        args.putInt("mode", mode);
        editor.setArguments(args);
        return editor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        text = new EditText(requireContext());
        text.setText(requireArguments().getString("text"));
        return new AlertDialog.Builder(requireContext())
                .setView(text)
                .setPositiveButton(android.R.string.ok, (d, which) -> save(text.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void save(String value) {
        ContentValues values = new ContentValues();
        values.put(MediaItemFields.CAPTION.name, value);
        MediaActions.update(requireContext(), new long[]{requireArguments().getLong("itemId")}, values);
    }
}
