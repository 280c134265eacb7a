package unnamed;

import android.net.Uri;

import java.util.List;

/** The items picked in the file picker, in order. */
public final class PickerResult {
    private final List<Uri> uris;

    public PickerResult(List<Uri> uris) {
        this.uris = uris;
    }

    public List<Uri> getUris() {
        return uris;
    }
}
