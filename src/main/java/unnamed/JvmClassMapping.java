/*
 * Converts between Kotlin KClass objects and Java Class objects. getJavaObjectType returns the
 * boxed wrapper class in place of a primitive class, and returns any other class unchanged.
 */
package unnamed;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class JvmClassMapping {

	public static final <T> Class<T> getJavaObjectType(KClass<T> kClass) {
		Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
		// The cast assumes the KClass implementation exposes its Java class through the Kotlin
		// runtime's ClassBasedDeclarationContainer.
		Class cls = ((ClassBasedDeclarationContainer) kClass).getJClass();
		if (!cls.isPrimitive()) {
			return cls;
		}
		// Example: int.class maps to Integer.class and void.class to Void.class; a primitive name
		// not listed falls through unchanged.
		switch (cls.getName()) {
			case "double":
				cls = Double.class;
				break;
			case "int":
				cls = Integer.class;
				break;
			case "byte":
				cls = Byte.class;
				break;
			case "char":
				cls = Character.class;
				break;
			case "long":
				cls = Long.class;
				break;
			case "void":
				cls = Void.class;
				break;
			case "boolean":
				cls = Boolean.class;
				break;
			case "float":
				cls = Float.class;
				break;
			case "short":
				cls = Short.class;
				break;
			default:
				break;
		}
		return cls;
	}

	public static final <T> KClass<T> getKotlinClass(Class<T> jClass) {
		Intrinsics.checkNotNullParameter(jClass, "$this$kotlin");
		// The Kotlin runtime's Reflection supplies the KClass for the given Java class.
		return Reflection.getOrCreateKotlinClass(jClass);
	}
}
