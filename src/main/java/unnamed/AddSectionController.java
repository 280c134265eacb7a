/*
 * Creates a page in the fragment's drive through MiDriveActions.addPage and names it from a text
 * field inside the separator view.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.brirotix.gallery.R;

/** Adding a page to a drive on the tablet: the separator's field names the page (empty: "Page n"). */
public final class AddSectionController {

    private MiDriveItemsBaseFragment fragment;
    private View separator;

    public AddSectionController(MiDriveItemsBaseFragment fragment, View separator) {
        this.fragment = fragment;
        this.separator = separator;
    }

    public long addPage() {
        EditText field = separator.findViewById(R.id.mi_drive_add_page_name);
        // A missing field counts as an empty name, and any surrounding spaces are trimmed.
        String name = field != null ? field.getText().toString().trim() : "";
        MiDrive drive = fragment.getMiDrive();
        if (name.isEmpty()) {
            // Example: with a drive of 3 pages and an empty field, the name is formatted with 4.
            // Without a drive, it is formatted with 1.
            name = fragment.getString(R.string.mi_drive_page_default_name, (drive != null ? drive.pageCount : 0) + 1);
        }
        return MiDriveActions.addPage(fragment.requireContext(), fragment.getMiDriveId(), name);
    }

    /**
     * After release both fields are null, so addPage can no longer be called.
     */
    public void release() {
        fragment = null;
        separator = null;
    }
}
