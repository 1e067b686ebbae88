/*
 * Stores the value and label reported by a price row as the selection for its filter key and
 * refreshes the dropdown buttons, without reloading the feed.
 */
package app.feed.filter;

import com.zallavia.app.widgets.PriceSelectorView;

public class PriceChangeHandler implements PriceSelectorView.OnPriceChangeListener {
	public final FilterPanel panel;
	public final String filterKey;

	public PriceChangeHandler(FilterPanel panel, String filterKey) {
		this.panel = panel;
		this.filterKey = filterKey;
	}

	@Override
	public void onPriceChange(int minPrice, int maxPrice, String newValue, String newLabel) {
		FilterPanel.FilterEntry existingVal = panel.selectedFilters.get(filterKey);
		// An unchanged value is ignored.
		if (existingVal != null && existingVal.value != null && existingVal.value.equals(newValue))
			return;
		// An empty value removes the entry. The int bounds are not stored.
		if (filterKey != null && filterKey.length() > 0 && newValue != null && newValue.length() > 0) {
			FilterPanel.FilterEntry fent = new FilterPanel.FilterEntry();
			fent.key = filterKey;
			fent.value = newValue;
			fent.label = newLabel;
			panel.selectedFilters.put(filterKey, fent);
		} else {
			panel.selectedFilters.remove(filterKey);
		}
		FilterPanel.updateDropdownButtons(panel);
	}
}
