/*
 * Macro that yields true only when the tracker's d field is set after its calls and
 * d.isLimitAdTrackingEnabled() reports false; any other case yields false.
 */
package app.tagmanager;

import app.tagmanager.d;
import app.tagmanager.j0;
import app.tagmanager.v3;

import android.content.Context;

import java.util.Map;

public final class AdvertisingIdMacro extends j0 {
  public static final String ID = a.g.a.b.h.g.a_2.ADVERTISING_TRACKING_ENABLED.a;
  public final d tracker;

  public AdvertisingIdMacro(Context context) {
    super(ID);
    this.tracker = d.a(context);
  }

  @Override
  public final a.g.a.b.h.g.l2 a(Map<String, a.g.a.b.h.g.l2> parameters) {
    d tracker = this.tracker;
    if (tracker.d == null) {
      tracker.b();
    } else {
      tracker.c();
    }
    tracker.d();
    // d is read again after the calls above, so if it is still null here the result is false.
    return v3.b(Boolean.valueOf(!(tracker.d == null || tracker.d.isLimitAdTrackingEnabled())));
  }

  @Override
  public final boolean a() {
    return false;
  }
}
