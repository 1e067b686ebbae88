/*
 * Exercises inviting: the invite screen's link and copy button, device contacts invited by email
 * or text message, a Twitter lookup, and the referrals screen that counts sent invitations. A
 * ContentProvider registered under the contacts authority serves two fixed contacts, with setUp
 * granting the contacts permission first. Each channel test taps a button on the invite screen,
 * launches the intent it starts, then checks the first user's invitations in the server's JSON
 * state or the outgoing intent.
 */
package app.invite.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.account.orders.ReferralsFragment;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends: the invite link and its copy, contacts invited by email, by text message. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /** The device's contacts: two people, each with an email address and a phone number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with the same two rows; only whether the uri begins with the phone
         * content uri matters, giving phone numbers for it and email values for anything else.
         * Projection, selection and sort are ignored, so the app always sees the columns _id,
         * data1 and display_name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "data1", "display_name"});
            rows.addRow(new Object[] {1L, phones ? "5035550111" : "dana@mail.example", "Dana Wells"});
            // The second contact's email value is not an address; the email test relies on the
            // server refusing it.
            rows.addRow(new Object[] {2L, phones ? "5035550122" : "eli at home", "Eli Stone"});
            return rows;
        }
        /**
         * The remaining operations are not needed for reading contacts and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        // Both the permission and the provider must be in place before a contacts list is
        // launched, since the list reads them as it loads.
        shadowOf(start.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        com.zallavia.app.start.StartPath.await(condition);
    }

    /**
     * Launches the invite fragment in the wrapper activity and waits until its scroll view is
     * shown before the tests touch its buttons.
     */
    private View inviteScreen() throws Exception {
        View root = start.launch(FancyWrapperActivity.newIntent(start.app, InviteFriendsFragment.class)).getWindow().getDecorView();
        StartPath.await(() -> StartPath.shown(root.findViewById(R.id.scrollview)));
        return root;
    }

    /** Opens the contacts screen the given channel button starts, with its rows drawn. */
    private ListView contacts(View invite, int button) throws Exception {
        invite.findViewById(button).performClick();
        Intent intent = start.nextStarted();
        assertEquals("http://shop.example/join/ann", intent.getStringExtra("invite_link"));
        View root = start.launch(intent).getWindow().getDecorView();
        ListView list = root.findViewById(R.id.listview);
        await(() -> StartPath.text(list).contains("Eli Stone"));
        return list;
    }

    /**
     * Fails with the whole list's text when no row starts with the name followed by a newline, so
     * a missing row reports what was on screen.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartPath.text(list.getChildAt(i)).startsWith(name + "\n")) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + StartPath.text(list));
    }

    @Test
    public void theInviteLinkShowsAndCopies() throws Exception {
        View invite = inviteScreen();
        assertEquals("http://shop.example/join/ann", ((TextView) invite.findViewById(R.id.invite_link_text)).getText().toString());
        invite.findViewById(R.id.invite_copy_link_btn).performClick();
        // The copy button puts the link on the system clipboard as the first item of the primary
        // clip.
        ClipboardManager clipboard = (ClipboardManager) start.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/join/ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aContactIsInvitedByEmailAndARefusedAddressShowsTheServersMessage() throws Exception {
        ListView list = contacts(inviteScreen(), R.id.invite_btn_email);
        assertTrue(StartPath.text(list).contains("dana@mail.example"));

        row(list, "Dana Wells").findViewById(R.id.user_button).performClick();
        // The invitations array appears on the first user only once an invite is recorded, so its
        // presence signals the request was handled.
        await(() -> start.server.state.optJSONArray("users").optJSONObject(0).has("invitations"));
        JSONArray sent = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("invitations");
        assertEquals("dana@mail.example", sent.getJSONObject(0).getString("to"));
        // After a successful send the row's button is disabled, so the same contact cannot be
        // invited twice from this list.
        assertFalse(row(list, "Dana Wells").findViewById(R.id.user_button).isEnabled());

        row(list, "Eli Stone").findViewById(R.id.user_button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not a valid email address: eli at home", ShadowToast.getTextOfLatestToast());
        // Still one invitation: the refused address added nothing, and the toast carries the
        // server's message.
        assertEquals(1, sent.length());
        // The refused invite can be sent again.
        assertTrue(row(list, "Eli Stone").findViewById(R.id.user_button).isEnabled());
    }

    @Test
    public void theTwitterLookupListsTheFriendsThereAndInvitesOne() throws Exception {
        inviteScreen().findViewById(R.id.invite_btn_twitter).performClick();
        View root = start.launch(start.nextStarted()).getWindow().getDecorView();
        await(() -> StartPath.text(root).contains("Ben Ortiz"));
        // Ben's account is linked with Twitter; Cara's is not, and Ann is the one asking.
        assertFalse(StartPath.text(root), StartPath.text(root).contains("Cara Novak") || StartPath.text(root).contains("Ann Reed"));
        View ben = StartPath.findText(root, "Ben Ortiz");
        while (!(ben instanceof UserTableItemView)) ben = (View) ben.getParent();
        ben.findViewById(R.id.user_button).performClick();
        await(() -> start.server.state.optJSONArray("users").optJSONObject(0).has("invitations"));
        JSONArray sent = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("invitations");
        assertEquals("twitter", sent.getJSONObject(0).getString("via"));
        // A Twitter invite records the channel and the friend's network id as the recipient, not
        // an email address.
        assertEquals("7002", sent.getJSONObject(0).getString("to"));
    }

    @Test
    public void aContactIsInvitedByTextMessageWithTheLink() throws Exception {
        ListView list = contacts(inviteScreen(), R.id.invite_btn_sms);
        row(list, "Dana Wells").findViewById(R.id.user_button).performClick();
        Intent sms = start.nextStarted();
        // The text message goes out as a SENDTO intent to the contact's phone number; the body
        // must end with a space and the invite link.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5035550111", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith(" http://shop.example/join/ann"));
    }

    @Test
    public void anInvitationSentShowsAmongTheReferrals() throws Exception {
        ListView list = contacts(inviteScreen(), R.id.invite_btn_email);
        row(list, "Dana Wells").findViewById(R.id.user_button).performClick();
        await(() -> start.server.state.optJSONArray("users").optJSONObject(0).has("invitations"));

        View referrals = start.launch(FancyWrapperActivity.newIntent(start.app, ReferralsFragment.class)).getWindow().getDecorView();
        View invited = referrals.findViewById(R.id.referrals_invited_count);
        // Waits for the invited count to reflect the single email invitation sent above.
        await(() -> StartPath.text(invited).contains("1"));
        assertTrue(StartPath.text(invited), StartPath.text(invited).contains("1"));
        assertTrue(StartPath.text(referrals), StartPath.text(referrals.findViewById(R.id.referrals_history_table)).contains("dana@mail.example"));
    }
}
