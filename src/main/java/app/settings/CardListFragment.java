/*
 * Lists the user's payment cards, each with a brand icon, type, last digits and expiry, followed
 * by an add-card button, and hosts the static make-primary and delete actions used by the row
 * chooser. createObjectRequest loads the cards, onResult keeps the card list and publishable key,
 * and onDataReady rebuilds the table. Adding a card first loads addresses through
 * CardsLoadCallback to fill primaryCard; startAddCard then opens a single AddCardDialog, and a
 * card result from that dialog reloads the list.
 */
package app.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.request.FancyApi;
import app.search.AddCardDialog;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledProperty;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;

public class CardListFragment extends BaseScrollFragment {
  public FancyApi.ResultList cards;
  /**
   * Key passed to AddCardDialog; it stays null until a card response has been read.
   */
  public String publishableKey = null;
  /**
   * Filled by CardsLoadCallback with an address map and handed to AddCardDialog; while it is null,
   * the add button loads addresses first.
   */
  public FancyApi.ResponseMap primaryCard;
  /**
   * The open add-card dialog, or null; it keeps startAddCard from opening a second one.
   */
  public AddCardDialog cardTask = null;

  /**
   * Reuses a card request object but points it at the update-primary endpoint, with card_id sent
   * as a key:value param. Outside sandbox mode the second param entry is null.
   * SetPrimaryCardCallback dismisses the spinner dialog.
   */
  public static void setPrimaryCard(CardListFragment cardList, StyledDialog dialog, FancyApi.ResponseMap card) {
    if (card != null) {
      dialog.showSpinner();
      FancyApi.StripeCards apiRequest = new FancyApi.StripeCards(cardList.getActivity(), false);
      int id = card.getInt("card_id");
      apiRequest.url = "https://api.store.example/v1/stripe/cards/update_primary";
      apiRequest.params = new String[] {"card_id:" + id, apiRequest.useSandbox ? "usesandbox:true" : null};
      apiRequest.start(new SetPrimaryCardCallback(cardList, dialog));
    }
  }

  @Override
  public String getActionBarTitle(Resources resources, Bundle bundle) {
    return resources.getString(2131755892);
  }

  @Override
  public boolean showSpinnerOnCreate() {
    return true;
  }

  @Override
  public void onResult(FancyApi.ResponseMap response) {
    // Reads both the cards list and stripe_publishable_key from one response; onDataReady renders
    // from these.
    cards = response.getList("cards");
    publishableKey = (String)response.get("stripe_publishable_key");
  }

  @Override
  public void initViews() {
    StyledTable table = (StyledTable) findChildView(R.id.setting_list_table);
    table.setTitle(2131756015);
  }

  @Override
  public boolean isSwipeToActionEnabled() {
    return true;
  }

  @Override
  public FancyApi.ApiRequest createObjectRequest() {
    return new FancyApi.StripeCards(getActivity(), false);
  }

  @Override
  public int getLayoutId() {
    return 2131493133;
  }

  @Override
  public void onDataReady() {
    if (cards == null) {
      return;
    }

    StyledTableButtonRow buttonRow;
    Activity activity = getActivity();
    LayoutInflater inflater = activity.getLayoutInflater();
    StyledTable table = (StyledTable) findChildView(R.id.setting_list_table);
    table.removeAllRows();

    // Card rows start at id 20000. In the empty case the message row takes 20000 and the counter
    // moves to 20001, so the button never shares its id. For example, three cards use 20000 to
    // 20002, and the button uses 20003.
    int rowId = 20000;
    if (cards.size() == 0) {
      View view = inflater.inflate(2131493012, null);
      ((TextView)view.findViewById(android.R.id.text1)).setText(2131756016);
      view.setBackgroundResource(0);
      rowId = 20001;
      table.addRow(20000, view, true);
    } else {
      for (int i = 0; i < cards.size(); i++) {
        FancyApi.ResponseMap card = cards.get(i);
        View view = inflater.inflate(2131493096, null);
        // A null card shows as not primary.
        view.findViewById(R.id.radio_button).setSelected(card == null ? false : card.getBoolean("is_primary"));
        ImageView imageView = (ImageView)view.findViewById(R.id.card_image);
        // The default icon stays for null cards and for any card_type outside the four matched
        // names; matching ignores case.
        int imageRes = 2131230906;
        if (card != null) {
          String type = (String)card.get("card_type");
          if ("visa".equalsIgnoreCase(type)) {
            imageRes = 2131230907;
          } else if ("mastercard".equalsIgnoreCase(type)) {
            imageRes = 2131230905;
          } else if ("amex".equalsIgnoreCase(type)) {
            imageRes = 2131230899;
          } else if ("bitcoin".equalsIgnoreCase(type)) {
            imageRes = 2131230900;
          }
        }
        imageView.setImageResource(imageRes);
        String typeText = card == null ? null : (String)card.get("card_type");
        // Show Visa in capitals
        if ("Visa".equals(typeText)) {
          typeText = "VISA";
        }
        ((TextView)view.findViewById(R.id.card_type))
            .setText(typeText);
        ((TextView)view.findViewById(R.id.card_number))
            .setText(this.getString(2131755852,
                    card == null ? null : (String)card.get("card_last_digits")));
        ((TextView)view.findViewById(R.id.card_expire))
            .setText(card == null ? null : (String)card.get("card_expiration"));
        // Each row's listener captures its own card, so the chooser acts on the tapped entry.
        view.setOnClickListener(new CardRowClickListener(this, activity, card));
        table.addRow(rowId++, view, false);
      }
    }
    // Unlike the address list, the add button is added even when there are no cards.
    buttonRow = new StyledTableButtonRow(getActivity());
    StyledProperty styledProperty = new StyledProperty(10);
    buttonRow.setStyle(styledProperty);
    buttonRow.setMediumFont();
    buttonRow.setAllCaps(true);
    buttonRow.setText(2131756013);
    buttonRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Load the addresses first so the card dialog gets a default one
        if (primaryCard == null) {
          // The spinner stays until CardsLoadCallback hides it; that callback opens the dialog on
          // a result or an error, but not on cancel.
          showSpinner(2);
          new FancyApi.AddressList(getActivity()).start(new CardsLoadCallback(CardListFragment.this));
        } else {
          startAddCard();
        }

      }
    });
    buttonRow.setPadding(0, DeviceUtils.dpToPx(18.0f), 0, DeviceUtils.dpToPx(18.0f));
    table.addRow(rowId, buttonRow, true);
  }

  /**
   * Returns at once while a dialog is open. onDismiss clears cardTask so a later tap can open
   * another, and a returned card reloads the list.
   */
  public final void startAddCard() {
    if (cardTask != null) {
      return;
    }
    cardTask = new AddCardDialog(getActivity());
    cardTask.show(publishableKey, false, primaryCard, new AddCardDialog.AddCardListener() {
      @Override
      public void onCardResult(FancyApi.ResultList cards, int count) {
        CardListFragment.this.requestData(false, 2, false);
      }

      @Override
      public void onDismiss() {
        CardListFragment.this.cardTask = null;
      }
    });
  }

  /**
   * Uses the same request setup as setPrimaryCard but with the delete endpoint;
   * DialogResultHandler receives the result together with the spinner dialog.
   */
  public static void deleteCard(CardListFragment cardList, StyledDialog styledDialog, FancyApi.ResponseMap card) {
    if (card != null) {
      styledDialog.showSpinner();
      FancyApi.StripeCards apiRequest = new FancyApi.StripeCards(cardList.getActivity(), false);
      int id = card.getInt("card_id");
      apiRequest.url = "https://api.store.example/v1/stripe/delete_card";
      apiRequest.params = new String[] {"card_id:" + id, apiRequest.useSandbox ? "usesandbox:true" : null};
      apiRequest.start(new DialogResultHandler(cardList, styledDialog));
    }
  }
}
