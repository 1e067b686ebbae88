// Stand-in for the crash reporter library's shutdown hook: stops an executor, waiting a while for its tasks.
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
