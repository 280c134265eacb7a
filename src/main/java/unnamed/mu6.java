package unnamed;

/** A suspended computation whose class ModuleNameResolver looks up (the Kotlin Continuation companion). */
public interface mu6 {
}
