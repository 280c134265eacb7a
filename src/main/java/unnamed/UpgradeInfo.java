package unnamed;

/** The app versions the cloud requires and recommends, when they differ. */
public final class UpgradeInfo {

    public final VersionInfo required;
    public final VersionInfo recommended;

    public UpgradeInfo(VersionInfo required, VersionInfo recommended) {
        this.required = required;
        this.recommended = recommended;
    }

    public static UpgradeInfo of(VersionInfo required, VersionInfo recommended) {
        return new UpgradeInfo(required, recommended);
    }
}
