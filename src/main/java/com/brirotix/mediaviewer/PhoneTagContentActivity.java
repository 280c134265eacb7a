/*
 * Lists the media items of one tag. onCreate runs a single query joining tags, item-tag links and
 * items, and fills itemIds and a list of display names in the same newest-first order. The names
 * are shown in a plain ListView. Tapping a row sends every id, plus the tapped one, to the media
 * viewer, so a row position must index both lists alike.
 */
package com.brirotix.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirotix.gallery.R;
import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.MediaViewerIntentBuilder;
import unnamed.ViewFinder;

/**
 * The items of a tag (extra "tagId"), newest first, under the tag's name; a tapped item opens the
 * viewer on the tag's items.
 */
public class PhoneTagContentActivity extends NotificationActivity {

    public static final String EXTRA_TAG_ID = "tagId";

    /**
     * Filled once in onCreate, row by row alongside the adapter's names, so both lists share the
     * same positions.
     */
    public final List<Long> itemIds = new ArrayList<>();

    public ListView list;

    public static void start(Context context, long tagId) {
        context.startActivity(new Intent(context, PhoneTagContentActivity.class).putExtra(EXTRA_TAG_ID, tagId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_action_bar);
        ActionBar actionBar = ViewFinder.find(this, R.id.action_bar);
        setupActionBar(actionBar);
        list = new ListView(this);
        // The list view is created in code and added to the layout's container.
        this.<android.view.ViewGroup>findViewById(R.id.fragment_container).addView(list);
        // Passed to the query as a string bind argument. A missing extra gives the text of
        // Long.MIN_VALUE.
        String tagId = String.valueOf(getIntent().getLongExtra(EXTRA_TAG_ID, Long.MIN_VALUE));
        List<String> names = new ArrayList<>();
        // Only links with desired state 1 count. Items whose state has bit 8192 set are left out.
        // Rows come back ordered by encoded time, latest first.
        try (Cursor cursor = DatabaseManager.getInstance(this).getUserDatabase().rawQuery(
                "SELECT tag_name, media_item_id, media_item_display_name FROM tags"
                        + " JOIN media_item_tags ON media_item_tag_tag_id = tag_id AND media_item_tag_desired_state = 1"
                        + " JOIN media_items ON media_item_id = media_item_tag_media_item_id"
                        + " WHERE tag_id = ? AND (state & 8192) = 0 ORDER BY media_item_encoded_on DESC",
                new String[] {tagId})) {
            while (cursor.moveToNext()) {
                // Every row carries the same tag name, so the title is set once per row. With no
                // rows it is never set.
                actionBar.setSidebarTitle("#" + cursor.getString(0));
                itemIds.add(cursor.getLong(1));
                names.add(cursor.getString(2));
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> openViewer(position));
    }

    public void openViewer(int position) {
        // Unboxes the ids into the long[] that the viewer extras take.
        long[] ids = new long[itemIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = itemIds.get(i);
        }
        Bundle extras = new Bundle();
        extras.putInt("mediaViewerMode", 0x200);
        extras.putLongArray("mediaItemIds", ids);
        // The viewer opens at the tapped row's id. position comes from the adapter built from the
        // same rows, so it lies within ids.
        extras.putLong("initContainerItemId", ids[position]);
        new MediaViewerIntentBuilder(this).extras(extras).startForResult(10007);
    }
}
