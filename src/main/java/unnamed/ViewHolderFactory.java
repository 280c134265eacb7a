package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Creates and binds the view holders of one MediaListAdapter view type. */
public interface ViewHolderFactory {
    RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent);

    void bind(RecyclerView.ViewHolder holder, ListEntry entry);
}
