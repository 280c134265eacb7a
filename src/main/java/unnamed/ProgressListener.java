package unnamed;

/** Hears when a progress source starts or ends an operation. */
public interface ProgressListener {

    void onProgressChanged(ProgressSource source);
}
