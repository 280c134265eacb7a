/*
 * Shows a media item's metadata panel and handles inline caption editing, leaving the actual
 * delete, edit, focus, back and stop handling to subclasses through abstract hooks. The lifecycle
 * works in order: onCreate resolves the accent color, onCreateView inflates f_metadata, and
 * onViewCreated binds views, sets listeners and binds click actions. The last two steps rely on
 * the fields filled by bindViews. When a caption is submitted, the editor is hidden, the new text
 * is shown and a CaptionUpdate is started. On phones the host toolbar is configured with a delete
 * button; on tablets the fragment's own action bar is used.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.brirotix.ui.components.EditText;
import com.brirotix.ui.components.TagsLayout;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.ui.thumbnails.ICThumbnailView;

public abstract class MetadataFragment extends BaseMetadataFragment {

    /**
     * View fields are filled by bindViews and stay null until onViewCreated has run.
     */
    public TextView metadata_caption_content;

    public TextView metadata_file_size;

    public TextView metadata_local_path;

    public View metadata_local_path_container;

    public TextView metadata_location_content;

    public View metadata_main_section;

    public View metadata_video_data_container;

    public TextView metadata_bitrate;

    public View metadata_bitrate_container;

    public View metadata_camera_info_section;
    public TextView metadata_camera_orientation;
    public TextView metadata_camera_metering_mode;
    public TextView metadata_camera_exp_time;
    public TextView metadata_camera_f_number;
    public TextView metadata_camera_focal_length;
    public TextView metadata_camera_iso;
    public TextView metadata_camera_lens;
    public TextView metadata_camera_flash;
    public TextView metadata_camera_model;
    public TextView metadata_camera_white_balance;
    public TextView metadata_date_taken;
    public View metadata_date_taken_container;
    public TextView metadata_duration;
    public View metadata_duration_container;
    public TextView metadata_file_dimensions;
    public View metadata_file_dimensions_container;
    public FrameLayout metadata_map_placeholder;
    public ICThumbnailView metadata_userpic;
    public TextView user_name;
    public View metadata_user_info;
    public View metadata_tags_delimiter;
    public View metadata_tags_section;
    public TagsLayout metadata_tags;
    public View metadata_collection_delimiter;
    public View metadata_collections_section;
    public TagsLayout metadata_collections;
    public ActionBar action_bar;
    public ScrollView metadata_scroll;
    public View metadata_layout;
    public View system_panel_background_view;
    public View metadata_load_progress;
    /**
     * Created in the constructor, before any view exists. It is attached only to the phone toolbar
     * and shown only when metadata allows deletion.
     */
    public ActionButtons actionDelete;

    public View metadata_caption_content_container;
    public EditText metadata_caption_edit;

    public View metadata_caption_edit_container;
    public View metadata_caption_edit_button;
    public View preview_location_section;

    /**
     * Resolved in onCreate and used as the tablet action bar's text color.
     */
    public int accent_color;

    /**
     * Invoked when the delete action button is clicked.
     */
    public abstract void onDeleteRequested();

    /**
     * Invoked when the caption edit button is clicked.
     */
    public abstract void onCaptionEditRequested();

    /**
     * Receives every focus change of the caption edit field: true when it gains focus, false when
     * it loses it.
     */
    public abstract void setCaptionEditing(boolean editing);

    /**
     * Invoked by the navigation button, but only while isActive() is true.
     */
    public abstract void onBackNavigated();

    /**
     * Invoked by the caption edit stop button.
     */
    public abstract void onStopEditing();

    /**
     * The delete button is built here with its layout and click routing, so updateToolbar can
     * attach it later.
     */
    public MetadataFragment() {
        this.actionDelete = new ActionButtons(com.brirotix.gallery.R.layout.action_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionDeleteClicked(view);
            }
        });
    }

    private boolean onEditorAction(android.widget.TextView textView, int actionId, KeyEvent event) {
        // Both IME_ACTION_DONE and the Enter key count as a submit. The method returns true for
        // either, so the key's up event is consumed as well.
        boolean changingAction = actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        // A null event means an IME action, which submits directly. With a key event only
        // ACTION_DOWN submits, so one Enter press submits once even though ACTION_UP also arrives.
        if (changingAction && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Hiding the editor clears its focus; if the field had focus, this fires
            // onCaptionFocusChange with false. The text is then trimmed, so "  hi " is submitted
            // as "hi".
            setCaptionVisible(false);
            submitCaption(textView.getText().toString().trim());
        }
        return changingAction;
    }

    private void onCaptionStopClicked(View view) {
        onStopEditing();
    }

    private void onActionDeleteClicked(View view) {
        onDeleteRequested();
    }

    private void onCaptionEditButtonClicked(View view) {
        onCaptionEditRequested();
    }

    private void onCaptionFocusChange(View view, boolean isFocused) {
        setCaptionEditing(isFocused);
    }

    private void onNavigationClicked(View view) {
        // Clicks are ignored while the fragment is not active.
        if(!isActive()) {
            return;
        }
        onBackNavigated();
    }

    /**
     * Nothing past super runs unless the fragment is visible to the user. On phones the shared
     * toolbar from getToolbar gets the back icon, title and delete button. On tablets the
     * fragment's own action_bar gets a cross icon, no background and the accent text color.
     */
    @Override
    public void updateToolbar() {
        super.updateToolbar();

        if(!getUserVisibleHint()) {
            return;
        }
        action_bar.prepare();
        if(!DeviceUtils.isTablet(getResources())) {
            ActionBar toolbar = getToolbar();
            toolbar.setNavigationIcon(com.brirotix.gallery.R.drawable.i_24_nav_back);
            toolbar.setTitle(com.brirotix.gallery.R.string.metadata_title);
            toolbar.setActionButtons(actionDelete);
            toolbar.setBackgroundResource(com.brirotix.gallery.R.drawable.default_action_bar_background);
            // The delete button stays hidden until metadata is loaded and reports canDelete.
            actionDelete.setVisible(metadata != null && metadata.canDelete);
        } else {
            action_bar.setTitle(com.brirotix.gallery.R.string.metadata_title);
            action_bar.setNavigationIcon(com.brirotix.gallery.R.drawable.i_24_nav_cross, com.brirotix.gallery.R.color.green);
            action_bar.setBackgroundResource(0);
            action_bar.setTextColor(accent_color);
        }
    }

    @Override
    public void showLocation(LocationInfo result) {
        // A null result or an empty address both fall back to the "no location" string.
        if (result != null && !StringHelper.isEmpty(result.getAddress())) {
            metadata_location_content.setTextString(result.getAddress());
        } else {
            metadata_location_content.setText(getString(com.brirotix.gallery.R.string.metadata_no_location));
        }
    }

    public final void setupListeners() {
        metadata_caption_edit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                return MetadataFragment.this.onEditorAction(v, actionId, event);
            }
        });

        // On phones only, the panel gets a translucent white background and the tags become
        // manageable.
        if(!DeviceUtils.isTablet(getResources())) {
            metadata_layout.setBackgroundColor(getResources().getColor(com.brirotix.gallery.R.color.white_70));
            metadata_tags.setManageable(true);
        }
    }

    /**
     * Every lookup must succeed before setupListeners and bindActions run, since they dereference
     * these fields.
     */
    public final void bindViews(View view) {
        action_bar = ViewFinder.find(view, com.brirotix.gallery.R.id.action_bar);
        metadata_camera_metering_mode = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_metering_mode);
        metadata_main_section = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_main_section);
        metadata_date_taken_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_date_taken_container);
        metadata_date_taken = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_date_taken);
        metadata_camera_flash = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_flash);
        metadata_duration = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_duration);
        metadata_collections_section = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_collections_section);
        metadata_camera_lens = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_lens);
        metadata_tags = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_tags);
        metadata_scroll = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_scroll);
        metadata_bitrate_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_bitrate_container);
        metadata_bitrate = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_bitrate);
        metadata_local_path_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_local_path_container);
        metadata_local_path = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_local_path);
        metadata_location_content = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_location_content);
        metadata_caption_content_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_content_container);
        metadata_file_size = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_file_size);
        metadata_duration_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_duration_container);
        metadata_collection_delimiter = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_collection_delimiter);
        metadata_load_progress = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_load_progress);
        metadata_camera_white_balance = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_white_balance);
        metadata_userpic = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_userpic);
        metadata_map_placeholder = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_map_placeholder);
        metadata_caption_edit = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_edit);
        metadata_camera_iso = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_iso);
        metadata_camera_focal_length = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_focal_length);
        metadata_camera_f_number = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_f_number);
        metadata_camera_exp_time = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_exp_time);
        metadata_camera_info_section = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_info_section);
        metadata_tags_section = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_tags_section);
        metadata_layout = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_layout);
        metadata_file_dimensions = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_file_dimensions);
        metadata_tags_delimiter = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_tags_delimiter);
        metadata_caption_edit_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_edit_container);
        preview_location_section = ViewFinder.find(view, com.brirotix.gallery.R.id.preview_location_section);
        metadata_user_info = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_user_info);
        metadata_camera_orientation = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_orientation);
        metadata_camera_model = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_camera_model);
        user_name = ViewFinder.find(view, com.brirotix.gallery.R.id.user_name);
        metadata_caption_edit_button = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_edit_button);
        metadata_video_data_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_video_data_container);
        metadata_collections = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_collections);
        metadata_caption_content = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_content);
        metadata_file_dimensions_container = ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_file_dimensions_container);
        system_panel_background_view = ViewFinder.find(view, com.brirotix.gallery.R.id.system_panel_background_view);
        // The system panel background is hidden on tablets.
        system_panel_background_view.setVisibility(DeviceUtils.isTablet(getResources()) ? View.GONE : View.VISIBLE);

        // The stop button is not kept in a field; only its click listener is wired.
        ViewFinder.find(view, com.brirotix.gallery.R.id.metadata_caption_edit_stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptionStopClicked(view);
            }
        });
    }

    public void setCaptionVisible(boolean isVisible) {
        // The two containers swap with INVISIBLE rather than GONE, so both keep their layout space
        // and the panel does not shift.
        metadata_caption_content_container.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        metadata_caption_edit_container.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        // Showing the editor focuses it and hiding it clears focus, which in turn drives
        // setCaptionEditing through the focus listener.
        if(isVisible) {
            metadata_caption_edit.requestFocus();
        } else {
            metadata_caption_edit.clearFocus();
        }
    }

    public final void submitCaption(String caption) {
        // Empty captions and unchanged ones are dropped. A non-empty caption reads
        // metadata.caption, so metadata must be loaded before submitting.
        if(StringHelper.isEmpty(caption) || StringHelper.areEqual(metadata.caption, caption)) {
            return;
        }
        // The displayed text is replaced before the update is started.
        metadata_caption_content.setText(caption);
        new CaptionUpdate().setItem(item).setCaption(caption).start(getContext());
    }

    public final void bindActions() {
        metadata_caption_edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptionEditButtonClicked(view);
            }
        });

        metadata_caption_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onCaptionFocusChange(view, hasFocus);
            }
        });

        action_bar.setNavigationBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClicked(view);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accent_color = ContextCompat.getColor(getContext(), com.brirotix.gallery.R.color.green);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.brirotix.gallery.R.layout.f_metadata, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first because setupListeners and bindActions use the views it finds.
        bindViews(view);
        setupListeners();
        bindActions();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // The fragment's own action bar is reset whenever the fragment is hidden.
        action_bar.reset();
    }
}
