/*
 * Shows the user's referral summary: createObjectRequest builds the ReferralInvites request,
 * onResult stores the response in referralData, and onDataReady renders the invited and joined
 * counts and a short history table. The history lists at most five referrals as ReferralItemView
 * rows and, when there are more, adds a see-more button that opens the full list in
 * FeedListFragment. showSpinnerOnCreate and isSwipeToActionEnabled return true, and initViews does
 * nothing.
 */
package app.account.orders;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.styled.StyledProperty;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;

import java.util.ArrayList;

import app.api.request.FancyApi;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;

public class ReferralsFragment extends BaseScrollFragment
{
    /**
     * Latest response; null until onResult runs, and onDataReady draws nothing while it is null.
     */
    public FancyApi.ResponseMap referralData;

    @Override
    public FancyApi.ApiRequest createObjectRequest()
    {
        FancyApi.ReferralInvites api = new FancyApi.ReferralInvites(this.getActivity(), 6);
        return api;
    }

    @Override
    public void onResult(FancyApi.ResponseMap response)
    {
        this.referralData = response;
    }

    @Override
    public boolean showSpinnerOnCreate()
    {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.referrals_fragment;
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle fragmentArguments)
    {
        return resources.getString(R.string.referral_friend);
    }

    @Override
    public boolean isSwipeToActionEnabled()
    {
        return true;
    }

    @Override
    public void onDataReady()
    {
        if (this.referralData == null)
        {
            return;
        }

        StyledTableInfoRow row = (StyledTableInfoRow) this.findChildView(R.id.referrals_invited_count);
        // Counts are read with getInt and turned into decimal text for the info rows.
        row.setText(new StringBuilder("").append(this.referralData.getInt("invitations_sent")).toString());

        row = (StyledTableInfoRow) this.findChildView(R.id.referrals_joined_count);
        row.setText(new StringBuilder("").append(this.referralData.getInt("num_joined")).toString());

        StyledTable table = (StyledTable) this.findChildView(R.id.referrals_history_table);
        // Rows are removed first so a refresh replaces the history instead of appending to it.
        table.removeAllRows();

        ArrayList<FancyApi.ResponseMap> list = this.referralData.getList("invitation_list");
        if (list == null || list.size() == 0)
        {
            table.setVisibility(View.GONE);
        }
        else
        {
            table.setVisibility(View.VISIBLE);
            // Row ids start at 20000 and rise by one per added row. Example: 7 referrals give item
            // rows 20000 to 20004 and the button row 20005; exactly 5 give no button.
            int index = 20000;
            for (int i = 0; i < 5 && i < list.size(); i++)
            {
                FancyApi.ResponseMap referral = list.get(i);

                ReferralItemView item = new ReferralItemView(this.getActivity(), this.getActivity().getLayoutInflater());
                item.bindReferral(this.getActivity(), referral);
                table.addRow(index++, item, false);
            }
            if (list.size() > 5)
            {
                int paddingVertical = DeviceUtils.dpToPx(18.0F);
                StyledTableButtonRow moreButtonRow = new StyledTableButtonRow(this.getActivity());
                moreButtonRow.setStyle(new StyledProperty(10));
                moreButtonRow.setMediumFont();
                moreButtonRow.setAllCaps(true);
                moreButtonRow.setText(R.string.app_action_see_more);
                moreButtonRow.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The button opens FeedListFragment in a wrapper activity, with the
                        // feedtype, feedstyle, search menu and table type extras set for the full
                        // referral list.
                        Intent intent = FancyWrapperActivity.newIntent(ReferralsFragment.this.getActivity(), FeedListFragment.class);
                        intent.putExtra("feedtype", 4);
                        intent.putExtra("feedstyle", 2);
                        intent.putExtra("need_search_menu", false);
                        intent.putExtra("table_type", 0);
                        ReferralsFragment.this.startActivity(intent);
                    }
                });
                moreButtonRow.setPadding(0, paddingVertical, 0, paddingVertical);
                table.addRow(index++, moreButtonRow, true);
            }
        }
    }
}
