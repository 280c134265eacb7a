package unnamed;

/** Handle of a running subscription; cancel ends it. */
public interface Subscription {
    void cancel();
}
