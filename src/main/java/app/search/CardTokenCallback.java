/*
 * Handles the outcome of turning the entered card into a token. On success it sends the token and
 * the billing address from the dialog to the add-card request. When that request answers, it
 * closes the dialog and passes the returned card list and new card id to the dialog's listener. If
 * either the token step or the request fails, the error is shown in the form and the spinner is
 * hidden.
 */
package app.search;

import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.util.StringUtils;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.StripeCards;

public class CardTokenCallback implements TokenCallback {

  /**
   * The dialog that supplies the address fields, the primary checkbox, the spinner and the result
   * listener.
   */
  public final AddCardDialog cardForm;
  /**
   * State and country come from the constructor, not from the form, and are sent exactly as given.
   */
  public final String state;
  public final String country;

  public CardTokenCallback(final AddCardDialog cardForm, String state, String country) {
    this.cardForm = cardForm;
    this.state = state;
    this.country = country;
  }

  @Override
  public void onError(Exception error) {
    // A tokenization failure ends the attempt, so the spinner started for it must be hidden here.
    AddCardDialog.showError(cardForm, error.getMessage());
    cardForm.dialog.hideSpinner();
  }

  @Override
  public void onSuccess(final Token token) {
    token.getId();
    StripeCards stripeCards = new StripeCards(cardForm.activity, cardForm.sameAsShipping);
    // Each parameter is one "key:value" string, eight in all; the primary flag is spelled out as
    // the literal true or false text.
    String[] params = {StringUtils.builder("card_token:").append(token.getId()).toString(),
            StringUtils.builder("address1:").append(cardForm.address1Field.getText().toString()).toString(),
            StringUtils.builder("address2:").append(cardForm.address2Field.getText().toString()).toString(),
            StringUtils.builder("city:").append(cardForm.cityField.getText().toString()).toString(),
            StringUtils.builder("state:").append(this.state).toString(),
            StringUtils.builder("postal_code:").append(cardForm.zipField.getText().toString()).toString(),
            StringUtils.builder("country:").append(this.country).toString(),
            cardForm.primaryCheckBox.isChecked() ? "primary:true" : "primary:false"};
    stripeCards.url = "https://api.shop.example/v1/stripe/add_card";
    // In sandbox mode "usesandbox:true" becomes entry 0 of a nine-slot array, and the eight fields
    // are copied into slots 1 to 8 behind it.
    if (stripeCards.useSandbox) {
      stripeCards.params = new String[9];
      stripeCards.params[0] = "usesandbox:true";
      System.arraycopy(params, 0, stripeCards.params, 1, 8);
    } else {
      stripeCards.params = params;
    }
    // The listener's onCancel is empty, so a cancelled request leaves the dialog and spinner as
    // they are.
    stripeCards.start(new ApiListener() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onError(String errorMsg) {
        AddCardDialog.showError(cardForm, errorMsg);
        cardForm.dialog.hideSpinner();
      }

      @Override
      public void onResult(ResponseMap result) {
        // The response must carry "card_id" and "cards"; both are handed to the listener
        // unchanged.
        int cardId = result.getInt("card_id");
        ResultList cards = result.getList("cards");
        cardForm.dialog.hideSpinner();
        // The dialog is dismissed before the listener is told, and a null listener just means the
        // new card is not reported anywhere.
        cardForm.dismiss();
        AddCardDialog.AddCardListener listener = cardForm.listener;
        if (listener != null) {
          listener.onCardResult(cards, cardId);
        }
      }
    });
  }
}
