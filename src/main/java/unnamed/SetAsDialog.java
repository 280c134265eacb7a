package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** "Set as": the system's chooser of what to use the picture for (wallpaper, contact photo...). */
public final class SetAsDialog {

    private SetAsDialog() {
    }

    public static void show(FragmentManager manager, Uri uri, MediaItem item) {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, item.getMimeType())
                .putExtra("mimeType", item.getMimeType()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentLauncher.launch(manager, Intent.createChooser(attach, AppContext.get().getString(R.string.action_set_as)));
    }
}
