/*
 * Lets a logged-in user pick a contribution amount and a saved payment card for a group gift
 * campaign and post it. onCreate reads the campaign from a byte-array extra and closes the screen
 * without one. It then derives the allowed amount range from goal minus raised, fills the header
 * and progress bar, and wires the amount controls. onStart requests payment cards while cardsInfo
 * is null, and populateCards builds one selectable row per card, tracking the choice in
 * selectedCardId and cardImages. contribute checks the amount and card before sending, and
 * showContributed returns the updated campaign as the activity result and shows a success overlay.
 */
package com.zallavia.app.activities.groupgift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.data.FeedItemLoaders;
import com.zallavia.app.model.Campaigns;
import com.zallavia.app.model.Payments;
import com.zallavia.app.model.Things;
import com.zallavia.app.model.Users;
import com.zallavia.app.util.PriceUtils;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledScrollView;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

import java.text.DecimalFormat;
import java.util.HashMap;

public class GroupGiftContributeActivity extends FancyActivity {

    /**
     * campaign comes from the intent in onCreate, which finishes without it. cardsInfo stays null
     * until loaded cards are stored in it; while null, populateCards hides the card table and
     * onStart requests the cards.
     */
    FeedItemLoaders.FeedItem campaign = null;
    FeedItemLoaders.FeedItem cardsInfo = null;

    /**
     * Dollar amounts; setAmount keeps amount within [minAmount, maxAmount], which onCreate derives
     * from the campaign.
     */
    double minAmount;
    double maxAmount;
    double amount;

    FancyEditText amountEdit;
    private View decreaseButton;
    private View increaseButton;
    private DecimalFormat amountFormat;
    /**
     * -1 means no card is chosen; contribute sends nothing unless a loaded card has this id.
     */
    int selectedCardId = -1;

    /**
     * Maps each card id to the check-mark image of its row; rebuilt by populateCards and read by
     * updateCardSelection, which needs it to exist.
     */
    HashMap<Integer, ImageView> cardImages;

    /**
     * Reads the typed text with any "$" removed, e.g. "$7.25" gives 7.25; text that does not parse
     * keeps the current amount. setAmount then clamps the value and rewrites the field in the
     * "$#0.00" format.
     */
    final void applyEditedAmount() {
        double edited = amount;
        try {
            edited = Double.parseDouble(amountEdit.getText().toString().replace("$", ""));
        } catch (Throwable tr) {
            // not a number: keep the current amount
        }
        setAmount(edited);
    }

    /**
     * Hands the updated campaign back to the caller as serialized bytes under "campaign", then
     * replaces the overlay content with a success view showing the contributed amount and
     * progress.
     */
    final void showContributed(FeedItemLoaders.FeedItem updatedCampaign) {
        Intent result = new Intent();
        result.putExtra("campaign", updatedCampaign.toByteArray());
        setResult(RESULT_OK, result);

        FrameLayout overlay = (FrameLayout) findViewById(R.id.contribute_overlay);
        overlay.removeAllViews();
        View successView = getLayoutInflater().inflate(R.layout.group_gift_contribute_success, null);
        successView.findViewById(R.id.success_close_button).setOnClickListener(new SuccessCloseClickListener(this));
        ((StyledTableTextInfoRow) successView.findViewById(R.id.success_amount_row))
                .setText(PriceUtils.formatPrice("" + amount, null, null, true));
        StyledTableTextInfoRow progressRow = (StyledTableTextInfoRow) successView.findViewById(R.id.success_progress_row);
        StringBuilder progressText = new StringBuilder().append(Campaigns.getProgressText(updatedCampaign)).append(" (");
        double raised = Campaigns.getRaised(updatedCampaign);
        double goal = Campaigns.getGoal(updatedCampaign);
        // Percent is truncated, not rounded: raised 37.5 of goal 50 gives 75%, raised 99.9 of 100
        // gives 99%; a zero goal shows 0% instead of dividing by zero.
        String percent = goal == 0.0 ? "0%" : (int) (raised * 100.0 / goal) + "%";
        progressRow.setText(progressText.append(getString(R.string.group_gift_percent_funded, percent)).append(")").toString());
        successView.findViewById(R.id.success_share_button).setOnClickListener(new SuccessShareClickListener(this));
        overlay.addView(successView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * The range check also rejects a fully funded campaign, since then maxAmount is 0 or less and
     * amount equals it. When no loaded card matches selectedCardId, for example before any card is
     * loaded or picked, the method returns without a message.
     */
    final void contribute() {
        if (amount <= 0 || amount < minAmount || amount > maxAmount) {
            Toast.makeText(this, R.string.group_gift_amount_out_of_range, Toast.LENGTH_SHORT).show();
            return;
        }

        int cardId = selectedCardId;
        FeedItemLoaders.FeedItem selectedCard = null;
        if (cardsInfo != null) {
            for (FeedItemLoaders.FeedItem card : cardsInfo.getList("cards")) {
                if (Payments.Card.getId(card) == cardId) {
                    selectedCard = card;
                    break;
                }
            }
        }
        if (selectedCard != null) {
            FeedItemLoaders.PostRequest request = new FeedItemLoaders.PostRequest(this);
            int campaignId = campaign == null ? 0 : campaign.getInt("campaign_id");
            // The amount is rounded to cents and the double's own string form is sent, so 12.5
            // goes as "12.5", not "12.50".
            String amountText = "" + (Math.round(amount * 100.0) / 100.0);
            int selectedId = Payments.Card.getId(selectedCard);
            // Parameters are passed as "name:value" strings; with the rounding above, an amount of
            // 12.3456 goes as "12.35".
            request.params = new String[]{"campaign_id:" + campaignId, "amount:" + amountText, "card_id:" + selectedId};
            request.url = "https://api.giftshop.example/v1/gifts/contribute/stripe";
            // The dialog is shown before sending and is handed to ContributeCallback along with
            // this activity.
            FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(this);
            request.send(new ContributeCallback(this, progressDialog));
        }
    }

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.contribute);
        ab.show();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Deserialization errors are printed and treated like a missing extra, so the screen
        // closes below.
        byte[] singleItem = this.getIntent().getByteArrayExtra("campaign");
        if (singleItem != null) {
            try {
                campaign = FeedItemLoaders.FeedItem.fromByteArray(singleItem);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        if (campaign == null) {
            finish();
            return;
        }

        // Always two decimals and at least one integer digit: 5 shows as "$5.00" and 0.5 as
        // "$0.50"; applyEditedAmount strips the "$" to read it back.
        amountFormat = new DecimalFormat("$#0.00");
        // maxAmount is what the goal still needs. minAmount is $5, or the whole remainder when
        // less than $5 is left or when taking $5 would leave under $1: remaining 50 gives 5..50,
        // remaining 6 gives 5..6, remaining 5.50 gives 5.50..5.50, and remaining 3 gives 3..3. A
        // funded campaign gets 0 or less for both.
        maxAmount = Campaigns.getGoal(campaign) - Campaigns.getRaised(campaign);
        // min value, set to max remaining if it is less than the $5 minimum
        minAmount = (maxAmount < 5.00 ? maxAmount : 5.00);
        // min value, set to max remaining if max - min < $1.00
        minAmount = (maxAmount - minAmount < 1.00 ? maxAmount : minAmount);
        // current selection
        amount = minAmount;

        this.setContentView(R.layout.a_group_gift_contribute);

        FeedItemLoaders.FeedItem merchant = Campaigns.getThing(campaign);
        ((FancyImageView)findViewById(R.id.image1)).setImageUrl(Things.getImageUrl(merchant));
        ((FancyTextView)findViewById(R.id.item_desc)).setText(Campaigns.getTitle(campaign));
        ((FancyTextView) findViewById(R.id.category)).setText(getString(R.string.items_by, Users.getFullName(Campaigns.getCreator(campaign))));
        ((FancyTextView) findViewById(R.id.instructions)).setText(Campaigns.getProgressText(campaign));
        ((FancyTextView) findViewById(R.id.page_title)).setText(getString(R.string.page_x, Campaigns.getTimeLeft(campaign)));

        View progressBar1 = findViewById(R.id.progress1);
        View progressBar2 = findViewById(R.id.progress2);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) progressBar1.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) progressBar2.getLayoutParams();
        if (params1 != null) {
            double raised = Campaigns.getRaised(campaign);
            double goal = Campaigns.getGoal(campaign);
            // Splits the bar by weight as raised over goal: raised 30 of goal 120 gives weights
            // 0.25 and 0.75. A zero goal gives an empty first bar.
            float percent = (goal == 0 ? 0 : (float)(raised / goal));
            params1.weight = percent;
            params2.weight = 1.0f - percent;
            progressBar1.setLayoutParams(params1);
            progressBar2.setLayoutParams(params2);
        }
        ((FancyTextView) findViewById(R.id.summary)).setText(getString(R.string.group_remaining, Campaigns.getRemainingText(campaign)));

        decreaseButton = findViewById(R.id.amount_decrease);
        decreaseButton.setOnClickListener(new DecreaseAmountClickListener(this));
        increaseButton = findViewById(R.id.amount_increase);
        increaseButton.setOnClickListener(new IncreaseAmountClickListener(this));
        amountEdit = (FancyEditText) findViewById(R.id.amount_edit);
        amountEdit.setOnFocusChangeListener(new AmountFocusChangeListener(this));
        amountEdit.setOnBackKeyListener(new AmountBackKeyListener(this));
        amountEdit.setOnEditorActionListener(new AmountEditorActionListener(this));
        amountEdit.setOnTextChangedListener(new AmountTextChangedListener(this));
        // Shows the starting amount; since it equals minAmount, decrease starts disabled, and
        // increase too when min and max are equal.
        updateAmountViews();

        // On first creation cardsInfo is still null, so this only hides the card table.
        populateCards();

        findViewById(R.id.continue_button).setOnClickListener(new ContinueClickListener(this));

        ((StyledScrollView) findViewById(R.id.body)).setOnExtendedScrollListener(
                new BodyScrollListener(this));

        // Starts focus on the top bar instead of the amount field.
        findViewById(R.id.top_bar).requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cards are requested only while cardsInfo is null, with a full-screen dialog shown during
        // the load and handed to the callback.
        if (cardsInfo == null) {
            FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show(this);
            new FeedItemLoaders.PaymentCardsLoader(this, false).load(new CardsLoadCallback(this, progressDialog));
        }
    }

    @Override
    protected final boolean usesHomeAsUp() {
        return true;
    }

    /**
     * Each button is enabled only when there is room to move: with 5..50 and amount 5, decrease is
     * off and increase is on.
     */
    private void updateAmountViews() {
        amountEdit.setText(amountFormat.format(amount));
        decreaseButton.setEnabled(amount > minAmount);
        increaseButton.setEnabled(amount < maxAmount);
    }

    // clamps the amount to [minAmount, maxAmount] and closes the keyboard
    private void setAmount(double amount) {
        // When min equals max, both clamp branches give the same value, so any input ends there.
        this.amount = amount;
        if (this.amount > maxAmount) this.amount = maxAmount;
        else if (this.amount < minAmount) this.amount = minAmount;

        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
        amountEdit.clearFocus();
        // Focus moves to a separate catcher view after clearing, so the amount field is not left
        // holding it.
        findViewById(R.id.focus_catcher).requestFocus();

        updateAmountViews();
    }

    /**
     * Rebuilds the card table: the add-card row is kept aside, all rows are removed, one row per
     * card is added, then the add-card row goes back at the end and check marks are refreshed. A
     * card flagged is_primary becomes the selection, replacing any earlier pick; if several are
     * flagged the last wins, and with none flagged selectedCardId keeps its value.
     */
    final void populateCards() {
        StyledTable editPaymentCards = (StyledTable)findViewById(R.id.cards);

        if (cardsInfo == null) {
            editPaymentCards.setVisibility(View.GONE);
            return;
        }

        editPaymentCards.setVisibility(View.VISIBLE);
        View addCard = editPaymentCards.getRowViewOfId(R.id.btn_row_add_card);
        editPaymentCards.removeAllRows();
        cardImages = new HashMap<Integer, ImageView>();

        LayoutInflater inflater = this.getLayoutInflater();
        FeedItemLoaders.FeedItemList listItems = (cardsInfo == null ? null : cardsInfo.getList("cards"));
        int count = (listItems == null ? 0 : listItems.size());

        // card rows get ids counting up from 10000
        int id = 10000;
        for (int index = 0; index < count; index++) {
            FeedItemLoaders.FeedItem cardRow = (cardsInfo == null ? null : (index >= 0 && index < cardsInfo.getList("cards").size() ? cardsInfo.getList("cards").get(index) : null));
            int cardId = Payments.Card.getId(cardRow);
            boolean isPrimary = (cardRow == null ? false : cardRow.getBoolean("is_primary"));
            if (isPrimary) {
                selectedCardId = cardId;
            }

            View row = inflater.inflate(R.layout.fr_payment_card, null);
            ImageView cardCheck = (ImageView)row.findViewById(R.id.card_check);
            ImageView cardLogo = (ImageView)row.findViewById(R.id.card_image);
            FancyTextView cardName = (FancyTextView)row.findViewById(R.id.card_name);
            FancyTextView cardNumber = (FancyTextView)row.findViewById(R.id.card_number);

            cardImages.put(cardId, cardCheck);
            String cardType = (cardRow == null ? "" : cardRow.getString("card_type"));
            int logoDrawableId = 0;
            // Logos match card_type case-insensitively, so "VISA" and "visa" both get the Visa
            // logo; unknown types get the generic one.
            if (cardRow == null) {
                logoDrawableId = 0;
            } else if ("bitcoin".equalsIgnoreCase(cardType)) {
                logoDrawableId = R.drawable.btc_logo;
            } else if ("visa".equalsIgnoreCase(cardType)) {
                logoDrawableId = R.drawable.visa_logo;
            } else if ("mastercard".equalsIgnoreCase(cardType)) {
                logoDrawableId = R.drawable.mastercard_logo;
            } else if ("amex".equalsIgnoreCase(cardType)) {
                logoDrawableId = R.drawable.amex_logo;
            } else if ("wallet".equalsIgnoreCase(cardType)) {
                logoDrawableId = R.drawable.fancy_wallet_logo_big;
            } else {
                logoDrawableId = R.drawable.card_logo_generic;
            }
            cardLogo.setImageResource(logoDrawableId);
            // The name is card_type upper-cased, e.g. "amex" shows as "AMEX".
            cardName.setText(cardRow == null ? "" : cardRow.getString("card_type").toUpperCase());
            cardNumber.setText(cardRow == null ? "" : getString(R.string.card_number_text, cardRow.getString("card_last_digits")));
            // Each row's listener carries its own card id.
            row.setOnClickListener(new CardClickListener(this, cardId));

            // Rows get ids 10000, 10001 and so on in list order.
            editPaymentCards.addRow(id, row, false, true);
            id++;
        }
        editPaymentCards.addRow(addCard, true, true);
        updateCardSelection();
    }

    final void updateCardSelection() {
        // Marks only the row whose id equals selectedCardId; with -1 none is marked.
        for (int cardId : cardImages.keySet()) {
            cardImages.get(cardId).setSelected(cardId == selectedCardId);
        }
    }
}
