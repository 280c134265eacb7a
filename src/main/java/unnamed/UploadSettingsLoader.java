/*
 * Androidx loader that builds UploadSettings from the stored upload preferences and observes the
 * upload settings-changed notification. initLoader registers it with the host's LoaderManager
 * under a fixed id, and the callbacks created here build the loader from the host's context and
 * hand each result to host.onSettingsLoaded.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.brirotix.gallery.R;

public class UploadSettingsLoader extends BaseDataLoader<UploadSettings> {
    public interface LoaderHost {
        Context getContext();

        LoaderManager getLoaderManager();

        void onSettingsLoaded(UploadSettings settings);
    }

    public static LoaderManager.LoaderCallbacks<UploadSettings> createCallbacks(LoaderHost host) {
        return new LoaderManager.LoaderCallbacks<UploadSettings>() {
            @Override
            public Loader<UploadSettings> onCreateLoader(int id, Bundle args) {
                return new UploadSettingsLoader(host.getContext());
            }

            @Override
            public void onLoadFinished(Loader<UploadSettings> loader, UploadSettings data) {
                host.onSettingsLoaded(data);
            }

            // Nothing to clear on reset; the host is not notified.
            @Override
            public void onLoaderReset(Loader<UploadSettings> loader) {
            }
        };
    }

    public static void initLoader(LoaderHost host) {
        // With a fixed id, LoaderManager reuses an existing loader on later calls instead of
        // creating a new one.
        host.getLoaderManager().initLoader(R.id.loader_upload_settings, null, createCallbacks(host));
    }

    public UploadSettingsLoader(Context context) {
        super(context);
        // Registered in the constructor so the loader observes the settings-changed notification
        // from creation on.
        observeUri(Notifications.Upload.SETTINGS_CHANGED);
    }

    @Override
    public UploadSettings load(UploadSettings previous, int changeReason) {
        UploadSettings settings = new UploadSettings();

        settings.prefs = UploadPrefs.read(getContext());

        return settings;
    }
}
