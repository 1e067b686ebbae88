/*
 * Shows a credit summary screen. The request from createObjectRequest returns a response, which
 * onResult stores in creditData, and onDataReady fills the totals and a short history table from
 * it. The history shows up to five CreditItemView rows. Longer lists get a button row that opens
 * FeedListFragment with feed type 3, which builds CreditItemView rows from CreditsList requests.
 * Tapping the available-soon row opens a StyledDialog.
 */
package app.account.orders;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledProperty;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;
import com.zallavia.app.widgets.styled.StyledTableInfoRow;

import java.util.ArrayList;

import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.CreditSummary;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;

public class CreditsFragment extends BaseScrollFragment {
   public ResponseMap creditData;

   @Override
   public void onResult(ResponseMap result) {
      // Only stores the response; the views are filled later in onDataReady, which skips all work
      // while creditData is null.
      this.creditData = result;
   }

   @Override
   public void initViews() {
      // The row is captured so the click handler can pass it to show(); the listener is attached
      // to the same view looked up again by id.
      final View availableSoonRow = this.findChildView(R.id.credits_available_soon);
      this.findChildView(R.id.credits_available_soon).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            (new StyledDialog(CreditsFragment.this.getActivity())).setDialogTitle(2131755044).setMessage(2131755045, CreditsFragment.this.getResources().getDimensionPixelSize(2131165787)).show(availableSoonRow);
         }
      });
   }

   @Override
   public ApiRequest createObjectRequest() {
      return new CreditSummary(this.getActivity(), 6);
   }

   @Override
   public int getLayoutId() {
      return 2131492953;
   }

   @Override
   public String getActionBarTitle(Resources resources, Bundle arguments) {
      return resources.getString(2131755061);
   }

   @Override
   public boolean isSwipeToActionEnabled() {
      return true;
   }

   @Override
   public boolean showSpinnerOnCreate() {
      return true;
   }

   @Override
   public void onDataReady() {
      // Each summary value must be a String, since it is cast before UserParser.formatAmount
      // formats it.
      if(this.creditData != null) {
         ((TextView)this.findChildView(R.id.credits_available_txt)).setText(UserParser.formatAmount((String)this.creditData.get("available_credit")));
         ((StyledTableInfoRow)this.findChildView(R.id.credits_total_earned)).setText(UserParser.formatAmount((String)this.creditData.get("total_earned_credit")));
         ((StyledTableInfoRow)this.findChildView(R.id.credits_available_soon)).setText(UserParser.formatAmount((String)this.creditData.get("available_soon")));
         ((StyledTableInfoRow)this.findChildView(R.id.credits_earned_via_referral)).setText(UserParser.formatAmount((String)this.creditData.get("earned_via_referral")));
         ((StyledTableInfoRow)this.findChildView(R.id.credits_earned_via_invites)).setText(UserParser.formatAmount((String)this.creditData.get("earned_via_invites")));
         StyledTable historyTable = (StyledTable)this.findChildView(R.id.credits_history_table);
         // Old rows are removed first, so filling the table again does not append a second copy of
         // the history.
         historyTable.removeAllRows();
         ArrayList creditList = this.creditData.getList("credit_list");
         // A missing or empty credit_list hides the whole history table.
         if(creditList != null && creditList.size() != 0) {
            historyTable.setVisibility(View.VISIBLE);
            // nextRowId advances in step with rowId, so after the loop it holds the first unused
            // id. For example, 8 credits add rows 20000 to 20004, and the button row gets 20005.
            int nextRowId = 20000;
            int index = 0;

            // Show at most five credits; a button row opens the full list.
            for(int rowId = nextRowId; index < 5 && index < creditList.size(); ++rowId) {
               ResponseMap credit = (ResponseMap)creditList.get(index);
               CreditItemView creditView = new CreditItemView(this.getActivity(), this.getActivity().getLayoutInflater());
               creditView.setCredit(credit);
               historyTable.addRow(rowId, creditView, false);
               ++index;
               ++nextRowId;
            }

            // The button row appears only above five credits; exactly five shows every row and no
            // button.
            if(creditList.size() > 5) {
               StyledTableButtonRow moreRow = new StyledTableButtonRow(this.getActivity());
               moreRow.setStyle(new StyledProperty(10));
               moreRow.setMediumFont();
               moreRow.setAllCaps(true);
               moreRow.setText(2131755453);
               moreRow.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     // Feed type 3 makes FeedListFragment use CreditItemView rows, CreditsList
                     // requests and the credits title.
                     Intent intent = FancyWrapperActivity.newIntent(CreditsFragment.this.getActivity(), FeedListFragment.class);
                     intent.putExtra("feedtype", 3);
                     intent.putExtra("feedstyle", 2);
                     intent.putExtra("need_refresh_menu", false);
                     intent.putExtra("table_type", 0);
                     CreditsFragment.this.startActivity(intent);
                  }
               });
               moreRow.setPadding(0, DeviceUtils.dpToPx(18.0F), 0, DeviceUtils.dpToPx(18.0F));
               historyTable.addRow(nextRowId, moreRow, true);
            }
         } else {
            historyTable.setVisibility(View.GONE);
         }
      }
   }
}
