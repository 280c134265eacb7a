package unnamed;

/** Receives the events a source emits. */
public interface EventSink<T> {
    void onEvent(T event);
}
