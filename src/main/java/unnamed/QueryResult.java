package unnamed;

/** The value a query or sequence produced. */
public final class QueryResult<T> {

    public final T value;
    public java.util.List<MediaItem> items;
    public int changes;

    public QueryResult(T value) {
        this.value = value;
    }

    /**
     * Typed by the caller's target, so a result built from a diamond (new LongSparseArray<>())
     * reads back as its declared type.
     */
    @SuppressWarnings("unchecked")
    public <R> R get() {
        return (R) value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }
}
