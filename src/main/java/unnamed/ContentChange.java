package unnamed;

/** A new load of a screen's items: how many there were and are. */
public final class ContentChange {
    public final int previousCount;
    public final int count;

    public ContentChange(int previousCount, int count) {
        this.previousCount = previousCount;
        this.count = count;
    }

    public boolean isCountChanged() {
        return previousCount != count;
    }
}
