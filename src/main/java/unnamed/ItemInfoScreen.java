package unnamed;


/** The info screen of a drive item: its details with the file's size. */
public final class ItemInfoScreen {

    private ItemInfoScreen() {
    }

    public static RouteContent create(long miDriveId, long itemId) {
        RouteContent route = ItemDetailsFragment.createScreen(miDriveId, itemId);
        route.args.putBoolean("info", true);
        return route;
    }
}
