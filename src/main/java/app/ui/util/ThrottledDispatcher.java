/*
 * Passes values to a callback through a Handler, collapsing bursts so that only the latest of
 * closely spaced values is delivered. A call made within delayMillis of the previous call is
 * delayed until delayMillis after that call. The handler delivers a message only when no newer one
 * is pending. For example, with 300 ms and calls at 0, 100 and 200 ms, messages are due at 0, 300
 * and 400 ms. The 300 ms message is skipped, so only the values sent at 0 and 200 ms arrive.
 */
package app.ui.util;

import android.os.Handler;
import android.os.Message;

public class ThrottledDispatcher<T> {
    public long lastDispatchTime = 0;
    public long delayMillis;
    public ValueCallback<T> callback;
    public DispatchHandler<T> handler;

    public ThrottledDispatcher(long delayMillis, ValueCallback<T> callback) {
        // The Handler binds to the Looper of the thread that constructs it, so construct this on a
        // thread that has one; the callback then runs on that thread.
        handler = new DispatchHandler<T>(this);
        this.delayMillis = delayMillis;
        this.callback = callback;
    }

    public void dispatch(T data) {
        final long time = System.currentTimeMillis();
        final Message msg = Message.obtain(handler, 1, data);
        if (msg == null) {
            // no message could be obtained, deliver right away
            callback.accept(data);
        } else {
            if (time - lastDispatchTime > delayMillis) {
                handler.removeMessages(1);
                handler.sendMessage(msg);
            } else {
                handler.sendMessageDelayed(msg, delayMillis - (time - lastDispatchTime));
            }
            lastDispatchTime = time;
        }
    }

    public static interface ValueCallback<T> {
        void accept(T data);
    }

    public static class DispatchHandler<T> extends Handler {
        public ThrottledDispatcher<T> owner;

        public DispatchHandler(ThrottledDispatcher<T> owner) {
            this.owner = owner;
        }
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (! hasMessages(1)) {
                try {
                    owner.callback.accept((T) msg.obj);
                } catch (ClassCastException ignored) {
                    // should never happen
                }
            }
        }
    }

}
