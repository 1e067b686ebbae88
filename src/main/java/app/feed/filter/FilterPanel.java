/*
 * Keeps the user's filter and sort choices in selectedFilters and builds two dropdowns: a form of
 * filter rows generated from server-supplied spec maps, and a list of sort options. setSpecs
 * supplies the specs and rebuilds the dropdowns only when a spec's type, key, label or options
 * change. Row listeners edit selectedFilters directly. The savedFilters snapshot, taken when the
 * filter dropdown opens, lets cancel undo those edits and enables the apply button only when
 * something changed. reloadFeed combines the selection with extra URL parameters into a query
 * string, updates both bar texts and asks the feed to load. The sort entry under "sort_by_price"
 * is kept apart from filters in summaries, while postal_code and city entries survive a clear.
 */
package app.feed.filter;

import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import com.zallavia.app.activities.thingfeed.NoticeTopBarView;
import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.extscroll.ScrollTopAttachable;
import com.zallavia.app.widgets.styled.StyledDropdownView;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableEditTextRow;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;
import com.zallavia.app.widgets.styled.StyledTablePriceSelectorRow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class FilterPanel {
	public static final String[] FILTER_KEYS = {
		"query",
		"discount",
		"price"
	};
	public ThingFeedFragment feed = null;
	/**
	 * When set, both toggle listeners fold it against the feed list before opening a dropdown.
	 */
	public ScrollTopAttachable scrollAttach = null;

	/**
	 * Each spec is a map read for "key", "type", "label", "options" and, for the sort spec,
	 * "selected". It is null until setSpecs runs, and while it is null both dropdowns show only a
	 * spinner.
	 */
	public ResultList filterSpecs = null;
	/**
	 * The map key decides whether an entry counts as a sort key or a location key, and which URL
	 * params it overrides. The entry's own key field is what reloadFeed writes into the query, and
	 * every listener shown sets both to the same string.
	 */
	public HashMap<String, FilterEntry> selectedFilters = new HashMap<>();
	/**
	 * The cancel listener restores selectedFilters from it and then nulls it. The apply button is
	 * enabled only while selectedFilters is unequal to it.
	 */
	public HashMap<String, FilterEntry> savedFilters; // copy of selectedFilters when the filter dialog was opened
	public NoticeTopBarView filterBar = null;
	public StyledDropdownView filterDropdown = null;
	public StyledTable filterTable = null;
	public NoticeTopBarView sortBar = null;
	public StyledDropdownView sortDropdown = null;
	public FrameLayout container = null;
	/** The dropdown the host last opened; the host clears it when it hands the panel its bars. */
	public StyledDropdownView currentMenu = null;
	public ApiListViewAdapter<String> sortAdapter = null;

	/**
	 * Maps a filter key to the view id of the row built for it. Keys that got no row are absent,
	 * and refreshRows skips them.
	 */
	public HashMap<String, Integer> rowIds = null;

	/**
	 * One chosen value together with its display label. The three-field equals is what lets map
	 * equality against savedFilters notice a change of label or value.
	 */
	public static class FilterEntry {
		public String key;
		public String value;
		public String label;

		@Override
		public boolean equals(Object other) {
			if (other == this)
				return true;
			if (other == null || ! (other instanceof FilterEntry))
				return false;
			FilterEntry cast = (FilterEntry) other;
			// Each field is compared null-safely. For example, key "color", value "red" and label
			// null equals another such entry, but a null label and an empty label count as
			// different.
			return ((key == null && cast.key == null) || (key != null && key.equals(cast.key))) &&
				((value == null && cast.value == null) || (value != null && value.equals(cast.value))) &&
				((label == null && cast.label == null) || (label != null && label.equals(cast.label)));
		}
	}

	/**
	 * Extra parameters that reloadFeed appends for every key the user has not selected. It is null
	 * when there are none.
	 */
	public HashMap<String, String> urlParams = null;

	public FilterPanel(ThingFeedFragment feed) {
		this.feed = feed;
	}

	/**
	 * Each '&' piece is split at its first '='. For example, "a=1&b&&c=x=y" gives a→"1", b→"" and
	 * c→"x=y", and the empty piece is skipped. Values are stored undecoded, and a later duplicate
	 * key overwrites an earlier one.
	 */
	public void parseQueryString(String queryString, boolean reload) {
		if (queryString == null || queryString.length() == 0 ) {
			urlParams = null;
		} else {
			urlParams = new HashMap<>();
			int i;
			for (String p : queryString.split("&")) {
				if (p.length() == 0)
					continue;
				i = p.indexOf('=');
				if (i < 0) {
					urlParams.put(p, "");
				} else {
					urlParams.put(p.substring(0, i), p.substring(i + 1));
				}
			}
		}
		if (reload)
			reloadFeed();
	}

	public final boolean isSortKey(String key) {
		return "sort_by_price".equals(key);
	}

	public boolean empty = false;

	/**
	 * Sort and location entries don't count. For example, {sort_by_price, city} gives false, and
	 * adding "color" makes it true. The clear button is enabled from this.
	 */
	public final boolean hasActiveFilters() {
		for (String key : selectedFilters.keySet()) {
			if (!isSortKey(key) && !isLocationKey(key))
				return true;
		}
		return false;
	}

	/**
	 * Labels of non-sort entries are joined with ", " in HashMap iteration order, so their order
	 * is unspecified. Entries without a label are skipped, labelled location entries are included,
	 * and a string resource is the fallback.
	 */
	public final CharSequence filterSummary() {
		StringBuilder desc = new StringBuilder();
		FilterEntry fent;
		for (String keyName : selectedFilters.keySet()) {
			fent = selectedFilters.get(keyName);
			if (fent == null)
				continue;
			if (fent.label == null || fent.label.length() <= 0 || isSortKey(keyName))
				continue;
			if (desc.length() > 0)
				desc.append(", ");
			desc.append(fent.label);
		}
		if (desc.length() == 0)
			desc.append(feed.getString(2131755471));
		return desc;
	}

	/**
	 * Mirrors filterSummary but keeps only the sort key's label, so at most one label appears.
	 */
	public final CharSequence sortSummary() {
		StringBuilder desc = new StringBuilder();
		FilterEntry fent;
		for (String keyName : selectedFilters.keySet()) {
			fent = selectedFilters.get(keyName);
			if (fent == null)
				continue;
			if (fent.label == null || fent.label.length() <= 0 || !isSortKey(keyName))
				continue;
			if (desc.length() > 0)
				desc.append(", ");
			desc.append(fent.label);
		}
		if (desc.length() == 0)
			desc.append(feed.getString(2131756072));
		return desc;
	}

	/**
	 * Returns the first spec keyed "sort_by_price". It returns null before specs arrive or when
	 * none is a sort spec, which also keeps the sort bar disabled in setBarsEnabled.
	 */
	public final ResponseMap findSortSpec() {
		if (filterSpecs == null)
			return null;
		ResponseMap spec;
		String keyName;
		for (int i=0; i<filterSpecs.size(); i++) {
			spec = filterSpecs.get(i);
			keyName = (String) spec.get("key");
			if (isSortKey(keyName))
				return spec;
		}
		return null;
	}

	/**
	 * Does nothing while the fragment is detached. A single pass over the selection builds the
	 * filter summary, the sort summary and the query.
	 */
	public final void reloadFeed() {
		if (!feed.isAdded())
			return;
		FilterEntry fent;
		StringBuilder desc = new StringBuilder();
		StringBuilder sdesc = new StringBuilder();
		StringBuilder query = new StringBuilder();
		for (String keyName : selectedFilters.keySet()) {
			fent = selectedFilters.get(keyName);
			if (fent == null)
				continue;
			if (fent.label != null && fent.label.length() > 0) {
				if (isSortKey(keyName)) {
					if (sdesc.length() > 0)
						sdesc.append(", ");
					sdesc.append(fent.label);
				} else {
					if (desc.length() > 0)
						desc.append(", ");
					desc.append(fent.label);
				}
			}
			// Every non-null entry reaches the query, even one without a label. Only the value is
			// Uri-encoded. For example, {sort_by_price:"asc", color:"red"} gives
			// "&sort_by_price=asc&color=red" in map order, with a leading '&'.
			query.append('&')
				.append(fent.key)
				.append('=')
				.append(Uri.encode(fent.value));
		}
		if (urlParams != null) {
			for (String key : urlParams.keySet()) {
				// A selected key overrides a URL param of the same name. Remaining URL values are
				// appended exactly as parseQueryString stored them.
				if (selectedFilters.containsKey(key))
					continue;
				query.append('&')
					.append(key)
					.append('=')
					.append(urlParams.get(key));
			}
		}
		if (desc.length() == 0)
			desc.append(feed.getString(2131755471));
		if (sdesc.length() == 0)
			sdesc.append(feed.getString(2131756072));
		if (filterBar != null)
			filterBar.setText(desc);
		if (sortBar != null)
			sortBar.setText(sdesc);
		// Forwards the empty flag of the fragment's own panel, not necessarily this one, before
		// loading.
		if (feed.filterPanel != null)
			feed.setEmpty(feed.filterPanel.empty);
		feed.loadFeed(feed.getFeedId(), query.toString(), true);
	}

	// show the selected filter values in the rows of the filter table
	public final void refreshRows() {
		// Reads rowIds, filterTable and filterDropdown, so buildFilterDropdown must already have
		// run with specs.
		if (filterSpecs == null)
			return;
		ResponseMap spec;
		String keyName;
		String typeName;
		int rowId;
		for (int idx=0; idx<filterSpecs.size(); idx++) {
			spec = filterSpecs.get(idx);
			keyName = (String) spec.get("key");
			// Specs that got no row, such as the sort spec, unsupported types or empty option
			// lists, are skipped.
			if (!rowIds.containsKey(keyName))
				continue;
			typeName = (String) spec.get("type");
			if (typeName != null)
				typeName = typeName.toLowerCase();
			rowId = rowIds.get(keyName);
			if ("price__dontuse".equals(keyName)) {
				StyledTablePriceSelectorRow priceRow = (StyledTablePriceSelectorRow) filterTable.getRowViewOfId(rowId);
				if (priceRow != null) {
					FilterEntry fent = selectedFilters.get(keyName);
					priceRow.setSelection( fent != null ? fent.value : null );
				}
			} else if ("option".equals(typeName)) {
				StyledTableInfoRow row = (StyledTableInfoRow) filterTable.getRowViewOfId(rowId);
				if (row != null) {
					ResultList options = spec.getList("options");
					FilterEntry fent = selectedFilters.get(keyName);
					String defaultValue = fent == null ? null : fent.value;
					String defaultLabel = null;
					if (defaultValue != null) {
						ResponseMap optionMap;
						for (int i = 0; i < options.size(); i++) {
							optionMap = options.get(i);
							if (defaultValue.equals((String) optionMap.get("value"))) {
								defaultLabel = (String) optionMap.get("label");
								break;
							}
						}
					} else if (options.size() > 0) {
						defaultLabel = (String) options.get(0).get("label");
					}
					row.setText(defaultLabel);
				}
			} else if ("string".equals(typeName) || "text".equals(typeName) || "int".equals(typeName)) {
				StyledTableEditTextRow editRow = (StyledTableEditTextRow) filterTable.getRowViewOfId(rowId);
				if (editRow != null) {
					FilterEntry fent = selectedFilters.get(keyName);
					String defaultValue = fent == null ? null : fent.value;
					editRow.setText(defaultValue);
				}
			}
		}
		// Apply is enabled only when the selection differs from the snapshot. Clear is enabled
		// only when a non-sort, non-location filter exists.
		filterDropdown.setPositiveButtonEnabled(! selectedFilters.equals(savedFilters));
		filterDropdown.setNegativeButtonEnabled( hasActiveFilters() );
		updateFilterBar();
	}

	public final void updateFilterBar() {
		if (filterBar != null)
			filterBar.setText(filterSummary());
	}

	public final void updateSortBar() {
		if (sortBar != null)
			sortBar.setText(sortSummary());
	}

	/**
	 * Each call creates a fresh hidden dropdown attached to container and sortBar. Without specs
	 * it shows a spinner and leaves sortAdapter unset. Without a sort spec the dropdown stays
	 * empty.
	 */
	public final void buildSortDropdown() {
		sortDropdown = new StyledDropdownView(feed.getActivity());
		sortDropdown.setBackgroundColor(-197380);
		sortDropdown.setContainerView(container, false);
		sortDropdown.setBarView(sortBar);
		sortDropdown.setVisibility(View.GONE);
		if (filterSpecs == null) {
			sortDropdown.showSpinner();
			return;
		}
		ResponseMap sortSpecs = findSortSpec();
		if (sortSpecs == null)
			return;

		ResultList options = sortSpecs.getList("options");
		sortAdapter = new ApiListViewAdapter<>(
			feed.getActivity(),
			options,
			"value",
			"label",
			null,
			null
		);
		// Unlike filters, a sort choice takes effect at once with no apply step. Re-picking the
		// current value only closes the list, a blank value removes the entry, and any other value
		// replaces it before reloading.
		sortDropdown.setListView(sortAdapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = sortAdapter.getIdAtPosition(position);
				CharSequence labelSeq = sortAdapter.getLabelAtPosition(position);
				sortAdapter.setSelectedId(key);
				sortDropdown.dismiss();
				FilterEntry existingVal = selectedFilters.get("sort_by_price");
				if (existingVal != null && existingVal.value != null && existingVal.value.equals(key))
					return;
				if (key != null && key.length() > 0) {
					FilterEntry fent = new FilterEntry();
					fent.key = "sort_by_price";
					fent.value = key;
					fent.label = labelSeq.toString();
					selectedFilters.put("sort_by_price", fent);
				} else {
					selectedFilters.remove("sort_by_price");
				}
				updateSortBar();
				reloadFeed();
			}
		});
		// refresh initial selected price value
		FilterEntry fent = selectedFilters.get("sort_by_price");
		// The preselected option is chosen in this order: the current selection, then the spec's
		// "selected" value, then the first option's value.
		if (fent != null) {
			sortAdapter.setSelectedId(fent.value);
		} else {
			String defaultVal = (String) sortSpecs.get("selected");
			if (defaultVal != null && defaultVal.length() > 0) {
				sortAdapter.setSelectedId(defaultVal);
			} else {
				if (options != null && options.size() > 0)
					sortAdapter.setSelectedId((String) options.get(0).get("value"));
			}
		}
	}

	/**
	 * The sort bar stays disabled whenever there is no sort spec, which includes the time before
	 * specs load.
	 */
	public void setBarsEnabled(boolean value) {
		if (filterBar != null)
			filterBar.setEnabled(value);
		if (sortBar != null)
			sortBar.setEnabled(value && findSortSpec() != null);
	}

	/**
	 * These keys survive the clear button and are ignored by hasActiveFilters.
	 */
	public final boolean isLocationKey(String key) {
		return "postal_code".equals(key) || "city".equals(key);
	}

	/**
	 * Each call replaces the dropdown, and when specs exist also the table and rowIds. setSpecs
	 * relies on this to rebuild the form.
	 */
	public final void buildFilterDropdown() {
		filterDropdown = new StyledDropdownView(feed.getActivity());
		filterDropdown.setBackgroundColor(-197380);
		filterDropdown.setContainerView(container, false);
		filterDropdown.setBarView(filterBar);
		filterDropdown.setVisibility(View.GONE);
		// Apply reloads with the live selection. Since the edits were already made in
		// selectedFilters, nothing needs copying.
		filterDropdown.setPositiveButton(2131756060, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadFeed();
				filterDropdown.dismiss();
			}
		});
		// The iterator's remove lets entries be dropped during the loop without a
		// ConcurrentModificationException. When no active filter exists the dropdown just closes.
		filterDropdown.setNegativeButton(2131756061, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasActiveFilters()) { // preserve location filters
					String keyName;
					for (Iterator<Map.Entry<String, FilterEntry>> it = selectedFilters.entrySet().iterator(); it.hasNext(); ) {
						keyName = it.next().getKey();
						if (!isSortKey(keyName) && !isLocationKey(keyName)) {
							it.remove();
						}
					}
					refreshRows();
					reloadFeed();
				}
				filterDropdown.dismiss();
			}
		});
		// Discards every edit made since the dropdown opened by putting the snapshot back, then
		// re-derives the bar text.
		filterDropdown.setOnCancelListener(new StyledDropdownView.OnCancelListener() {
			@Override
			public void onCancel(StyledDropdownView dropdown) {
				selectedFilters = savedFilters;
				savedFilters = null;
				if (feed.isAdded() && filterBar != null) {
					filterBar.setText(filterSummary());
				}
			}
		});
		if (filterSpecs == null) {
			filterDropdown.showSpinner();
			return;
		}
		// ------- build the filter specification form
		filterTable = new StyledTable(feed.getActivity(), null);
		filterTable.setTableStyle(2);
		rowIds = new HashMap<>();
		// Row ids start at 10000 and rise by one only for rows actually added.
		int rowId = 10000;
		ResponseMap spec;
		String typeName;
		String keyName;
		boolean rowAdded;
		// Holds each key already handled, so for a key that appears twice in the specs the first
		// spec wins and later ones are skipped.
		HashSet<String> stitchedRows = new HashSet<>();
		for (int i=0; i<filterSpecs.size(); i++) {
			spec = filterSpecs.get(i);
			keyName = (String) spec.get("key");
			if (stitchedRows.contains(keyName))
				continue; // we've already counted this row so skip it
			rowAdded = false;
			if (!isSortKey(keyName)) {
				typeName = (String) spec.get("type");
				if (typeName != null) {
					typeName = typeName.toLowerCase();
					FragmentActivity context = feed.getActivity();
					if ("price__dontuse".equals(keyName)) {
						StyledTablePriceSelectorRow priceRow = new StyledTablePriceSelectorRow(context);
						priceRow.setId(rowId);
						priceRow.setOnPriceChangeListener(new PriceChangeHandler(this, keyName));
						filterTable.addRow(priceRow, true, true);
						rowAdded = true;
					} else if ("color".equals(keyName) || "option".equals(typeName)) {
						ResultList options = spec.getList("options");
						if (options != null && options.size() != 0) {
							StyledTableInfoRow infoRow = new StyledTableInfoRow(context);
							infoRow.setRowStyle(2);
							infoRow.setId(rowId);
							infoRow.setTitle((String) spec.get("label"));
							infoRow.setOnClickListener(new OptionRowClickListener(this, keyName, options, context, spec, infoRow));
							filterTable.addRow(infoRow, true, true);
							rowAdded = true;
						}
					} else if ("string".equals(typeName) || "text".equals(typeName) || "int".equals(typeName)) {
						StyledTableEditTextRow editRow = new StyledTableEditTextRow(context);
						editRow.setId(rowId);
						editRow.setTitle((String) spec.get("label"));
						editRow.setHint((String) spec.get("label"));
						// "int" specs get a numeric keyboard, and the other two text types get
						// plain text.
						editRow.setInputType("int".equals(typeName) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
						editRow.setOnTextEditFinishedListener(new TextEditListener(this, keyName, spec));
						filterTable.addRow(editRow, true, true);
						rowAdded = true;
					}
				}
			}
			if (rowAdded) {
				rowIds.put(keyName, rowId);
				++rowId;
			}
			stitchedRows.add(keyName);
		}
		filterDropdown.setContentView(filterTable);
	}

	/**
	 * Row listeners call this after each change. It applies the same button rules as refreshRows,
	 * touching them only once the dropdown exists, and always refreshes the filter bar.
	 */
	public static void updateDropdownButtons(FilterPanel panel) {
		if (panel.filterDropdown != null) {
			panel.filterDropdown.setPositiveButtonEnabled(! panel.selectedFilters.equals(panel.savedFilters));
			panel.filterDropdown.setNegativeButtonEnabled( panel.hasActiveFilters() );
		}
		panel.updateFilterBar();
	}

	/**
	 * Null-safe inequality in which two nulls count as equal.
	 */
	public final boolean differs(Object oldValue, Object newValue) {
		if (oldValue == null && newValue == null)
			return false;
		else if (oldValue == null || newValue == null)
			return true;
		return !oldValue.equals(newValue);
	}

	/**
	 * A null list is ignored and the old specs are kept. A list of the same size whose specs match
	 * index by index in type, key, label and options is also a no-op. The same specs in a new
	 * order count as changed.
	 */
	public void setSpecs(ResultList filterSpecs) {
		if (filterSpecs == null)
			return;
		if (this.filterSpecs != null) {
			// prevent redundant filter creation
			boolean differs = false;
			if (this.filterSpecs.size() == filterSpecs.size()) {
				HashMap<?, ?> currSpec;
				HashMap<?, ?> newSpec;
				for (int i = 0; i < this.filterSpecs.size(); i++) {
					currSpec = this.filterSpecs.get(i);
					newSpec = filterSpecs.get(i);
					if (differs(currSpec.get("type"), newSpec.get("type")) ||
						differs(currSpec.get("key"), newSpec.get("key")) ||
						differs(currSpec.get("label"), newSpec.get("label")) ||
						differs(currSpec.get("options"), newSpec.get("options"))) {
						differs = true;
						break;
					}
				}
			} else {
				differs = true;
			}
			if (!differs)
				return;
		}
		this.filterSpecs = filterSpecs;
		// A dropdown is rebuilt only if it was built before. refreshRows then fills the new rows
		// from the current selection.
		if (filterDropdown != null) {
			buildFilterDropdown();
			refreshRows();
		} else {
			updateFilterBar();
		}
		if (sortDropdown != null) {
			buildSortDropdown();
		}
		updateSortBar();
	}

}
