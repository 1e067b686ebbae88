/*
 * Predicate that holds when the first string contains the second; an empty second string always
 * matches.
 */
package app.tagmanager;

import app.tagmanager.k3;

import java.util.Map;

public final class ContainsPredicate extends k3 {
  public static final String ID = a.g.a.b.h.g.a_2.CONTAINS.a;

  public ContainsPredicate() {
    super(ID);
  }

  @Override
  public final boolean a(String value, String substring, Map<String, a.g.a.b.h.g.l2> parameters) {
    return value.contains(substring);
  }
}
