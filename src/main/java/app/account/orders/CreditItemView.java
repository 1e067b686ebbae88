/*
 * Renders one credit entry from a response map as a table feed row showing the formatted amount,
 * creation date, activity description and type label. The feed calls setItem, which only delegates
 * to setCredit, while CreditsFragment calls setCredit directly for its preview rows. The four text
 * views are looked up once in the constructor and rewritten on every bind.
 */
package app.account.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.feed.TableFeedView;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

import java.text.DateFormat;
import java.util.Date;

public class CreditItemView extends TableFeedView {
   public TextView price;
   public TextView date;
   public TextView activity;
   public TextView type;

   public CreditItemView(Context context, LayoutInflater inflater) {
      super(context, null, inflater, 2131492952);
      View contentView = this.getContentView();
      contentView.setBackgroundColor(-1);
      this.price = (TextView)contentView.findViewById(R.id.credit_item_price);
      this.date = (TextView)contentView.findViewById(R.id.credit_item_date);
      this.activity = (TextView)contentView.findViewById(R.id.credit_item_activity);
      this.type = (TextView)contentView.findViewById(R.id.credit_item_type);
   }

   public void setCredit(ResponseMap item) {
      String amount = (String)item.get("amount");
      String formattedAmount = UserParser.formatAmount(amount);
      String priceText;
      // An item counts as expired only when the key exists and getBoolean returns true; the price
      // then reads as the formatted amount, a space, and a string resource in parentheses. Both
      // branches set a text color, so a view rebound from an expired item does not keep the
      // expired color.
      if(item.containsKey("expired") && item.getBoolean("expired")) {
         StringBuilder builder = new StringBuilder();
         builder.append(formattedAmount);
         builder.append(" (");
         builder.append(this.getContext().getString(2131755535));
         builder.append(")");
         priceText = builder.toString();
         this.price.setTextColor(-7300698);
      } else {
         priceText = formattedAmount;
         this.price.setTextColor(-9722537);
      }

      this.price.setText(priceText);
      // The date string is parsed by UserParser.parseDate and shown in the default locale's date
      // format.
      Date createdDate = UserParser.parseDate((String)item.get("date_created"));
      String dateText = DateFormat.getDateInstance().format(createdDate);
      this.date.setText(dateText);
      String description = (String)item.get("description");
      // With no description in the response, only "Referral" and "invite" types get a string
      // resource; any other type leaves description null, which empties the view.
      if(description == null) {
         if("Referral".equals((String)item.get("type_label"))) {
            description = this.getContext().getString(2131755043);
         } else if("invite".equals((String)item.get("type_label"))) {
            description = this.getContext().getString(2131755042);
         }
      }

      this.activity.setText(description);
      String typeLabel = (String)item.get("type_label");
      // Only those two exact values are swapped for localized labels; any other type label is
      // shown as received.
      if("Referral".equals(typeLabel)) {
         typeLabel = this.getContext().getString(2131755053);
      } else if("invite".equals(typeLabel)) {
         typeLabel = this.getContext().getString(2131755052);
      }

      this.type.setText(typeLabel);
      // The row itself is left with no click action.
      this.setOnClickListener(null);
   }

   @Override
   public void setItem(FeedHost host, ResponseMap item, ImageViewLoader loader) {
      this.setCredit(item);
   }
}
