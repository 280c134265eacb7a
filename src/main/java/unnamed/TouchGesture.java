package unnamed;

/** A horizontal swipe on the content: its distance and where it started. */
public final class TouchGesture {

    public final float startX;
    public final float dx;

    public TouchGesture(float startX, float dx) {
        this.startX = startX;
        this.dx = dx;
    }
}
