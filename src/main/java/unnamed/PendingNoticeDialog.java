/*
 * Builds a message dialog from a pending notice, putting its title and message in the fragment's
 * arguments so a re-created dialog keeps them.
 */
package unnamed;

/** Shows a pending notice. */
public final class PendingNoticeDialog extends MessageDialogFragment {

    public static PendingNoticeDialog newInstance(PendingNotice notice) {
        PendingNoticeDialog dialog = new PendingNoticeDialog();
        dialog.setArguments(args(notice.title, notice.message));
        return dialog;
    }
}
