/*
 * Orders locale codes by each language's name in that same language, ignoring case, and uses the
 * full locale string to break ties.
 */
package app.settings;

import java.util.Comparator;
import java.util.Locale;

public class LocaleComparator implements Comparator<Object> {
	
	public LocaleComparator(PreferencesFragment fragment) {
	}
	
	@Override
	public int compare(Object p1, Object p2) {
		
		try {
			
			// Sorts the empty code, which PreferencesFragment uses for the device language, to the
			// front.
			if (p1.equals("")) return -1;
			
			Locale locale1 = new Locale((String)p1);
			Locale locale2 = new Locale((String)p2);
			
			int result = locale1.getDisplayLanguage(locale1).compareToIgnoreCase(locale2.getDisplayLanguage(locale2));
			if (result == 0) {
				result = locale1.toString().compareToIgnoreCase(locale2.toString());
			}
			
			return result;
			
		}
		catch (Throwable e) {
			// Any failure, such as a non-String argument, makes the pair compare as equal.
			return 0;
		}
	}
	
}
