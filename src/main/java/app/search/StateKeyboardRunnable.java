/*
 * Posted to the zip field after a state pick, it opens the soft keyboard there using the
 * listener's input manager.
 */
package app.search;

public class StateKeyboardRunnable implements Runnable {
    public final StateSelectListener listener;

    public StateKeyboardRunnable(StateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.inputMethodManager.showSoftInput(listener.outer.zipField, 0);

    }
}
