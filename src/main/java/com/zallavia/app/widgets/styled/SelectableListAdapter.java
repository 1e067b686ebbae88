package com.zallavia.app.widgets.styled;

import android.widget.ListAdapter;

import java.util.HashSet;
import java.util.List;

/**
 * Users of the StyledChooserDialog must provide an adapter that
 * implements the methods in this interface. It is used for both
 * multiple choice and single selection mode. 
 * 
 */
public interface SelectableListAdapter<TYPE_ID, TYPE_ITEM> extends ListAdapter
{
	/**
	 * return the number of items currently selected
	 */
	public int getSelectedCount();
	
	/**
	 * clear the list of selected ids and add the 
	 * given id to the list.
	 */  
	public void setSelectedId(TYPE_ID id);
	
	/**
	 * just add an id to the selected list
	 */
	public void addSelectedId(TYPE_ID id);
	
	/**
	 * remove an id from the selected list
	 */
	public void unselectId(TYPE_ID id);
	
	public boolean isSelectedId(TYPE_ID id);
	
	public CharSequence getLabelAtPosition(int position);
	
	public TYPE_ID getIdAtPosition(int position);
	
	public TYPE_ITEM getItemAtPosition(int position);
	
	public int getPositionOfId(TYPE_ID id);
	
	/**
	 * May return null. The chooser dialog copies a non-null result and otherwise passes null on as
	 * it is.
	 */
	public HashSet<TYPE_ID> getSelectedIds();
	
	/**
	 * The chooser dialog calls this on cancel with a copy of its snapshot, or with null when it
	 * has none.
	 */
	public void setSelectedIds(HashSet<TYPE_ID> ids);
	
	public List<CharSequence> getSelectedLabels();
	
	public List<TYPE_ITEM> getSelectedItems();
	
	public void setSelectedIdAtPosition(int position);
}
