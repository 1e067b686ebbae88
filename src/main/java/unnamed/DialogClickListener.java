package unnamed;

import app.feed.FilterMenu;

import android.view.View;
import android.widget.ArrayAdapter;

import com.zallavia.app.widgets.SlideUpMenuDialog;

/**
 * Click handler for a FilterMenu. Id 0 refreshes the adapter, 1 clears the selection and 2 applies
 * the filters and closes the dialog. Other ids throw NullPointerException.
 */
public final class DialogClickListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    public final Object target;

    public DialogClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    throw null;
                }
                ((FilterMenu) this.target).reloadFeed();
                // Filters are applied before dismissal. A null dialog only skips the dismiss.
                SlideUpMenuDialog dialog = ((FilterMenu) this.target).menuDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            FilterMenu menu = (FilterMenu) this.target;
            // Selection state is emptied before the adapter and views refresh, so they show
            // nothing selected. reloadFeed then runs on the empty selection.
            menu.params.clear();
            menu.paramLabels.clear();
            menu.saleCategory = null;
            ArrayAdapter adapter = menu.optionAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            menu.updateViews();
            menu.reloadFeed();
            return;
        }
        ((FilterMenu) this.target).refreshAdapter();
    }
}
