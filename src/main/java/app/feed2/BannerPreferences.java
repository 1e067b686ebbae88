/*
 * Records when the user hides a banner. It stores the current time in the app's shared preferences
 * under "hidden_banner_" plus the banner id, through one lazily created shared instance.
 */
package app.feed2;

import android.content.Context;

import app.api.request.FancyApi.ResultList;
import app.ui.util.AppPreferences;
import app.util.StringUtils;

public class BannerPreferences {
	public ResultList cache = null;
	
	public BannerPreferences() {
		
	}
	
	public static BannerPreferences instance = null;
	
	public static BannerPreferences getInstance(Context context) {
		// The instance is created on the first call, and the context argument is not used.
		if (instance == null) instance = new BannerPreferences();
		return instance;
	}
	
	public void hideBanner(Context context, int bannerId) {
		AppPreferences settings = AppPreferences.getInstance(context);
		// If there are no preferences, the hide is dropped silently.
		if (settings == null) return;
		settings.prefs.edit().putLong(StringUtils.concat("hidden_banner_", bannerId), System.currentTimeMillis()).apply();
	}
}
