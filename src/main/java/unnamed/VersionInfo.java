/*
 * Wraps a version string that is compared as exact text, so "2.4" and "2.4.0" are unequal. of maps
 * null to null, so a missing stored version yields no VersionInfo.
 */
package unnamed;

/** An app version, such as "2.4.1". */
public final class VersionInfo {

    public final String version;

    public VersionInfo(String version) {
        this.version = version;
    }

    public static VersionInfo of(String version) {
        return version == null ? null : new VersionInfo(version);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VersionInfo && version.equals(((VersionInfo) other).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
