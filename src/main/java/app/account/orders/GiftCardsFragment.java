/*
 * Shows the user's gift card balance and up to five gift card entries, loaded by
 * BaseScrollFragment through the GiftCardBalance request this class supplies. The base class calls
 * createObjectRequest, passes the response to onResult, which stores it in summary, and then calls
 * onDataReady to draw it. The redeem button opens GiftCardRedeemFragment for a result, and coming
 * back from it requests the data again.
 */
package app.account.orders;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.GiftCardBalance;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.base.BaseScrollFragment;
import app.ui.util.DeviceUtils;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.styled.StyledProperty;
import com.zallavia.app.widgets.styled.StyledTable;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;

import java.util.ArrayList;

public class GiftCardsFragment extends BaseScrollFragment {
	/**
	 * Latest balance response; while it is null, onDataReady draws nothing.
	 */
	public ResponseMap summary;
	
	@Override
	public void initViews() {
		findChildView(R.id.giftcards_redeem).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = FancyWrapperActivity.newIntent(getActivity(), GiftCardRedeemFragment.class);
				// The request code 4514 is what onActivityResult matches to trigger the reload.
				startActivityForResult(it, 4514);
			}
		});
	}

	@Override
	public ApiRequest createObjectRequest() {
		GiftCardBalance reqBalance = new GiftCardBalance(getActivity(), 6);
		return reqBalance;
	}

	@Override
	public void onResult(ResponseMap result) {
		summary = result;
	}

	@Override
	public boolean showSpinnerOnCreate() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.page_giftcards;
	}

	@Override
	public String getActionBarTitle(Resources res, Bundle savedInstanceState) {
		return res.getString(R.string.page_title_giftcards);
	}

	@Override
	public void onDataReady() {
		if (summary == null) return;
		
		TextView amount = (TextView) findChildView(R.id.giftcards_available_txt);
		amount.setText(UserParser.formatAmount((String)summary.get("balance")));
		
		StyledTable list = (StyledTable) findChildView(R.id.giftcards_history_table);
		// All rows are removed first, so a reload rebuilds the table instead of appending
		// duplicates.
		list.removeAllRows();
		// Row ids start at 20000 and grow by one for each row added, the view-all row included.
		int id = 20000;
		
		ArrayList giftcards = summary.getList("giftcards");
		if (giftcards == null || giftcards.size() == 0) {
			list.setVisibility(View.GONE);
		}
		else {
			list.setVisibility(View.VISIBLE);
			int maxRows = 5;
			// With eight entries, rows 0 to 4 are added and the remaining three are reachable only
			// through the view-all row.
			for (int n = 0; n < maxRows && n < giftcards.size(); n++) {
				ResponseMap item = (ResponseMap) giftcards.get(n);
				GiftCardItemView row = new GiftCardItemView(getActivity(), getActivity().getLayoutInflater());
				row.bindItem(getActivity(), item);
				list.addRow(id++, row, false);
			}
			// The view-all row is added only when entries were left out; it opens the full list in
			// FeedListFragment.
			if (giftcards.size() > maxRows) {
				StyledTableButtonRow viewAll = new StyledTableButtonRow(getActivity());
				viewAll.setStyle(new StyledProperty(10));
				viewAll.setMediumFont();
				viewAll.setAllCaps(true);
				viewAll.setText(R.string.view_all);
				viewAll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = FancyWrapperActivity.newIntent(getActivity(), FeedListFragment.class);
						i.putExtra("feedtype", 5);
						i.putExtra("feedstyle", 2);
						i.putExtra("need_search_menu", false);
						i.putExtra("table_type", 0);
						startActivity(i);
					}
				});
				viewAll.setPadding(0, DeviceUtils.dpToPx(18.0f), 0, DeviceUtils.dpToPx(18.0f));
				list.addRow(id++, viewAll, true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the redeem screen reloads the balance
		if (requestCode == 4514) {
			// The balance is reloaded whatever the result code, so backing out of the redeem
			// screen without redeeming also refreshes it.
			requestData(true, 0, false);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean isSwipeToActionEnabled() {
		return true;
	}
	
}
