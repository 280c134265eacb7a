package unnamed;

/** The app's features that have their own object. */
public final class FeatureRegistry {

    private FeatureRegistry() {
    }

    public static Object getMiDriveFeature() {
        return new MiDriveFeature(new Features(AppContext.get()));
    }
}
