/*
 * Adapts an ApiData.ResultList of ResponseMap rows to list and dropdown rows. Each row's id,
 * title, optional subtitle and optional image URL are read from the map keys given to the
 * constructor. The adapter keeps a set of selected ids, which is null until a selection method
 * runs, and shows a check mark on rows whose id is in the set. Each selection method that changes
 * the set calls notifyDataSetChanged so visible rows redraw. Rows marked with "_disabled" by
 * makeOptionDisabled are drawn at 40% opacity.
 */
package com.zallavia.app.widgets;

import app.core.common.api.ApiData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.SelectableListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApiListViewAdapter<TYPE_ID> extends ArrayAdapter<ApiData.ResponseMap> implements SelectableListAdapter<TYPE_ID, ApiData.ResponseMap> {

    public static final String TAG = "ApiListViewAdapter";

    public LayoutInflater mInflater;
    public int mLayoutResource;
    public String mKeyId = null;
    public String mKeyTitle = null;
    public String mKeySubtitle = null;
    public String mKeyImageUrl = null;
    public boolean mImageCircled = true;
    public HashSet<TYPE_ID> mSelectedIds = null;

    public ApiListViewAdapter(Context context, ApiData.ResultList resultList, String keyId, String keyTitle) {
        this(context, resultList, keyId, keyTitle, null, null);
    }

    // single text layout when there is neither subtitle nor image, else double text with image layout
    public ApiListViewAdapter(Context context, ApiData.ResultList resultList, String keyId, String keyTitle, String keySubtitle, String keyImageUrl) {
        // Rows are built by createViewFromResource from mLayoutResource rather than by
        // ArrayAdapter, and 0 is passed as the text view id.
        super(context, (keySubtitle == null && keyImageUrl == null) ? 2131493012 : 2131493011, 0, resultList);

        mLayoutResource = (keySubtitle != null || keyImageUrl != null) ? 2131493011 : 2131493012;
        mKeyId = keyId;
        mKeyTitle = keyTitle;
        mKeySubtitle = keySubtitle;
        mKeyImageUrl = keyImageUrl;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void addSelectedId(TYPE_ID id) {

        // A null set means no selection has been made yet, so the first add creates the set
        // through setSelectedId.
        if (mSelectedIds == null) {
            setSelectedId(id);
            return;
        }
        mSelectedIds.add(id);
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public TYPE_ID getIdAtPosition(int position) {

        ApiData.ResponseMap entry = getItem(position);
        if (entry == null) {
            return null;
        }

        return getIdOfItem(entry);
    }

    @Override
    public CharSequence getLabelAtPosition(int position) {
        // Out-of-range positions give null, and a row without a title gives "". Non-text values
        // are converted with toString, e.g. an Integer 42 becomes "42".
        if (position < 0 || position >= getCount()) {
            return null;
        }
        ApiData.ResponseMap resultMap = getItem(position);
        Object object = resultMap.get(mKeyTitle);
        if (object == null) {
            return "";
        }
        if (object instanceof CharSequence) {
            return (String)object;
        }
        return object.toString();
    }

    private TYPE_ID getIdOfItem(ApiData.ResponseMap item) {
        try {
            // Reads the value stored under mKeyId, returning null when the cast throws
            // ClassCastException.
            return (TYPE_ID)item.get(mKeyId);
        } catch (ClassCastException cce) {
            return null;
        }
    }

    @Override
    public int getPositionOfId(TYPE_ID id) {

        // A linear scan that returns the first matching position or -1; id must be non-null
        // because equals is called on it.
        for (int i = 0; i < getCount(); i++) {
            ApiData.ResponseMap entry = getItem(i);
            if (id.equals(getIdOfItem(entry))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSelectedCount() {
        return mSelectedIds == null ? 0 : mSelectedIds.size();
    }

    @Override
    public HashSet<TYPE_ID> getSelectedIds() {
        // Returns the adapter's own set, or null before any selection, so changes made to it alter
        // the selection without a redraw.
        return mSelectedIds;
    }

    @Override
    public ApiData.ResultList getSelectedItems() {
        ApiData.ResultList selectedItems = new ApiData.ResultList();
        // The result follows adapter order, not selection order: rows with ids 5, 7, 9 and
        // selection {9, 5} give the rows for 5 then 9. Rows with a null id are skipped.
        for (int i = 0; i < getCount(); i++) {
            ApiData.ResponseMap entry = getItem(i);
            TYPE_ID entryId = getIdOfItem(entry);
            if (entryId != null && mSelectedIds != null && mSelectedIds.contains(entryId)) {
                selectedItems.add(entry);
            }
        }
        return selectedItems;
    }

    @Override
    public List<CharSequence> getSelectedLabels() {
        List<CharSequence> labels = new ArrayList<>();
        // A missing or empty selection gives an empty list, never null.
        if (mSelectedIds == null || mSelectedIds.size() == 0) {
            return labels;
        }

        for (int i = 0; i < getCount(); i++) {

            ApiData.ResponseMap entry = getItem(i);
            TYPE_ID entryId = getIdOfItem(entry);
            if (entryId != null && mSelectedIds.contains(entryId)) {
                labels.add(getLabelAtPosition(i));
            }

        }
        return labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public boolean isSelectedId(TYPE_ID id) {
        return mSelectedIds != null && mSelectedIds.contains(id);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View view;

        // Recycled views are reused, so every field below is set again each time, including alpha
        // and check visibility, or a reused row would keep the previous row's state.
        if (null == convertView) {
            view = mInflater.inflate(mLayoutResource, parent, false);
        } else {
            view = convertView;
        }

        ApiData.ResponseMap groupEntry = getItem(position);

        TextView tv1 = (TextView)view.findViewById(android.R.id.text1);
        Object object = groupEntry.get(mKeyTitle);
        if (object == null) {
            tv1.setText("");
        } else if (object instanceof CharSequence) {
            tv1.setText((String)object);
        } else {
            tv1.setText(object.toString());
        }

        // Rows flagged by makeOptionDisabled get opacity 0.4, and 1 restores full opacity on
        // recycled rows.
        if (groupEntry.getBoolean("_disabled")) {
            tv1.setAlpha(0.4f);
        } else {
            tv1.setAlpha(1f);
        }

        if (mKeySubtitle != null) {
            TextView tv2 = (TextView)view.findViewById(android.R.id.text2);
            object = groupEntry.get(mKeySubtitle);
            if (object == null) {
                tv2.setText("");
            } else if (object instanceof CharSequence) {
                tv2.setText((String)object);
            } else {
                tv2.setText(object.toString());
            }

            if (groupEntry.getBoolean("_disabled")) {
                tv2.setAlpha(0.4f);
            } else {
                tv2.setAlpha(1f);
            }

        }

        // set image here
        if (mKeyImageUrl != null) {
            // Looked up only when an image key was given, which is also when the constructor chose
            // the layout with the image.
            FancyImageView fivImage = (FancyImageView)view.findViewById(R.id.list_item_icon);
            fivImage.setCircled(mImageCircled);
            String imageUrl = groupEntry.getString(mKeyImageUrl);
            fivImage.setImageUrl(imageUrl);
        }


        TYPE_ID id = getIdOfItem(groupEntry);
        if (id != null) {
            // A row is checked only when an id key is set, a selection exists and that selection
            // contains this row's id.
            boolean checked = mKeyId != null && mSelectedIds != null && mSelectedIds.contains(id);

            // since recycling, better to show / hide

            ImageView ivCheck = (ImageView)view.findViewById(R.id.list_item_check);
            ivCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
        } else {
            // Rows whose id is null or fails the cast never show a check.
            view.findViewById(R.id.list_item_check).setVisibility(View.GONE);
        }

        return view;
    }

    public static void makeOptionDisabled(ApiData.ResponseMap option) {
        // Changes the row map itself, with no redraw here; the mark shows when the row is next
        // bound.
        option.put("_disabled", true);
    }

    public static void makeOptionEnabled(ApiData.ResponseMap option) {
        option.remove("_disabled");
    }

    /**
     * Returns this so the call can be chained after the constructor; it affects rows bound
     * afterwards.
     */
    public ApiListViewAdapter<TYPE_ID> setImageCircled(boolean circled) {
        mImageCircled = circled;
        return this;
    }

    @Override
    public void setSelectedId(TYPE_ID id) {

        // Replaces the whole selection; a null id leaves an empty, non-null set, which clears the
        // selection.
        mSelectedIds = new HashSet<>();
        if (id != null) {
            mSelectedIds.add(id);
        }
        notifyDataSetChanged();

    }

    @Override
    public void setSelectedIdAtPosition(int position) {
        setSelectedId(getIdAtPosition(position));
    }


    @Override
    public void setSelectedIds(HashSet<TYPE_ID> selectedValues) {
        if (selectedValues == null) {
            mSelectedIds = new HashSet<>();
        } else {
            // The caller's set is stored as is, so later changes to it change the selection; null
            // becomes an empty set.
            mSelectedIds = selectedValues;
        }
        notifyDataSetChanged();
    }

    @Override
    public void unselectId(TYPE_ID id) {
        // Before any selection exists there is nothing to remove, and no redraw is triggered.
        if (mSelectedIds == null) {
            return;
        }
        mSelectedIds.remove(id);
        notifyDataSetChanged();
    }

    @Override
    public ApiData.ResponseMap getItemAtPosition(int position) {
        return getItem(position);
    }
}
