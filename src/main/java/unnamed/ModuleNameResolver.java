/*
 * Finds the name of the Java module that a continuation's class belongs to, calling
 * Class.getModule, Module.getDescriptor and ModuleDescriptor.name through reflection. The three
 * Method handles are looked up once and kept in a static field. If the lookup fails, the
 * EMPTY_INFO sentinel is cached instead, and every later call returns null.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ModuleNameResolver {

    /**
     * Marks a failed lookup; getModuleName compares it by identity.
     */
    public static final ModuleInfo EMPTY_INFO = new ModuleInfo(null, null, null);

    public static ModuleInfo cachedInfo;

    public final String getModuleName(Continuation<?> continuation) {
        try {
            Intrinsics.checkNotNullParameter(continuation, "continuation");
            ModuleInfo moduleInfo = cachedInfo;
            if (moduleInfo == null) {
                // Only the first call resolves the handles; later calls reuse the cached ones.
                moduleInfo = resolveModuleInfo(continuation);
            }
            if (moduleInfo == EMPTY_INFO) {
                return null;
            }
            Method method = moduleInfo.moduleMethod;
            // Each step stops with null on a null result. For example, the descriptor is null for
            // an unnamed module, so classes on the class path yield null rather than a name.
            Object moduleOrNull = method != null ? method.invoke(continuation.getClass()) : null;
            if (moduleOrNull == null) {
                return null;
            }
            Method method2 = moduleInfo.descriptorMethod;
            Object descriptorOrNull = method2 != null ? method2.invoke(moduleOrNull) : null;
            if (descriptorOrNull == null) {
                return null;
            }
            Method method3 = moduleInfo.nameMethod;
            Object obj = method3 != null ? method3.invoke(descriptorOrNull) : null;
            return obj instanceof String ? (String) obj : null;
        } catch (Throwable thrown) {
            // Exceptions from invoke, such as InvocationTargetException, propagate unwrapped and
            // unchecked instead of being turned into null.
            throw rethrow(thrown);
        }
    }

    public final ModuleInfo resolveModuleInfo(Continuation<?> continuation) {
        ModuleInfo moduleInfo;
        try {
            // A missing method or class throws here, and the catch turns that into EMPTY_INFO;
            // both classes are loaded through the continuation's class loader.
            Method getModuleMethod = Class.class.getDeclaredMethod("getModule", new Class[0]);
            Method getDescriptorMethod = continuation.getClass().getClassLoader()
                    .loadClass("java.lang.Module").getDeclaredMethod("getDescriptor", new Class[0]);
            Method getNameMethod = continuation.getClass().getClassLoader()
                    .loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name", new Class[0]);

            moduleInfo = new ModuleInfo(getModuleMethod, getDescriptorMethod, getNameMethod);
        } catch (Exception e) {
            moduleInfo = EMPTY_INFO;
        }
        cachedInfo = moduleInfo;
        return cachedInfo;
    }

    // Rethrows reflection exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave without a throws clause; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    public static final class ModuleInfo {
        public final Method descriptorMethod;

        public final Method moduleMethod;

        public final Method nameMethod;

        public ModuleInfo(Method moduleMethod, Method descriptorMethod, Method nameMethod) {
            this.moduleMethod = moduleMethod;
            this.descriptorMethod = descriptorMethod;
            this.nameMethod = nameMethod;
        }
    }

    public static final ModuleNameResolver INSTANCE = new ModuleNameResolver();
}
