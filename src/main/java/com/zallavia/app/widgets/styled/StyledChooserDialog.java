package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashSet;
import java.util.List;

/**
 * Lists the adapter's items for single or multiple choice. The adapter holds the live selection.
 */
public class StyledChooserDialog<TYPE_ID, TYPE_ITEM> extends StyledDialog {

	/**
	 * The last confirmed selection, or the initial one. It is restored into the adapter on cancel.
	 * Without initial ids, it starts as a copy of the adapter's current selection.
	 */
	public HashSet<TYPE_ID> mSelectedIds;
	
	public StyledChooserDialog(Context context) {
		super(context, false);
	}
	
	@Override 
	public void onInit() {
		super.onInit();
	}
	
	/**
	 * Set an adapter and listener for multiple items selection. 
	 * By default, the dialog will be dismissed after clicking one of the buttons. 
	 */
	public StyledChooserDialog setAdapterWithMultiple(
			SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			OnMultipleChosenListener<TYPE_ID, TYPE_ITEM> listener, 
			MultipleChooserAdapter chooserAdapter) {
		// Every shorter overload ends in the full one, with dismissOnChoose true and no initial
		// ids.
		return setAdapterWithMultiple(listAdapter, listener, chooserAdapter, true);
	}
	
	/**
	 * Set an adapter to choose only one item from a list
	 */
	public StyledChooserDialog setAdapterWithSingle(final SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			final OnSingleChosenListener<TYPE_ID, TYPE_ITEM> listener) {
		return setAdapterWithSingle(listAdapter, listener, true);
	}
	
	/**
	 * Set an adapter and listener for multiple items selection. 
	 */
	public StyledChooserDialog setAdapterWithMultiple(
			SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			OnMultipleChosenListener<TYPE_ID, TYPE_ITEM> listener, 
			MultipleChooserAdapter chooserAdapter, 
			boolean dismissOnChoose) {
		return setAdapterWithMultiple(listAdapter, listener, chooserAdapter, dismissOnChoose, null);
	}
	
	/**
	 * Set an adapter to choose only one item from a list
	 */
	public StyledChooserDialog setAdapterWithSingle(final SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			final OnSingleChosenListener<TYPE_ID, TYPE_ITEM> listener, 
			boolean dismissOnChoose) {
		return setAdapterWithSingle(listAdapter, listener, dismissOnChoose, null);
	}
		
	/**
	 * Set an adapter and listener for multiple items selection. 
	 */
	public StyledChooserDialog setAdapterWithMultiple(
			final SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			final OnMultipleChosenListener<TYPE_ID, TYPE_ITEM> listener, 
			final MultipleChooserAdapter chooserAdapter, 
			final boolean dismissOnChoose, 
			HashSet<TYPE_ID> initialIds) {
		
		// A copy, so later changes to the caller's set do not alter the snapshot.
		HashSet<TYPE_ID> startIds = (initialIds != null) ? initialIds : listAdapter.getSelectedIds();
		mSelectedIds = (startIds != null) ? new HashSet<TYPE_ID>(startIds) : null;
		
		setListView(listAdapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				TYPE_ID selectedId = listAdapter.getIdAtPosition(position);
				if (listAdapter.isSelectedId(selectedId)) {
					listAdapter.unselectId(selectedId);
				} else {
					listAdapter.addSelectedId(selectedId);
				}
				// Checked again on every toggle so the positive button follows the count rule.
				// With no chooserAdapter, any count is accepted, including zero.
				setPositiveButtonEnabled(chooserAdapter == null || chooserAdapter.isValidSelectedCount(listAdapter.getSelectedCount()));
			}
		});
		
		//cancelButton 
		setNegativeButton(2131755241, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();	
			}
		});
					
		//positive button
		setPositiveButton(2131755376, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<TYPE_ID> selectedIds = listAdapter.getSelectedIds();
				// The snapshot is replaced before the count check, so a later cancel restores this
				// selection.
				mSelectedIds = (selectedIds != null) ? new HashSet<TYPE_ID>(selectedIds) : null;
				if (chooserAdapter == null || chooserAdapter.isValidSelectedCount(listAdapter.getSelectedCount())) {
					// The listener receives the set returned by the adapter, not the snapshot
					// copy.
					listener.onChosen(
						selectedIds, 
						listAdapter.getSelectedLabels(),
						listAdapter.getSelectedItems()
					);
					if (dismissOnChoose) {
						dismiss();
					}
				}				
			}
		});
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Passes a fresh copy, so changes made through the adapter cannot reach the
				// snapshot.
				listAdapter.setSelectedIds((mSelectedIds != null) ? new HashSet<TYPE_ID>(mSelectedIds) : null);
			}
        });
		
		if (chooserAdapter != null) {
			// Sets the button state once the dialog is shown, before any click. Without a count
			// rule the button is never disabled here.
			setOnShowListener(new DialogInterface.OnShowListener() {
	            @Override
				public void onShow(DialogInterface dialog) {
	            	setPositiveButtonEnabled(chooserAdapter.isValidSelectedCount(listAdapter.getSelectedCount()));
	            }
	        });
		}
		
		// This set goes to the adapter, and the snapshot is a separate copy. With null, the
		// adapter keeps its current selection.
		if (initialIds != null) listAdapter.setSelectedIds(initialIds);
		
		return this;
	}
	
	/**
	 * Set an adapter to choose only one item from a list
	 */
	public StyledChooserDialog setAdapterWithSingle(final SelectableListAdapter<TYPE_ID, TYPE_ITEM> listAdapter, 
			final OnSingleChosenListener<TYPE_ID, TYPE_ITEM> listener, 
			final boolean dismissOnChoose, TYPE_ID initialId) {
		
		setListView(listAdapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				TYPE_ID selectedId = listAdapter.getIdAtPosition(position);
				CharSequence selectedLabel = listAdapter.getLabelAtPosition(position);
				TYPE_ITEM selectedItem = listAdapter.getItemAtPosition(position);
				// A click confirms at once. Single mode has no buttons and restores nothing on
				// cancel.
				listAdapter.setSelectedId(selectedId);
				listener.onChosen(selectedId, selectedLabel, selectedItem);
				if (dismissOnChoose) {
					dismiss();
				}				
			}
		});
		
		// A null initialId leaves the adapter's current selection in place.
		if (initialId != null) listAdapter.setSelectedId(initialId);
		
		return this;
	}
	
	public interface OnMultipleChosenListener<TYPE_ID, TYPE_ITEM> {
		
		public void onChosen(HashSet<TYPE_ID> ids, List<CharSequence> labels, List<TYPE_ITEM> items);
		
	}
	
	public interface OnSingleChosenListener<TYPE_ID, TYPE_ITEM> {
		
		public void onChosen(TYPE_ID id, CharSequence label, TYPE_ITEM item);
		
	}
	
	public interface MultipleChooserAdapter {
		
		/**
		 * If the selected count is not valid with respect to the requirements
		 * set, the positive button will remain disabled.  
		 */
		public boolean isValidSelectedCount(int selectedCount);
		
	}
}
