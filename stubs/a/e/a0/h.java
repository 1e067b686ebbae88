// Stand-in for the Facebook SDK's flush of logged app events; the events only went to the log, so nothing is left to send.
package a.e.a0;

public final class h implements Runnable {
    public final t reason;

    public h(t reason) {
        this.reason = reason;
    }

    @Override
    public void run() {
    }
}
