/*
 * Opens or closes the filter dropdown from the filter bar, closing an open sort dropdown first.
 */
package app.feed.filter;

import android.view.View;

import java.util.HashMap;

public class FilterToggleClickListener implements View.OnClickListener {
	public final FilterPanel panel;

	public FilterToggleClickListener(FilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		if (!panel.feed.isAdded())
			return;
		// The filter dropdown is built lazily on the first tap.
		if (panel.filterDropdown == null)
			panel.buildFilterDropdown();
		if (panel.filterDropdown.isShown()) {
			panel.filterDropdown.cancel();
		} else {
			if (panel.sortDropdown != null && panel.sortDropdown.isShown())
				panel.sortDropdown.cancel();
			if (panel.scrollAttach != null) {
				panel.scrollAttach.fold(panel.feed.feedList);
			}
			panel.refreshRows();
			// The snapshot is taken after refreshRows and before show, so cancelling restores this
			// state and apply starts disabled.
			panel.savedFilters = new HashMap<>(panel.selectedFilters);
			panel.filterDropdown.setPositiveButtonEnabled(false);
			panel.filterDropdown.show();
		}
	}
}
