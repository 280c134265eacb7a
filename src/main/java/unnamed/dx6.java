package unnamed;

/** A container of declarations, such as a class (the Kotlin KDeclarationContainer companion). */
public interface dx6 {
}
