/*
 * Declares the collection_items table's six columns on one builder, linking collections to media
 * items with a state, a cloud id and the time each was added.
 */
package unnamed;

/** The collection_items table: the media items of a collection. */
public final class CollectionItemColumns {

    public static final Table.Builder TABLE = new Table.Builder("collection_items");

    public static final Option ID = TABLE.idColumn("_id");
    public static final Option COLLECTION_ID = TABLE.longColumn("collection_id");
    public static final Option MEDIA_ITEM_ID = TABLE.longColumn("media_item_id");
    public static final Option STATE = TABLE.intColumn("state");
    public static final Option CLOUD_ID = TABLE.longColumn("cloud_id");
    public static final Option ADDED_ON = TABLE.longColumn("added_to_collection_on");

    /**
     * Static fields initialize top to bottom, so this build runs after all six column calls.
     */
    public static final Table SCHEMA = TABLE.build();
}
