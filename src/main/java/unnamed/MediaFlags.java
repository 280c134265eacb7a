/*
 * Tests single bits of a flag mask, value 1 and value 2; a mask of 3 has both.
 */
package unnamed;

public class MediaFlags {
	public static boolean hasFlagTwo(int mediaFlags) {
		return (mediaFlags & 2) == 2;
	}

	public static boolean hasFlagOne(int mediaFlags) {
		return (mediaFlags & 1) == 1;
	}
}
