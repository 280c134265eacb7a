package unnamed;

/** Something that runs long operations: whether one runs, and the text to show meanwhile. */
public interface ProgressSource {

    boolean isInProgress();

    CharSequence getProgressText();
}
