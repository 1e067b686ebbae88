/*
 * Scrolls the page's scroll view back to its origin, (0, 0), when run.
 */
package app.account.orders;

public class ScrollToTopTask implements Runnable {
    public final OrderDetailView page;

    public ScrollToTopTask(OrderDetailView page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.scrollView.scrollTo(0, 0);
    }
}
