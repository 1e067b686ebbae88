package app.search;

import app.api.request.FancyApi;
import app.ui.util.StringList;

/**
 * Recent searches for SearchDialog2: they fill the history, shown while nothing is typed. Answers
 * after the dialog closed are dropped.
 */
public class HistoryListener implements FancyApi.StringListListener {
    public final SearchDialog2 dialog;

    public HistoryListener(SearchDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(StringList list) {
        if (!dialog.isShowing()) return;
        dialog.adapter.setHistory(list);
        if (SearchDialog2.getTrimmedSearchText(dialog).length() == 0) dialog.adapter.showHistory();
    }

    @Override
    public void onError(String message) {
        if (dialog.isShowing() && SearchDialog2.getTrimmedSearchText(dialog).length() == 0) dialog.adapter.showHistory();
    }

    @Override
    public void onCancel() {
    }
}
