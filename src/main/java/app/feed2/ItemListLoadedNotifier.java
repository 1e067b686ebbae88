/*
 * Runs on the loader's handler thread after ItemListLoader finishes. It restarts polling when an
 * active list has items, then answers the callback with either notifyLoaded or onItemsLoaded.
 */
package app.feed2;

public class ItemListLoadedNotifier implements Runnable {
	public final ItemListLoader loader;
	public ItemListLoadedNotifier(ItemListLoader loader) {
		this.loader = loader;
	}
	@Override
	public void run() {
		if (loader.owner.isActive() && loader.owner.items != null && loader.owner.items.size() > 0) {
			loader.owner.scheduleRefresh();
		}

		if (loader.callback != null) {
			if (loader.owner.items != null && loader.owner.items.size() > 0) {
				// Starts at position 0 because the loaded list replaced whatever the owner held
				// before.
				loader.owner.notifyLoaded(0, false, loader.arg);
			}
			else {
				loader.callback.onItemsLoaded(loader.owner, loader.arg);
			}
		}
	}
}
