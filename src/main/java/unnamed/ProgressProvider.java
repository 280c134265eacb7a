package unnamed;

/** Gives a progress bar the upload progress (0..max) and tells it of changes. */
public final class ProgressProvider {

    public static final int MAX = 1000;
    private final UploadQueue queue;

    public ProgressProvider(UploadQueue queue) {
        this.queue = queue;
    }

    public int getProgress() {
        return Math.round(queue.getProgress() * MAX);
    }

    public void observe(Runnable listener) {
        queue.addListener(listener);
    }
}
