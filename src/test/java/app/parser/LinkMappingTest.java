/*
 * Calls ActivityParser.parse directly on links and checks the intent it builds: target class,
 * action and extras, or null for links it does not handle. Web links on the shop's hosts map to a
 * thing page, a user profile or an email confirmation; the app's own scheme used by push messages
 * maps to things and users, and its me link resolves only once a user id and token are stored in
 * AppPreferences.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which screen a link to the app's own pages opens; other links open none. */
@RunWith(RobolectricTestRunner.class)
public class LinkMappingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent parse(String link) {
        return ActivityParser.parse(context, Uri.parse(link));
    }

    @Test
    public void aThingOrAUserLinkOpensItsScreen() {
        Intent thing = parse("https://shop.example/thing/42?ref=ann");
        assertEquals("com.zallavia.app.activities.thing.ThingPagerActivity", thing.getComponent().getClassName());
        // The thing id is read from the path as a long; the extra query parameter does not stop
        // the match.
        assertEquals(42L, thing.getLongExtra("thing_id", 0));

        // A single path segment on this host is taken as a username and opens the profile in the
        // wrapper activity.
        Intent user = parse("https://storefront.example/ann");
        assertEquals("com.zallavia.app.common.FancyWrapperActivity", user.getComponent().getClassName());
        assertEquals("ann", user.getStringExtra("username"));

        Intent confirm = parse("https://store.example/confirm_email?key=k1");
        assertEquals("confirm_email", confirm.getAction());
        assertEquals("k1", confirm.getStringExtra("key"));
    }

    @Test
    public void otherSitesAndOtherShapesOpenNothing() {
        assertNull(ActivityParser.parse(context, null));
        assertNull(parse("https://elsewhere.example/thing/42"));
        // Unmatched shapes: no path, a non-numeric thing id, and a username followed by another
        // segment.
        assertNull(parse("https://shop.example/"));
        assertNull(parse("https://shop.example/thing/forty-two"));
        assertNull(parse("https://shop.example/ann/lists"));
    }

    @Test
    public void theAppsOwnLinksFromPushOpenTheThingOrTheProfile() {
        assertEquals(7L, parse("fancy://things/7").getLongExtra("thing_id", 0));
        Intent badges = parse("fancy://users/ann?tab_name=badges");
        assertEquals("ann", badges.getStringExtra("username"));
        assertEquals("badges", badges.getStringExtra("tab_name"));
        // With no stored user id and token the me link has no profile to open and yields null;
        // after both are set it resolves.
        assertNull(parse("fancy://me?tab_name=badges"));
        app.ui.util.AppPreferences.getInstance(context).setUserId(1);
        app.ui.util.AppPreferences.getInstance(context).setAuthTokens(new app.api.request.Token2("token-ann", "", 0));
        assertEquals("badges", parse("fancy://me?tab_name=badges").getStringExtra("tab_name"));
        // The notification link has no mapping here and yields null.
        assertNull(parse("fancy://notification"));
    }
}
