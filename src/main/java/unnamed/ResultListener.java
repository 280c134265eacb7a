package unnamed;

/** Receives the results of a ResultSource. */
public interface ResultListener<T> {
    void onResult(ResultSource sender, T result);
}
