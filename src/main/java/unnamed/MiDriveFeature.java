package unnamed;

/** MiDrives, on unless the feature flags turn them off. */
public final class MiDriveFeature {

    public final Features features;

    public MiDriveFeature(Features features) {
        this.features = features;
    }

    public boolean isEnabled() {
        return features.isEnabled(Feature.MIDRIVE);
    }
}
