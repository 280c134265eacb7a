/*
 * Defines the schemas of four tables, each linked to its drive by a column ending in _mi_drive_id:
 * items through DbHelpers.table, and pages, members and comments through Table.Builder in the
 * static block.
 */
package unnamed;

/** The tables of a drive's content: items, pages, members (state 1: invitation pending) and chat. */
public final class MiDriveTables {

    private MiDriveTables() {
    }

    /**
     * ITEMS is initialised in its declaration, and the other tables in the static block, which
     * runs after it in textual order.
     */
    public static final Table ITEMS = DbHelpers.table("mi_drive_items", "mi_drive_item_id", "mi_drive_item_mi_drive_id",
            "mi_drive_item_desired_state", "mi_drive_item_media_item_id", "mi_drive_item_page_id", "mi_drive_item_position");

    public static final Table PAGES;
    public static final Table MEMBERS;
    public static final Table COMMENTS;

    static {
        // Each of the three final fields below must be assigned exactly once in this block, or the
        // class does not compile.
        Table.Builder pages = new Table.Builder("mi_drive_pages");
        pages.idColumn("mi_drive_page_id");
        pages.longColumn("mi_drive_page_mi_drive_id");
        pages.longColumn("mi_drive_page_position");
        pages.textColumn("mi_drive_page_name");
        PAGES = pages.build();
        Table.Builder members = new Table.Builder("mi_drive_members");
        members.idColumn("mi_drive_member_id");
        members.longColumn("mi_drive_member_mi_drive_id");
        members.textColumn("mi_drive_member_user_id");
        members.intColumn("mi_drive_member_state");
        MEMBERS = members.build();
        Table.Builder comments = new Table.Builder("mi_drive_comments");
        comments.idColumn("mi_drive_comment_id");
        comments.longColumn("mi_drive_comment_mi_drive_id");
        comments.intColumn("mi_drive_comment_desired_state");
        comments.longColumn("mi_drive_comment_created_on");
        comments.textColumn("mi_drive_comment_text");
        comments.textColumn("mi_drive_comment_user");
        COMMENTS = comments.build();
    }
}
