/*
 * Toggles the sort dropdown from the sort bar, building it lazily on first use.
 */
package app.feed.filter;

import android.view.View;

public class SortToggleClickListener implements View.OnClickListener {
	public final FilterPanel panel;

	public SortToggleClickListener(FilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		if (!panel.feed.isAdded())
			return;
		if (panel.sortDropdown == null)
			panel.buildSortDropdown();
		if (panel.sortDropdown.isShown()) {
			panel.sortDropdown.cancel();
		} else {
			// Cancelling the filter dropdown restores its snapshot, so unapplied filter edits are
			// dropped when the sort list opens.
			if (panel.filterDropdown != null && panel.filterDropdown.isShown())
				panel.filterDropdown.cancel();
			if (panel.scrollAttach != null)
				panel.scrollAttach.fold(panel.feed.feedList);
			panel.updateSortBar();
			panel.sortDropdown.show();
		}
	}
}
