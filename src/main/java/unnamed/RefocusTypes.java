package unnamed;

/** The subtypes of photos taken with a refocus camera: 2 on ZTE devices, 3 on MediaTek ones. */
public final class RefocusTypes {

    public static final int ZTE = 2;
    public static final int MTK = 3;

    private RefocusTypes() {
    }

    public static boolean isZte(int subtype) {
        return subtype == ZTE;
    }

    public static boolean isMtk(int subtype) {
        return subtype == MTK;
    }
}
