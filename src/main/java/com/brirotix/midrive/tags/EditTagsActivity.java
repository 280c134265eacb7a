/*
 * Edits the tags of the media items given in the long-array extra ids. On open, it reads each
 * item's tag names, keeps only the names every item has, and shows them joined by commas. On save,
 * it parses the text into unique trimmed names and rewrites every item's tag links to exactly
 * those names, creating missing tags. It then notifies observers of the items URI and tracks the
 * edit. A tag that only some items had is removed from them on save, because every link is
 * rewritten.
 */
package com.brirotix.midrive.tags;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.DatabaseManager;
import unnamed.EditTagsParams;
import unnamed.MediaContract;
import unnamed.Screen;
import unnamed.TagsTable;
import unnamed.TrackerRegistry;

/** Edits the tags the given media items share, as comma-separated names. */
public class EditTagsActivity extends Activity {

    public static void start(Fragment fragment, EditTagsParams params) {
        fragment.startActivity(params.toIntent(new Intent(fragment.requireContext(), EditTagsActivity.class)));
    }

    public long[] ids;
    public EditText tagsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_tags);
        ids = getIntent().getLongArrayExtra("ids");
        tagsView = findViewById(R.id.edit_tags_text);
        // The text starts with only the tags common to all items; tags held by just some items are
        // not shown.
        tagsView.setText(TextUtils.join(", ", sharedTags()));
        findViewById(R.id.edit_tags_save).setOnClickListener(v -> {
            save();
            finish();
        });
    }

    public SQLiteDatabase db() {
        return DatabaseManager.getInstance(this).getUserDatabase();
    }

    /**
     * Reads every link of the item, whatever its desired state. LinkedHashSet keeps query order
     * and drops repeated names.
     */
    public Set<String> tagsOf(long id) {
        Set<String> tags = new LinkedHashSet<>();
        try (Cursor c = db().rawQuery("SELECT " + TagsTable.NAME.name + " FROM media_item_tags JOIN "
                + TagsTable.SCHEMA.name + " ON media_item_tag_tag_id = " + TagsTable.ID.name
                + " WHERE media_item_tag_media_item_id = ?", new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) {
                tags.add(c.getString(0));
            }
        }
        return tags;
    }

    public Set<String> sharedTags() {
        // Starts as the first item's tags and is narrowed by retainAll for each further item:
        // {a,b,c}, {b,c} and {c,d} leave {c}. With an empty ids array the loop never runs and an
        // empty set is returned.
        Set<String> shared = null;
        for (long id : ids) {
            if (shared == null) {
                shared = tagsOf(id);
            } else {
                shared.retainAll(tagsOf(id));
            }
        }
        return shared != null ? shared : new LinkedHashSet<>();
    }

    public void save() {
        Set<String> names = new LinkedHashSet<>();
        // Splitting on commas and trimming turns " a, b,,a " into {a, b}. Blank pieces are skipped
        // and repeats collapse, but names that differ only in case stay separate.
        for (String name : tagsView.getText().toString().split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        SQLiteDatabase db = db();
        for (long id : ids) {
            // Each item's links are deleted first and then rebuilt from names, so saving an empty
            // text removes all of that item's tags.
            db.delete("media_item_tags", "media_item_tag_media_item_id = ?", new String[]{String.valueOf(id)});
            for (String name : names) {
                ContentValues link = new ContentValues();
                link.put("media_item_tag_media_item_id", id);
                // The lookup runs per item and name, so a tag created while handling the first
                // item is found, not inserted again, for the next.
                link.put("media_item_tag_tag_id", tagId(db, name));
                db.insert("media_item_tags", null, link);
            }
        }
        // Observers of the items URI are notified once, after all items have been written.
        getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        TrackerRegistry.getInstance().getTracker(new Screen(getIntent().getStringExtra("source"))).track("tags_edited");
    }

    /**
     * Returns the id of the tag with exactly this name, inserting it with state 1 when none
     * exists. SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public static long tagId(SQLiteDatabase db, String name) {
        try (Cursor c = db.query(TagsTable.SCHEMA.name, new String[]{TagsTable.ID.name}, TagsTable.NAME.name + " = ?",
                new String[]{name}, null, null, null)) {
            // If several tags share the name, the first row the query returns is used.
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues tag = new ContentValues();
        tag.put(TagsTable.NAME.name, name);
        tag.put(TagsTable.STATE.name, 1);
        return db.insert(TagsTable.SCHEMA.name, null, tag);
    }
}
