package com.zallavia.app.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallavia.app.R;

/**
 * The picks card's long-tap menu: the card's actions as a list of buttons (like, buy when the
 * thing is for sale, share); a tap closes the menu and hands its action to the listener.
 */
public class ActionDialog extends Dialog {

	public static final int ACTION_FANCY = 0;
	public static final int ACTION_CART = 1;
	public static final int ACTION_SHARE = 2;

	public interface ActionListener {
		void onAction(int action);
	}

	public final LinearLayout buttons;

	public ActionDialog(Context context) {
		super(context);
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
		setContentView(buttons);
	}

	/**
	 * A second call while showing is ignored, keeping the current listener.
	 */
	public void show(boolean cartEnabled, ActionListener listener) {
		if (isShowing())
			return;
		buttons.removeAllViews();
		addButton(R.string.action_button_fancy, ACTION_FANCY, listener);
		if (cartEnabled) {
			addButton(R.string.action_button_buy, ACTION_CART, listener);
		}
		addButton(R.string.share, ACTION_SHARE, listener);
		show();
	}

	private void addButton(int label, final int action, final ActionListener listener) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				listener.onAction(action);
			}
		});
		buttons.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
