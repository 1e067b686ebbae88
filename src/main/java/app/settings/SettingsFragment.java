package app.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.orders.CreditsFragment;
import app.account.orders.GiftCardsFragment;
import app.account.orders.OrdersFragment;
import app.api.request.FancyApi;
import app.ui.base.BaseScrollFragment;

import com.zallavia.app.R;
import com.zallavia.app.activities.SettingActivity;
import com.zallavia.app.common.FancyWrapperActivity;

/**
 * The settings page: the account's orders, credits and gift cards with their summary, and the
 * rows that open preferences, notification settings, addresses, cards, linked accounts and the
 * profile. Pages of the settings open inside SettingActivity (in their own screen where the page
 * stands alone); the account's lists in their own screen.
 */
public class SettingsFragment extends BaseScrollFragment {
    /** The summary request in flight, if any. */
    public FancyApi.ApiRequest activeLoader;
    /** The last summary loaded. */
    public FancyApi.ResponseMap pendingLoader;

    @Override
    public int getLayoutId() {
        return R.layout.page_settings;
    }

    @Override
    public boolean isSwipeToActionEnabled() {
        return false;
    }

    @Override
    public boolean showSpinnerOnCreate() {
        return false;
    }

    @Override
    public String getActionBarTitle(Resources res, Bundle args) {
        return res.getString(R.string.menu_item_settings);
    }

    @Override
    public void initViews() {
        openList(R.id.account_main_btn_purchases, OrdersFragment.class);
        openList(R.id.account_main_btn_credits, CreditsFragment.class);
        openList(R.id.account_main_btn_gift_card, GiftCardsFragment.class);
        openPage(R.id.setting_preferences, PreferencesFragment.class);
        openPage(R.id.setting_notifications, NotificationSettingsFragment.class);
        openPage(R.id.setting_addresses, AddressListFragment.class);
        openPage(R.id.setting_cards, CardListFragment.class);
        openPage(R.id.setting_accounts, AccountsFragment.class);
        openPage(R.id.setting_edit_profile, EditProfileFragment.class);
    }

    @Override
    public void onDataReady() {
        if (activeLoader != null) return;
        activeLoader = new FancyApi.CreditSummary(getActivity());
        activeLoader.start(new AccountSummaryCallback(this));
    }

    @Override
    public void onDestroyView() {
        // A summary answered after the page is gone would fill views it no longer has.
        if (activeLoader != null) activeLoader.cancel();
        super.onDestroyView();
    }

    public View findView(int id) {
        return findChildView(id);
    }

    private void openList(int rowId, final Class<?> page) {
        findChildView(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FancyWrapperActivity.newIntent(getActivity(), page));
            }
        });
    }

    private void openPage(int rowId, final Class<?> page) {
        findChildView(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getActivity() instanceof SettingActivity)) {
                    // opened on its own from the profile or a link: the page gets its own screen
                    startActivity(FancyWrapperActivity.newIntent(getActivity(), page));
                    return;
                }
                try {
                    ((SettingActivity) getActivity()).showFragment((Fragment) page.newInstance());
                } catch (IllegalAccessException | java.lang.InstantiationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
