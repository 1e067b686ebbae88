/*
 * Fills the currency chooser from LocalCache. onStart shows the dialog with a spinner,
 * onLoadedFromCache labels each entry, binds the list with the session's current code and shows
 * it, and onError dismisses the dialog. onLoaded has an empty body.
 */
package app.settings;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.feed2.LocalCache;

import com.zallavia.app.widgets.ApiListViewAdapter;
import com.zallavia.app.widgets.styled.StyledChooserDialog;

import java.util.HashMap;

public class CurrencyListCallback implements LocalCache.ItemListCallback {
	
	public final CurrencyClickListener listener;
	public final StyledChooserDialog dialog;
	public final View view;
	
	public CurrencyListCallback(CurrencyClickListener listener, StyledChooserDialog dialog, View view) {
		this.listener = listener;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void onLoaded(ResultList result) {
	}

	@Override
	public void onLoadedFromCache(ResultList result, boolean canUpdate) {
        // Adds "label" to each map in place. For example, natural_name "Euro" and symbol "€" give
        // "Euro (€)". The adapter shows this key and identifies rows by "code".
        for (int i = 0; i < result.size(); i++) {
            ResponseMap currency = result.get(i);
            currency.put("label", (String)currency.get("natural_name") + " (" + (String)currency.get("symbol") + ")");
        }

        HashMap<String, String> info = PreferencesFragment.getSession(listener.fragment).getCurrencyInfo();

        // The session's stored code is passed as the current choice, and the picked map reaches
        // CurrencyChosenListener as its value.
        dialog.setAdapterWithSingle(new ApiListViewAdapter(listener.context, result, "code", "label"), new CurrencyChosenListener(CurrencyListCallback.this), true, info.get("code"));

        dialog.hideSpinner();
        dialog.show(view);
	}
	
	@Override
	public void onError(String errorMessage) {
        dialog.dismiss();
	}
	
	@Override
	public void onStart() {
        dialog.showSpinner();
        dialog.show();
	}
	
}
