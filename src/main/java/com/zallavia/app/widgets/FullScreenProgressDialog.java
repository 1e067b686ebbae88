/*
 * A full-screen, non-dimmed dialog showing either a spinner beside a message or a horizontal
 * progress bar with a message above it. Static factories construct the dialog, set its cancel
 * behaviour and show it, catching the window exception thrown for an invalid or finished context
 * and returning the dialog anyway. The content is built in code by show(String) or
 * showProgressBar, and onCreate, which runs on first showing, sizes the window and picks its
 * background by which variant was built. setProgress and setIndeterminate act only on the
 * progress-bar variant, and setTaskToCancel ties cancelling to a task.
 */
package com.zallavia.app.widgets;

import app.api.request.FancyApi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zallavia.app.R;

public class FullScreenProgressDialog extends Dialog {
	
	public ProgressBar mProgressBar;
	public ProgressSpinner mProgressSpinner;
	public FancyTextView mMessageText;

	@SuppressWarnings("ConstantConditions")
	public static FullScreenProgressDialog show(Context context) {
		// Uses the default progress string and no cancel listener.
		return show(context, context.getString(R.string.progress), false, null);
	}

	public static FullScreenProgressDialog showProgressBar(Context context, String message, int max) {
		final FullScreenProgressDialog dialog = new FullScreenProgressDialog(context);
		// Progress-bar dialogs start non-cancelable with no cancel listener; setTaskToCancel can
		// change that after showing.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(null);

		try {
			// On a bad token the dialog is still returned, just never shown.
			dialog.showProgressBar(message, max);
		} catch (WindowManager.BadTokenException badToken) {
			// Context provided was not valid or finished
			badToken.printStackTrace();
		}

		return dialog;
	} // end showProgressBar([...])

	public static FullScreenProgressDialog show(Context context, String message) {
		return show(context, message, false, null);
	}

	public static FullScreenProgressDialog show(Context context, int messageId) {
		return show(context, context.getString(messageId), false, null);
	}


	@SuppressWarnings("ConstantConditions")
	public static FullScreenProgressDialog show(Context context, boolean cancelable, OnCancelListener cancelListener) {
		return show(context, context.getString(R.string.progress), cancelable, cancelListener);
	}

	public static FullScreenProgressDialog show(Context context, String message, boolean cancelable, OnCancelListener cancelListener) {
		FullScreenProgressDialog dialog = new FullScreenProgressDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		try {
			dialog.show(message);
		} catch (WindowManager.BadTokenException badToken) {
			// Context provided was not valid or finished
			badToken.printStackTrace();
		}

		return dialog;
	} // end show([...])

	public FullScreenProgressDialog(Context context) {
		super(context, R.style.FullScreenProgressDialog);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		// Because this runs during the first show, it sets cancelable back to false even after a
		// factory passed true; setTaskToCancel called after showing turns it on again.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// Fresh LayoutParams sized to match the parent make the dialog cover the whole screen.
		LayoutParams params = new LayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(params);
		// Dimming is cleared; the background drawable set below fills the window instead.
		dialogWindow.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setWindowAnimations(2131820771);
		// showProgressBar sets mProgressBar before its show call, so the progress-bar variant gets
		// the second color and the spinner variant the first.
		int color = (mProgressBar == null ? 0xa9000000 : 0xd2000000);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(color));
	}

	public void setProgress(int progress) {
		if (mProgressBar == null) return;
		// Setting a value switches the bar to determinate, undoing setIndeterminate.
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgress(progress);
	}

	public void setIndeterminate() {
		if (mProgressBar == null) return;
		mProgressBar.setIndeterminate(true);
	}

	/**
	 * A null task leaves the cancel settings unchanged; otherwise cancelling the dialog cancels
	 * the task with interruption allowed.
	 */
	public void setTaskToCancel(final AsyncTask<?, ?, ?> task) {
		if (task != null){
			setCancelable(true);
			setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
		}
	}

	/**
	 * Same as the AsyncTask overload, but cancelling calls cancelAndNotify on the request.
	 */
	public void setTaskToCancel(final FancyApi.BaseRequest task) {
		if (task != null){
			setCancelable(true);
			setOnCancelListener(new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancelAndNotify();
				}
			});
		}
	}

	/**
	 * Builds a vertical layout with the message above a fixed-width horizontal bar running from 0
	 * to maximumProgress, centers it in a frame, sets it as content and shows the dialog.
	 */
	public void showProgressBar(String message, int maximumProgress) {
		final Context context = getContext();
		final Resources resources = context.getResources();
		
		FrameLayout frame = new FrameLayout(context);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		mMessageText = new FancyTextView(context);
		mMessageText.setTextColor(0xFFAFAFB1);
		mMessageText.setFontName("Roboto-Medium");
		mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.common_small_control_font_size));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.common_100_padding);
		mMessageText.setLayoutParams(textParams);
		layout.addView(mMessageText, textParams);
		// Starts hidden; it is shown further down only for a non-empty message.
		mMessageText.setVisibility(View.GONE);
		
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setMax(maximumProgress);
		mProgressBar.setProgress(0);
		int progressBarWidth = resources.getDimensionPixelSize(R.dimen.common_progress_dialog);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressBarWidth, LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		layout.addView(mProgressBar, progressParams);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		frame.addView(layout, params);
		setContentView(frame);
		mMessageText.setText(message);
		// setText(null) leaves the label empty, so a null or empty message keeps it GONE.
		mMessageText.setVisibility((message == null || mMessageText.length() <= 0) ? View.GONE : View.VISIBLE);
		
		show();
	}
	
	/**
	 * Builds a horizontal row of a fixed-size spinner and the message with a left margin, then
	 * shows the dialog; mProgressBar stays null here, so setProgress and setIndeterminate do
	 * nothing.
	 */
	public void show(String message){
		final Context context = getContext();
		final Resources resources = context.getResources();
		
		FrameLayout frame = new FrameLayout(context);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		mProgressSpinner = new ProgressSpinner(context, 1);
		int size = resources.getDimensionPixelSize(R.dimen.common_progress_spinner_size);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
		progressParams.gravity = Gravity.CENTER;
		layout.addView(mProgressSpinner, progressParams);
		
		mMessageText = new FancyTextView(context);
		mMessageText.setTextColor(0xFFAFAFB1);
		mMessageText.setFontName("Roboto-Medium");
		mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.common_small_control_font_size));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.leftMargin = resources.getDimensionPixelSize(R.dimen.common_10_padding);
		mMessageText.setLayoutParams(textParams);
		layout.addView(mMessageText, textParams);
		mMessageText.setVisibility(View.GONE);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		frame.addView(layout, params);
		setContentView(frame);
		mMessageText.setText(message);
		mMessageText.setVisibility((message == null || mMessageText.length() <= 0) ? View.GONE : View.VISIBLE);
		
		// The first show triggers onCreate, after the content and the mProgressBar state are
		// already in place.
		show();
	}
}
