/*
 * Shows a full-window white dialog that lists the user's addresses and reports the tapped one to a
 * listener. show(list, listener) is the entry point: it first lets Dialog build the views in
 * onCreate, then stores the listener and installs an adapter over the given list. A tap is mapped
 * back to its address through the adapter and passed to the listener. The dialog does not dismiss
 * itself on a tap.
 */
package com.zallavia.app.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.wearable.FancyUserAddress;

import java.util.ArrayList;

public class AddressSelectorDialog extends Dialog {

    private static final String TAG = "AddressSelectorDialog";

    private ListView mListView;
    private AddressListAdapter mAdapter;

    /**
     * Adapter over the caller's list reference, so the row order follows that list and each row's
     * item id is the address's own id.
     */
    private class AddressListAdapter extends BaseAdapter {

        private ArrayList<FancyUserAddress> mAddressList;

        public AddressListAdapter(ArrayList<FancyUserAddress> addressList) {
            mAddressList = addressList;
        }

        public FancyUserAddress getAddress(int index) {
            return mAddressList.get(index);
        }

        @Override
        public int getCount() {
            return mAddressList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAddressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mAddressList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row from the ListView is reused; a new one is inflated only when none is
            // offered.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.buy_listitem_2, null);
            }
            if (v != null) {
                FancyUserAddress address = mAddressList.get(position);
                TextView aliasView = (TextView)v.findViewById(R.id.text1);
                aliasView.setText(address.getAlias());
                TextView addrView = (TextView)v.findViewById(R.id.text2);
                addrView.setText(address.getAddress());
            }
            return v;
        }

    }

    public AddressSelectorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        setCanceledOnTouchOutside(true);

        // A fresh LayoutParams makes the window fill the screen both ways with no margins, and the
        // window background is removed below, so the white FrameLayout is the only visible
        // backdrop.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        window.setAttributes(lp);

        window.setWindowAnimations(R.style.OverlayAnimation);
        window.setBackgroundDrawable(null);

        Context ctx = getContext();
        FrameLayout content = new FrameLayout(ctx);
        // Padding is in pixels; the two 20-pixel gradient strips added below sit inside it at the
        // top and bottom, covering the list's edges so rows fade into the white.
        content.setPadding(10, 30, 10, 30);
        content.setBackgroundColor(0xffffffff);

        mListView = new ListView(ctx);
        mListView.setDividerHeight(0);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Log.v(TAG, "Address selected: " + position + ", " + id);
                // Taps are only logged while no listener is set; otherwise the position is turned
                // back into an address through mAdapter.
                if (mListener != null) {
                    FancyUserAddress addr = mAdapter.getAddress(position);
                    mListener.onAddressSelected(addr);
                }
            }
        });
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_VERTICAL;
        content.addView(mListView, flp);

        View v = new View(getContext());
        v.setBackgroundResource(R.drawable.gradient_white_downward);
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        flp.gravity = Gravity.TOP;
        content.addView(v, flp);

        v = new View(getContext());
        v.setBackgroundResource(R.drawable.gradient_white_upward);
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        flp.gravity = Gravity.BOTTOM;
        content.addView(v, flp);
        setContentView(content);
    }

    /**
     * Replaced by show on every call.
     */
    private OnAddressSelectedListener mListener;

    public void show(ArrayList<FancyUserAddress> addressList, OnAddressSelectedListener listener) {
        // super.show must come first, because on the first show it runs onCreate, which creates
        // mListView, and setAdapter below needs that view.
        super.show();
        mListener = listener;
        // A null list keeps whatever adapter the list view already has, so a later show with null
        // displays the previous addresses again.
        if (addressList != null) {
            mAdapter = new AddressListAdapter(addressList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Called for each tapped row and can fire more than once while the dialog stays open, since a
     * tap does not dismiss it.
     */
    public static interface OnAddressSelectedListener {
        public void onAddressSelected(FancyUserAddress address);
    }

}
