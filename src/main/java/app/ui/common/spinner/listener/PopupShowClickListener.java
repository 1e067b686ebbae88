package app.ui.common.spinner.listener;

import com.zallavia.app.widgets.styled.StyledSpinner;

/**
 * The row listener installed when the popup is first shown with a pending adapter; a tap selects
 * the row and closes the popup.
 */
public class PopupShowClickListener extends PopupAdapterClickListener {

	public PopupShowClickListener(StyledSpinner.PopupHolder popup) {
		super(popup);
	}
}
