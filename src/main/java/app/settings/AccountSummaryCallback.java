package app.settings;

import android.widget.TextView;

import app.api.request.FancyApi;
import app.data.UserParser;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

import java.util.HashMap;

/**
 * Fills the purchases, credits and gift card labels of the settings screen from the account
 * summary response.
 */
public final class AccountSummaryCallback implements FancyApi.ApiListener {
  public final SettingsFragment fragment;

  public AccountSummaryCallback(SettingsFragment settingsFragment) {
    this.fragment = settingsFragment;
  }

  @Override
  public void onResult(FancyApi.ResponseMap responseMap) {
    SettingsFragment settingsFragment = this.fragment;
    // activeLoader is cleared on every outcome, but only onResult stores the response.
    settingsFragment.activeLoader = null;
    settingsFragment.pendingLoader = responseMap;
    // A null response blanks all three labels instead of leaving old text.
    if (responseMap == null) {
      TextView textView = (FancyTextView) settingsFragment.findView(R.id.account_main_btn_purchases_text);
      textView.setText((CharSequence) null);
      TextView textView2 = (FancyTextView) this.fragment.findView(R.id.account_main_btn_credits_text);
      textView2.setText((CharSequence) null);
      TextView textView3 = (FancyTextView) this.fragment.findView(R.id.account_main_btn_gift_card_text);
      textView3.setText((CharSequence) null);
    } else {
      TextView textView4 = (FancyTextView) settingsFragment.findView(R.id.account_main_btn_purchases_text);
      String str = null;
      Object[] objArr = new Object[1];
      // Reads back the map just stored in pendingLoader. A missing map shows the count as 0.
      FancyApi.ResponseMap responseMap2 = this.fragment.pendingLoader;
      objArr[0] = responseMap2 == null ? 0 : responseMap2.getInt("num_active_orders");
      textView4.setText(this.fragment.getString(2131755756, objArr));
      TextView textView5 = (FancyTextView) this.fragment.findView(R.id.account_main_btn_credits_text);
      HashMap<String, Object> hashMap = this.fragment.pendingLoader;
      textView5.setText(hashMap == null ? null : UserParser.formatAmount((String) hashMap.get("available_credit")));
      TextView textView6 = (FancyTextView) this.fragment.findView(R.id.account_main_btn_gift_card_text);
      HashMap<String, Object> hashMap2 = this.fragment.pendingLoader;
      if (hashMap2 != null) {
        str = UserParser.formatAmount((String) hashMap2.get("available_credit"));
      }
      textView6.setText(str);
    }
  }

  /**
   * Errors and cancels leave the labels and pendingLoader as they were.
   */
  @Override
  public void onError(String str) {
    this.fragment.activeLoader = null;
  }

  @Override
  public void onCancel() {
    this.fragment.activeLoader = null;
  }
}
