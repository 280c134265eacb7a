package unnamed;

public final class Rotations {
    /** Quarter turns clockwise (0 to 3) of an angle in degrees. */
    public static int fromDegrees(int degrees) {
        return ((degrees % 360 + 360) % 360) / 90;
    }
}
