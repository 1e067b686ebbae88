/*
 * Owns the file location of one named resource and the executor that
 * ContainerLoadResult.saveResource queues save tasks on. ResourceLoadTask needs callback set
 * beforehand. After a() shuts the executor down, further execute calls are rejected.
 */
package app.tagmanager;

import app.tagmanager.h1;
import app.tagmanager.i_2;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;

public final class ResourceStorage implements i_2 {
  public final Context context;
  public final String resourceName;
  public h1<a.g.a.b.h.g.m2> callback;
  public final ExecutorService executor;

  public ResourceStorage(Context context, String resourceName) {
    this.context = context;
    this.resourceName = resourceName;
    this.executor = a.g.a.b.h.g.b2.a.a();
  }

  @Override
  public final synchronized void a() {
    this.executor.shutdown();
  }

  public final File getResourceFile() {
    String fileName =
        "resource_" + this.resourceName;
    // The directory is app-private (mode 0 is MODE_PRIVATE) and is created if needed; for example,
    // the name X gives google_tagmanager/resource_X.
    return new File(this.context.getDir("google_tagmanager", 0), fileName);
  }
}
