package unnamed;

/** A value kept by ValueHolder. */
public class StoredValue {
}
