/*
 * Fluent builder that fills a Bundle with a device folder id and name. Each with-call stores one
 * key and returns the builder for chaining.
 */
package unnamed;

import android.os.Bundle;

public class DeviceFolderArgsBuilder {

    public Bundle args = new Bundle();

    public Bundle getArgs() {
        return args;
    }

    public DeviceFolderArgsBuilder withDeviceFolderId(Long deviceFolderId) {

        // The Long is unboxed here, so a null id throws NullPointerException.
        args.putLong("ARG_DEVICE_FOLDER_ID", deviceFolderId);
        return this;
    }

    public DeviceFolderArgsBuilder withDeviceFolderName(String deviceFolderName) {

        args.putString("ARG_DEVICE_FOLDER_NAME", deviceFolderName);
        return this;
    }
}
