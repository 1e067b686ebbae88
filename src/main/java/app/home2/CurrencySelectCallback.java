/*
 * Applies a chosen currency once the currency list arrives from the local cache. onLoadedFromCache
 * scans the list for the entry whose code matches the requested one, stores it in the user session
 * and starts a currency-rate request. The other three callbacks do nothing.
 */
package app.home2;

import app.api.request.FancyApi;
import app.feed2.LocalCache;

import com.zallavia.app.activities.home.TabHomeActivity;

public class CurrencySelectCallback implements LocalCache.ItemListCallback {
    public final TabHomeActivity activity;
    public final String currencyCode;

    public CurrencySelectCallback(TabHomeActivity activity, String currencyCode) {
        this.activity = activity;
        this.currencyCode = currencyCode;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoadedFromCache(FancyApi.ResultList result, boolean fromCache) {
        // The match ignores case, and only the first match is applied; if nothing matches, the
        // session is left unchanged. The display label is the natural name followed by the symbol
        // in parentheses, so "Euro" and "€" give "Euro (€)".
        for(int i = 0; i < result.size(); ++i) {
            FancyApi.ResponseMap cur = result.get(i);
            if(currencyCode.equalsIgnoreCase((String) cur.get("code"))) {
                activity.userSession.setCurrency((String) cur.get("code"), (String) cur.get("symbol"),
                        (String) cur.get("natural_name") + " (" + (String) cur.get("symbol") + ")");
                new FancyApi.CurrencyRate(activity).start(null);
                break;
            }
        }
    }

    @Override
    public void onLoaded(FancyApi.ResultList result) {
    }

    @Override
    public void onError(String message) {
    }
}
