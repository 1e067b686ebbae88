/*
 * Array adapter that pairs each item with the id at the same index in mIdList, plus optional icon
 * resource ids, and tracks a set of selected ids. Rows show the item's label, a check mark when
 * its id is selected and an icon when one is given, and each selection change calls
 * notifyDataSetChanged so rows redraw. Positions map to ids by index, so ids must be added in step
 * with items: add(id, item) appends to both, and clear empties both and the selection.
 */
package com.zallavia.app.widgets;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SelectableArrayAdapter<TYPE_ID,TYPE_ITEM> extends ArrayAdapter<TYPE_ITEM> implements SelectableListAdapter<TYPE_ID,TYPE_ITEM>
{
	public List<TYPE_ID> mIdList = null;
	public List<Integer> mIconList = null;
	/**
	 * Null until a selection call, and null and empty both mean nothing is selected.
	 */
	public HashSet<TYPE_ID> mSelectedIds = null;
	
	public LayoutInflater mInflater;
	
	public SelectableArrayAdapter(Context context)
	{
		this(context, new ArrayList<TYPE_ID>(), new ArrayList<TYPE_ITEM>(), null);
	}
	
	public SelectableArrayAdapter(Context context, TYPE_ID[] ids, TYPE_ITEM[] objects)
	{
		// Arrays.asList lists have a fixed size, so add and clear on an adapter built from arrays
		// throw UnsupportedOperationException.
		this(context, Arrays.asList(ids), Arrays.asList(objects), null);
	}
	
	public SelectableArrayAdapter(Context context, TYPE_ID[] ids, TYPE_ITEM[] objects, Integer[] icons)
	{
		this(context, Arrays.asList(ids), Arrays.asList(objects), Arrays.asList(icons));
	}
	
	public SelectableArrayAdapter(Context context, List<TYPE_ID> ids, List<TYPE_ITEM> objects)
	{
		this(context, ids, objects, null);
	}
	
	public SelectableArrayAdapter(Context context, List<TYPE_ID> ids, List<TYPE_ITEM> objects, List<Integer> icons)
	{
		super(context, R.layout.list_custom_item, 0, objects);
		
		mIdList = ids;
		mIconList = icons;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(TYPE_ID id, TYPE_ITEM item)
	{
		super.add(item);
		
		if ( mIdList == null )
		{
			mIdList = new ArrayList<TYPE_ID>();
		}
		
		mIdList.add(id);
	}
	
	
	@Override
	public void clear()
	{
		super.clear();
		if ( mIdList != null )
		{
			mIdList.clear();
		}
		if ( mSelectedIds != null )
		{
			mSelectedIds.clear();
		}
	}

	@Override
	public TYPE_ID getIdAtPosition(int position)
	{
		// Out-of-range positions give null rather than throwing, so setSelectedIdAtPosition(-1)
		// clears the selection through setSelectedId(null).
		if ( mIdList == null || position < 0 || position >= mIdList.size() )
		{
			return null;
		}
		
		return mIdList.get(position);
	}

	@Override
	public TYPE_ITEM getItemAtPosition(int position)
	{
		return getItem(position);
	}

	@Override
	public int getPositionOfId(TYPE_ID id)
	{
		// Linear scan by equals, in which id must not be null, and -1 means not found.
		int size = mIdList.size();

		for(int i=0; i < size; i++)
		{
			TYPE_ID itemId = mIdList.get(i);
			if ( id.equals(itemId))
			{
				return i;
			}
		}
		
		return -1;
	}

	@Override
	public int getSelectedCount()
	{
		return (mSelectedIds == null) ? 0 : mSelectedIds.size();
	}

	@Override
	public HashSet<TYPE_ID> getSelectedIds()
	{
		// Returns the live set, so changes made through it skip notifyDataSetChanged.
		return mSelectedIds;
	}

	@Override
	public List<TYPE_ITEM> getSelectedItems()
	{
		ArrayList<TYPE_ITEM> list = new ArrayList<TYPE_ITEM>();
		
		if ( mSelectedIds == null )
		{
			return list;
		}
		
		// Results follow list order, not selection order, and items past the end of mIdList have
		// no id and are never counted.
		for(int i = 0; i < getCount(); i++)
		{
			TYPE_ITEM item = getItem(i);
			
			if ( i >= mIdList.size() )
			{
				break;
			}
			
			TYPE_ID id = mIdList.get(i);
			if ( mSelectedIds.contains(id) )
			{
				list.add(item);
			}
		}
		
		return list;
	}

	@Override
	public boolean isSelectedId(TYPE_ID id)
	{
		return (mSelectedIds != null && mSelectedIds.contains(id)) ? true : false;
	}

	@Override
	public void setSelectedId(TYPE_ID id)
	{
		// Replaces any earlier selection, giving single-select, and a null id leaves the selection
		// empty.
		mSelectedIds = new HashSet<TYPE_ID>();
		if ( id != null )
		{
			mSelectedIds.add(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setSelectedIdAtPosition(int position)
	{
		setSelectedId(getIdAtPosition(position));
	}

	@Override
	public void setSelectedIds(HashSet<TYPE_ID> ids)
	{
		if ( ids == null )
		{
			mSelectedIds = new HashSet<TYPE_ID>();
		}
		else
		{
			// Keeps the caller's set itself, so later changes to that set alter the selection.
			mSelectedIds = ids;
		}
		notifyDataSetChanged();
	}

	@Override
	public void unselectId(TYPE_ID id)
	{
		if ( mSelectedIds != null )
		{
			mSelectedIds.remove(id);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void addSelectedId(TYPE_ID id) {
		// With no set yet, this starts one holding only id.
		if ( mSelectedIds == null ) {
			setSelectedId(id);
		}
		else {
			mSelectedIds.add(id);
			notifyDataSetChanged();
		}
	}
	
	private View createViewFromResource(int pos, View recycled, ViewGroup parent)
	{
		View view;

        if (recycled == null)
        {
            view = mInflater.inflate(R.layout.list_custom_item, parent, false);
        }
        else
        {
            // A recycled row still shows the previous item's content, so the text and icon are set
            // again below.
            view = recycled;
        }

        TYPE_ITEM item = getItem(pos);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        
        if ( item == null )
        {
        	textView.setText("");	
        }
        else if ( item instanceof String )		// String item
        {
			textView.setText((String)item);
		}
        else
        {
        	textView.setText(item.toString());
        }
        
        // Set item select mark
        TYPE_ID id = (pos < mIdList.size()) ? mIdList.get(pos) : null;
        if ( id != null )
        {
        	boolean isSelected = (mSelectedIds != null && mSelectedIds.contains(id));
        	ImageView checkView = (ImageView) view.findViewById(R.id.list_item_check);
        	checkView.setVisibility( isSelected ? View.VISIBLE : View.GONE );
        }
        
        // Set item icon
        Integer iconResId = null;
        if ( mIconList != null && pos < mIconList.size() )
        {
        	iconResId = mIconList.get(pos);
        }
        
        ImageView iconView = (ImageView) view.findViewById(R.id.list_item_icon);
        // Only a positive resource id shows an icon, and null or 0 hides it, so an icon list may
        // hold nulls as gaps.
        if ( iconResId != null && iconResId.intValue() > 0 )
        {
        	iconView.setVisibility(View.VISIBLE);
        	iconView.setImageResource(iconResId.intValue());
        	iconView.setScaleType(ImageView.ScaleType.CENTER);
        	ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        	layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        	layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else
        {
        	iconView.setVisibility(View.GONE);
        }

        return view;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Drop-down rows use the same layout, so they also show checks and icons.
		return createViewFromResource(position, convertView, parent);
	}

	@Override
	public CharSequence getLabelAtPosition(int position)
	{
		if ( position >= 0 && position < getCount() )
		{
			TYPE_ITEM item = getItem(position);
			// CharSequence items are returned as they are, keeping any styling, a null item gives
			// an empty label, and a bad position gives null.
			return (item == null) ? "" : (item instanceof CharSequence ? (CharSequence)item : item.toString());
		}
		return null;
	}

	@Override
	public List<CharSequence> getSelectedLabels()
	{
		List<CharSequence> list = new ArrayList<CharSequence>();
		
	    if ( mSelectedIds != null && ! mSelectedIds.isEmpty() )
	    {
	    	// Bounded by both counts, so items without ids are skipped.
	    	for(int i = 0; i < getCount() && i < mIdList.size(); i++)
	        {
		    	TYPE_ID id = mIdList.get(i);
		        if ( mSelectedIds.contains(id) )
		        {
		        	list.add(getLabelAtPosition(i));
		        }
	    	}
	    }
	    
		return list;
	}


}
