/*
 * Parcelable holder for a deferred string: a resource id, format arguments and an optional plural
 * quantity. Text is resolved only when toString(Context) is called, so the object can cross a
 * parcel and still be formatted with the receiver's resources.
 */
package com.brirotix.util.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppContext;
import unnamed.TextKey;

/** A text to show, kept as a string resource with its format arguments until shown. */
public final class Text implements Parcelable {

    private final int resId;
    private final Object[] args;
    /**
     * -1 marks a plain string. Any value of 0 or more selects the plurals lookup in toString.
     */
    private final int quantity;

    private Text(int resId, Object[] args) {
        this(resId, -1, args);
    }

    private Text(int resId, int quantity, Object[] args) {
        this.resId = resId;
        this.quantity = quantity;
        this.args = args;
    }

    public static Text fromResource(int resId, Object... args) {
        return new Text(resId, args);
    }

    public static Text fromPlurals(int pluralsRes, int quantity, Object... args) {
        return new Text(pluralsRes, quantity, args);
    }

    /**
     * Ignores any Text instance. It resolves the key's resource through the app-wide context.
     */
    public static CharSequence get(TextKey key) {
        return AppContext.get().getText(key.resId);
    }

    public String toString(Context context) {
        return quantity >= 0 ? context.getResources().getQuantityString(resId, quantity, args)
                : context.getString(resId, args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads resId, then quantity, then
        // args. Java evaluates those arguments left to right.
        dest.writeInt(resId);
        dest.writeInt(quantity);
        dest.writeArray(args);
    }

    public static final Creator<Text> CREATOR = new Creator<Text>() {
        @Override
        public Text createFromParcel(Parcel source) {
            // The arguments are read back with Text's class loader. Any argument type must be
            // writable by Parcel.writeArray.
            return new Text(source.readInt(), source.readInt(), source.readArray(Text.class.getClassLoader()));
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };
}
