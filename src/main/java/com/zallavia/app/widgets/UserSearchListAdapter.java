/*
 * Shows user search results in three modes: a single loading row, a single no-result row for an
 * empty list, or one row per user. setLoading and setList switch between the modes and refresh the
 * list. getCount, getItemViewType and getView test mLoading first and then mList, so each recycled
 * view matches the layout inflated for its mode.
 */
package com.zallavia.app.widgets;

import app.core.common.api.Api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.app.R;

/**
 * 用户搜索结果。
 *
 */
public class UserSearchListAdapter extends BaseAdapter {

    public Context mContext;
    public LayoutInflater mInflater;
    
    public boolean mLoading;
    public Api.ResultList mList;
    
    public UserSearchListAdapter(Context context) {
        
        this(context, LayoutInflater.from(context));
    }
    
    public UserSearchListAdapter(Context context, LayoutInflater inflater) {
        
        mContext = context;
        mInflater = inflater;
        mLoading = false;
        mList = null;
    }
    
    /**
     * While loading the count is 1; with no list it is 0; an empty list gives 1 for the no-result
     * row; otherwise it is the list size.
     */
    @Override
    public int getCount() {
        int count = 1;
        if (mLoading == false) {
            if (mList == null)
                count = 0;
            else if (mList.size() == 0)
                count = 1;
            else 
                count = mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The loading and no-result rows have no item, so null is returned for them.
        if (mLoading || mList == null || position >= mList.size())
            return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // One type per mode: 0 for loading, 1 for no result and 2 for a user row, so convertView
        // always comes from the same layout.
        return 3;
    }
    
    @Override
    public int getItemViewType(int position) {
        
        if (mLoading)
            return 0;
        if (mList == null || mList.size() == 0)
            return 1;
        return 2;   // User
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View root = convertView;
        
        if (mLoading) {
            
            if (root == null) {    
                root = mInflater.inflate(R.layout.list_item_simple, null);
            }
            if (root != null) {
                root.setBackgroundResource(0);
                TextView txt = (TextView) root.findViewById(android.R.id.text1);
                txt.setText(mContext.getString(R.string.main_search_loading));
            }
        } else if (mList == null || mList.size() == 0) {
            
            if (root == null) {
                root = mInflater.inflate(R.layout.list_item_simple_inverted, null);
            }
            if (root != null) {
    
                TextView txt = (TextView) root.findViewById(android.R.id.text1);
                root.setBackgroundResource(0);
                txt.setTextColor(0xffadafb3);
                txt.setText(mContext.getString(R.string.main_search_no_result));
            }
        } else {
            
            if (root == null) {
                root = mInflater.inflate(R.layout.list_item_user, null);
            }
            if (root != null) {
                // Only user rows exist in this mode, so position indexes the list directly.
                Api.ResponseMap user = mList.get(position);
                        
                FancyImageView userImage = (FancyImageView) root.findViewById(R.id.list_item_icon);
                TextView userName = (TextView) root.findViewById(android.R.id.text1);
                TextView fullName = (TextView) root.findViewById(android.R.id.text2);
                
                userName.setText((String) user.get("username"));
                fullName.setText((String) user.get("fullname"));
                userImage.setImageUrl((String) user.get("image_url"));
            }
        }
        
        return root;
    }
    
    /**
     * Passing null shows nothing (count 0), while an empty list shows the no-result row.
     */
    public void setList(Api.ResultList list) {
        mLoading = false;
        mList = list;
        notifyDataSetChanged();
    }
    
    /**
     * Any previous results are dropped, and the list shrinks to the single loading row.
     */
    public void setLoading() {
        mLoading = true;
        mList = null;
        notifyDataSetChanged();
    }
}
