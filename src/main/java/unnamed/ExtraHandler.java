package unnamed;

/** Handles one intent extra. */
public interface ExtraHandler<T> {
    void handle(T value);
}
