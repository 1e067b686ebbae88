package app.search;

/**
 * When run, it only dismisses the owner's search dialog.
 */
public class ClearCallbackRunnable implements Runnable {
    public final SearchDialog2 owner;
    public ClearCallbackRunnable(SearchDialog2 owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.dismiss();
    }
}
