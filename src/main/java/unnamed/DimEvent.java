package unnamed;

/** The content was dimmed or undimmed (for example under a popup). */
public final class DimEvent {

    public final boolean dimmed;

    public DimEvent(boolean dimmed) {
        this.dimmed = dimmed;
    }
}
