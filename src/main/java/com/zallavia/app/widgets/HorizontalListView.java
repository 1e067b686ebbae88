/*
 * Lays an adapter's views out left to right in one LinearLayout that this scroll view wraps. The
 * observer, registered on whichever adapter setAdapter installs, calls fill on each change or
 * invalidation. fill walks the adapter's positions, offers each existing child as the convertView,
 * swaps in any different view the adapter returns, and removes children past the new count.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * An adapter's views side by side in a row that scrolls sideways; the row is rebuilt, reusing its
 * views, whenever the adapter's data changes.
 */
public class HorizontalListView extends InnerHorizontalScrollView {
    public LinearLayout row;
    public ListAdapter adapter;
    /**
     * Shared by every adapter this view is given, which is why setAdapter must unregister it from
     * the old one.
     */
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        // Unregistering first stops the replaced adapter's changes from rebuilding this row.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // With a null adapter the count is 0, so fill empties the row.
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Scrolls sideways only; the vertical position is always 0.
     */
    public void scrollTo(int x) {
        scrollTo(x, 0);
    }

    public void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same position is offered for reuse; positions past the current
            // children pass null, so the adapter inflates a new view.
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View view = adapter.getView(i, old, row);
            if (view != old) {
                // Replacing at the same index keeps the children in adapter order; for example, 3
                // children and a count of 2 rebuild positions 0 and 1, then the trailing loop
                // removes index 2.
                if (old != null) row.removeViewAt(i);
                row.addView(view, i);
            }
        }
        while (row.getChildCount() > count) row.removeViewAt(count);
    }
}
