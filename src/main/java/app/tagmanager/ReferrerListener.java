package app.tagmanager;

import app.tagmanager.b;
import app.tagmanager.w0;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/** Reads the referrer query parameter from the url of a message and passes it on. */
public final class ReferrerListener implements b.b_2 {
  public final Context context;

  public ReferrerListener(Context context) {
    this.context = context;
  }

  /** Takes the url from "gtm.url" or from the "url" entry of the "gtm" map. */
  @Override
  public final void a(Map<String, Object> objectMap) {
    // "gtm.url" takes precedence. The nested "gtm" map is read only when it is absent.
    Object o = objectMap.get("gtm.url");
    if (o == null) {
      Object o1 = objectMap.get("gtm");
      if (o1 != null && o1 instanceof Map) {
        o = ((Map) o1).get("url");
      }
    }
    if (o != null && o instanceof String) {
      // Urls that are not strings are ignored. When the url has no referrer parameter, nothing is
      // passed on.
      String s = Uri.parse((String) o).getQueryParameter("referrer");
      if (s != null) {
        w0.b(context, s);
      }
    }
  }
}
