/*
 * Macro that yields the version string given at construction, or v3.e when that string is null.
 */
package app.tagmanager;

import app.tagmanager.j0;
import app.tagmanager.v3;

import java.util.Map;

public final class ContainerVersionMacro extends j0 {
  public static final String ID = a.g.a.b.h.g.a_2.CONTAINER_VERSION.a;

  public final String version;

  public ContainerVersionMacro(String version) {
    super(ID);
    this.version = version;
  }

  @Override
  public final a.g.a.b.h.g.l2 a(Map<String, a.g.a.b.h.g.l2> parameters) {
    // v3.e is also what the hash and function-call macros here return on failure.
    if (this.version == null) {
      return v3.e;
    }
    return v3.b(this.version);
  }

  @Override
  public final boolean a() {
    return true;
  }
}
