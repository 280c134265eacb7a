/*
 * Shows the "text" argument as a plain TextView that serves as the fragment's whole view, and a
 * tap removes the fragment. setAnimations sets the platform fade-in and fade-out on a transaction
 * the caller builds. It has to run before that transaction adds or removes the tip, because custom
 * animations apply only to later operations.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

/** A tip over the content (argument "text"); a tap dismisses it. */
public class TipFragment extends AppFragment {

    public static TipFragment newInstance(CharSequence text) {
        TipFragment tip = new TipFragment();
        Bundle args = new Bundle();
        args.putCharSequence("text", text);
        tip.setArguments(args);
        return tip;
    }

    public void setAnimations(FragmentTransaction tx) {
        tx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(requireArguments().getCharSequence("text"));
        // Removed through the parent fragment manager, the one that holds this fragment.
        text.setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commit());
        return text;
    }
}
