package unnamed;

/**
 * Interface that provides an access to the corresponding Java class.
 */
public interface cw6 extends dx6 {
    /**
     * The corresponding Java class for this Kotlin class.
     */
     Class<?> a();
    
}
