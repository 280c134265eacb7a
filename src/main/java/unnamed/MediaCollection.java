/*
 * An immutable id and name pair, built from either an item row or a collection row by copying
 * their id and name.
 */
package unnamed;

/** A collection or a drive, as lists show it. */
public final class MediaCollection {

    public final long id;
    public final String name;

    public MediaCollection(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static MediaCollection fromItemRow(RowRecord row) {
        return new MediaCollection(row.getId(), row.getName());
    }

    public static MediaCollection fromCollectionRow(CollectionRowRecord row) {
        return new MediaCollection(row.getId(), row.getName());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
