/*
 * Holds the state of a feed filter menu: a list of options shown through an array adapter, the
 * chosen filter parameters with their display labels, and an optional sale category. setOptions
 * wraps each spec map in an option and calls refreshAdapter, which copies the options into the
 * adapter and then calls updateViews. getView reads params and paramLabels to fill each row's
 * detail text and checkmark. reloadFeed turns params and the sale category into a query string
 * with buildQueryString and hands it to the owning feed through the callback. The view fields used
 * here are null-checked before use.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.SlideUpMenuDialog;

import app.api.request.FancyApi.ResponseMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.data.Category;
import app.feed.filter.FeedCallbackAdapter;
import app.feed.filter.FilterPanel;
import app.feed.filter.ThingFeedFragment;

public final class FilterMenu {
    /**
     * Chooses the parameter name returned by getSearchKey: "query" when true, "keyword" when
     * false.
     */
    public final boolean queryMode;
    /**
     * When non-null, it is appended as sale_category to the query string and counts as an active
     * filter for the reset button.
     */
    public String saleCategory;
    public boolean dirty;
    public FilterCallback callback;
    public final FancyActivity activity;
    public List<FilterOption> options;
    public FancyImageView emptyImage;
    public ListView listView;
    public FilterOptionAdapter optionAdapter;
    public FancyTextView headerText;
    public FancyTextView resetButton;
    public List<Category> selections;
    /**
     * Selected filter values by parameter name; each entry becomes one key=value pair in the query
     * and drives the option checkmarks.
     */
    public HashMap<String, String> params;
    /**
     * Display text per parameter name, shown as an option's detail text; the sort_by_price entry
     * is compared with price sort option labels.
     */
    public HashMap<String, String> paramLabels;
    public SlideUpMenuDialog menuDialog;

    public interface FilterCallback {
    }

    public static final class FilterOptionAdapter extends ArrayAdapter<FilterOption> {
        public final FilterMenu menu;

        public FilterOptionAdapter(FilterMenu menu, Context context, ArrayList<FilterOption> options) {
            super(context, 0, options);
            this.menu = menu;
        }

        /**
         * Inflates a new row on every call without reusing convertView; a null item yields an
         * empty placeholder view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterOption item = getItem(position);
            if (item == null) {
                return new View(getContext());
            }
            View rootView;
            // Items whose isSelectable returns true get the section header layout and are
            // disabled, so they show only their label.
            if (item.isSelectable()) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.filter_section_header, null);
                View headerLabel = rootView.findViewById(R.id.filter_option_header_text);
                ((FancyTextView) headerLabel).setText(item.getLabel());
                rootView.setEnabled(false);
                return rootView;
            }
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.filter_option, null);
            FancyTextView detailText = (FancyTextView) rootView.findViewById(R.id.filter_option_detail_text);
            FancyImageView checkmark = (FancyImageView) rootView.findViewById(R.id.filter_option_checkmark);
            View labelText = rootView.findViewById(R.id.filter_option_label_text);
            ((FancyTextView) labelText).setText(item.getLabel());
            // Clears the detail text and hides the checkmark first, so a row shows them only when
            // the checks below match.
            detailText.setText("");
            checkmark.setVisibility(View.GONE);
            String detailLabel;
            if (item instanceof OptionListItem) {
                detailLabel = this.menu.paramLabels.get(((OptionListItem) item).getKey());
                if (detailLabel != null && detailLabel.length() > 0) {
                    detailText.setText(detailLabel);
                }
                OptionListItem parentItem = ((OptionListItem) item).parent;
                // For a child option the checkmark visibility is set to 0 (View.VISIBLE) or 8
                // (View.GONE); a null parent key is looked up as an empty string.
                if (parentItem != null) {
                    CharSequence key = parentItem.getKey();
                    if (key == null) {
                        key = "";
                    }
                    // Checked when the parent's selected value is this option's value.
                    checkmark.setVisibility(Objects.equals(this.menu.params.get(key), item.getValue()) ? 0 : 8);
                }
            } else if (item instanceof PriceSortOption) {
                // A price sort row is checked when the stored sort_by_price label equals its own
                // label; with no stored label the checkmark stays hidden.
                detailLabel = this.menu.paramLabels.get("sort_by_price");
                if (detailLabel != null) {
                    checkmark.setVisibility(Objects.equals(detailLabel, item.getLabel()) ? 0 : 8);
                }
            }
            return rootView;
        }
    }

    /**
     * Starts with no options or selections and with empty parameter maps; the view fields,
     * callback and sale category stay null until assigned.
     */
    public FilterMenu(FancyActivity activity, boolean queryMode) {
        this.queryMode = queryMode;
        this.activity = activity;
        this.options = new ArrayList();
        this.selections = Collections.emptyList();
        this.params = new HashMap();
        this.paramLabels = new HashMap();
    }

    public final String getSearchKey() {
        return this.queryMode ? "query" : "keyword";
    }

    /**
     * Hides the empty image, replaces the adapter contents with the current options and notifies
     * it, then updates the header and reset views. With no adapter, only the view update runs.
     */
    public final void refreshAdapter() {
        if (this.emptyImage != null) {
            this.emptyImage.setVisibility(View.GONE);
        }
        ArrayAdapter adapter = this.optionAdapter;
        if (adapter != null) {
            adapter.clear();
        }
        adapter = this.optionAdapter;
        if (adapter != null) {
            adapter.addAll(this.options);
        }
        adapter = this.optionAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateViews();
    }

    /**
     * Always shows the header when present; the reset button is visible only when at least one
     * parameter is set or a sale category is chosen.
     */
    public final void updateViews() {
        boolean hasFilters = false;
        if (this.headerText != null) {
            this.headerText.setVisibility(View.VISIBLE);
        }
        if (this.resetButton != null) {
            FancyTextView fancyTextView = this.resetButton;
            if (this.params.size() > 0 || this.saleCategory != null) {
                hasFilters = true;
            }
            fancyTextView.setVisibility(hasFilters ? 0 : 8);
        }
    }

    /**
     * Does nothing without a callback. The callback must be a FeedCallbackAdapter, since it is
     * cast to one to reach its feed.
     */
    public final void reloadFeed() {
        if (this.callback != null) {
            String query = buildQueryString();
            // Reload the owning feed with the new filter query.
            ThingFeedFragment fragment = ((FeedCallbackAdapter) this.callback).feed;
            FilterPanel panel = fragment.filterPanel;
            // Before loading, the feed's empty state is taken from its filter panel when one
            // exists; loadFeed then gets the feed id, the new query and true.
            if (panel != null) {
                fragment.setEmpty(panel.empty);
            }
            fragment.loadFeed(fragment.getFeedId(), query, true);
        }
    }

    /**
     * Every pair, including the first, is prefixed with '&', and keys and values are appended as
     * they are, without encoding; pair order follows HashMap iteration. For example, params
     * {color=red} with sale category 5 give "&color=red&sale_category=5", while empty params and
     * no category give "".
     */
    public final String buildQueryString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> opt : this.params.entrySet()) {
            String key = opt.getKey();
            String value = opt.getValue();
            query.append('&').append(key).append('=').append(value);
        }
        String sid = this.saleCategory;
        if (sid != null) {
            query.append('&').append("sale_category=").append(sid);
        }
        String queryString = query.toString();
        return queryString;
    }

    /**
     * Replaces the options with one entry per spec map and refreshes the list.
     */
    public final void setOptions(Iterable<ResponseMap> specs) {
        // A null specs argument leaves the option list empty, and the refresh then clears the
        // adapter; params and labels are not touched.
        this.options = new ArrayList();
        if (specs != null) {
            for (ResponseMap spec : specs) {
                this.options.add(new OptionListItem(spec));
            }
        }
        refreshAdapter();
    }
}
