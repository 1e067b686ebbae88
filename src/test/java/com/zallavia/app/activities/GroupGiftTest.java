/*
 * Drives the group gift screens against the test server. Campaign 801 is shown, its image is
 * downloaded and opened full screen, and contributions go through the contribute screen with the
 * saved card. The server's chargesPaid flag decides between a declined charge and a paid one, and
 * the campaigns array in its state shows the contributed amount. The contribute screen is started
 * for a result, and that result is handed back to the campaign by hand. The guide screen is
 * checked on its own.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.FancyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A group gift: the campaign with its thing, total and contributors; a contribution with the saved card. */
@RunWith(RobolectricTestRunner.class)
public class GroupGiftTest {
    private StartPath start;
    /**
     * The intent that the campaign started for a result. It is kept so that the same intent can be
     * passed back along with the contribute screen's result.
     */
    private Intent opened;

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
     * Launches campaign 801 and returns once its gift button exists, which marks the campaign as
     * loaded.
     */
    private Activity shownCampaign() throws Exception {
        Activity gift = start.launch(new Intent(start.app, GroupGiftActivity.class).putExtra("id", 801));
        StartPath.await(() -> gift.findViewById(R.id.gift_button) != null);
        return gift;
    }

    @Test
    public void aCampaignShowsItsThingTotalAndContributors() throws Exception {
        View root = shownCampaign().getWindow().getDecorView();
        String text = StartPath.text(root);
        // The expected strings assume that StartPath.text puts each view's text on its own line,
        // in view order.
        assertTrue(text, text.contains("A lamp for Ben\nStarted by cara\n"));
        assertTrue(text, text.contains("Paper floor lamp\n$40.00\nGoal $149.00\n"));
        assertTrue(text, text.contains("Ben Ortiz\nPortland, OR"));
        assertTrue(text, text.contains("Cara Novak"));
    }

    @Test
    public void theCampaignsImageIsDownloadedFromTheServerAndShown() throws Exception {
        FancyImageView image = shownCampaign().findViewById(R.id.gift_itemimage);
        // The view holds some other drawable until the download ends. After that, the bitmap must
        // be 96 pixels wide.
        StartPath.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theCampaignsImageOpensFullScreenUnderItsTitle() throws Exception {
        Activity gift = shownCampaign();
        gift.findViewById(R.id.gift_itemimage).performClick();
        // The click starts the full-screen image. The next started intent is launched so its
        // screen class and action bar title can be checked.
        Activity image = start.launch(start.nextStarted());
        assertEquals(FullscreenImageActivity.class, image.getClass());
        assertEquals("Paper floor lamp", ((FullscreenImageActivity) image).getSupportActionBar().getTitle().toString());
    }

    /** Opens the contribution from the campaign and sends the amount with the saved card. */
    private Activity contributed(Activity gift, String amount) throws Exception {
        gift.findViewById(R.id.gift_button).performClick();
        // The gift button starts the contribute screen for a result, so the intent is taken from
        // the shadow's started-for-result queue.
        opened = shadowOf(gift).getNextStartedActivityForResult().intent;
        assertEquals(GroupGiftContributeActivity.class.getName(), StartPath.screen(opened));
        Activity contribute = start.launch(opened);
        StartPath.await(() -> StartPath.shown(contribute.findViewById(R.id.cardsection)));
        // The saved card is shown masked down to its last four digits.
        assertTrue(StartPath.text(contribute.findViewById(R.id.payment_card_stats)).contains("XXXX-XXXX-XXXX-4242"));
        ((TextView) contribute.findViewById(R.id.contribute_amount)).setText(amount);
        contribute.findViewById(R.id.nextstep).performClick();
        return contribute;
    }

    @Test
    public void aDeclinedContributionShowsTheRefusalAndLeavesTheCampaign() throws Exception {
        // chargesPaid is left unset here, so this contribution takes the declined path.
        Activity contribute = contributed(shownCampaign(), "$25.00");
        StartPath.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your card was declined", ShadowToast.getTextOfLatestToast());
        // The contribute screen stays open after the refusal.
        assertFalse(contribute.isFinishing());
        // The seeded 40.00 is left unchanged by the declined charge.
        assertEquals("40.00", start.server.state.getJSONArray("campaigns").getJSONObject(0).getString("contributed_amount"));
    }

    @Test
    public void aContributionWithTheSavedCardReachesTheServerAndTheCampaign() throws Exception {
        // Makes the server accept charges for this test.
        start.server.chargesPaid = true;
        Activity gift = shownCampaign();
        Activity contribute = contributed(gift, "$25.00");
        StartPath.await(contribute::isFinishing);
        // The seeded 40.00 plus 25.00 gives 65.00 on the server.
        assertEquals("65.00", start.server.state.getJSONArray("campaigns").getJSONObject(0).getString("contributed_amount"));

        // The two activities were launched separately, so the contribute screen's result is passed
        // to the campaign by hand. It uses the same intent that opened the contribute screen.
        shadowOf(gift).receiveResult(opened, Activity.RESULT_OK, shadowOf(contribute).getResultIntent());
        StartPath.idle();
        String text = StartPath.text(gift.getWindow().getDecorView());
        // The total moves to $65.00, and the user's own 25.00 is shown.
        assertTrue(text, text.contains("$65.00\nGoal $149.00\n"));
        assertTrue(text, text.contains("Your contribution: 25.00"));
    }

    @Test
    public void theFullRemainderInCentsIsAcceptedAsAContribution() throws Exception {
        start.server.chargesPaid = true;
        // Sets a total of 35.30 with 30.00 already contributed, which leaves 5.30. Contributing
        // exactly that 5.30 must be accepted and bring the amount to 35.30.
        start.server.state.getJSONArray("campaigns").getJSONObject(0).put("total_price", "35.30").put("contributed_amount", "30.00");
        Activity contribute = contributed(shownCampaign(), "$5.30");
        StartPath.await(contribute::isFinishing);
        assertEquals("35.30", start.server.state.getJSONArray("campaigns").getJSONObject(0).getString("contributed_amount"));
    }

    @Test
    public void theGuideShowsItsTextAndAPlayMarkOnTheVideo() throws Exception {
        // The guide needs no campaign or extras.
        Activity guide = start.launch(new Intent(start.app, GroupGiftGuideActivity.class));
        assertTrue(StartPath.text(guide.findViewById(R.id.groupgift_frame)).contains("Watch how a group gift works."));
        android.view.ViewGroup video = guide.findViewById(R.id.groupgift_video);
        // The video frame's first child is an image that must hold a drawable, the play mark.
        assertTrue(((android.widget.ImageView) video.getChildAt(0)).getDrawable() != null);
    }
}
