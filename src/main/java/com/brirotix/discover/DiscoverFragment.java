/*
 * Shows the discover section as a vertical RecyclerView whose adapter is given a one-item list
 * holding a tags placeholder. The adapter takes each row's stable id and view type from its item
 * and inflates a layout per view type; only the tags placeholder type is handled.
 */
package com.brirotix.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.gallery.R;

import java.util.Collections;
import java.util.List;

import unnamed.AppFragment;
import unnamed.DiscoverItem;
import unnamed.DiscoverTagsPlaceholder;

/** The discover section: its items, each shown by the layout of its view type. */
public class DiscoverFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout file; container and savedInstanceState are not
        // used.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // singletonList cannot change, so this adapter's items stay fixed for the view's life.
        list.setAdapter(new Adapter(Collections.singletonList(new DiscoverTagsPlaceholder())));
        return list;
    }

    static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<DiscoverItem> items;

        Adapter(List<DiscoverItem> items) {
            this.items = items;
            // Stable ids must be turned on before the adapter is attached; RecyclerView then keys
            // rows by getItemId.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each new view type needs its own branch here; any other type throws.
            if (viewType != R.id.discover_view_type_tags_placeholder) {
                throw new IllegalArgumentException("unknown view type " + viewType);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_tags_placeholder, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The placeholder row shows its fixed text.
        }
    }
}
