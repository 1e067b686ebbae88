/*
 * Renders one gift card entry as a table feed row showing the formatted amount, creation date,
 * sender name and personal message. setItem passes the host's activity to bindItem, which rewrites
 * every view on each call. When the entry has a sender, tapping the name opens ProfileFragment for
 * that sender, but only if it is a user with a positive id. The email view is always hidden.
 */
package app.account.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.feed.TableFeedView;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.feed.FeedHost;
import app.feed.ProfileFragment;
import app.ui.util.ImageViewLoader;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class GiftCardItemView extends TableFeedView {
   public TextView price;
   public TextView date;
   public TextView name;
   public TextView email;
   public TextView message;

   public GiftCardItemView(Context context, LayoutInflater inflater) {
      super(context, null, inflater, 2131492995);
      View contentView = this.getContentView();
      contentView.setBackgroundColor(-1);
      this.price = (TextView)contentView.findViewById(R.id.giftcard_item_price);
      this.date = (TextView)contentView.findViewById(R.id.giftcard_item_date);
      this.name = (TextView)contentView.findViewById(R.id.giftcard_item_name);
      this.email = (TextView)contentView.findViewById(R.id.giftcard_item_email);
      this.message = (TextView)contentView.findViewById(R.id.giftcard_item_message);
   }

   public void bindItem(Activity activity, ResponseMap item) {
      String amount = UserParser.formatAmount((String)item.get("amount"));
      this.price.setText(amount);
      Date createdDate = UserParser.parseDate((String)item.get("date_created"));
      String dateText = DateFormat.getDateInstance().format(createdDate);
      this.date.setText(dateText);
      HashMap sender = item.getMap("sender");
      // With no sender, both the text and the listener are cleared, so a view bound earlier keeps
      // neither an old name nor its profile link.
      if(sender == null) {
         this.name.setText(null);
         this.name.setOnClickListener(null);
      } else {
         this.name.setText((String)sender.get("fullname"));
         this.name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // The sender is read again from the item at click time. A type other than exactly
               // "user", or an id of 0 or below, makes the tap do nothing.
               ResponseMap senderMap = item.getMap("sender");
               if(senderMap != null) {
                  int userId = senderMap.getInt("id");
                  String type = (String)senderMap.get("type");
                  if("user".equals(type) && userId > 0) {
                     Intent intent = FancyWrapperActivity.newIntent(activity, ProfileFragment.class);
                     intent.putExtra("user_id", userId);
                     activity.startActivity(intent);
                  }

               }
            }
         });
      }

      this.email.setVisibility(View.GONE);
      String personalMessage = (String)item.get("personal_message");
      // A missing personal_message sets null, which leaves the message view empty.
      this.message.setText(personalMessage);
      // The row itself gets no click action; only the name reacts to taps.
      this.setOnClickListener(null);
   }

   @Override
   public void setItem(FeedHost host, ResponseMap item, ImageViewLoader loader) {
      this.bindItem(host.getActivity(), item);
   }
}
