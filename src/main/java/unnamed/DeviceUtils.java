package unnamed;

public final class DeviceUtils {

    /**
     * Walks the throwable and its causes; returns the first that is of the given type, or null.
     */
    public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }
}
