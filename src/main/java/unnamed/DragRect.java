package unnamed;

/** The area a page can be dragged in, with the scale it is drawn at while dragged. */
public class DragRect {

    public final int width;
    public final int height;
    public final float offset;
    public final boolean centered;

    public DragRect(int width, int height, float offset, boolean centered) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.centered = centered;
    }
}
