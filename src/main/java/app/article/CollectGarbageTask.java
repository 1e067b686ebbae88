/*
 * Runnable that resets the presenter and then asks the JVM for garbage collection;
 * SaleInfoClickListener posts it with a delay.
 */
package app.article;

public final class CollectGarbageTask implements Runnable {
    public final ThingDetailView presenter;

    @Override
    public final void run() {
        presenter.reset();
        System.gc();
    }

    public CollectGarbageTask(ThingDetailView presenter) {
        this.presenter = presenter;
    }
}
