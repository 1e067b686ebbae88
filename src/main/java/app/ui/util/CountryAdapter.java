/*
 * Fills an ArrayAdapter with country names taken from AddressHelper's cache, after asking it to
 * load. Names are added in list order, so an adapter position is also an index into countries, and
 * getCountryCode turns a position back into a code. The constructor first picks the US entry as
 * the default selection. selectNetworkCountry then replaces it with the mobile network's country
 * or, failing that, the default locale's country. selectedIndex is only stored here, for callers
 * to read.
 */
package app.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallavia.app.R;

import app.data.AddressHelper;
import app.data.AddressHelper.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class CountryAdapter extends ArrayAdapter<CharSequence>{
    public Context context;
    public List<Country> countries;
    public int selectedIndex = 0;
    public CountryAdapter(Context context) {
        super(context, R.layout.country_item, android.R.id.text1);
        this.context = context;
        AddressHelper.loadCountries(context);
        countries = AddressHelper.cachedCountries;
        // A missing or empty cache is replaced by a one-entry US list, so the adapter never starts
        // empty and the US default below still applies.
        if (countries == null || countries.size() == 0) {
            countries = new ArrayList<Country>(1);
            Country c = new Country();
            c.code = "US";
            c.iso3Code = "USA";
            c.name = "United States of America";
            countries.add(c);
        }
        for (Country c : countries) {
            add(c.name);
            // getCount() minus one is the position just added; for example, the third name added
            // gives 2. If several entries have code US, the last one wins.
            if (c.code.equalsIgnoreCase("US")) {
                selectedIndex = this.getCount() -1;
            }
        }
        
        selectNetworkCountry();
    }
    
    public void selectNetworkCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getNetworkCountryIso();
        Locale loc = Locale.getDefault();
        
        int index = -1;
        if (simCountry != null && simCountry.length() > 0) {
            index = indexOfCountryCode(simCountry);
        }
        if (index < 0) {
            // the locale may contain the same info as the network country above
            try {
                // getISO3Country throws MissingResourceException when the locale has no
                // three-letter country, and that is treated as no match.
                index = indexOfIso3Country(loc.getISO3Country());
            } catch (MissingResourceException e) {
                index = -1;
            }
        }
        // With no match the earlier selection stays: the US entry, or 0 when there is none.
        if (index >= 0) {
            selectedIndex = index;
        }
        this.notifyDataSetChanged();
    }
    
    public int indexOfIso3Country(String code) {
        if (code == null) {
            return -1;
        }
        for (int i = 0; i < countries.size(); ++i) {
            if (code.equalsIgnoreCase(countries.get(i).iso3Code)) {
                return i;
            }
        }
        return -1;
    }
    
    public int indexOfCountryCode(String code) {
        if (code == null) return -1;
        for (int i = 0; i < countries.size(); ++i) {
            if (code.equalsIgnoreCase(countries.get(i).code)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView)view).setTextColor(0xFF333333);
        }
        return view;
    }
    
    /**
     * An index outside the list, or any other failure, yields an empty string instead of an
     * exception.
     */
    public String getCountryCode(int index) {
        try {
            return countries.get(index).code;
        } catch (Throwable t) {
        }
        return "";
    }
}
