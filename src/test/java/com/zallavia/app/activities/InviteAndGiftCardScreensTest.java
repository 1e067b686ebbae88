/*
 * Checks two screens against the test server. The invite screen lists a contact from a test
 * contacts provider and sends an invitation to it. The gift card screen puts a card in the cart
 * and opens the cart. Both tests read the signed-in user's record in the server state to see what
 * the request changed.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.invite.contacts.InviteTest;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The older invite and gift card screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndGiftCardScreensTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /**
     * Returns the first seeded user, the signed-in one. optJSONArray and optJSONObject return null
     * instead of throwing, so a missing users list surfaces as a NullPointerException in the
     * caller.
     */
    private JSONObject ann() {
        return start.server.state.optJSONArray("users").optJSONObject(0);
    }

    @Test
    public void aContactIsListedAndInvited() throws Exception {
        // The invite screen reads contacts, so the permission is granted before it starts.
        shadowOf(start.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the test's contacts provider under the contacts authority, so the screen's
        // query reaches it.
        Robolectric.buildContentProvider(InviteTest.Contacts.class).create(ContactsContract.AUTHORITY);
        View root = start.launch(new Intent(start.app, InviteFriendsActivity.class)).getWindow().getDecorView();
        ListView list = root.findViewById(R.id.listview);
        StartPath.await(() -> StartPath.shown(list));
        // The list is given a size so that it creates its rows.
        list.layout(0, 0, 480, 1600);
        StartPath.idle();
        assertTrue(StartPath.text(list), StartPath.text(list).contains("Dana Wells\ndana@mail.example\nInvite"));

        // The row at index 1 keeps its view holder in its tag, and that holder's invite button is
        // the one clicked.
        TextView button = ((InviteFriendsActivity.RowHolder) list.getChildAt(1).getTag()).inviteButton;
        button.performClick();
        // The invitation is stored on the user's record, with the contact's address as its "to".
        StartPath.await(() -> ann().has("invitations"));
        assertEquals("dana@mail.example", ann().getJSONArray("invitations").getJSONObject(0).getString("to"));
        // The button label changes to "Sent" after the request.
        StartPath.await(() -> "Sent".contentEquals(button.getText()));
        assertEquals("Sent", button.getText().toString());
    }

    @Test
    public void aGiftCardBoughtIsAddedToTheCartWhichShowsIt() throws Exception {
        View root = start.launch(new Intent(start.app, GiftCardActivity.class)).getWindow().getDecorView();
        root.findViewById(R.id.giftcard_purchase).performClick();
        StartPath.idle();
        // The purchase button opens a dialog, taken here as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.giftcard_recipient_name)).setText("Dana Wells");
        ((TextView) dialog.findViewById(R.id.giftcard_recipient_email)).setText("dana@mail.example");
        ((TextView) dialog.findViewById(R.id.giftcard_message)).setText("Happy birthday");
        // button1 confirms the dialog and sends the gift card.
        dialog.findViewById(R.id.button1).performClick();
        // Waits for an activity to be started, then reads the new cart entry on the server.
        StartPath.await(() -> shadowOf(start.app).peekNextStartedActivity() != null);
        assertEquals("Dana Wells", ann().getJSONArray("cart").getJSONObject(0).getString("recipient_name"));
        Intent cart = start.nextStarted();
        assertEquals(SaleCartActivity.class.getName(), StartPath.screen(cart));
        String shown = StartPath.text(start.launch(cart).getWindow().getDecorView());
        // The cart shows the card at $50.
        assertTrue(shown, shown.contains("Gift card\n$50\n"));
    }
}
