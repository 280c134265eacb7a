/*
 * Converts degrees to quarter turns 0–3: -90 gives 3, and 45 gives 0.
 */
package unnamed;

public final class Rotations {
    public static int fromDegrees(int degrees) {
        return ((degrees % 360 + 360) % 360) / 90;
    }
}
