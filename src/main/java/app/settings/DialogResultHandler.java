/*
 * Handles the result of a request made from a dialog. Either outcome closes the dialog first;
 * success asks the owning card list to request its data again, failure shows the error message in
 * a long toast, and cancel does nothing.
 */
package app.settings;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.widgets.styled.StyledDialog;

public class DialogResultHandler implements ApiListener {
	public final CardListFragment owner;
	public final StyledDialog dialog;

	public DialogResultHandler(CardListFragment owner, StyledDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onResult(ResponseMap result) {
		dialog.dismiss();
		owner.requestData(false, 2, false);
	}

	@Override
	public void onError(String errorMessage) {
		dialog.dismiss();
		Toast.makeText(owner.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
	}
}
