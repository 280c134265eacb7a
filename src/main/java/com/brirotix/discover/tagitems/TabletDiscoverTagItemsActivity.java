package com.brirotix.discover.tagitems;

import android.content.Context;
import android.content.Intent;

import com.brirotix.mediaviewer.PhoneTagContentActivity;

/** The tablet's screen of a tag's items, started for a result by the viewer. */
public class TabletDiscoverTagItemsActivity extends PhoneTagContentActivity {

    public static Intent createIntent(Context context, long tagId) {
        return new Intent(context, TabletDiscoverTagItemsActivity.class).putExtra(EXTRA_TAG_ID, tagId);
    }
}
