/*
 * Macro that always yields the fixed string "4.00", ignoring its parameters, and whose a() reports
 * true.
 */
package app.tagmanager;

import app.tagmanager.j0;
import app.tagmanager.v3;

import java.util.Map;

public final class GtmVersionMacro extends j0 {
    public static final String ID = a.g.a.b.h.g.a_2.GTM_VERSION.a;

    public GtmVersionMacro() {
        super(ID);
    }

    @Override
    public final a.g.a.b.h.g.l2 a(Map<String, a.g.a.b.h.g.l2> parameters) {
        return v3.b("4.00");
    }

    @Override
    public final boolean a() {
        return true;
    }
}
