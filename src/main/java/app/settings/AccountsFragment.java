/*
 * Shows which social accounts are linked and lets the user link or unlink each one from a checkbox
 * row. onResult stores the profile map, and onDataReady binds each row from it. A tap checks the
 * stored value for that row's account key: a non-empty value starts a logout, otherwise a login. A
 * failed attempt, or a canceled activity result, rebinds the rows from the stored profile. One row
 * index ties together the view tag, the accountKeys entry, the checkBoxIds entry and the service
 * chosen by SocialHandler.create.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.api.request.FancyApi;
import app.feed2.ItemLoader;
import app.social.SocialHandler;
import app.ui.base.BaseScrollFragment;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.styled.StyledTableCheckBoxRow;

public class AccountsFragment extends BaseScrollFragment {

    /**
     * Keys into the profile map, ordered by row index; only indexes 0 to 2 have rows, and the same
     * index is passed to SocialHandler.create to pick the service.
     */
    public final String[] accountKeys = {"accounts.twitter", "accounts.facebook", "accounts.google", "accounts.renren", "accounts.VK", "accounts.weibo"};
    /**
     * Row ids in the same order as the first three accountKeys, so bindAccountRow accepts only 0,
     * 1 or 2.
     */
    public final int[] checkBoxIds = new int[]{R.id.accounts_twitter_chk, R.id.accounts_facebook_chk, R.id.accounts_google_chk};

    /**
     * Set by onResult; the click listener reads it, so it must be set before any row is tapped.
     */
    public FancyApi.ResponseMap profile;

    @Override
    public boolean showSpinnerOnCreate() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_account_settings;
    }

    @Override
    public boolean isSwipeToActionEnabled() {
        return true;
    }

    @Override
    public boolean useGoogleClient() { return true; }

    @Override
    public ItemLoader createDataLoader() {
        return ItemLoader.getInstance(getActivity());
    }

    @Override
    public String getActionBarTitle(Resources res, Bundle args) {
        return res.getString(R.string.account_settings_title);
    }

    @Override
    public void initViews() {

        // Captured once here; if the host is not a FancyActivity, every row click does nothing.
        final Activity activity = this.getActivity();
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if ( !(activity instanceof FancyActivity)) return;
                // The tag set below (0, 1 or 2) is used both as the accountKeys index and as the
                // service index for SocialHandler.
                int tag = ((Integer)v.getTag()).intValue();
                String acct = (String)profile.get(accountKeys[tag]);
                // A non-empty stored value means the account is linked, so the tap logs out;
                // otherwise it starts a login.
                if ( acct != null && acct.length() > 0 ) {
                    SocialHandler handler = SocialHandler.create(tag, (FancyActivity)activity);
                    SocialHandler.ResultCallback callback = new SocialHandler.ResultCallback() {
                        @Override
                        public void onDone(boolean loginSuccess) {
                            if ( loginSuccess ) {
                                v.setEnabled(false);
                            } else {
                                // On failure the rows are rebound from the stored profile, so each
                                // checkbox again shows the linked state recorded there.
                                AccountsFragment.this.onDataReady();
                            }
                        }
                    };
                    handler.logout(callback);
                } else {
                    SocialHandler handler = SocialHandler.create(tag, (FancyActivity)activity);
                    SocialHandler.ResultCallback callback = new SocialHandler.ResultCallback() {
                        @Override
                        public void onDone(boolean loginSuccess) {
                            if ( loginSuccess ) {
                                v.setEnabled(true);
                            } else {
                                AccountsFragment.this.onDataReady();
                            }
                        }
                    };
                    handler.login(callback);
                }
            }
        };
        StyledTableCheckBoxRow row = (StyledTableCheckBoxRow)this.findChildView(R.id.accounts_twitter_chk);
        StyledTableCheckBoxRow row2 = (StyledTableCheckBoxRow)this.findChildView(R.id.accounts_facebook_chk);
        StyledTableCheckBoxRow row3 = (StyledTableCheckBoxRow)this.findChildView(R.id.accounts_google_chk);
        // Tags must follow the order of accountKeys and checkBoxIds: twitter 0, facebook 1, google
        // 2.
        row.setTag(0);
        row2.setTag(1);
        row3.setTag(2);
        row.setOnClickListener(onItemClick);
        row2.setOnClickListener(onItemClick);
        row3.setOnClickListener(onItemClick);
    }

    /**
     * Bind account row state
     */
    public final void bindAccountRow(int index) {
        // An account counts as linked when its key holds a non-null, non-empty value.
        String acct = profile.getString(accountKeys[index]);
        StyledTableCheckBoxRow row = (StyledTableCheckBoxRow)this.findChildView(checkBoxIds[index]);
        if ( acct != null && acct.length() > 0 ) {
            // Only the first service gets a handle prefix: a stored value of name is shown as
            // @name.
            if ( index == 0 ) {
                acct = "@" + acct;
            }
            row.setSubitle(acct);
            row.setSubtitleVisibility(View.VISIBLE);
            row.setEnabled(true);
            row.setChecked(true);
        } else {
            row.setSubitle(null);
            row.setSubtitleVisibility(View.GONE);
            // Rows stay enabled in both cases; only the check mark shows whether the account is
            // linked.
            row.setEnabled(true);
            row.setChecked(false);
        }
    }

    /**
     * Update the UI when the data is ready.
     */
    @Override
    public void onDataReady() {
        // There is nothing to bind until onResult has stored the profile.
        if ( profile == null ) return;

        this.bindAccountRow(2);
        this.bindAccountRow(0);
        this.bindAccountRow(1);
    }

    @Override
    public void onResult(FancyApi.ResponseMap map) {
        this.profile = map;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a flow in another activity is canceled, the rows are rebound so their check marks
        // match the stored profile again.
        if ( resultCode == Activity.RESULT_CANCELED ) {
            this.onDataReady();
        }
    }
}
