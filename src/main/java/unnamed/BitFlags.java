/*
 * Stores boolean flags as bit positions in two longs: one holds the values and one marks which
 * bits have been written, so unwritten bits report the caller's default.
 */
package unnamed;

/** Single bits of a stored set of flags. */
public final class BitFlags {

    public interface Holder {
        long getBits();

        long getWritten();

        void put(long bits, long written);
    }

    private BitFlags() {
    }

    public static void set(Holder flags, long bit, boolean value) {
        // Valid bits are 0 to 63; bit 3 gives mask 8.
        long mask = 1L << bit;
        long bits = value ? flags.getBits() | mask : flags.getBits() & ~mask;
        flags.put(bits, flags.getWritten() | mask);
    }

    public static boolean isSet(Holder flags, long bit, boolean defaultValue) {
        long mask = 1L << bit;
        if ((flags.getWritten() & mask) == 0) {
            return defaultValue;
        }
        return (flags.getBits() & mask) != 0;
    }
}
