/*
 * Predicate that holds only when left.a(right) is greater than zero, so a result of zero gives
 * false.
 */
package app.tagmanager;

import app.tagmanager.s1;
import app.tagmanager.u3;

import java.util.Map;

public final class GreaterThanPredicate extends s1 {
  public static final String ID = a.g.a.b.h.g.a_2.GREATER_THAN.a;

  public GreaterThanPredicate() {
    super(ID);
  }

  @Override
  public final boolean a(u3 left, u3 right, Map<String, a.g.a.b.h.g.l2> parameters) {
    return left.a(right) > 0;
  }
}
