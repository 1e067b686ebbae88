/*
 * Copies the trimmed text of a text or numeric filter row into the panel's selection and refreshes
 * the dropdown buttons, acting only while the filter dropdown is visible.
 */
package app.feed.filter;

import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.styled.StyledTableEditTextRow;

import app.api.request.FancyApi.ResponseMap;

public class TextEditListener implements StyledTableEditTextRow.OnTextEditRowListener {
	public final FilterPanel panel;
	public final String filterKey;
	public final ResponseMap spec;

	public TextEditListener(FilterPanel panel, String filterKey, ResponseMap spec) {
		this.panel = panel;
		this.filterKey = filterKey;
		this.spec = spec;
	}

	@Override
	public void onTextEditChanged(StyledTableEditTextRow row, FancyEditText editText) {
		if (!panel.filterDropdown.isShown())
			return;
		FilterPanel.FilterEntry existingVal = panel.selectedFilters.get(filterKey);
		String value = editText.getText().toString().trim();
		// Blank text removes the entry, and the buttons are refreshed only if an entry actually
		// existed.
		if (value == null || value.length() == 0) {
			if (existingVal != null) {
				panel.selectedFilters.remove(filterKey);
				FilterPanel.updateDropdownButtons(panel);
			}
			return;
		}
		if (existingVal != null && existingVal.value != null && existingVal.value.equals(value))
			return;
		FilterPanel.FilterEntry fent = new FilterPanel.FilterEntry();
		fent.key = filterKey;
		fent.value = value;
		// For example, a spec labelled "Brand" and the text "acme" give the label "Brand: acme",
		// which appears in the filter bar summary.
		fent.label = (String) spec.get("label") + ": " + value;
		panel.selectedFilters.put(filterKey, fent);
		FilterPanel.updateDropdownButtons(panel);
	}
}
