/*
 * Wraps a collections row read with the given projection over the collections schema, and exposes
 * its id and name.
 */
package unnamed;

/** A row of the collections table. */
public final class CollectionRowRecord extends BaseRecord<CollectionRowRecord> {

    public CollectionRowRecord(Option[] projection) {
        super(CollectionColumns.SCHEMA.toArray(), projection);
    }

    public long getId() {
        return getLong(CollectionColumns.ID);
    }

    public String getName() {
        return getString(CollectionColumns.NAME);
    }
}
