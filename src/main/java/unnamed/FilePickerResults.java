/*
 * Packs picked URIs and a source id into a result Intent and reads them back. Both getters
 * tolerate a null Intent or missing extras.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** The result of the file picker: the picked items and the source they came from. */
public final class FilePickerResults {
    private static final String EXTRA_URIS = "picker_uris";
    private static final String EXTRA_SOURCE_ID = "picker_source_id";

    private FilePickerResults() {
    }

    public static Intent toIntent(ArrayList<Uri> uris, long sourceId) {
        return new Intent().putParcelableArrayListExtra(EXTRA_URIS, uris).putExtra(EXTRA_SOURCE_ID, sourceId);
    }

    public static PickerResult getResult(Intent data) {
        ArrayList<Uri> uris = data == null ? null : data.getParcelableArrayListExtra(EXTRA_URIS);
        // A null Intent or a missing extra yields an empty list, never null.
        return new PickerResult(uris == null ? new ArrayList<>() : uris);
    }

    public static long getSourceId(Intent data) {
        // -1 stands for "no source id", for a null Intent or a missing extra.
        return data == null ? -1L : data.getLongExtra(EXTRA_SOURCE_ID, -1L);
    }
}
