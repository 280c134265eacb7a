package unnamed;

public final class cv6 {

	/**
	 * Maps a primitive class to its boxed wrapper, for example int to Integer. A non-primitive
	 * class is returned unchanged.
	 */
	public static final <T> Class<T> a(cx6<T> kClass) {
		jw6.e(kClass, "$this$javaObjectType");
		Class cls = ((cw6) kClass).a();
		if (!cls.isPrimitive()) {
			return cls;
		}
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
			// All nine primitive names, void included, have a case above, so this branch leaves
			// the class as it is.
			default:
				break;
		}
		return cls;
	}

	public static final <T> cx6<T> b(Class<T> jClass) {
		jw6.e(jClass, "$this$kotlin");
		return qw6.b(jClass);
	}
}
