/*
 * Declares one callback that maps a ProviderRequest to a type string.
 */
package unnamed;

public interface TypeHandler {
    String getType(ProviderRequest request);
}
