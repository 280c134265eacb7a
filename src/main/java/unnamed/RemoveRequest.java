package unnamed;

/** The collection to remove. */
public class RemoveRequest {
    public MediaCollection container;

    public void setContainer(MediaCollection container) {
        this.container = container;
    }
}
