/*
 * Robolectric tests of the account pages. Each test signs in through StartPath, opens fragments
 * inside FancyWrapperActivity and waits until the expected text appears in the window. The gift
 * card test redeems one code twice against the same server state, so the second attempt sees the
 * first. The referrals test writes invitations into the server state before opening the list.
 */
package app.account.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Credits, gift cards, purchases and referrals, as the settings page and their lists show them. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {
    /**
     * Signed-in app and server for one test; tearDown stops them.
     */
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        // Null when setUp threw before the assignment.
        if (start != null) {
            start.stop();
        }
    }

    private Activity open(Class<?> fragment, int feedType) throws Exception {
        Intent intent = FancyWrapperActivity.newIntent(start.app, fragment);
        // A negative feedType adds no "feedtype" extra; any other value is passed through
        // unchanged.
        if (feedType >= 0) {
            intent.putExtra("feedtype", feedType);
        }
        return start.launch(intent);
    }

    /**
     * The text is read again after the wait, so a failing assertion prints the whole page.
     */
    private static String shows(Activity activity, String wanted) throws Exception {
        View root = activity.getWindow().getDecorView();
        OrdersTest.await(() -> StartPath.text(root).contains(wanted));
        return StartPath.text(root);
    }

    @Test
    public void creditsShowTheBalanceAndTheFullList() throws Exception {
        String page = shows(open(CreditsFragment.class, -1), "Ben joined");
        assertTrue(page, page.contains("$10.00"));
        String list = shows(open(FeedListFragment.class, 3), "Ben joined");
        assertTrue(list, list.contains("Invited a friend"));
    }

    @Test
    public void aCreditOfTheHistoryIsDrawnInsideItsRowsPadding() throws Exception {
        Activity credits = open(CreditsFragment.class, -1);
        shows(credits, "Ben joined");
        // The first CreditItemView in a depth-first walk of the window.
        CreditItemView row = OrdersTest.all(credits.getWindow().getDecorView(), CreditItemView.class, new java.util.ArrayList<>()).get(0);
        assertTrue(row.getPaddingLeft() > 0);
        // The content's left edge equals the padding, so the content sits inside the row's
        // padding.
        assertEquals(row.getPaddingLeft(), row.getContentView().getLeft());
    }

    @Test
    public void aRedeemedGiftCardAddsCreditAndIsListedOnceOnly() throws Exception {
        Activity redeem = open(GiftCardRedeemFragment.class, -1);
        ((TextView) redeem.findViewById(R.id.giftcard_redeem_code)).setText("GIFT-2500-LAMP");
        redeem.findViewById(R.id.giftcard_redeem_button).performClick();
        // The redeem result arrives later, so the test waits for the step-two layout before
        // reading it.
        OrdersTest.await(() -> StartPath.shown(redeem.findViewById(R.id.giftcard_layout_step2)));
        assertEquals("25.00", ((TextView) redeem.findViewById(R.id.giftcard_value_text)).getText().toString());
        // StartPath.text puts each text on its own line: currency sign, amount, then the button
        // label.
        assertTrue(StartPath.text(redeem.findViewById(R.id.giftcard_layout_step2)).startsWith("$\n25.00\nShop now"));
        Activity cards = open(GiftCardsFragment.class, -1);
        String page = shows(cards, "$25.00");
        // Matches the $10.00 balance seen in the credits test plus the $25.00 card just redeemed.
        assertTrue(page, page.contains("$35.00"));
        assertEquals("Redeem a gift card", ((TextView) cards.findViewById(R.id.giftcards_redeem)).getText().toString());
        shows(open(FeedListFragment.class, 5), "$25.00");

        // The same code again within the same server state must be refused.
        Activity again = open(GiftCardRedeemFragment.class, -1);
        ((TextView) again.findViewById(R.id.giftcard_redeem_code)).setText("GIFT-2500-LAMP");
        again.findViewById(R.id.giftcard_redeem_button).performClick();
        TextView error = again.findViewById(R.id.giftcard_error_msg);
        OrdersTest.await(() -> StartPath.shown(error));
        assertEquals("This gift card has already been redeemed.", error.getText().toString());
    }

    @Test
    public void shopNowAfterARedeemOpensTheShopTab() throws Exception {
        Activity redeem = open(GiftCardRedeemFragment.class, -1);
        ((TextView) redeem.findViewById(R.id.giftcard_redeem_code)).setText("GIFT-2500-LAMP");
        redeem.findViewById(R.id.giftcard_redeem_button).performClick();
        OrdersTest.await(() -> StartPath.shown(redeem.findViewById(R.id.giftcard_layout_step2)));
        redeem.findViewById(R.id.giftcard_shop_now_button).performClick();
        // nextStarted returns the intent that was started, without launching it.
        Intent shop = start.nextStarted();
        assertEquals(TabHomeActivity.class.getName(), StartPath.screen(shop));
        assertEquals(R.id.drawer_menu_shop, shop.getIntExtra("screen", 0));
    }

    @Test
    public void purchasesAndReferralsAreListed() throws Exception {
        String purchases = shows(open(FeedListFragment.class, 6), "#8001");
        assertTrue(purchases, purchases.contains("#8002"));
        // The first user gets an invitations array before the referrals list is opened, so the
        // list's load sees it.
        JSONObject ann = start.server.state.getJSONArray("users").getJSONObject(0);
        ann.put("invitations", new org.json.JSONArray().put(new JSONObject().put("to", "ben@mail.example").put("via", "email")
                .put("date_invited", 1790000000L)));
        String referrals = shows(open(FeedListFragment.class, 4), "Ben Ortiz");
        assertTrue(referrals, referrals.contains("ben@mail.example"));
    }
}
