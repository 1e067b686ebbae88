// Stand-in for Fabric's executor helpers (io.fabric.sdk.android, not served), as far as the delayed shutdown hook goes:
// it stops an executor, waiting a while for its tasks. In the library the hook is an anonymous class inside
// ExecutorUtils.addDelayedShutdownHook; here it is named for what it does.
package io.fabric.sdk.android.services.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {
    private ExecutorUtils() {
    }

    public static final class DelayedShutdownHook implements Runnable {
        private final ExecutorService executor;
        private final long timeout;
        private final TimeUnit unit;

        public DelayedShutdownHook(String name, ExecutorService executor, long timeout, TimeUnit unit) {
            this.executor = executor;
            this.timeout = timeout;
            this.unit = unit;
        }

        @Override
        public void run() {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(timeout, unit)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
}
