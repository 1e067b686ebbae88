/*
 * Passes each value picked in the category tree to the fragment's debouncer, whose callback turns
 * it into a category filter on the feed.
 */
package app.home;

import com.zallavia.app.widgets.tree.TreeView;

public class CategoryTreeListener implements TreeView.OnItemSelectedListener {
    public final ProductFeedFragment fragment;

    public CategoryTreeListener(ProductFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(String value) {
        fragment.debouncer.dispatch(value);
    }
}
