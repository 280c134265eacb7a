package unnamed;

/** Makes class references from Java classes (the Kotlin Reflection companion of cv6). */
public final class qw6 {

    public static <T> cx6<T> b(Class<T> jClass) {
        return new ClassReference<>(jClass);
    }

    public static final class ClassReference<T> implements cx6<T>, cw6 {
        public final Class<T> jClass;

        public ClassReference(Class<T> jClass) {
            this.jClass = jClass;
        }

        @Override
        public Class<?> a() {
            return jClass;
        }
    }
}
