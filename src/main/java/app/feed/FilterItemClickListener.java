/*
 * Handles taps in a FilterMenu's option list by changing the menu's own state. Only options whose
 * isSelectable returns false are acted on, and a null adapter or null option ends the handler at
 * once. An option list with no parent drills down by replacing the list with its children. A child
 * item writes or removes a filter parameter under its parent's key. PriceSortOption sets
 * sort_by_price, and LabelValueOption sets saleCategory.
 */
package app.feed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    public final FilterMenu filterMenu;

    public FilterItemClickListener(FilterMenu filterMenu) {
        this.filterMenu = filterMenu;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FilterMenu filterMenu = this.filterMenu;
        ArrayAdapter<FilterOption> arrayAdapter = filterMenu.optionAdapter;
        if (arrayAdapter != null) {
            FilterOption filterOption = arrayAdapter.getItem(position);
            if (filterOption != null) {
                // A selectable option leaves the menu untouched and skips the notifyDataSetChanged
                // call at the end.
                if (!filterOption.isSelectable()) {
                    if (filterOption instanceof OptionListItem) {
                        OptionListItem listItem = (OptionListItem) filterOption;
                        OptionListItem parent = listItem.parent;
                        boolean clearsFilter = false;
                        // A top-level item switches the menu to its submenu: the empty image is
                        // shown, the reset button and header are hidden, and the adapter is
                        // cleared and then refilled with createChildren(). Clearing first keeps
                        // the old entries out of the new list.
                        if (parent == null) {
                            ImageView imageView = filterMenu.emptyImage;
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                            TextView resetButton = filterMenu.resetButton;
                            if (resetButton != null) {
                                resetButton.setVisibility(View.GONE);
                            }
                            TextView headerText = filterMenu.headerText;
                            if (headerText != null) {
                                headerText.setVisibility(View.GONE);
                            }
                            ArrayAdapter<FilterOption> arrayAdapter2 = filterMenu.optionAdapter;
                            if (arrayAdapter2 != null) {
                                arrayAdapter2.clear();
                            }
                            ArrayAdapter<FilterOption> arrayAdapter3 = filterMenu.optionAdapter;
                            if (arrayAdapter3 != null) {
                                arrayAdapter3.addAll(listItem.createChildren());
                            }
                        } else {
                            // A parent with a null key falls back to the empty-string key.
                            String key = "";
                            String parentKey = parent.getKey();
                            if (parentKey != null) {
                                key = parentKey;
                            }
                            String value2 = filterOption.getValue();
                            // A null or empty value removes the filter. For example, parent key
                            // "size" with value "M" and label "Medium" stores size=M in params and
                            // size=Medium in paramLabels, while the same parent with value ""
                            // removes both size entries.
                            if (value2 == null || value2.length() == 0) {
                                clearsFilter = true;
                            }
                            if (clearsFilter) {
                                filterMenu.params.remove(key);
                                filterMenu.paramLabels.remove(key);
                            } else {
                                Map<String, String> map = filterMenu.params;
                                String value3 = filterOption.getValue();
                                if (value3 == null) {
                                    value3 = "";
                                }
                                map.put(key, value3);
                                filterMenu.paramLabels.put(key, filterOption.getLabel());
                            }
                            // refreshAdapter runs whether the filter was set or removed, which the
                            // top-level branch above does not do.
                            filterMenu.refreshAdapter();
                        }
                    } else if (filterOption instanceof PriceSortOption) {
                        // The fixed sort_by_price key means a new price sort replaces the earlier
                        // one. This branch calls updateViews rather than refreshAdapter.
                        filterMenu.params.put("sort_by_price", ((PriceSortOption) filterOption).getValue());
                        filterMenu.paramLabels.put("sort_by_price", filterOption.getLabel());
                        filterMenu.updateViews();
                    } else if (filterOption instanceof LabelValueOption) {
                        filterMenu.saleCategory = ((LabelValueOption) filterOption).value;
                        filterMenu.refreshAdapter();
                    }
                    // Runs for any non-selectable option, including one that matches none of the
                    // branches above.
                    ArrayAdapter<FilterOption> arrayAdapter4 = filterMenu.optionAdapter;
                    if (arrayAdapter4 != null) {
                        arrayAdapter4.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
