/*
 * Base fragment that lets a user create a collection from a bar button and hands the result back
 * to subclasses. startCreate makes a random request id, keeps it in createRequestUuid and opens
 * CreateCollectionDialog with it. Each later onDataChanged checks PendingResults for that id; once
 * it is found, the id is cleared and onCollectionCreated receives the collection. The id survives
 * recreation through the saved instance state, and onBarCreated wires the create bar's button to
 * startCreate.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.brirotix.gallery.R;

import java.util.UUID;

public abstract class CreateCollectionAwareFragment extends BarFragment {

    /**
     * Id of the outstanding create request, or null when none is pending. It is saved and restored
     * with the instance state, so a result that arrives after recreation is still matched.
     */
    public String createRequestUuid;

    @Override
    public void onDataChanged() {
        super.onDataChanged();

        if (createRequestUuid != null) {
            PendingResults store = PendingResults.getInstance();
            if (store.has(createRequestUuid)) {
                MediaCollection collection = (MediaCollection) store.get(createRequestUuid);
                // Cleared before the callback, so a later onDataChanged does not deliver the same
                // collection a second time.
                createRequestUuid = null;
                onCollectionCreated(collection);
            }
        }
    }

    /**
     * BAR_EMPTY is returned when there is no content; BAR_CREATE only when editable and not
     * selecting.
     */
    @Override
    public int getBarFlags() {
        if (!hasContent()) {
            return BAR_EMPTY;
        }

        if (isEditable() && !isSelecting()) {
            return BAR_CREATE;
        }

        return 0;
    }

    @Override
    public void onBarCreated(View barView, int barId) {
        super.onBarCreated(barView, barId);

        if (barId == BAR_CREATE) {
            barView.findViewById(R.id.button_create).setOnClickListener(this::onCreateButtonClick);
        }
    }

    @Override
    public void onBarVisibilityChanged(View barView, int barId, boolean animated) {
        super.onBarVisibilityChanged(barView, barId, animated);

        if ((barId & BAR_EMPTY) != 0 && getContentView() != null) {
            getContentView().setVisibility(animated ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            createRequestUuid = savedInstanceState.getString("createRequestUuid", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (createRequestUuid != null) {
            outState.putString("createRequestUuid", createRequestUuid);
        }
    }

    private void onCreateButtonClick(View v) {
        startCreate();
    }

    /**
     * Hook run just before the dialog is shown; empty by default.
     */
    public void onCreateStarted() {
    }

    public final void startCreate() {
        // Only a resumed fragment starts a request, so taps that arrive while it is paused are
        // ignored.
        if (!isResumed()) return;

        // A blocked account gets a dialog instead, and no request id is created.
        if (SessionManager.getInstance().isBlocked()) {
            BlockedAccountDialog.show(getFragmentManager());

            return;
        }

        onCreateStarted();

        // A fresh id for each request. The dialog's submit passes it to
        // CollectionActions.createCollection, and onDataChanged looks up a result under the same
        // id.
        createRequestUuid = UUID.randomUUID().toString();

        CreateCollectionDialog.showCreateDialog(getChildFragmentManager(), createRequestUuid);
    }

    /**
     * Hook that receives the collection found under the pending request id; empty by default.
     */
    public void onCollectionCreated(MediaCollection collection) {
    }
}
