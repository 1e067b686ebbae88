package app.ui.common.spinner.listener;

import android.view.View;
import android.widget.AdapterView;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * A tap on a row of a spinner's popup list selects that position on the spinner and closes the
 * popup.
 */
public class PopupAdapterClickListener implements AdapterView.OnItemClickListener {
	public final StyledSpinner.PopupHolder popup;

	public PopupAdapterClickListener(StyledSpinner.PopupHolder popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popup.getSpinner().setSelection(position);
		popup.dismissDialog();
	}
}
