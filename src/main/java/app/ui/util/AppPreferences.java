/*
 * Wraps the app's default SharedPreferences with typed getters and setters for session, user,
 * currency, push and tracking settings, and caches one wrapper per application context.
 * getInstance builds or reuses the wrapper, and the other methods read or write keys on the shared
 * prefs object, mostly through asynchronous apply. Some values depend on each other: being signed
 * in needs both the auth token and a positive user id, clearing the auth method also clears the
 * tokens, and a currency rate is accepted only for the currency code already stored.
 */
package app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.api.request.Token2;

import java.util.HashMap;
import java.util.UUID;

public class AppPreferences {
	/**
	 * Stored by constant name under auth_method; getAuthMethod returns that string and defaults to
	 * FANCY's name.
	 */
	public static enum AuthMethod {
		FANCY, TWITTER, FACEBOOK, GOOGLE, SOCIAL
	}
	
	/******************************************************************************
	 * Properties
	 *****************************************************************************/
	public SharedPreferences prefs;
	
	/**
	 * Cache keyed by application context, so different activities of one app share one wrapper.
	 */
	public static HashMap<Context, AppPreferences> instances = new HashMap<Context, AppPreferences>();
	// The site's configuration and the signed-in user's map, when fetched; null until then.
	public app.api.request.FancyApi.ResponseMap globalConfig;
	public app.api.request.FancyApi.ResponseMap userInfo;
	
	public AppPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	/**
	 * Returns null for a null context; if getApplicationContext yields null, the given context
	 * itself becomes the cache key.
	 */
	public static AppPreferences getInstance(Context context) {
		if (context == null) {
			return null;
		}
		
		Context applicationContext = context.getApplicationContext(); // careful to use only the application context
		if (applicationContext != null) {
			context = applicationContext;
		}
		
		AppPreferences instance = instances.get(context);
		if (instance == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			instance = new AppPreferences(prefs);
			instances.put(context, instance);
		
			instance.getUsername();
		}
		
		return instance;
	}
	
	/******************************************************************************
	 * Action methods
	 *****************************************************************************/
	public boolean isPushActive() {
		return this.prefs.getBoolean("push_active", true);
	}
	
	public boolean isLoggedIn() {
		String token = prefs.getString("auth_token2", null);
		// Both a stored token and a positive user id are needed; a token alone, for example with
		// user id 0, counts as signed out.
		if (token != null && getUserId() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/** The signed-in session's key: the auth token the API calls send, or null signed out. */
	public String getSessionKey() {
		return prefs.getString("auth_token2", null);
	}

	public HashMap<String, String> getCurrencyInfo() {
		String code = prefs.getString("currency_code", null);
		String symbol = prefs.getString("currency_symbol", null);
		String label = prefs.getString("currency_label", null);
		// The three fields fall back together: if any one is missing, all three are replaced by
		// the US dollar defaults, so stored and default parts are never mixed.
		if (code == null || symbol == null || label == null) {
			code = "USD";
			symbol = "$";
			label = "U.S. dollars ($)";
		}
		
		HashMap<String, String> currencyInfo = new HashMap<String, String>();
		currencyInfo.put("code", code);
		currencyInfo.put("symbol", symbol);
		currencyInfo.put("label", label);
		return currencyInfo;
	}
	
	public String getRiskifiedSession(boolean forceNew) {
		String session = this.prefs.getString("riskified_session", null);
		// A new random UUID is created and persisted when none is stored or when forceNew is set;
		// otherwise the stored id is returned.
		if (forceNew || session == null) {
			UUID uuid = UUID.randomUUID();
			session = uuid.toString();
			this.prefs.edit().putString("riskified_session", session).apply();
		}
		
		return session;
	}
	
	public String getAffiliateId() {
		String affiliateId = this.prefs.getString("affiliate_id", "");
		if (affiliateId.length() == 0) {
			return null;
		}
		
		// The id lives one day (86400 seconds) after affiliate_time; for example, stored at 1000
		// and read at 87401 gives a difference of 86401, so both keys are removed and null is
		// returned. A missing time reads as 0 and expires at once.
		long affiliateTime = this.prefs.getLong("affiliate_time", 0);
		long time = System.currentTimeMillis() / 1000;
		if (System.currentTimeMillis() / 1000 - affiliateTime > 86400) {
			this.prefs.edit().remove("affiliate_id").remove("affiliate_time").apply();
			return null;
		}
		
		return affiliateId;
	}
	
	public static long lastUpdate;
	
	public void setCartCount(int cartCount) {
		// Uses commit, which writes synchronously, and records the update time in milliseconds
		// next to the count.
		this.prefs.edit().putInt("cart_count", cartCount).putLong("cart_updated", System.currentTimeMillis()).commit();
	}
	
	/******************************************************************************
	 * Getters
	 *****************************************************************************/
	
	public String getAuthMethod() {
		return this.prefs.getString("auth_method", AuthMethod.FANCY.name());
	}

	public String getForceLocale() {
		return this.prefs.getString("forcelocale", null);
	}

	public String getGcmToken() {
		return this.prefs.getString("gcm_token", null);
	}

	public String getProfileImage() {
		return this.prefs.getString("profileimage", null);
	}
	
	public String getPushRingtone() {
		String ringtone = this.prefs.getString("push_ringtone", "default");
		// The "default" marker is replaced by the system's default notification sound URI, so
		// callers get a URI string either way.
		if (ringtone.equals("default")) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = uri.toString();
		}
		return ringtone;
	}
	
	public int getSimplePayPreference() {
		return prefs.getInt("simplepay_preference", 0);
	}

	public String getUsername() {
		return this.prefs.getString("username", null);
	}
	
	public int getUserId() {
		int userId = 0;
		// getInt throws if userid holds another type, so that failure is swallowed and the string
		// fallback is tried.
		try {
			userId = prefs.getInt("userid", 0);
		}
		catch (Throwable t) {
		}
		
		// Fallback for an id stored as the string userid2: for example, "42" gives 42, which is
		// rewritten under the int key while the string key is removed; a non-numeric string
		// returns 0.
		if (userId == 0) {
			try {
				String userIdStr = prefs.getString("userid2", "0");
				userId = Integer.valueOf(userIdStr);
				if (userId != 0) {
					prefs.edit().putInt("userid", userId).remove("userid2").apply();
				}
			}
			catch (Throwable t) {
				return 0;
			}
		}
		
		return userId;
	}
	
	public int getNotificationCount() {
		return this.prefs.getInt("notification_count", 0);
	}
	
	public boolean isVideoAutoplayTimeline() {
		return this.prefs.getBoolean("video_autoplay_timeline", true);
	}
	
	public boolean isClickyEnabled() {
		return this.prefs.getBoolean("clicky", true);
	}

	/******************************************************************************
	 * Setters
	 *****************************************************************************/
	public void setTumblrTokens(String tumblrToken, String tumblrSecret) {
		if (tumblrToken == null) {
			this.prefs.edit().remove("tumblr_token").remove("tumblr_secret").apply();
		}
		else {
			this.prefs.edit().putString("tumblr_token", tumblrToken).putString("tumblr_secret", tumblrSecret).apply();
		}
	}
	
	public void setFullName(String fullName) {
		if (fullName == null) {
			this.prefs.edit().remove("fullname").apply();
		}
		else {
			this.prefs.edit().putString("fullname", fullName).apply();
		}
	}
	
	public void setAuthTokens(Token2 tokens) {
		if (tokens == null) {
			// Signing out also drops invite_hidden; the token and secret are written in two
			// separate edits.
			this.prefs.edit().remove("auth_token2").remove("auth_secret2").remove("invite_hidden").apply();
		}
		else {
			this.prefs.edit().putString("auth_token2", tokens.token).apply();
			this.prefs.edit().putString("auth_secret2", tokens.secret).apply();
		}
	}
	
	public void setAuthMethod(AuthMethod authMethod) {
		if (authMethod == null) {
			this.prefs.edit().remove("auth_method").apply();
			// A null method counts as signing out, so the stored tokens are cleared as well.
			setAuthTokens(null);
		}
		else {
			this.prefs.edit().putString("auth_method", authMethod.name()).apply();
		}
	}
	
	public void setForceLocale(String locale) {
		if (locale == null) {
			this.prefs.edit().remove("forcelocale").apply();
		}
		else {
			this.prefs.edit().putString("forcelocale", locale).apply();
		}
	}
	
	public void setProfileImage(String url) {
		// An empty URL is treated like null and removes the key.
		if (url == null || url.length() == 0) {
			this.prefs.edit().remove("profileimage").apply();
		}
		else {
			this.prefs.edit().putString("profileimage", url).apply();
		}
	}
	
	public void setUserId(int userId) {
		if (userId == 0) {
			// Zero clears both the int key and the string key that getUserId falls back to.
			this.prefs.edit().remove("userid").remove("userid2").apply();
		}
		else {
			this.prefs.edit().putInt("userid", userId).apply();
		}
	}
	
	public void setUsername(String username) {
		if (username == null) {
			this.prefs.edit().remove("username").apply();
		}
		else {
			this.prefs.edit().putString("username", username).apply();
		}
	}
	
	public void setCurrency(String code, String symbol, String label) {
		String currentCode = prefs.getString("currency_code", null);
		
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("currency_code", code);
		editor.putString("currency_symbol", symbol);
		editor.putString("currency_label", label);
		// A changed or first currency resets the rate to -1, so the old currency's rate is not
		// reused before setCurrencyRate supplies a new one.
		if (currentCode == null || !currentCode.equals(code)) {
			editor.putFloat("currency_rate", -1.0f);
		}
		editor.apply();
	}
	
	public void setCurrencyRate(String code, float rate) {
		String currentCode = prefs.getString("currency_code", null);
		// Rates for any code other than the stored one are dropped; for example, with EUR stored,
		// a USD rate is ignored.
		if (currentCode != null && currentCode.equals(code)) {
			prefs.edit().putFloat("currency_rate", rate).apply();
		}
	}
}
