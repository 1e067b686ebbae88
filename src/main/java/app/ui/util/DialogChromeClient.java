/*
 * Replaces a WebView's JavaScript alert and confirm boxes with StyledDialogs that carry a fixed
 * title, and resolves each page's JsResult from the dialog buttons. Console messages are read and
 * then passed to the default handling.
 */
package app.ui.util;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zallavia.app.widgets.styled.StyledDialog;

public class DialogChromeClient extends WebChromeClient {
	public String title;
	
	public DialogChromeClient(String title) {
		this.title = title;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		String msg = message.message();
		int line = message.lineNumber();
		String source = message.sourceId();
		
		return super.onConsoleMessage(message);
	}
	
	/**
	 * Returning true tells the WebView that the app shows the alert itself; the page's script
	 * waits until result.confirm runs in the button handler.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		final StyledDialog alert = new StyledDialog(view.getContext());
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(2131755245, new StyledDialog.OnClickListener() {
			@Override
			public void onClick(StyledDialog dialog, int which) {
				dialog.dismiss();
	            result.confirm();
			}
		});
		// An outside touch can't close the dialog without resolving result, because only the
		// button handlers call confirm or cancel.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		final StyledDialog confirm = new StyledDialog(view.getContext());
		confirm.setTitle(title);
		confirm.setMessage(message);
		confirm.setPositiveButton(2131755968, new StyledDialog.OnClickListener() {
			@Override
			public void onClick(StyledDialog dialog, int which) {
				dialog.dismiss();
	            result.confirm();
			}
		});
		// The negative button resolves the prompt as cancel, so the page's confirm() call returns
		// false.
		confirm.setNegativeButton(2131755967, new StyledDialog.OnClickListener() {
			@Override
			public void onClick(StyledDialog dialog, int which) {
				dialog.dismiss();
	            result.cancel();
			}
		});
		confirm.setCanceledOnTouchOutside(false);
		confirm.show();
		
		return true;
	}
}
