/*
 * Pending result for one container id. The constructor builds the storage, the j2 callback, the
 * settings and the timing helper. refresh() records a new resource and its timestamp, schedules
 * the next refresh through resourceCallback, then creates the shared i4 holder or updates it.
 * createFailedResult hands back that holder whenever one exists, instead of a result that carries
 * only a status. Methods that change mutable state are synchronized on this instance. holder is
 * volatile, so the unsynchronized createFailedResult reads the latest holder.
 */
package app.tagmanager;

import app.tagmanager.a_2;
import app.tagmanager.c;
import app.tagmanager.c2;
import app.tagmanager.e;
import app.tagmanager.e2;
import app.tagmanager.g1;
import app.tagmanager.h;
import app.tagmanager.i1;
import app.tagmanager.i4;
import app.tagmanager.i_2;
import app.tagmanager.j2;
import app.tagmanager.j_2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ContainerLoadResult extends BasePendingResult {
    public volatile i4 holder;
    public volatile boolean scheduleRefreshAttempted;
    public final h handler;
    public final c config;
    public final j_2 timing;
    public final int flags;
    public final Context context;
    public final String containerId;
    public long lastRefreshTime;
    public String containerVersion;
    public i_2 store;
    public j2 resourceCallback;
    public a.g.a.b.h.g.n2 settings;
    public a.g.a.b.h.g.k2 containerResource;
    public final a.g.a.b.d.q.a_2 clock;
    public e policy;
    public final e2 rateLimiter;
    public final Looper looper;

    public ContainerLoadResult(Context context, c config, Looper looper, String containerId, int flags, TagManagerOptions options) {
        // A null looper falls back to the main looper, and the same choice is stored in looper for
        // the holders created in refresh().
        super(looper == null ? Looper.getMainLooper() : looper);
        this.context = context;
        this.config = config;
        this.looper = looper == null ? Looper.getMainLooper() : looper;
        this.containerId = containerId;
        this.flags = flags;
        this.store = new ResourceStorage(context, containerId);
        this.resourceCallback = new j2(context, containerId, options);
        this.settings = new a.g.a.b.h.g.n2(context);
        this.handler = new h(this, null);
        this.containerResource = new a.g.a.b.h.g.k2();
        this.clock = a.g.a.b.d.q.b.a;
        this.rateLimiter = new g1("refreshing", a.g.a.b.d.q.b.a);
        this.timing = new j_2(context, containerId);
        // When c2 is in CONTAINER or CONTAINER_DEBUG mode for this id, c2.a().c is saved at once;
        // lastRefreshTime is still 0 here, so the saved wrapper's c is 0.
        if (isPreviewOfContainer()) {
            saveResource(c2.a().c);
        }
        settings.a = options.serverUrl;
    }

    public final synchronized void refresh(a.g.a.b.h.g.k2 resource, long timestamp, boolean fromDisk) {
        // When d() is true and no holder exists yet, the resource is dropped without storing or
        // scheduling anything.
        if (d() && holder == null) {
            return;
        }
        containerResource = resource;
        lastRefreshTime = timestamp;
        // The delay is 12 h plus timing.a(2 h, 72 h). Example: if that adds 0 and the resource is
        // 13 h old, nextRefresh minus now is -1 h, which clamps to 0, so the refresh is scheduled
        // at once. A brand-new resource gets the full refreshDelay.
        long refreshDelay = 43200000L + timing.a(7200000L, 259200000L);
        long nextRefresh = lastRefreshTime + refreshDelay;
        a.g.a.b.d.q.a_2 currentTime = clock;
        // A null clock raises NullPointerException before any state beyond containerResource and
        // lastRefreshTime has changed.
        if (currentTime == null) {
            throw null;
        }
        scheduleRefresh(Math.max(0, Math.min(refreshDelay, nextRefresh - System.currentTimeMillis())));
        a_2 resourceInfo = new a_2(context, config.c, containerId, timestamp, resource);
        // Only the first refresh creates the holder. Later refreshes pass new info to the same
        // object, so callers keep the holder they already have.
        if (holder == null) {
            holder = new i4(config, looper, resourceInfo, handler);
        } else {
            holder.a(resourceInfo);
        }
        // The holder is delivered only when d() is false and policy.a accepts the new info.
        if (!d() && policy.a(resourceInfo)) {
            a(holder);
        }
    }

    public final synchronized void setContainerVersion(String version) {
        containerVersion = version;
        if (resourceCallback != null) {
            resourceCallback.a(version);
        }
    }

    /**
     * The write is queued on the storage executor, so the caller does not wait for file I/O. The
     * cast throws ClassCastException if store was replaced by another i_2 type.
     */
    public final synchronized void saveResource(a.g.a.b.h.g.k2 resource) {
        if (store != null) {
            a.g.a.b.h.g.m2 wrapper = new a.g.a.b.h.g.m2();
            wrapper.c = lastRefreshTime;
            wrapper.d = new a.g.a.b.h.g.i2();
            wrapper.e = resource;
            ResourceStorage storage = (ResourceStorage) store;
            storage.executor.execute(new ResourceSaveTask(storage, wrapper));
        }
    }

    public final synchronized String getContainerVersion() {
        return containerVersion;
    }

    /**
     * With no resourceCallback, nothing is scheduled.
     */
    public final synchronized void scheduleRefresh(long delay) {
        if (resourceCallback == null) {
            int ignored = i1.a.a;
            return;
        }
        resourceCallback.a(delay, containerResource.e);
    }

    /**
     * A holder that is already loaded wins over the failure status.
     */
    public final i4 createFailedResult(Status status) {
        if (holder != null) {
            return holder;
        }
        if (status == Status.h) {
            int ignored = i1.a.a;
        }
        return new i4(status);
    }

    /**
     * ResourceLoadTask applies the same mode test, comparing against its resourceName.
     */
    public final boolean isPreviewOfContainer() {
        c2 manager = c2.a();
        return (manager.a_5 == c2.a_2.CONTAINER_DEBUG || manager.a_5 == c2.a_2.CONTAINER) && containerId.equals(manager.b);
    }

    @Override
    public final a.g.a.b.d.h.h a(Status status) {
        return createFailedResult(status);
    }
}
