/*
 * Controls the phone's add mode for a fragment: the bound card host starts the file picker with
 * REQUEST_ADD_ITEMS, and the bound done view leaves add mode. update shows or hides the card, its
 * host, the done view and the separator together, based on the fragment's add-mode flag. release
 * removes the click listeners and drops the fragment, so later update calls return at once.
 */
package unnamed;

import android.view.View;

import com.brirotix.picker.FilePickerActivity;
import com.brirotix.ui.mediaitem.MediaItemView;

/** Phone add mode: the card asks the file picker for device pictures (request 10004), done ends it. */
public final class AddItemsController {

    /**
     * The request code that the picker's result comes back with.
     */
    public static final int REQUEST_ADD_ITEMS = 10004;

    private MiDriveItemsBaseFragment fragment;
    private View cardHost;
    private MediaItemView card;
    private View done;
    private View separator;

    public AddItemsController(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void bindTextCard(View host, MediaItemView card) {
        this.cardHost = host;
        this.card = card;
        host.setOnClickListener(v -> pickItems());
    }

    public void bindSectionViews(View done, View separator) {
        this.done = done;
        this.separator = separator;
        done.setOnClickListener(v -> fragment.setAddMode(false));
    }

    private void pickItems() {
        FilePickerActivity.start(fragment, REQUEST_ADD_ITEMS);
    }

    public void update() {
        // Only cardHost is checked here, so once bindTextCard has run, bindSectionViews has to
        // have run as well.
        if (fragment == null || cardHost == null) {
            return;
        }
        // Example: in add mode all four views become VISIBLE; outside it they all become GONE.
        int visibility = fragment.isAddMode() ? View.VISIBLE : View.GONE;
        cardHost.setVisibility(visibility);
        card.setVisibility(visibility);
        done.setVisibility(visibility);
        separator.setVisibility(visibility);
    }

    public void release() {
        if (cardHost != null) {
            cardHost.setOnClickListener(null);
            done.setOnClickListener(null);
        }
        fragment = null;
    }
}
