/*
 * Declares one method that takes a width and a height and returns an int size.
 */
package unnamed;

public class Measurer {

    public int computeSize(int width, int height) {
        throw null;
    }

}
