/*
 * Lists every file UploadQueue has seen as "last path segment · state text". The list is rebuilt
 * from the queue on resume and on each queue change while the view exists.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The uploads screen: the files queued for upload, each with its state. */
public class UploadFragment extends AppFragment {

    private ArrayAdapter<String> adapter;
    /**
     * Held in a field so removeListener gets the same instance that addListener stored; a second
     * method reference would be a different object.
     */
    private final Runnable refresh = this::updateViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        UploadQueue.get().addListener(refresh);
        return list;
    }

    @Override
    public void onDestroyView() {
        UploadQueue.get().removeListener(refresh);
        super.onDestroyView();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        // Null until onCreateView has run, so a call before the view exists does nothing.
        if (adapter != null) {
            adapter.clear();
            for (Uri file : UploadQueue.get().getUploads()) {
                adapter.add(file.getLastPathSegment() + " · " + getString(UploadQueue.get().getState(file)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }
}
