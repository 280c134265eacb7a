package unnamed;

import kotlin.reflect.KDeclarationContainer;

/**
 * Interface that provides an access to the corresponding Java class.
 */
public interface ClassBasedDeclarationContainer extends KDeclarationContainer {
    /**
     * The corresponding Java class for this Kotlin class.
     */
     Class<?> getJClass();
    
}
