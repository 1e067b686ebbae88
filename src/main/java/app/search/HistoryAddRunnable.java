package app.search;

public class HistoryAddRunnable implements Runnable {
    public final SearchController owner;
    public final String txt;
    public HistoryAddRunnable(SearchController owner, String txt) {
        this.owner = owner;
        this.txt = txt;
    }

    @Override
    public void run() {
        // Dismisses first, then adds txt to the adapter's search history.
        SearchController.dismissBase(owner);
        owner.adapter.addHistory(txt);
    }
}
