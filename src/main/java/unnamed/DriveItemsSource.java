/*
 * Supplies the base items source with the drive items repository from the shared Repositories
 * instance.
 */
package unnamed;

public class DriveItemsSource extends BaseItemsSource<DriveItem> {

    public DriveItemsSource(SourcesRoot root) {
        super(root);
    }

    @Override
    public ItemsRepository<DriveItem> getRepository() {
        return Repositories.getInstance().driveItems();
    }

}
