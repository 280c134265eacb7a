package unnamed;

/** A class reference for the type T (the Kotlin KClass companion of cv6). */
public interface cx6<T> extends dx6 {
}
