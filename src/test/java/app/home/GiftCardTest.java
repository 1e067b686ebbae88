/*
 * Fills the gift card form in FancyWrapperActivity, walks through the checkout it starts for a
 * result using the saved card, and checks what follows a paid or a declined charge. submitted
 * keeps the form and the checkout intent in fields, because the paid test must hand the checkout's
 * result back to the form to get the confirmation screen. Whether the charge goes through is set
 * on the server before submitted runs.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.zallavia.app.R;
import com.zallavia.app.activities.payment.UnifiedCheckoutActivity;
import com.zallavia.app.activities.payment.UnifiedConfirmationActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.styled.StyledTableTextFieldRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Gift cards: one bought and paid with a saved card. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {
    private StartPath start;
    private Activity form;
    private Intent checkoutIntent;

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
     * Waits 600 ms of real time before clicking, then idles, so the click's work on the main
     * looper runs before the next step.
     */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        StartPath.idle();
    }

    /** Fills the gift card form and submits its checkout with the saved card. */
    private UnifiedCheckoutActivity submitted() throws Exception {
        form = start.launch(FancyWrapperActivity.newIntent(start.app, GiftCardFragment.class));
        ((StyledTableTextFieldRow) form.findViewById(R.id.buy_giftcard_recipient_name)).setText("Ben Ito");
        ((StyledTableTextFieldRow) form.findViewById(R.id.buy_giftcard_email)).setText("ben@mail.example");
        ((StyledTableTextFieldRow) form.findViewById(R.id.buy_giftcard_message)).setText("For the lamp");
        tap(form.findViewById(R.id.buy_giftcard_submit_btn));
        // The form starts checkout for a result only after its submit has been processed, so the
        // wait polls for that request.
        StartPath.await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        checkoutIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        UnifiedCheckoutActivity checkout = (UnifiedCheckoutActivity) start.launch(checkoutIntent);
        View scroller = checkout.findViewById(R.id.scroller);
        // The saved card shows by its last four digits, and if they are missing the screen's text
        // becomes the failure message.
        assertTrue(StartPath.text(scroller), StartPath.text(scroller).contains("4242"));
        // The saved card row is chosen by tapping the parent of its radio item text.
        tap((View) scroller.findViewById(R.id.radio_item_text).getParent());
        tap(checkout.findViewById(R.id.checkout_button_next));
        String review = StartPath.text(scroller);
        // The review step must show both the recipient and the amount of 50.
        assertTrue(review, review.contains("Ben Ito") && review.contains("50"));
        tap(checkout.findViewById(R.id.checkout_button_submit));
        return checkout;
    }

    @Test
    public void aGiftCardBoughtWithASavedCardIsConfirmed() throws Exception {
        // Set before submitting, so the server accepts the charge.
        start.server.chargesPaid = true;
        UnifiedCheckoutActivity checkout = submitted();
        // Checkout finishes itself once the charge has been paid.
        StartPath.await(checkout::isFinishing);

        // The checkout's result code and intent go back to the form, which then starts the
        // confirmation screen.
        shadowOf(form).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Intent confirmation = shadowOf(form).getNextStartedActivity();
        assertEquals(UnifiedConfirmationActivity.class.getName(), StartPath.screen(confirmation));
        Activity done = start.launch(confirmation);
        String order = StartPath.text(done.findViewById(R.id.layout_orders));
        // The order lines must name the recipient and the gift card category.
        assertTrue(order, order.contains("Ben Ito") && order.contains(" - Gift Cards"));
    }

    @Test
    public void aDeclinedChargeShowsTheRefusalAndMakesNoCode() throws Exception {
        // chargesPaid is left at its default here, so the charge is refused; the gift card count
        // in the server state is recorded to show that none is added.
        int codes = start.server.state.getJSONArray("giftcards").length();
        UnifiedCheckoutActivity checkout = submitted();
        StartPath.await(() -> ShadowDialog.getLatestDialog() != null && StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("declined"));
        assertTrue(StartPath.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your card was declined. Try another card."));
        // After a decline the checkout stays open and no gift card is stored.
        assertFalse(checkout.isFinishing());
        assertEquals(codes, start.server.state.getJSONArray("giftcards").length());
    }
}
