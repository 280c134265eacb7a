package unnamed;

/**
 * A screen that shows protected (locked) content next to its other items.
 */
public interface ProtectedListener {
}
