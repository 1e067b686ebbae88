/*
 * Click handler that shows a styled dialog with a fixed title, the stored message and one positive
 * button, built on the context of the presenter's parent fragment.
 */
package app.article;

import android.view.View;

import com.zallavia.app.widgets.styled.StyledDialog;

public final class MessageDialogClickListener implements View.OnClickListener {

    public final String message;
    public final ThingDetailView presenter;

    @Override
    public final void onClick(View it) {
        new StyledDialog(presenter.parent.getContext()).setDialogTitle(2131756149).setMessage(message).setPositiveButton(2131755245).show();
    }

    public MessageDialogClickListener(String message, ThingDetailView presenter) {
        this.message = message;
        this.presenter = presenter;
    }
}
