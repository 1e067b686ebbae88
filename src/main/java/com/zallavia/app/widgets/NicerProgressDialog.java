/*
 * Builds and shows a borderless loading dialog whose content is made in code. A spinner stands
 * alone when the message is null or empty; otherwise it sits beside white shadowed text, centred
 * in a transparent padded container. Each of the other static show overloads calls the
 * five-argument one, filling in the loading string, no cancelling and no listener. show and
 * dismiss print and swallow exceptions, so callers always get a dialog back even if it never
 * appeared. setTaskToCancel makes the dialog cancelable and replaces its cancel listener with one
 * that cancels the given request or AsyncTask.
 */
package com.zallavia.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import app.api.request.FancyApi;

public class NicerProgressDialog extends Dialog
{
	
	/**
	 * Uses R.string.loading and cannot be cancelled.
	 */
	public static NicerProgressDialog show( Context context )
	{
		return show( context, context.getString(R.string.loading) );
	}
	public static NicerProgressDialog show( Context context, boolean can_cancel, OnCancelListener cancelListener )
	{
		return show( context, context.getString(R.string.loading), can_cancel, cancelListener );
	}
	
	public static NicerProgressDialog show( Context context, String message )
	{
		return show( context, message, false, null );
	}
	
	/**
	 * Resolves the string resource before calling the main overload.
	 */
	public static NicerProgressDialog show( Context context, int messageRes )
	{
		return show( context, context.getString(messageRes), false, null );
	}
	
	public static NicerProgressDialog show( Context context, String message, boolean can_cancel, OnCancelListener cancelListener ) {

		NicerProgressDialog mProgressDialog = new NicerProgressDialog(context);
		mProgressDialog.setTitle(null);
		
		mProgressDialog.setCancelable( can_cancel );
		// A null listener is allowed; cancelling then only closes the dialog.
		mProgressDialog.setOnCancelListener( cancelListener );
		
		final float density = context.getResources().getDisplayMetrics().density;
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(0);
		// 30 dp rounded to pixels, e.g. 60 px at density 2; it is also the gap between spinner and
		// text.
		int padding = (int) (30 * density + 0.5f);
		relativeLayout.setPadding(padding, padding, padding, padding);
	
		
		int spinner_size = (int) (40 * density + 0.5f);
		ProgressBar spinner = new ProgressBar(context);
		
		// A null or empty message gives just a centred 40 dp spinner.
		if (message == null || message.length() == 0) {

			RelativeLayout.LayoutParams spinner_params = new RelativeLayout.LayoutParams(spinner_size, spinner_size);
			spinner_params.addRule( RelativeLayout.CENTER_IN_PARENT );
			relativeLayout.addView(spinner, spinner_params);

		} else {

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundColor(0);
			LinearLayout.LayoutParams spinner_params = new LinearLayout.LayoutParams(spinner_size, spinner_size);
			spinner_params.gravity = Gravity.CENTER;
			spinner_params.rightMargin = padding;
			linearLayout.addView(spinner, spinner_params);
			
			TextView t = new TextView(context);
			t.setText(message);
			// Size is in dp, not sp, so the user's font scale does not change it.
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			t.setPadding(2, 2, 2, 2);
			// Opaque white text with a black shadow offset one pixel right and down.
			t.setTextColor(0xffffffff);
			t.setShadowLayer(2.0f, 1.0f, 1.0f, 0xff000000);
			t.setBackgroundColor(0);

			LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			text_params.gravity = Gravity.CENTER;
			linearLayout.addView(t, text_params);

			RelativeLayout.LayoutParams containing_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			containing_params.addRule( RelativeLayout.CENTER_IN_PARENT );
			relativeLayout.addView(linearLayout, containing_params);

		}

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout is added to the dialog's content rather than replacing it.
		mProgressDialog.addContentView(relativeLayout, lp);

		try
		{
			// show throws BadTokenException when the context's window token is no longer valid;
			// the dialog is then returned unshown.
			mProgressDialog.show();
		}
		catch ( WindowManager.BadTokenException e )
		{
			e.printStackTrace();
		}
		return mProgressDialog;
	}
	
	public NicerProgressDialog(Context context)
	{
		super(context, R.style.NicerDialogStyleHolo);
	}
	
	@Override
	public void dismiss()
	{
		// Errors are printed and ignored, so dismissing after the window is gone does not throw.
		try
		{
			super.dismiss();
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A null task leaves the dialog's cancel settings as they were; otherwise it replaces any
	 * listener passed to show.
	 */
	public void setTaskToCancel( final FancyApi.BaseRequest task )
	{
		if ( task != null )
		{
			setCancelable(true);
			setOnCancelListener(new OnCancelListener()
			{
				public void onCancel(DialogInterface p1)
				{
					task.cancel();
				}
			});
		}
	}
	
	public void setTaskToCancel( final AsyncTask task )
	{
		if ( task != null )
		{
			setCancelable(true);
			setOnCancelListener(new OnCancelListener()
			{
				public void onCancel(DialogInterface p1)
				{
					// Passing true lets the task's running thread be interrupted.
					task.cancel(true);
				}
			});
		}
	}
	
}
