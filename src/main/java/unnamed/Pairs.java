package unnamed;

public final class Pairs {

  /**
   * Lets the type arguments be inferred from the two values.
   */
  public static final <A, B> qs6<A, B> of(final A a, final B b) {
    return new qs6<A, B>(a, b);
  }

}
