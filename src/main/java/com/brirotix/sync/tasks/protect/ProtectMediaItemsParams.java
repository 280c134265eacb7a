/*
 * A Parcelable holder for a long array of media item ids. writeToParcel writes the array and
 * CREATOR reads it back in the same form. The Builder collects ids in a list and build copies them
 * into a new array. getIds returns that array itself.
 */
package com.brirotix.sync.tasks.protect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The media items to move into the protected collection. */
public class ProtectMediaItemsParams implements Parcelable {

    public static final Creator<ProtectMediaItemsParams> CREATOR = new Creator<ProtectMediaItemsParams>() {
        @Override
        public ProtectMediaItemsParams createFromParcel(Parcel in) {
            // Reads the one long array that writeToParcel wrote, in the same order.
            return new ProtectMediaItemsParams(in.createLongArray());
        }

        @Override
        public ProtectMediaItemsParams[] newArray(int size) {
            return new ProtectMediaItemsParams[size];
        }
    };

    private final long[] ids;

    ProtectMediaItemsParams(long[] ids) {
        this.ids = ids;
    }

    public long[] getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(ids);
    }

    public static class Builder {
        private final List<Long> ids = new ArrayList<>();

        public Builder setIds(long[] ids) {
            // Replaces every id held so far, including ones added one by one.
            this.ids.clear();
            for (long id : ids) {
                this.ids.add(id);
            }
            return this;
        }

        public Builder addMediaItemId(Long id) {
            // A null id is accepted here, but build's unboxing then throws NullPointerException.
            ids.add(id);
            return this;
        }

        public ProtectMediaItemsParams build() {
            long[] result = new long[ids.size()];
            for (int i = 0; i < result.length; i++) {
                // Unboxes each Long in insertion order, so duplicates stay.
                result[i] = ids.get(i);
            }
            return new ProtectMediaItemsParams(result);
        }
    }
}
