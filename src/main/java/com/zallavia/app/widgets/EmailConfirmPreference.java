/*
 * Settings row that shows an email-confirmation message with "resend" and "change email" links,
 * using a custom layout. setMode stores the email, a mode number and one click callback, and
 * onBindView reads them to choose the message and which links appear. setMode does not rebind, so
 * new values show up only the next time the preference binds its view.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallavia.app.R;

/*
 * The Confirm Email Address Preference
 */
public class EmailConfirmPreference extends Preference {

	/**
	 * Mode 0 shows the resend message with only the resend link, and mode 1 shows the confirm
	 * message with both links. Any other value leaves the views as the layout inflated them.
	 */
	private int mMode = 0;
	/**
	 * Substituted into the message, and still null if binding happens before setMode.
	 */
	private String mEmail = null;
	/**
	 * The same listener is set on both links, so it has to tell them apart by the clicked view.
	 */
	private View.OnClickListener mCallback = null;

	public EmailConfirmPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmailConfirmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailConfirmPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View v = li.inflate(R.layout.confirm_email_prefs_layout, parent, false);
		return v;
	}

	@Override
	protected void onBindView(View view) {
		TextView message = (TextView)view.findViewById(R.id.confirmMessage);
		View resendLink = view.findViewById(R.id.resendConfirmationLink);
		View changeLink = view.findViewById(R.id.changeEmailLink);
		super.onBindView(view);
		switch (mMode) {
		case 0:
			message.setText(getContext().getString(R.string.confirm_account_resend, mEmail));
			resendLink.setVisibility(View.VISIBLE);
			resendLink.setOnClickListener(mCallback);
			changeLink.setVisibility(View.GONE);
			break;
		case 1:
			message.setText(getContext().getString(R.string.confirm_account, mEmail));
			resendLink.setVisibility(View.VISIBLE);
			resendLink.setOnClickListener(mCallback);
			changeLink.setVisibility(View.VISIBLE);
			changeLink.setOnClickListener(mCallback);
			break;
		default:
			break;
		}
	}

	public void setMode(String email, int mode, View.OnClickListener callback) {
		mEmail = email;
		mMode = mode;
		mCallback = callback;
	}
}
