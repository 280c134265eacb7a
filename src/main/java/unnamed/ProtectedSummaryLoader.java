/*
 * Loader that builds a ProtectedSummary from protected and unprotected item counts and from
 * whether a security question is set. startLoader registers it under a fixed loader id, with
 * callbacks that create the loader from the host's context and pass each finished result to the
 * host's onSummaryLoaded.
 */
package unnamed;

import androidx.loader.content.Loader;
import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;

import com.brirotix.gallery.R;

public final class ProtectedSummaryLoader extends ValueLoader<ProtectedSummary> {

    public interface SummaryHost {
        Context getContext();
        LoaderManager getLoaderManager();
        void onSummaryLoaded(ProtectedSummary summary);
    }

    public static LoaderManager.LoaderCallbacks<ProtectedSummary> createLoaderCallbacks(final SummaryHost host) {
        return new LoaderManager.LoaderCallbacks<ProtectedSummary>() {
            @Override
            public Loader<ProtectedSummary> onCreateLoader(int id, Bundle args) {
                return new ProtectedSummaryLoader(host.getContext());
            }

            @Override
            public void onLoadFinished(Loader<ProtectedSummary> loader, ProtectedSummary data) {
                host.onSummaryLoaded(data);
            }

            @Override
            public void onLoaderReset(Loader<ProtectedSummary> loader) {
            }
        };
    }

    public ProtectedSummaryLoader(Context context) {
        super(context);
    }

    @Override
    public ProtectedSummary loadValue(ProtectedSummary previous, int reason) {
        ProtectedSummary collectionSummary = new ProtectedSummary();
        collectionSummary.protectedCount = ProtectedStats.countProtected(getContext());
        collectionSummary.unprotectedCount = ProtectedStats.countUnprotected(getContext());
        // Derived from the count: 0 protected gives false, and 3 gives true.
        collectionSummary.hasProtectedItems = collectionSummary.protectedCount > 0;
        collectionSummary.hasSecQuestion = new ProtectionPreferences(getContext()).hasSecQuestion();
        return collectionSummary;
    }

    public static void startLoader(SummaryHost host) {
        // initLoader keeps an existing loader with this id instead of creating a new one, and
        // delivers its current data again if it has any.
        host.getLoaderManager().initLoader(R.id.loader_protected_collection_summary, null, createLoaderCallbacks(host));
    }
}
