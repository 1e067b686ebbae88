/*
 * Opens a single-choice dialog for one chooser row in the filter form and records the picked
 * option in the panel's selection, updating the row text and dropdown buttons without reloading
 * the feed.
 */
package app.feed.filter;

import android.content.Context;
import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.ColorArrayAdapter;
import com.zallavia.app.widgets.styled.StyledChooserDialog;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;

public class OptionRowClickListener implements View.OnClickListener {
	public final FilterPanel panel;
	public final String filterKey;
	public final ResultList options;
	public final Context context;
	public final ResponseMap spec;
	public final StyledTableInfoRow row;

	public OptionRowClickListener(FilterPanel panel, String filterKey, ResultList options, Context context, ResponseMap spec, StyledTableInfoRow row) {
		this.panel = panel;
		this.filterKey = filterKey;
		this.options = options;
		this.context = context;
		this.spec = spec;
		this.row = row;
	}

	@Override
	public void onClick(View view) {
		FilterPanel.FilterEntry fent = panel.selectedFilters.get(filterKey);
		String defaultValue = fent == null ? null : fent.value;
		ApiListViewAdapter adapter;
		// The "color" key gets a color adapter built on the feed activity. Every other key gets a
		// value/label adapter on the stored context.
		if ("color".equals(filterKey)) {
			adapter = new ColorArrayAdapter(panel.feed.getActivity(), options);
		} else {
			adapter = new ApiListViewAdapter<>(context, options, "value", "label", null, null);
		}
		StyledChooserDialog chooser = new StyledChooserDialog<>(context);
		chooser.setDialogTitle( (String) spec.get("label") );
		chooser.setAdapterWithSingle(adapter, new StyledChooserDialog.OnSingleChosenListener() {
			@Override
			public void onChosen(Object key, CharSequence label, Object end) {
				String value = (String) key;
				ResponseMap optionMap = (ResponseMap) end;
				String msg = "filter Selected: "+value+" "+label+" "+optionMap;
				FilterPanel.FilterEntry existingVal = panel.selectedFilters.get(filterKey);
				// Picking the value already selected changes nothing.
				if (existingVal != null && existingVal.value != null && existingVal.value.equals(value))
					return;
				// A blank key or value removes the entry instead of storing it, but the row text
				// is still set from the option map.
				if (filterKey != null && filterKey.length() > 0 && value != null && value.length() > 0) {
					FilterPanel.FilterEntry fent = new FilterPanel.FilterEntry();
					fent.key = filterKey;
					fent.value = value;
					fent.label = (String) optionMap.get("label");

					panel.selectedFilters.put(filterKey, fent);
				} else {
					panel.selectedFilters.remove(filterKey);
				}
				row.setText((String) optionMap.get("label"));
				FilterPanel.updateDropdownButtons(panel);
			}
		}, true, defaultValue == null ? "" : defaultValue);
		chooser.show();
	}
}
