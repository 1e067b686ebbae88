package com.zallavia.app.activities.layouts;

import android.app.Activity;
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
import com.zallavia.app.activities.StoreDetailActivity;
import com.zallavia.app.activities.deals.ListHelper;

/** How the store list is laid out on a device class: where the list goes and how a store is shown. */
public abstract class StoreListHelper {
    /** Puts the list into the screen's emptied root. */
    public abstract void attachList(LinearLayout root, ListView list);

    /** One row a store: its name, and under it its tagline; a tap opens the store. */
    public ListAdapter createAdapter(final ListView list, final FancyApi.ResultList stores) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FancyApi.ResponseMap store = stores.get(position);
                list.getContext().startActivity(new Intent(list.getContext(), StoreDetailActivity.class)
                        .putExtra("id", store.getInt("id")).putExtra("name", store.getString("title")));
            }
        });
        return new ArrayAdapter<FancyApi.ResponseMap>(list.getContext(), 0, stores) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = ListHelper.twoLineRow(getContext(), convertView);
                FancyApi.ResponseMap store = getItem(position);
                ((TextView) row.getChildAt(0)).setText(store.getString("title", ""));
                ((TextView) row.getChildAt(1)).setText(store.getString("tagline", ""));
                return row;
            }
        };
    }

    /** Adds the device's menu items; true when it added any. */
    public boolean createOptionsMenu(Activity activity, Menu menu) {
        return false;
    }
}
