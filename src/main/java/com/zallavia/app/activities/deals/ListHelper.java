package com.zallavia.app.activities.deals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.api.request.FancyApi;
import app.ui.util.ViewUtils;

import com.zallavia.app.activities.SaleDetailActivity;

/** How the deal list is laid out on a device class: where the list goes and how a deal is shown. */
public abstract class ListHelper {
    protected int width;
    protected int height;

    /** The container's size after its last measure. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Puts the list into the emptied container. */
    public abstract void setup(LinearLayout layout, ListView list);

    /** A list row of two lines, the first larger: the given one when it can be reused. */
    public static LinearLayout twoLineRow(Context context, View convertView) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            ViewUtils.setPaddingDp(row, 12.0f, 10.0f, 12.0f, 10.0f);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            ((TextView) row.getChildAt(0)).setTextSize(17);
        }
        return row;
    }

    /** One row a deal: its title, and under it its price and the retail price; a tap opens the sale. */
    public ListAdapter createAdapter(final ListView list, final FancyApi.ResultList things) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FancyApi.ResponseMap deal = things.get(position);
                list.getContext().startActivity(new Intent(list.getContext(), SaleDetailActivity.class)
                        .putExtra("sale_id", deal.getInt("sale_id")).putExtra("title", deal.getString("title")));
            }
        });
        return new ArrayAdapter<FancyApi.ResponseMap>(list.getContext(), 0, things) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = twoLineRow(getContext(), convertView);
                FancyApi.ResponseMap deal = getItem(position);
                ((TextView) row.getChildAt(0)).setText(deal.getString("title", ""));
                String retail = deal.getString("retail_price", "");
                String price = "$" + deal.getString("price", "");
                ((TextView) row.getChildAt(1)).setText(retail.isEmpty() || retail.equals(deal.getString("price")) ? price : price + "  ($" + retail + ")");
                return row;
            }
        };
    }

    /** Adds the device's menu items; true when it added any. */
    public boolean addMenuItems(Activity activity, Menu menu) {
        return false;
    }
}
