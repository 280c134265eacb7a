/*
 * Shows a progress dialog that closes when a Finished event carrying its key is posted on the
 * default EventBus. newInstance puts the key, title and message into the fragment's arguments, so
 * they survive recreation. The fragment listens only between onStart and onStop.
 */
package unnamed;

import android.app.ProgressDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** A progress dialog that stays up until the request of its key posts Finished. */
public final class ProgressDialogs {

    public static final class Finished {
        public final String key;
        public final boolean success;

        public Finished(String key, boolean success) {
            this.key = key;
            this.success = success;
        }
    }

    private ProgressDialogs() {
    }

    public static ProgressFragment newInstance(String key, String title, String message, boolean cancelable) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public static class ProgressFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setTitle(requireArguments().getString("title"));
            dialog.setMessage(requireArguments().getString("message"));
            dialog.setIndeterminate(true);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            EventBus.getDefault().register(this);
        }

        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            super.onStop();
        }

        /**
         * Sticky, so a Finished posted as sticky while the dialog was stopped, or before it
         * started, is delivered as soon as it registers in onStart.
         */
        @Subscribe(sticky = true)
        public void onFinished(Finished finished) {
            if (finished.key.equals(requireArguments().getString("key"))) {
                // Removed only on a key match. Events meant for other dialogs stay in place, and
                // this one is not delivered again to a later dialog with the same key.
                EventBus.getDefault().removeStickyEvent(finished);
                // Unlike dismiss, this does not throw when the fragment's state has already been
                // saved.
                dismissAllowingStateLoss();
            }
        }
    }
}
