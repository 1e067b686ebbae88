/*
 * Loads the current user's profile through a CurrentUser request, keeps the last result for five
 * minutes and hands it to weakly held listeners. addListener delivers still-fresh data at once or
 * starts a refresh; refresh allows one request at a time and ignores replies from a request it no
 * longer tracks. The loader from getInstance also copies the profile name, image and Twitter
 * credentials into preferences before notifying.
 */
package app.feed2;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.CurrentUser;
import app.api.request.FancyApi.ResponseMap;
import app.ui.util.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.github.scribejava.core.model.OAuth1AccessToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public abstract class ItemLoader {
	
	public interface DataLoadedListener {
		void onDataLoaded(ResponseMap data);
	}
	
	public Context context;
	public String sessionKey;
	public ResponseMap cachedData;
	public long lastUpdated;
	public ArrayList<WeakReference<DataLoadedListener>> listeners = new ArrayList<WeakReference<DataLoadedListener>>();
	public long loadStartTime = 0L;
	public static HashMap<String, ItemLoader> instances;
	
	public static ItemLoader getInstance(final Context context) {
		// Built only from constants, so every call uses the same key and gets the same loader once
		// one exists.
		final String key = 0 + "_" + Uri.encode("");
		if (instances == null) {
			instances = new HashMap<String, ItemLoader>();
		}
		ItemLoader instance = instances.get(key);
		if (instance != null) {
			return instance;
		}
		
		instance = new ItemLoader(context.getApplicationContext(), 0) {
			@Override
			public void notifyListeners(ResponseMap data) {
				// Any failure while updating preferences is swallowed, so the listeners are still
				// notified below.
				try {
					AppPreferences appPrefs = AppPreferences.getInstance(context);
					String name = (String) data.get("fullname");
					if (name != null && name.length() > 0) {
						appPrefs.setFullName(name);
					}
					String profileImage = (String) data.get("image_url");
					if (profileImage != null && profileImage.length() > 0) {
						appPrefs.setProfileImage(profileImage);
					}
					
					String twitter = (String) data.get("accounts.twitterToken");
					if (twitter != null && twitter.length() > 0) {
						SharedPreferences prefs = context.getSharedPreferences("Twitter_Preferences", 0);
						SharedPreferences.Editor editor = prefs.edit();
						String keyToken = prefs.getString("auth_key", null);
						String keySecret = prefs.getString("auth_secret_key", null);
						OAuth1AccessToken currentToken = keyToken != null && keySecret != null ? new OAuth1AccessToken(keyToken, keySecret) : null;
						// Credentials from the profile are saved only when no key and secret pair
						// is stored yet, and only if the token, secret and account name are all
						// present.
						if (currentToken == null) {
							// the stored token string is a query string, parsed through a dummy URL
							Uri tokenUri = Uri.parse("http://fakedomain.com/?" + twitter);
							String newToken = tokenUri.getQueryParameter("oauth_token");
							String newSecret = tokenUri.getQueryParameter("oauth_token_secret");
							String userName = (String) data.get("accounts.twitter");
							if (newToken != null && newSecret != null && userName != null) {
								currentToken = new OAuth1AccessToken(newToken, newSecret);
								editor.putString("auth_key", currentToken.getToken());
								editor.putString("auth_secret_key", currentToken.getTokenSecret());
								editor.putString("user_name", userName);
								// commit writes synchronously on the calling thread before
								// returning.
								editor.commit();
							}
						}
					}
				} catch (Throwable t) {
				}
				super.notifyListeners(data);
			}
		};
		instances.put(key, instance);
		
		return instance;
	}
	
	public ItemLoader(Context context, int unused) {
		this.context = context.getApplicationContext();
		sessionKey = "";
		cachedData = null;
	}
	
	public boolean refresh() {
		// A nonzero loadStartTime marks a request in flight, so a second call returns without
		// starting another.
		if (loadStartTime != 0) {
			return true;
		}
		
		// The start time doubles as a token: each callback compares it with loadStartTime and does
		// nothing if they differ.
		final long startTime = loadStartTime = System.currentTimeMillis();
		
		CurrentUser request = new CurrentUser(context);
		request.start(new ApiListener() {
			@Override
			public void onResult(ResponseMap results) {
				if (loadStartTime != startTime) {
					return;
				}
				
				lastUpdated = System.currentTimeMillis();
				cachedData = results;
				notifyListeners(results);
				
				// Cleared only after notifying, so a refresh called from a listener during
				// notification returns early.
				loadStartTime = 0L;
			}
			
			@Override
			public void onCancel() {
				if (loadStartTime != startTime) {
					return;
				}
				loadStartTime = 0L;
			}
			
			@Override
			public void onError(String error) {
				if (loadStartTime != startTime) {
					return;
				}
				loadStartTime = 0L;
			}
			
		});
		
		return true;
	}
	
	public void addListener(DataLoadedListener listener) {
		if (listener == null) {
			return;
		}
		// Walks backwards so removals skip nothing; cleared references and an earlier registration
		// of this same listener are dropped, leaving each listener held once.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			WeakReference<DataLoadedListener> ref = listeners.get(i);
			if (ref.get() == null || listener == ref.get()) {
				listeners.remove(i);
			}
		}
		// Only a weak reference is kept, so the caller must hold the listener strongly for it to
		// keep receiving data.
		listeners.add(new WeakReference<DataLoadedListener>(listener));
		ResponseMap freshData = getFreshData();
		if (freshData != null) {
			listener.onDataLoaded(freshData);
		} else {
			refresh();
		}
	}
	
	public void setData(ResponseMap data) {
		lastUpdated = System.currentTimeMillis();
		cachedData = data;
		notifyListeners(data);
	}
	
	public void notifyListeners(ResponseMap data) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			WeakReference<DataLoadedListener> ref = listeners.get(i);
			if (ref.get() == null) {
				listeners.remove(i);
				continue;
			}
			ref.get().onDataLoaded(data);
		}
	}
	
	public ResponseMap getFreshData() {
		// Data older than five minutes (300000 ms) counts as stale; as lastUpdated starts at 0,
		// nothing is fresh before the first load or setData.
		if ((System.currentTimeMillis() - lastUpdated) > 5 * 60 * 1000) {
			return null;
		}
		return cachedData;
	}

}
