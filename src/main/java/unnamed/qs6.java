package unnamed;

/** A pair of two values (the Kotlin Pair companion of Pairs.of). */
public final class qs6<A, B> {
    public final A first;
    public final B second;

    public qs6(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
