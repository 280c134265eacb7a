package unnamed;

/** A function returning R (the Kotlin Function companion of fv6). */
public interface is6<R> {
}
