package unnamed;

/** The actions menu of an album's item: one column, whatever the device. */
public class AlbumActionsDialog extends ActionsDialog {

    public static Builder newBuilder() {
        Builder builder = builder();
        builder.factory = AlbumActionsDialog::new;
        return builder;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireArguments().putInt("columns", 1);
        requireArguments().putBoolean("landscape", false);
    }
}
