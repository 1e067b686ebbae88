/*
 * Applies a currency picked in the chooser: it stores the code, symbol and a "name (symbol)" label
 * in the session, starts a rate request, refreshes the currency row and re-enables the row that
 * was tapped.
 */
package app.settings;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.CurrencyRate;
import app.api.request.FancyApi.ResponseMap;

import app.util.StringUtils;

import com.zallavia.app.widgets.styled.StyledChooserDialog;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

public class CurrencyChosenListener implements StyledChooserDialog.OnSingleChosenListener {
	
	public final CurrencyListCallback callback;
	
	public CurrencyChosenListener(CurrencyListCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onChosen(Object key, CharSequence title, Object value) {
		
		// value is the map from the list that CurrencyListCallback bound, so it holds code, symbol
		// and natural_name.
		ResponseMap currency = (ResponseMap)value;
		
		PreferencesFragment fragment = callback.listener.fragment;
		StyledTableTextInfoRow row = (StyledTableTextInfoRow)callback.view;
		
		String code = (String)currency.get("code");
		String symbol = (String)currency.get("symbol");
		String label = StringUtils.joinParts(
			new StringBuilder().append((String)currency.get("natural_name")).append(" ("), 
			(String)currency.get("symbol"), 
			")"
			);
		
		fragment.session.setCurrency(code, symbol, label);
		
		// The request is started with a null listener, so nothing here waits for or reacts to the
		// rate.
		new CurrencyRate(fragment.getActivity()).start((ApiListener) null);
		
		fragment.updateCurrencyRow();
		
		row.setEnabled(true);
	}
}
