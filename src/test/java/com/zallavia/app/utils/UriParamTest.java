/*
 * Tests UriParam's readers against one parsed link. Values are decoded once, a missing key gives
 * null, only lowercase true counts, an unparsable number gives the default, and a query is
 * appended only when it is non-empty.
 */
package com.zallavia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query rules that a deep link's parameters are read by. */
@RunWith(RobolectricTestRunner.class)
public class UriParamTest {

    /**
     * Each parameter covers one rule. name is encoded twice, so a single decoding gives a%20b.
     * open is in capitals. n is not a number, and id is a number.
     */
    private final Uri link = Uri.parse("app://thing/1?name=a%2520b&open=TRUE&n=12x&id=42");

    @Test
    public void readsDecodedStringsAndNullForAMissingKey() {
        assertEquals("a%20b", UriParam.getString(link, "name"));
        assertNull(UriParam.getString(link, "missing"));
    }

    @Test
    public void onlyExactLowercaseBooleansCount() {
        assertFalse(UriParam.getBoolean(link, "open", false));
        assertTrue(UriParam.getBoolean(Uri.parse("app://x?open=true"), "open", false));
    }

    @Test
    public void anUnparsableNumberYieldsTheDefault() {
        assertEquals(7, UriParam.getInt(link, "n", 7));
        assertEquals(42L, UriParam.getLong(link, "id", 0L));
    }

    @Test
    public void addsTheQueryOnlyWhenItIsNotEmpty() {
        assertEquals("/feed", UriParam.getPathString("/feed", new StringBuilder()));
        assertEquals("/feed?a=1", UriParam.getPathString("/feed", new StringBuilder("a=1")));
    }
}
