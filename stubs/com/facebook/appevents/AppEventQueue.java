// Stand-in for the Facebook SDK's app event queue: the executor that flushes run on.
package com.facebook.appevents;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppEventQueue {
    public static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    private AppEventQueue() {
    }

    /**
     * Stands in for the SDK's unnamed task that flush(reason) runs on that executor; the events
     * only went to the log, so nothing is left to send.
     */
    public static final class FlushTask implements Runnable {
        public final FlushReason reason;

        public FlushTask(FlushReason reason) {
            this.reason = reason;
        }

        @Override
        public void run() {
        }
    }
}
