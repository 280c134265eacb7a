package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.brirotix.gallery.R;

public final class ProtectedSummaryLoader extends ValueLoader<ProtectedSummary> {

    public interface SummaryHost {
        Context getContext();
        tc getLoaderManager();
        void onSummaryLoaded(ProtectedSummary summary);
    }

    /**
     * Forwards each loaded summary to the host; a loader reset is ignored.
     */
    public static tc.a<ProtectedSummary> createLoaderCallbacks(final SummaryHost host) {
        return new tc.a<ProtectedSummary>() {
            @Override
            public wc<ProtectedSummary> onCreateLoader(int id, Bundle args) {
                return new ProtectedSummaryLoader(host.getContext());
            }

            @Override
            public void onLoadFinished(wc<ProtectedSummary> loader, ProtectedSummary data) {
                host.onSummaryLoaded(data);
            }

            @Override
            public void onLoaderReset(wc<ProtectedSummary> loader) {
            }
        };
    }

    public ProtectedSummaryLoader(Context context) {
        super(context);
    }

    @Override
    public ProtectedSummary loadValue(ProtectedSummary incomingValue, int type) {
        ProtectedSummary collectionSummary = new ProtectedSummary();
        collectionSummary.protectedCount = ProtectedStats.countProtected(getContext());
        collectionSummary.unprotectedCount = ProtectedStats.countUnprotected(getContext());
        return collectionSummary;
    }

    public static void startLoader(SummaryHost host) {
        host.getLoaderManager().e(R.id.loader_protected_collection_summary, null, createLoaderCallbacks(host));
    }
}
