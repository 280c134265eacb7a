package unnamed;

/** Hands each query result of a screen to the listeners added to it. */
public interface ResultSource {
    void addResultListener(ResultListener<QueryResult> listener);
}
