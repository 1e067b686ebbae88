/*
 * Click handler that only asks the presenter to show its popup; it keeps no state of its own.
 */
package app.article;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final ThingDetailView presenter;

    @Override
    public final void onClick(View it) {
        presenter.showPopup();
    }

    public RefreshClickListener(ThingDetailView presenter) {
        this.presenter = presenter;
    }
}
