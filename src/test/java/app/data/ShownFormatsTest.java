/*
 * Checks the static formatting helpers of UserParser with no screen involved: prices with and
 * without a currency symbol and code, prices converted by a rate stored in AppPreferences,
 * shortened counts and the email check. The conversion test reuses one preferences object across
 * its steps, so its calls run in order: first no currency, then a currency without a rate, then
 * rates set.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The price, count and email rules that the sale, cart, profile and sign-up screens show by. */
@RunWith(RobolectricTestRunner.class)
public class ShownFormatsTest {

    @Test
    public void pricesShowTheirCurrencyAndTwoDecimalsUnderAHundred() {
        // With every input null the price shows zero behind the "$" default, and a number given
        // without a symbol gets the same "$".
        assertEquals("$0.00", UserParser.formatPrice(null, null, null, true));
        assertEquals("$12.50", UserParser.formatPrice("12.5", null, null, true));
        assertEquals("$12.50 USD", UserParser.formatPrice("12.5", "$", "USD", true));
        assertEquals("€12.50 EUR", UserParser.formatPrice("12.5", "€", "EUR", true));
        // A code with no symbol leaves the symbol off, and the thousands get a comma: 1234.567
        // rounds to 1,234.57.
        assertEquals("1,234.57 EUR", UserParser.formatPrice("1234.567", null, "EUR", true));
        // With the last flag false no decimals are padded: "50" stays whole and ".5" gains only
        // its leading zero.
        assertEquals("$50", UserParser.formatPrice("50", null, null, false));
        assertEquals("$0.5", UserParser.formatPrice(".5", null, null, false));
        // A price that is not a number is shown as given, behind the symbol.
        assertEquals("$free", UserParser.formatPrice("free", null, null, true));
    }

    @Test
    public void aConvertedPriceUsesTheRateOfTheChosenCurrencyOnly() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // With no chosen currency there is nothing to convert to, so the result is null.
        assertNull(UserParser.formatCurrencyPrice(prefs, "12.5"));
        prefs.setCurrency("EUR", "€", "Euro");
        assertNull(UserParser.formatCurrencyPrice(prefs, "12.5"));
        prefs.setCurrencyRate("EUR", 2f);
        prefs.setCurrencyRate("GBP", 3f);
        assertEquals("€25.00 EUR", UserParser.formatCurrencyPrice(prefs, "12.5"));
        // 61.75 at rate 2 gives 123.5, and at this size the converted price is rounded whole, to
        // 124.
        assertEquals("€124 EUR", UserParser.formatCurrencyPrice(prefs, "61.75"));
        assertNull(UserParser.formatCurrencyPrice(prefs, "n/a"));
        prefs.setCurrency("GBP", "£", "Pound");
        assertNull(UserParser.formatCurrencyPrice(prefs, "12.5"));
    }

    @Test
    public void countsAboveAThousandShortenAndEmailsNeedTheirParts() {
        assertEquals("1000", UserParser.formatCompactCount(1000));
        // Above a thousand the count shortens to one decimal with a leading space, so 1500 becomes
        // " 1.5k", while exactly 1000 stays in full.
        assertEquals(" 1.5k", UserParser.formatCompactCount(1500));
        assertEquals(" 2.5M", UserParser.formatCompactCount(2500000));
        assertTrue(UserParser.isValidEmail("ann@mail.example"));
        // An address with nothing after the "@" fails, and so does the empty string.
        assertFalse(UserParser.isValidEmail("ann@"));
        assertFalse(UserParser.isValidEmail(""));
    }
}
