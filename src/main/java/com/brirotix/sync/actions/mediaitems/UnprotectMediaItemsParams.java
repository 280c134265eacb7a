/*
 * The Builder collects item keys of the form "media-item-<id>", either as a whole list or one id
 * at a time. build turns each key back into a long id with MediaViewerIntentBuilder.getItemId and
 * wraps the array in the params.
 */
package com.brirotix.sync.actions.mediaitems;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaViewerIntentBuilder;

/** The media items to take out of the protected collection, by item key ("media-item-<id>"). */
public class UnprotectMediaItemsParams {

    private final long[] ids;

    UnprotectMediaItemsParams(long[] ids) {
        this.ids = ids;
    }

    public long[] getIds() {
        return ids;
    }

    public static class Builder {
        private List<String> keys;

        /**
         * Keeps the caller's list itself, so a later addMediaItemId appends to that list.
         */
        public Builder setItems(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public Builder addMediaItemId(Long id) {
            if (keys == null) {
                keys = new ArrayList<>();
            }
            // String concatenation turns a null id into "media-item-null".
            keys.add("media-item-" + id);
            return this;
        }

        public UnprotectMediaItemsParams build() {
            // keys stays null until setItems or addMediaItemId is called, so build needs one of
            // them first.
            long[] ids = new long[keys.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = MediaViewerIntentBuilder.getItemId(keys.get(i));
            }
            return new UnprotectMediaItemsParams(ids);
        }
    }
}
