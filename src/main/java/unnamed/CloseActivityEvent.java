package unnamed;

/** Asks the open main screens to close. */
public final class CloseActivityEvent {
}
