/*
 * Dialog that gets storage access for a folder before running an action stored as a bundle in its
 * arguments. On Android N and above, it starts in a hidden initial state and asks at once.
 * Non-primary volumes get a volume access intent and primary storage gets runtime permissions;
 * results arrive in onActivityResult or onRequestPermissionsResult. Once access is granted, the
 * pending action runs and the dialog closes. After a refusal, the state moves to continue, deny or
 * close, and setState refreshes texts and visibility. The state survives recreation through the
 * saved bundle.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brirotix.app.AppActivity;
import com.brirotix.gallery.R;

import java.io.File;

public class StoragePermissionDialog extends DialogFragmentBase {
	/**
	 * Request codes for the access or folder-picker result and for runtime permissions; each is
	 * matched in its own result callback.
	 */
	private static final int REQUEST_ACCESS = 10022;
	private static final String KEY_FILE_PATH = "file_path";
	private static final String KEY_ACTION = "action_builder";
	private static final int PERMISSION_REQUEST_CODE = 10026;
	private static final String KEY_STATE = "state";
	/**
	 * The initial state hides the dialog while the first request runs. Continue offers the folder
	 * picker, deny reports a wrong folder, and close reports refused access with a single
	 * dismissing button.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_CONTINUE = 1;
	private static final int STATE_DENY = 2;
	private static final int STATE_CLOSE = 3;
	public int state;
	/**
	 * Chooses SD-card or phone-storage wording. It stays true when the check throws or is skipped
	 * below Lollipop.
	 */
	public boolean removableStorage = true;
	/**
	 * Set once the pending action has run, so stopping the dialog then finishes with result 5.
	 */
	public boolean finishOnStop;

	/**
	 * Records the prompt, then puts the action and folder path in the arguments so they survive
	 * recreation.
	 */
	public static void show(final FragmentManager fm, final String containerPath, final ActionBuilder actionBuilder) {
		GalleryTracking.permissionPromptShown();

		final Bundle args = new Bundle();
		args.putBundle(KEY_ACTION, actionBuilder.toBundle());
		args.putString(KEY_FILE_PATH, containerPath);

		final StoragePermissionDialog dialog = new StoragePermissionDialog();
		dialog.setArguments(args);
		dialog.show(fm, null);
	}

	public final void runPendingAction() {
		// Rebuilds the action from its bundle and runs it on the host activity.
		new ActionBuilder(getBundleArg(KEY_ACTION)).run(getActivity());
		finishOnStop = true;
	}

	public final void requestStorageAccess() {
		final StorageManager manager = requireContext().getSystemService(StorageManager.class);

		if (manager == null) {
			// We can't handle permissions, so let's not bother this time with permissions
			dismiss();
			return;
		}

		StorageVolume storageVolume = manager.getStorageVolume(getStorageDir());

		if (storageVolume == null) {
			// No storage volume for this path
			dismiss();
			return;
		}

		if (!storageVolume.isPrimary()) {
			// A null directory asks for the whole volume. If no intent is returned, nothing starts
			// and the dialog keeps its current state.
			Intent permissionIntent = storageVolume.createAccessIntent(null);
			if (permissionIntent != null) {
				startActivityForResult(permissionIntent, REQUEST_ACCESS);
			}
		} else {
			// Primary storage: request the storage permissions on the app level
			final FragmentActivity activity = getActivity();

			if (activity == null || !(activity instanceof AppActivity)) {
				// We can't handle permissions, so let's not bother this time with permissions
				dismiss();
				return;
			}

			final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
			requestPermissions(permissions, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Set internal state and update UI elements to guide the users path
	 */
	public final void setState(final int state) {
		this.state = state;
		setupTexts();
		setupVisibility();
	}

	/**
	 * Store read & write permission for the folder
	 *
	 * @param intent The intent with the granted folder uri
	 */
	public final void persistUriPermission(Intent intent) {
		final Uri uri = intent.getData();

		final int modeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		getContext().getContentResolver().takePersistableUriPermission(uri, modeFlags);
	}

	public final void checkFolderAccess() {
		final StorageDocument document = StorageDocuments.find(getStringArg(KEY_FILE_PATH));
		// A path with no matching document counts as the wrong folder; a document without a write
		// grant counts as refused access.
		if (document == null || !hasUriPermission(getContext(), document.getUri())) {
			if (document == null) {
				// Inform user, that he selected the wrong folder
				setState(STATE_DENY);
				setupTexts();
			} else {
				// Inform user, that he denied access and close the dialog
				setState(STATE_CLOSE);
				setupTexts();
			}
		} else {
			// wow, access is granted, close dialog and just continue with the action
			GalleryTracking.permissionGranted();
			// The action runs before dismiss, so finishOnStop is already set when the dialog
			// stops.
			runPendingAction();
			dismiss();
		}
	}

	@Override
	public void onStopDialog() {
		super.onStopDialog();
		if (finishOnStop) {
			finishWithResult(5);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ACCESS) {
			// The picked tree is persisted first, so checkFolderAccess can see the write grant for
			// the stored path.
			if (resultCode == Activity.RESULT_OK) {
				persistUriPermission(data);
				checkFolderAccess();

			} else {
				// Inform user, that he denied access
				if (state == STATE_INITIAL) {
					final StoragePreferences storage = new StoragePreferences(getContext());

					if (storage.hasDeclinedBefore()) {
						setState(STATE_CONTINUE);
					} else {
						storage.setDeclinedBefore(true);
						setState(STATE_CLOSE);
					}
				} else {
					setState(STATE_CLOSE);
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below N the dialog starts at continue, so the user picks the folder by hand; a saved
		// state replaces this default.
		state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? STATE_INITIAL : STATE_CONTINUE;
		if (savedInstanceState != null) {
			state = savedInstanceState.getInt(KEY_STATE, state);
		}

		// On Android N and above, we need to get the access through SAF
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && state == STATE_INITIAL) {
			requestStorageAccess();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				removableStorage = Environment.isExternalStorageRemovable(getStorageDir());
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(
			final int requestCode,
			final String[] permissions,
			final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Any denied permission dismisses without running the action. An empty result array
			// runs the action, and this path does not dismiss.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					dismiss();
					return;
				}
			}

			// wow, access is granted, just continue with the action
			runPendingAction();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_STATE, state);
	}

	@Override
	public void onNegativeClick() {
		// From close, cancel dismisses; from any other state it first shows the close explanation.
		if (state == STATE_CLOSE) {
			dismiss();
		} else {
			setState(STATE_CLOSE);
		}
	}

	@Override
	public void onPositiveClick() {
		// Outside the close state, the positive button opens the system folder picker, whose
		// result returns under REQUEST_ACCESS.
		if (state == STATE_CLOSE) {
			dismiss();
		} else {
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_ACCESS);
		}
	}

	@Override
	public void onNeutralClick() {
		// Do nothing
	}

	@Override
	public void setupTexts() {
		iconView.setImageResource(R.drawable.i_48_protect_lock_green);
		titleView.setTextResource(getTitleResId());
		messageView.setTextResource(getDescriptionResId());

		positiveButton.setTextResource(
				state == STATE_CLOSE
						? R.string.grant_permission_dialog_okay
						: R.string.grant_permission_dialog_continue);
		negativeButton.setTextResource(R.string.grant_permission_dialog_cancel);
	}

	@Override
	public void setupVisibility() {
		if (getView() != null) {
			// The initial state hides the whole view while the automatic request is in flight.
			getView().setVisibility(state == STATE_INITIAL ? View.GONE : View.VISIBLE);
		}
		iconView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);
		// In close the negative button is hidden, leaving only the okay button.
		negativeButton.setVisibility(state == STATE_CLOSE ? View.GONE : View.VISIBLE);
	}

	public final boolean hasUriPermission(final Context context, final Uri uri) {
		// Checks for a write grant for the current calling pid and uid; read-only access does not
		// count.
		return context.checkUriPermission(uri, Binder.getCallingPid(), Binder.getCallingUid(),
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}

	public final File getStorageDir() {
		final String filePath = getStringArg(KEY_FILE_PATH);
		return filePath != null ? new File(filePath) : null;
	}

	/**
	 * Deny and close have their own texts; initial and continue share the default, each split by
	 * removableStorage.
	 */
	public final int getDescriptionResId() {
		switch (state) {
			case STATE_DENY:
				return removableStorage
						? R.string.grant_permission_dialog_text_wrong_folder_sd_card
						: R.string.grant_permission_dialog_text_wrong_folder_phone_storage;
			case STATE_CLOSE:
				return removableStorage
						? R.string.grant_permission_dialog_text_no_permission_sd_card
						: R.string.grant_permission_dialog_text_no_permission_phone_storage;
		}
		return removableStorage
				? R.string.grant_permission_dialog_text_sd_card
				: R.string.grant_permission_dialog_text_phone_storage;
	}

	public final int getTitleResId() {
		switch (state) {
			case STATE_DENY:
				return R.string.grant_permission_dialog_title_wrong_folder;
			case STATE_CLOSE:
				return R.string.grant_permission_dialog_title_no_permission;
		}

		return removableStorage
				? R.string.grant_permission_dialog_title_sd_card
				: R.string.grant_permission_dialog_title_phone_storage;
	}
}
