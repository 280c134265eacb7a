/*
 * Opens an asset file descriptor for a provider request in a mode, or throws
 * FileNotFoundException.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;

import java.io.FileNotFoundException;

public interface FileHandler {
    AssetFileDescriptor openAssetFile(ProviderRequest request, String mode) throws FileNotFoundException;
}
