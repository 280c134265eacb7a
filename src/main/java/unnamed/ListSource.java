package unnamed;

/** A list's data: set replaces it, notifyChanged redraws the rows bound to it. */
public class ListSource<T> {

    private T value;
    private final Runnable onChanged;

    public ListSource(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public static <T> ListSource<T> empty() {
        return new ListSource<>(null);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        notifyChanged();
    }

    public void notifyChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
