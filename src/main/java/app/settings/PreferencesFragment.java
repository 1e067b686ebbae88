/*
 * Main preferences screen. Server-side flags (profile visibility, category list) arrive through
 * onResult into settings, and saveBooleanSetting saves them one key at a time; its callbacks
 * re-enable the row. Language is kept in the session and a change also clears feed caches and
 * updates the profile, while currency goes through CurrencyClickListener and its callbacks.
 * Analytics and video autoplay are local flags written straight to preferences. onResult must set
 * settings before onDataReady fills the rows.
 */
package app.settings;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.UpdateProfile;
import app.feed2.FeedLoader;
import app.feed2.ItemCache;
import app.feed2.ItemListCache;
import app.feed2.ItemLoader;
import app.ui.base.BaseScrollFragment;
import app.ui.util.AppPreferences;

import app.util.StringUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.styled.StyledChooserDialog;
import com.zallavia.app.widgets.styled.StyledTableCheckBoxRow;
import com.zallavia.app.widgets.styled.StyledTableLinearLayoutRow;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class PreferencesFragment extends BaseScrollFragment {
	
	public ResponseMap settings;
	
	/**
	 * The empty code at index 0 means following the device language. Five-character codes such as
	 * "pt_br" are split into language "pt" and country "br", and the rest are plain languages. The
	 * language dialog sorts this static array in place, so its order persists between dialogs.
	 */
	public static final String[] localeCodes = new String[] {
			"",
			"af", "ar", "ca", "cs",
			"da", "de", "el", "en", "es", "eu", "fa", "fi", "fr", "hi", "hu", "in", "is", "it", "ja", "ko", "lt", "ms",
			"nb", "nl", "nn", "pl", "pt_br", "pt_pt", "ru", "sk", "sv", "ta", "th", "tl", "tr", "uk", "ur", "zh", "zh_tw"
	};
	
	/**
	 * Lets CurrencyListCallback read this fragment's session.
	 */
	public static AppPreferences getSession(PreferencesFragment fragment) {
		return fragment.session;
	}
	
	public static void refreshLanguageRow(PreferencesFragment fragment) {
		fragment.updateLanguageRow();
	}
	
	/**
	 * Called by SettingSavedRunnable after a successful save.
	 */
	public static void reloadCategoryRow(PreferencesFragment fragment) {
		fragment.updateCategoryRow();
	}
	
	@Override
	public int getLayoutId() {
		return 2131493135;
	}
	
	@Override
	public boolean showSpinnerOnCreate() {
		return true;
	}
	
	@Override
	public boolean isSwipeToActionEnabled() {
		return true;
	}
	
	@Override
	public void initViews() {
		
		final Context c = getActivity();
		
		findView(R.id.preferences_language_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				
				final StyledChooserDialog chooser = new StyledChooserDialog(c);
				
				chooser.setDialogTitle(getString(2131755980));
				
				// LocaleComparator keeps "" first, so index 0 is still the device-default entry
				// filled in next.
				Arrays.sort(localeCodes, new LocaleComparator(PreferencesFragment.this));
				
				String[] displayValues = new String[localeCodes.length];
				displayValues[0] = StringUtils.builderOf("(").append(getString(2131755979)).append(")").toString();
				
				Locale lastLocale = null;
				
				// Starts at 1 because index 0 was filled above.
				for (int i = 1; i < localeCodes.length; i++) {
					
					Locale locale = null;
					
					// For example, "pt_br" becomes new Locale("pt", "br") and "zh" becomes new
					// Locale("zh").
					if (localeCodes[i].length() == 5) {
						locale = new Locale(localeCodes[i].substring(0, 2), localeCodes[i].substring(3));
					}
					else {
						locale = new Locale(localeCodes[i]);
					}
					
					// several variants of one language are shown with their full names
					if (lastLocale != null && locale.getLanguage().equals(lastLocale.getLanguage())) {
						// After sorting, variants of one language sit next to each other. For
						// example, when "pt_pt" follows "pt_br", both entries are rewritten with
						// display names that include the country, not the bare language.
						displayValues[i-1] = localeDisplayName(lastLocale);
						displayValues[i] = localeDisplayName(locale);
					}
					else {
						displayValues[i] = displayLanguageName(locale);
					}
					
					lastLocale = locale;
					
				}
				
				
				// The current forced locale is passed with the adapter as the current choice.
				chooser.setAdapterWithSingle(new SelectableArrayAdapter(c, localeCodes, displayValues), new StyledChooserDialog.OnSingleChosenListener() {

					@Override
					public void onChosen(Object key, CharSequence title, Object value) {
						
						String lang = (String)key;
						StyledTableTextInfoRow row = (StyledTableTextInfoRow)view;
						FancyActivity activity = (FancyActivity)getActivity();
						
						// A null forced locale counts as "", so picking the device-default entry
						// while nothing is forced changes nothing.
						String currentForce = session.getForceLocale() == null ? "" : session.getForceLocale();
						if (lang.equals(currentForce)) {
							return;
						}
						
						// The disabled row and the progress dialog are both handed to
						// LanguageSwitchCallback below.
						row.setEnabled(false);
						
						final FullScreenProgressDialog wait = FullScreenProgressDialog.show(getActivity());
						
						// Returning to the device language also resets the default Locale and the
						// base context configuration to the system locale.
						if (lang.length() == 0) {
							session.setForceLocale(null);
							
							Context appContext = activity.getBaseContext();
							Configuration config = appContext.getResources().getConfiguration();
							
							Locale deviceLocale = Resources.getSystem().getConfiguration().locale;
							Locale.setDefault(deviceLocale);
							config.locale = deviceLocale;
							
							appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());
							
						}
						else {
							session.setForceLocale(lang);
						}
						
						activity.applyLocale();
						
						// Drops every cached feed loader, the timeline loader and both item caches
						// after the locale switch.
						HashMap<String, SoftReference<FeedLoader>> loaders = FeedLoader.instances;
						if (loaders != null) {
							loaders.clear();
						}
						FeedLoader.timelineInstance = null;
						
						ItemListCache.instance.reset();
						ItemCache.instance.items = new SparseArray<>();
						
						// The choice is also saved to the profile as one language parameter.
						String[] params = {StringUtils.prefixed("language:", lang)};
						
						new UpdateProfile(activity, params).start(new LanguageSwitchCallback(PreferencesFragment.this, activity, lang, row, wait));
						
					}
				}, true, session.getForceLocale());
				
				chooser.show(view);
				
			}
		});
		
		findView(R.id.preferences_currency_btn).setOnClickListener(new CurrencyClickListener(PreferencesFragment.this, c));
		
		findView(R.id.preferences_profile_visibility_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				
				final StyledChooserDialog chooser = new StyledChooserDialog(c);
				
				chooser.setDialogTitle(getString(2131756025));
				
				// Key false pairs with a label and no icon. Key true pairs with the text and icon
				// that onDataReady shows when is_private is set. The current is_private value is
				// passed as the current choice.
				chooser.setAdapterWithSingle(new SelectableArrayAdapter(c, 
							new Boolean[] {false, true}, 
							new String[] {getString(2131756024), getString(2131756243)},
							new Integer[] {null, 2131231339}
						),
					new StyledChooserDialog.OnSingleChosenListener() {
						@Override
						public void onChosen(Object key, CharSequence title, Object value) {
							Boolean b = (Boolean)key;
							StyledTableTextInfoRow row = (StyledTableTextInfoRow)view;
							// Picking the value already saved just re-enables the row inside
							// saveBooleanSetting.
							saveBooleanSetting(row, "is_private", b);
						}
					}, 
					true, 
					settings.getBoolean("is_private"));
				
				chooser.show(view);
				
			}
		});
		
		findView(R.id.preferences_enable_category_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				StyledTableCheckBoxRow row = (StyledTableCheckBoxRow)view;
				saveBooleanSetting(row, "enable_category_list", row.isChecked());
			}
		});
		
		findView(R.id.preferences_analytics_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				StyledTableCheckBoxRow cb = (StyledTableCheckBoxRow)view;
				boolean newValue = cb.isChecked();
				
				// Only the local flag is written. The row is then redrawn from
				// session.isClickyEnabled so it shows what the session reports.
				session.prefs.edit().putBoolean("clicky", newValue).apply();
				
				cb = (StyledTableCheckBoxRow)findView(R.id.preferences_analytics_btn);
				cb.setChecked(session.isClickyEnabled());
				
			}
		});
		
		findView(R.id.preferences_timeline_video_autoplay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				StyledTableCheckBoxRow cb = (StyledTableCheckBoxRow)view;
				boolean newValue = cb.isChecked();
				
				// Same pattern as analytics: write the flag, then redraw the row from
				// session.isVideoAutoplayTimeline.
				session.prefs.edit().putBoolean("video_autoplay_timeline", newValue).apply();
				
				cb = (StyledTableCheckBoxRow)findView(R.id.preferences_timeline_video_autoplay_btn);
				cb.setChecked(session.isVideoAutoplayTimeline());
				
			}
		});
		
	}
	
	@Override
	public ItemLoader createDataLoader() {
		// Uses the shared ItemLoader instance, whose data SettingSavedRunnable updates after a
		// save.
		return ItemLoader.getInstance(getActivity());
	}
	
	@Override
	public void onDataReady() {
		
		// Nothing is bound until onResult has supplied settings.
		if (settings == null) return;
		
		updateLanguageRow();
		updateCurrencyRow();
		
		boolean isPrivate = settings.getBoolean("is_private");
		StyledTableTextInfoRow visibility = (StyledTableTextInfoRow)findView(R.id.preferences_profile_visibility_btn);
		
		// These text and icon pairs match the two entries of the visibility chooser.
		if (isPrivate) {
			visibility.setText(2131756243);
			visibility.setIcon(2131231339);
		}
		else {
			visibility.setText(2131756024);
			visibility.setIcon(null);
		}
		
		updateCategoryRow();
		
		StyledTableCheckBoxRow enabled = (StyledTableCheckBoxRow)findView(R.id.preferences_analytics_btn);
		enabled.setChecked(session.isClickyEnabled());
		
		enabled = (StyledTableCheckBoxRow)findView(R.id.preferences_timeline_video_autoplay_btn);
		enabled.setChecked(session.isVideoAutoplayTimeline());
		
	}
	
	@Override
	public String getActionBarTitle(Resources resources, Bundle args) {
		return resources.getString(2131755986);
	}
	
	@Override
	public void onResult(ResponseMap results) {
		settings = results;
	}

	/**
	 * Names the locale in its own language, including any country, and upper-cases the first
	 * character; for example, "français" becomes "Français". An empty name is returned unchanged.
	 */
	public final String localeDisplayName(Locale locale) {
		String name = locale.getDisplayName(locale);
		if (name.length() > 0) {
			name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		return name;
	}
	
	/**
	 * Like localeDisplayName but gives the language alone, so "pt_br" and "pt_pt" get the same
	 * name.
	 */
	public final String displayLanguageName(Locale locale) {
		String name = locale.getDisplayLanguage(locale);
		if (name.length() > 0) {
			name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		return name;
	}
	
	public final void updateLanguageRow() {
		StyledTableTextInfoRow row = (StyledTableTextInfoRow)findView(R.id.preferences_language_btn);
		String currentForce = session.getForceLocale();
		// A null or empty forced locale shows the same bracketed device-default text as the
		// chooser's first entry. Other codes are split as in the chooser.
		if (currentForce == null || currentForce.length() == 0) {
			row.setText(StringUtils.builderOf("(").append(getString(2131755979)).append(")").toString());
		}
		else {
			Locale locale;
			if (currentForce.length() == 5) {
				locale = new Locale(currentForce.substring(0, 2), currentForce.substring(3));
			}
			else {
				locale = new Locale(currentForce);
			}
			row.setText(displayLanguageName(locale));
		}
	}
	
	public final void updateCurrencyRow() {
		HashMap<String, String> currency = session.getCurrencyInfo();
		StyledTableTextInfoRow row = (StyledTableTextInfoRow)findView(R.id.preferences_currency_btn);
		// Shows the label stored by CurrencyChosenListener, for example "Euro (€)".
		row.setText(currency.get("label"));
	}
	
	public final void updateCategoryRow() {
		
		StyledTableCheckBoxRow enabled = (StyledTableCheckBoxRow)findView(R.id.preferences_enable_category_list);
		
		enabled.setChecked(settings.getBoolean("enable_category_list"));
		// Re-enabled here because saveBooleanSetting disables the row while a save runs.
		enabled.setEnabled(true);
		
	}
	
	/**
	 * Compares the value with settings. An equal value only re-enables the row; otherwise the row
	 * stays disabled until SettingSaveCallback reports back. The request sends one parameter such
	 * as "is_private:true". settings itself is not changed here.
	 */
	public void saveBooleanSetting(final StyledTableLinearLayoutRow row, final String key, final boolean value) {
		
		boolean oldValue = settings.getBoolean(key);
		
		if (value == oldValue) {
			row.setEnabled(true);
			return;
		}
		
		final FancyActivity activity = (FancyActivity)getActivity();
		
		row.setEnabled(false);
		
		String[] params = {StringUtils.prefixedBuilder(key, ":").append(value ? "true" : "false").toString()};
		
		new UpdateProfile(activity, params).start(new SettingSaveCallback(this, activity, key, value, row));
		
		
	}
	
}
