package app.search;

/**
 * When run, it only calls SearchController.dismissParent for owner.
 */
public class ClearCallbackRunnable implements Runnable {
    public final SearchController owner;
    public ClearCallbackRunnable(SearchController owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        SearchController.dismissParent(owner);
    }
}
