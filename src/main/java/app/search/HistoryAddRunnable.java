/*
 * Dismisses the owner SearchDialog2 and then adds the captured search text to its adapter's
 * history.
 */
package app.search;

public class HistoryAddRunnable implements Runnable {
    public final SearchDialog2 owner;
    public final String txt;
    public HistoryAddRunnable(SearchDialog2 owner, String txt) {
        this.owner = owner;
        this.txt = txt;
    }

    @Override
    public void run() {
        owner.dismiss();
        owner.adapter.addHistory(txt);
    }
}
