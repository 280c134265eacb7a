package unnamed;

/** View contract for a list of T items driven by a presenter of type P. */
public interface ItemListView<P, T> {
}
