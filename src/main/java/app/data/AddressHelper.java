/*
 * Loads a country list from a bundled raw resource into a static cache, answers country lookups
 * from that cache, and converts address data between JSON, ResponseMap and a display string.
 * loadCountries fills cachedCountries once, and findCountry calls it first, so a lookup works
 * without an earlier explicit load. parseAddress builds the address maps that isDefault and
 * formatAddress later read. It stores the postal code under both "zip" and "zipcode", and
 * formatAddress relies on the "zip" key.
 */
package app.data;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallavia.app.R;
import app.api.request.FancyApi.ResponseMap;
import app.util.StringUtils;

public class AddressHelper {
  /**
   * One entry of the country list; toString returns the name, so printing or concatenating a
   * Country shows the country name.
   */
  public static class Country {
    @Override
    public String toString() {
      return name;
    }

    public String code;
    public String iso3Code;
    public String name;

  }

  /**
   * Null until the first successful or failed load; while it stays non-null, loadCountries returns
   * at once and the resource is not read again.
   */
  public static ArrayList<Country> cachedCountries;

  public static void loadCountries(Context context) {
    if (cachedCountries != null) {
      return;
    }

    InputStream is = null;
    try {
      Resources resources = context.getResources();
      is = resources.openRawResource(R.raw.active_countries);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      cachedCountries = new ArrayList<Country>();

      boolean status = true;
      // The loop only ends through the break when readLine reports end of stream.
      while (status) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        // Each line holds pipe-separated fields; the pipe is escaped because split takes a regex.
        // For example, "US|USA|United States of America" gives code, iso3Code and name in that
        // order. Lines with fewer than three fields are skipped, and any fields after the third
        // are ignored.
        String parts[] = line.split("\\|");
        if (parts != null && parts.length >= 3) {
          Country country = new Country();
          country.code = parts[0];
          country.iso3Code = parts[1];
          country.name = parts[2];
          cachedCountries.add(country);
        }

      }
    } catch (Throwable t) {
      // Any failure, including a missing resource, replaces the partly built list, so the cache
      // then holds exactly this one entry.
      t.printStackTrace();
      // Fall back to a single default country
      cachedCountries = new ArrayList<Country>();
      Country country = new Country();
      country.code = "US";
      country.iso3Code = "USA";
      country.name = "United States of America";
      cachedCountries.add(country);
    } finally {
      // The stream is closed on both the success path and the fallback path; an error while
      // closing is only printed.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns null for a null code or when nothing matches. The match is case-insensitive and the
   * scan is linear, so "us" finds the entry whose code is "US".
   */
  public static Country findCountry(Context context, String code) {
    if (code == null) {
      return null;
    }

    loadCountries(context);

    for (int i = 0; i < cachedCountries.size(); i++) {
      Country country = cachedCountries.get(i);
      if (code.equalsIgnoreCase(country.code)) {
        return country;
      }
    }
    return null;
  }

  /**
   * A null map counts as not default; otherwise this reads the flag that parseAddress copies with
   * a default of false.
   */
  public static boolean isDefault(ResponseMap address) {
    if (address == null) {
      return false;
    }
    return address.getBoolean("is_default");
  }

  /**
   * Builds a multi-line address: name, both street lines and city each on their own line, then
   * state and zip, then the country, and optionally the phone. A null address gives "".
   */
  public static String formatAddress(ResponseMap address, boolean includePhone) {
    String result = "";
    if (address != null) {
      SpannableStringBuilder sb = new SpannableStringBuilder();

      UserParser.appendIfNotEmpty(sb, (String) address.get("full_name"), "\n");
      UserParser.appendIfNotEmpty(sb, (String) address.get("address1"), "\n");
      UserParser.appendIfNotEmpty(sb, (String) address.get("address2"), "\n");
      UserParser.appendIfNotEmpty(sb, (String) address.get("city"), "\n");

      // When a zip is present, state and zip share a line, so state "CA" and zip "94103" become
      // "CA 94103". Without a zip, the state ends its own line.
      if (!UserParser.isEmptyField(address, "zip")) {
        UserParser.appendIfNotEmpty(sb, (String) address.get("state"), " ");
        UserParser.appendIfNotEmpty(sb, (String) address.get("zip"), "\n");

      } else {
        UserParser.appendIfNotEmpty(sb, (String) address.get("state"), "\n");
      }

      // The country name is preferred; the country code is shown only when the name is blank.
      if (!UserParser.isBlank((String) address.get("country"))) {
        UserParser.appendIfNotEmpty(sb, (String) address.get("country"), "");
      } else {
        UserParser.appendIfNotEmpty(sb, (String) address.get("country_code"), "");
      }


      if (includePhone) {
        if (!UserParser.isEmptyField(address, "phone")) {
          sb.append("\n").append((String) address.get("phone"));
        }
      }

      // The trim drops the whitespace left at the edges by the separators, and also by skipped
      // fields if appendIfNotEmpty leaves any.
      result = sb.toString().trim();
    }
    return result;
  }

  /**
   * String fields that parseAddress copies, with "" for any that are missing; postal code keys are
   * handled separately below.
   */
  public static final String[] ADDRESS_KEYS = {
      "alias", "full_name", "address1", "address2", "city", "phone", "state", "country",
      "country_code"};

  public static ResponseMap parseAddress(JSONObject object) throws JSONException {
    ResponseMap address = new ResponseMap();

    StringUtils.copyJsonValue(object, "address_id", 0, address, "address_id");
    StringUtils.copyJsonValue(object, "is_default", false, address, "is_default");
    for (int i = 0; i < ADDRESS_KEYS.length; i++) {
      address.put(ADDRESS_KEYS[i], object.optString(ADDRESS_KEYS[i], ""));
    }
    // The postal code can arrive under "zip", "zipcode" or "postal_code", and the first of these
    // present wins. Its value is stored under both "zip" and "zipcode". If none is present,
    // neither key is set.
    if (object.has("zip")) {
      address.put("zip", object.getString("zip"));
      address.put("zipcode", object.getString("zip"));
    } else if (object.has("zipcode")) {
      address.put("zip", object.getString("zipcode"));
      address.put("zipcode", object.getString("zipcode"));
    } else if (object.has("postal_code")) {
      address.put("zip", object.getString("postal_code"));
      address.put("zipcode", object.getString("postal_code"));
    }

    return address;
  }
}
