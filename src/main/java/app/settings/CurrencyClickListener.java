/*
 * Opens the currency chooser when the currency row is tapped. It builds a titled, still-empty
 * dialog, then asks LocalCache for the currency list and hands over a CurrencyListCallback that
 * fills and shows the dialog.
 */
package app.settings;

import android.content.Context;
import android.view.View;

import app.feed2.LocalCache;

import com.zallavia.app.widgets.styled.StyledChooserDialog;

public class CurrencyClickListener implements View.OnClickListener {
    
    public final PreferencesFragment fragment;
    public final Context context;
    
    public CurrencyClickListener(PreferencesFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        StyledChooserDialog chooser = new StyledChooserDialog(context);
        chooser.setDialogTitle(fragment.getString(2131756019));

        LocalCache cache = LocalCache.getInstance();
        // The tapped view travels with the callback so the dialog can be shown from it and the row
        // can be re-enabled after a pick.
        cache.loadCurrencies(context, false, new CurrencyListCallback(CurrencyClickListener.this, chooser, view));
    }
}
