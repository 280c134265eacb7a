package unnamed;

import java.util.List;

/** The items of the root's container, from a repository. */
public abstract class BaseItemsSource<T> {

    public final SourcesRoot root;

    public BaseItemsSource(SourcesRoot root) {
        this.root = root;
    }

    public abstract ItemsRepository<T> getRepository();

    public List<T> getItems() {
        return getRepository().getItems(DatabaseManager.getInstance(root.context).getUserDatabase(), root.parentId);
    }
}
