/*
 * Fills the inherited metadata views from the loaded metadata and item, and hides each row whose
 * value is missing or not positive. The caption editor is opened and closed through
 * setCaptionVisible. Delete runs a confirmed DeleteAction for this one item.
 */
package unnamed;

import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;

import java.util.Collections;

/** The viewer's metadata panel: the loaded item's details, its caption edit and delete. */
public class MetaDataFragment extends MetadataFragment {

    /**
     * Passed to DeleteAction as the screen the delete starts from.
     */
    private static final Screen VIEWER = new Screen("viewer");

    @Override
    public void showMetadata() {
        metadata_load_progress.setVisibility(View.GONE);
        metadata_caption_content.setText(metadata.caption);
        metadata_local_path.setText(metadata.path);
        // The local path row is hidden when the metadata has no path.
        metadata_local_path_container.setVisibility(metadata.path != null ? View.VISIBLE : View.GONE);
        metadata_file_size.setText(Formatter.formatShortFileSize(requireContext(), metadata.size));
        // Dimensions show only when an item is loaded and both its width and height are above
        // zero.
        boolean sized = item != null && item.getWidth() > 0 && item.getHeight() > 0;
        metadata_file_dimensions_container.setVisibility(sized ? View.VISIBLE : View.GONE);
        if (sized) {
            metadata_file_dimensions.setText(item.getWidth() + " × " + item.getHeight());
        }
        boolean dated = item != null && item.getDateTaken() > 0;
        metadata_date_taken_container.setVisibility(dated ? View.VISIBLE : View.GONE);
        if (dated) {
            metadata_date_taken.setText(DateUtils.formatDateTime(requireContext(), item.getDateTaken(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        }
        boolean timed = item != null && item.getDuration() > 0;
        metadata_video_data_container.setVisibility(timed ? View.VISIBLE : View.GONE);
        if (timed) {
            // The duration is treated as milliseconds and turned into whole seconds. For example,
            // 65000 becomes 65, which is shown as "01:05".
            metadata_duration.setText(DateUtils.formatElapsedTime(item.getDuration() / 1000));
        }
        // Caption editing is offered only when an item is loaded and the panel is not in shared
        // link mode.
        metadata_caption_edit_button.setVisibility(item != null && !sharedLinkMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteRequested() {
        // Ignored until metadata is loaded and it allows deletion.
        if (metadata != null && metadata.canDelete) {
            new DeleteAction().setItems(Collections.singletonList(item)).setConfirm(true).setShowResult(true)
                    .setScreen(VIEWER).start(this);
        }
    }

    @Override
    public void onCaptionEditRequested() {
        // The edit field starts with the current caption, or is empty while no metadata is loaded.
        metadata_caption_edit.setText(metadata != null ? metadata.caption : null);
        setCaptionVisible(true);
    }

    @Override
    public void setCaptionEditing(boolean editing) {
        // The edit button is hidden while the caption is being edited.
        metadata_caption_edit_button.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackNavigated() {
        requireActivity().onBackPressed();
    }

    @Override
    public void onStopEditing() {
        setCaptionVisible(false);
    }
}
