package unnamed;

/** A fragment that, while blocking, keeps the sidebar and banners away. */
public interface BlockingFragment {
    boolean isBlocking();
}
