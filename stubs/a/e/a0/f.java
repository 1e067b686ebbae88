// Stand-in for the Facebook SDK's app event queue: the executor that flushes run on.
package a.e.a0;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class f {
    public static final Executor b = Executors.newSingleThreadExecutor();

    private f() {
    }
}
