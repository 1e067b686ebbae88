/*
 * Renders one order as a table feed row with the seller title, order date, zero-padded id, colored
 * status, formatted total and a thumbnail. The thumbnail comes from the first image of the first
 * sale item. Tapping the row opens OrderDetailActivity with the order id and the row's index in
 * the feed. When the host is an ItemFeedFragment it also passes the feed query, which that screen
 * uses to page through the same list. prefetchThumbnail follows the same path into the order to
 * queue that thumbnail for download ahead of display.
 */
package app.account.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.feed.FeedHost;
import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.ui.util.ImageViewLoader;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.feed.ItemFeedFragment;
import com.zallavia.app.widgets.feed.TableFeedView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderRowView extends TableFeedView {

	public TextView titleText;
	public TextView dateText;
	public TextView idText;
	public TextView statusText;
	public TextView priceText;
	public TextView progressText;

	public OrderRowView(Context context, LayoutInflater inflater) {
		super(context, null, inflater, R.layout.feed_order_row);
		// Child views are looked up once here and reused by every setItem call when the row is
		// rebound to another order.
		View root = getContentView();
		root.setBackgroundColor(Color.WHITE);
		setMainImageView((FancyImageView) root.findViewById(R.id.order_image));
		titleText = (TextView) root.findViewById(R.id.order_title);
		dateText = (TextView) root.findViewById(R.id.order_date);
		idText = (TextView) root.findViewById(R.id.order_id);
		statusText = (TextView) root.findViewById(R.id.order_status);
		priceText = (TextView) root.findViewById(R.id.order_price);
		progressText = (TextView) root.findViewById(R.id.order_progress);
	}

	@Override
	public int getMainImageResource() {
		return R.drawable.bg_grey_round;
	}

	@Override
	public String getMainImageUrl(ResponseMap order) {
		// Returns null when the order has no sale items or its first item has no images.
		ArrayList sale_items = order.getList("sale_items");
		if (sale_items != null && sale_items.size() > 0) {
			ResponseMap sale_item = (ResponseMap) sale_items.get(0);
			ResultList images = (ResultList) sale_item.get("images");
			if (images != null && images.size() > 0) {
				ResponseMap image = images.get(0);
				String url = (String) image.get("thumb_image_url_200");
				return url;
			}
		}
		return null;
	}

	public static void prefetchThumbnail(ResponseMap order) {
		ArrayList sale_items = order.getList("sale_items");
		if (sale_items != null && sale_items.size() > 0) {
			ResponseMap sale_item = (ResponseMap) sale_items.get(0);
			ResultList images = (ResultList) sale_item.get("images");
			if (images != null && images.size() > 0) {
				ResponseMap image = images.get(0);
				String url = (String) image.get("thumb_image_url_200");
				ImageLoader.queueDownload(url);
			}
		}
	}

	@Override
	public void setItem(final FeedHost host, final ResponseMap order, ImageViewLoader imageLoader) {

		HashMap seller = order.getMap("seller");
		// An order without a seller map clears the title instead of keeping the previous row's
		// text.
		String title = seller == null ? null : getContext().getString(R.string.order_title_sold_by, (String) seller.get("username"));
		titleText.setText(title);

		Date dtOrder = UserParser.parseDate((String) order.get("order_date"));
		// Formatted with the default locale's default date style.
		String date = DateFormat.getDateInstance().format(dtOrder);
		dateText.setText(date);

		// Zero-pad the id to at least eight digits
		String orderId = "00000000" + order.getInt("order_id");
		// E.g. order_id 1234 gives "000000001234", whose last eight characters make "#00001234";
		// an id longer than eight digits keeps only its last eight.
		orderId = new StringBuilder("#").append(orderId.substring(orderId.length() - 8)).toString();
		idText.setText(orderId);

		String status = (String) order.get("status");
		statusText.setText(status);
		if (status != null) {
			// Matching ignores case: PAID or PAYMENT RECEIVED is green and any other non-null
			// status grey; a null status leaves the color the view already had.
			if (status.toUpperCase().equals("PAID") || status.toUpperCase().equals("PAYMENT RECEIVED")) {
				statusText.setTextColor(0xff6aa55c);
			}
			else {
				statusText.setTextColor(0xff9a9b9c);
			}
		}
		String price = UserParser.formatAmount((String) order.get("total_price"));
		priceText.setText(price);

		// Cleared and hidden on every bind, so no progress text carries over from an earlier
		// order.
		if (progressText != null) {
			progressText.setText(null);
			progressText.setVisibility(View.GONE);
		}

		// The listener captures this order, so each rebind replaces it with one for the new order.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openOrderDetail(OrderRowView.this, host, order);
			}
		});
	}

	public static void openOrderDetail(OrderRowView rowView, FeedHost host, ResponseMap order) {
		Intent intent = FancyWrapperActivity.newIntent(host.getActivity(), OrderDetailActivity.class);
		intent.putExtra("order_id", order.getInt("order_id"));
		// The row index lets OrderDetailActivity start at this position in its own paged copy of
		// the feed.
		intent.putExtra("order_index", rowView.getItemIndex());
		if (host instanceof ItemFeedFragment) {
			intent.putExtra("feedparam", ((ItemFeedFragment) host).getFeedQuery());
		}
		host.startActivity(intent);
	}
}
