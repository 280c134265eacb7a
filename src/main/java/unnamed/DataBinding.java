package unnamed;

import io.reactivex.functions.Consumer;

/** Hands values to a view; refresh hands the last one again. The empty binding has no view. */
public class DataBinding<T> {

    public final Consumer<T> target;
    public T value;

    public DataBinding(Consumer<T> target) {
        this.target = target;
    }

    public static <T> DataBinding<T> empty() {
        return new DataBinding<>(null);
    }

    public void update(T value) {
        this.value = value;
        refresh();
    }

    public void refresh() {
        if (target != null && value != null) {
            try {
                target.accept(value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
