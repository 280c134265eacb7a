package unnamed;

import kotlin.Pair;

public final class Pairs {

  /**
   * Lets the type arguments be inferred from the two values.
   */
  public static final <A, B> Pair<A, B> of(final A a, final B b) {
    return new Pair<A, B>(a, b);
  }

}
