/*
 * Confirms deleting one comment. showDeleteDialog packs the comment id, whether it belongs to an
 * item, and the media type into the fragment arguments. onConfirm and reportDeleted read those
 * arguments back to fire the deleted event and request the delete. The argument keys written in
 * showDeleteDialog must therefore match the ones read later.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/**
 * Dialog to confirm comment deletion
 */
public class DeleteCommentDialog extends BaseConfirmDialog {

    /**
     * Show dialog
     */
    public static void showDeleteDialog(FragmentManager manager, long commentId, boolean isItemComment, int mediaType) {
        Bundle args = new Bundle();
        args.putLong("commentId", commentId);
        args.putBoolean("isItemComment", isItemComment);
        args.putInt("mediaType", mediaType);

        DeleteCommentDialog dialog = new DeleteCommentDialog();
        dialog.setArguments(args);
        // Shown with a null tag, so the dialog can't be looked up by tag afterwards.
        dialog.show(manager, null);
    }

    @Override
    public void bindViews() {
        iconView.setImageResource(R.drawable.i_48_other_remove_red);
        titleView.setText(R.string.metadata_confirm_delete_title);
        messageView.setText(R.string.midrive_comments_delete_comment_confirmation_message);
        confirmButton.setTextResource(R.string.metadata_delete_button);
        confirmButton.setTextColor(getResources().getColor(R.color.red));
        cancelButton.setTextResource(R.string.delete_comment_dialog_cancel);
    }

    @Override
    public void showActions() {
        buttonSeparator.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfirm() {
        // When isActive reports false, neither the event nor the delete request is sent.
        if (!isActive()) {
            return;
        }

        // The event goes out before the service request, so listeners hear of the delete before it
        // has been carried out.
        reportDeleted();
        // Long.MIN_VALUE is passed on if the commentId argument is missing.
        CommentService.requestDelete(getActivity(), getLongArg("commentId", Long.MIN_VALUE));
        dismiss();
    }

    public final void reportDeleted() {
        // Item comments notify the listener for their media type, which is 0 when the argument is
        // missing. Other comments use the static event.
        if (getBooleanArg("isItemComment", false)) {
            CommentEvents.getInstance().forMediaType(getIntArg("mediaType", 0)).onCommentDeleted();
        } else {
            CommentEvents.onCommentDeleted();
        }
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onDialogShown() {

    }
}
