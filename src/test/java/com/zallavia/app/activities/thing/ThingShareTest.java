/*
 * Drives the share menu of a thing's detail pager under Robolectric. Each test signs in through
 * StartPath, opens thing 101, taps the share button and then clicks a tile found by its label in
 * the latest dialog. A tile is found by a recursive search for a TextView whose text equals the
 * label, and that view's parent is taken as the clickable tile. Tests that need another app as a
 * target first register a fake ACTION_SEND text/plain handler with the shadow package manager.
 * Results are read from the intent StartPath.nextStarted returns or from the clipboard.
 */
package com.zallavia.app.activities.thing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.request.FancyApi.ResponseMap;
import app.parser.ActivityParser;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a thing from its detail page: the share menu's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ThingShareTest {
    /**
     * Built afresh in each setUp; it is null only if the constructor threw, which tearDown checks
     * before stopping it.
     */
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        // Signing in comes before any thing is opened, so the links checked later can carry the
        // signed-in user's name from AppPreferences.
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /** An app on the device that takes shared text. */
    private void install(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The label is the part of the class name after its last dot, so
        // "org.mail.example.Compose" is labelled "Compose", which is the label
        // anotherAppGetsTheThingsNameAndLink clicks.
        info.activityInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        // The ResolveInfo is registered against an ACTION_SEND intent of type text/plain, so the
        // share menu's query for that action and type finds this app.
        shadowOf(start.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** Opens thing 101, taps share and then the menu's tile with that label. */
    private Activity shareVia(String label) throws Exception {
        Activity pager = openMenu(label);
        // openMenu has already waited until this tile is in the latest dialog, so the search here
        // finds it.
        tile(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        // Idles after the click so that the clipboard write or the started intent exists before
        // the caller asserts on it.
        StartPath.idle();
        return pager;
    }

    /** Opens thing 101 and taps share, until the menu shows the tile with that label. */
    private Activity openMenu(String label) throws Exception {
        ResponseMap item = new ResponseMap();
        item.put("thing_id", 101L);
        // A ResponseMap holding only thing_id 101 is enough for ActivityParser.newThingIntent to
        // build the pager intent; setup() takes the activity through create, start and resume.
        Activity pager = Robolectric.buildActivity(ThingPagerActivity.class, ActivityParser.newThingIntent(start.app, item, -1, null)).setup().get();
        // Waits until the page text contains the thing's name, meaning the thing has loaded,
        // before the share button is tapped.
        StartPath.await(() -> StartPath.text(pager.getWindow().getDecorView()).contains("Brass desk lamp"));
        pager.findViewById(R.id.thing_action_info).performClick();
        // The null check comes first because the dialog may not exist yet; the tile check is
        // needed because the dialog can appear before the labelled tile is in it.
        StartPath.await(() -> ShadowDialog.getLatestDialog() != null && tile(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label) != null);
        return pager;
    }

    /**
     * Depth-first search: the first TextView whose text equals label wins and its parent is
     * returned, and null comes back when nothing matches. contentEquals compares characters with
     * the CharSequence, so styled text still matches.
     */
    private static View tile(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void copyLinkPutsTheShortLinkOnTheClipboard() throws Exception {
        shareVia(start.app.getString(R.string.share_copy_link));
        ClipboardManager clipboard = (ClipboardManager) start.app.getSystemService(Context.CLIPBOARD_SERVICE);
        StartPath.await(clipboard::hasPrimaryClip);
        // Only the first clip item is read; String.valueOf turns a null text into "null", so the
        // assertion fails with a readable value instead of throwing.
        assertEquals("http://link.example/t/101", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void anotherAppGetsTheThingsNameAndLink() throws Exception {
        install("org.mail.example", "org.mail.example.Compose");
        shareVia("Compose");
        Intent sent = start.nextStarted();
        assertEquals("org.mail.example.Compose", StartPath.screen(sent));
        assertEquals("Brass desk lamp", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected link ends in ref set to the current username, read from AppPreferences
        // after sign-in.
        assertEquals("https://store.example/things/101?ref=" + app.ui.util.AppPreferences.getInstance(start.app).getUsername(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterTileHandsTheTweetToTheTwitterApp() throws Exception {
        install("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        shareVia(start.app.getString(R.string.share_twitter));
        Intent sent = start.nextStarted();
        assertEquals("com.twitter.android.composer.ComposerActivity", StartPath.screen(sent));
        // The sent text is also the assertion message, so a failure shows what was actually sent;
        // startsWith lets anything follow the link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Brass desk lamp https://store.example/things/101"));
    }

    @Test
    public void googleTileSharesTheLinkWithTheUsersRef() throws Exception {
        // No app is installed here: the share_more tile is clicked directly, and only the action
        // and the ref link of the started intent are checked.
        shareVia(start.app.getString(R.string.share_more));
        Intent sent = start.nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://store.example/things/101?ref=" + app.ui.util.AppPreferences.getInstance(start.app).getUsername(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenuSetsTilesSideBySide() throws Exception {
        // openMenu waits for the share_more tile, and the idle lets layout finish before positions
        // are compared.
        openMenu(start.app.getString(R.string.share_more));
        StartPath.idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View first = tile(root, start.app.getString(R.string.share)), second = tile(root, start.app.getString(R.string.share_more));
        // The same top, with the second tile's left edge past the first tile's right edge, means
        // the tiles sit in one row rather than stacked.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getRight());
    }
}
