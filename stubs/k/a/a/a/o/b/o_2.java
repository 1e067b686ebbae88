// Stand-in for Fabric's executor shutdown hook (io.fabric.sdk.android, not served): stops an executor, waiting a while for its tasks.
// In the library it is an anonymous class inside ExecutorUtils.addDelayedShutdownHook, with no name to put back: the shrunk name stays.
package k.a.a.a.o.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class o_2 implements Runnable {
    private final ExecutorService executor;
    private final long timeout;
    private final TimeUnit unit;

    public o_2(String name, ExecutorService executor, long timeout, TimeUnit unit) {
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
