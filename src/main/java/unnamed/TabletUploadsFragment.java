/*
 * Adds to the upload fragment a shown or hidden flag and a mode, picker or queue. In picker mode
 * the file picker activity is launched when the mode is set on an added fragment, or when the view
 * is created. A result with request code 10009 always switches back to queue mode, and on OK hands
 * the picked URIs to the shared upload queue. Back in picker mode only switches the mode and
 * consumes the press.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;
import com.brirotix.picker.FilePickerActivity;

/** The tablet's uploads panel: the file picker (back returns to the queue) or the upload queue. */
public class TabletUploadsFragment extends UploadFragment {

    public static final class Mode {
        /**
         * Each factory call makes a new object, so modes are told apart by the picker flag, not by
         * identity.
         */
        final boolean picker;

        private Mode(boolean picker) {
            this.picker = picker;
        }

        public static Mode picker() {
            return new Mode(true);
        }

        public static Mode queue() {
            return new Mode(false);
        }
    }

    private boolean panelShown;
    private Mode mode = Mode.queue();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Applies a flag that setPanelShown stored before the view existed.
        view.setVisibility(panelShown ? View.VISIBLE : View.GONE);
        view.setBackgroundResource(R.color.sidebar_background);
        return view;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void setPanelShown(boolean shown) {
        panelShown = shown;
        // Before the view exists only the flag is stored, and onCreateView applies it.
        if (getView() != null) {
            getView().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // If the fragment is not added yet, the launch waits for onViewCreated, which checks the
        // mode again.
        if (mode.picker && isAdded()) {
            FilePickerActivity.start(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mode.picker) {
            FilePickerActivity.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10009) {
            // Any result for this request, cancel included, returns to queue mode, so a recreated
            // view does not reopen the picker.
            mode = Mode.queue();
            if (resultCode == Activity.RESULT_OK) {
                UploadQueue.get().upload(requireContext(), FilePickerResults.getResult(data).getUris());
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes back and returns to queue mode. In queue mode it returns false and leaves back
        // to the caller.
        if (mode.picker) {
            mode = Mode.queue();
            return true;
        }
        return false;
    }
}
