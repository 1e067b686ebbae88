/*
 * Receives the account summary response for SettingsFragment and fills in the text of three
 * account buttons: the active order count, and the formatted available credit for both the credits
 * and the gift card buttons. Every callback path clears the fragment's activeLoader. On a result,
 * the response is also stored in pendingLoader, and the text lookups below read it back from
 * there.
 */
package app.settings;

import android.widget.TextView;

import app.api.request.FancyApi;
import app.data.UserParser;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

import java.util.HashMap;

public final class AccountSummaryCallback implements FancyApi.ApiListener {
  public final SettingsFragment fragment;

  public AccountSummaryCallback(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onResult(FancyApi.ResponseMap responseMap) {
    SettingsFragment settingsFragment = this.fragment;
    // Reset on every path, including error and cancel below.
    settingsFragment.activeLoader = null;
    settingsFragment.pendingLoader = responseMap;
    // A null response blanks all three texts rather than leaving older values on screen.
    if (responseMap == null) {
      TextView purchasesText = (FancyTextView) settingsFragment.findView(R.id.account_main_btn_purchases_text);
      purchasesText.setText((CharSequence) null);
      TextView creditsText = (FancyTextView) this.fragment.findView(R.id.account_main_btn_credits_text);
      creditsText.setText((CharSequence) null);
      TextView giftCardText = (FancyTextView) this.fragment.findView(R.id.account_main_btn_gift_card_text);
      giftCardText.setText((CharSequence) null);
    } else {
      TextView purchasesText = (FancyTextView) settingsFragment.findView(R.id.account_main_btn_purchases_text);
      String availableCredit = null;
      Object[] formatArgs = new Object[1];
      FancyApi.ResponseMap summary = this.fragment.pendingLoader;
      // The count fills the single format argument of the purchases string and falls back to 0
      // with no summary; for example, 3 active orders gives formatArgs {3}.
      formatArgs[0] = summary == null ? 0 : summary.getInt("num_active_orders");
      purchasesText.setText(this.fragment.getString(2131755756, formatArgs));
      TextView creditsText = (FancyTextView) this.fragment.findView(R.id.account_main_btn_credits_text);
      HashMap<String, Object> creditsSummary = this.fragment.pendingLoader;
      // The raw available_credit string goes through UserParser.formatAmount before display; a
      // missing summary sets null text.
      creditsText.setText(creditsSummary == null ? null : UserParser.formatAmount((String) creditsSummary.get("available_credit")));
      TextView giftCardText = (FancyTextView) this.fragment.findView(R.id.account_main_btn_gift_card_text);
      HashMap<String, Object> giftCardSummary = this.fragment.pendingLoader;
      if (giftCardSummary != null) {
        availableCredit = UserParser.formatAmount((String) giftCardSummary.get("available_credit"));
      }
      giftCardText.setText(availableCredit);
    }
  }

  @Override
  public void onError(String message) {
    // An error leaves the three texts and pendingLoader as they were; only activeLoader is
    // cleared.
    this.fragment.activeLoader = null;
  }

  @Override
  public void onCancel() {
    this.fragment.activeLoader = null;
  }
}
