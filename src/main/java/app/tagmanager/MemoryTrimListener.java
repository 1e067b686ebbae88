/*
 * Android memory callback that calls container.d_3.a() when the trim level is
 * TRIM_MEMORY_UI_HIDDEN; the other two callbacks do nothing.
 */
package app.tagmanager;

import app.tagmanager.c;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class MemoryTrimListener implements ComponentCallbacks2 {
  public final c container;

  public MemoryTrimListener(c container) {
    this.container = container;
  }

  @Override
  public final void onTrimMemory(int memoryPressure) {
    // The test is equality, so higher trim levels such as TRIM_MEMORY_BACKGROUND do not trigger
    // the call.
    if (memoryPressure == TRIM_MEMORY_UI_HIDDEN) {
      container.d_3.a();
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {}

  @Override
  public final void onLowMemory() {}
}
