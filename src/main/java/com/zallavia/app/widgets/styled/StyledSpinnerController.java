/*
 * Spinner logic kept apart from any view: it wraps a SpinnerAdapter as a ListAdapter, holds the
 * selected position and drives a StyledDialog list for a StyledSelectableView host. The host calls
 * show to open the dialog. A row click goes through setSelection, which writes the label into the
 * host through setText and posts onItemSelected to the host and the listener, and then the dialog
 * is dismissed. The list is installed into the dialog only on the first show.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

public class StyledSpinnerController implements ListAdapter, SpinnerAdapter {

	public static interface OnItemSelectedListener {
		public void onItemSelected(StyledSelectableView spinner, int pos, long id);
		public void onNothingSelected(StyledSelectableView spinner);
	}

	/**
	 * The small view surface the controller needs. When the implementation is also a View, show
	 * anchors the dialog to it.
	 */
	public static interface StyledSelectableView {
		void setText(CharSequence text);
		CharSequence getHint();
		Context getContext();
		void onItemSelected(int position, long id);
		boolean post(Runnable action);
	}

	public CharSequence mPrompt;
	public StyledDialog mDialog;
	public int mSelectedPosition;
	public SpinnerAdapter mAdapter;
	/**
	 * Non-null at first only for a ListAdapter. show clears it after handing it to the dialog, and
	 * from then on isEnabled and areAllItemsEnabled answer true.
	 */
	public ListAdapter mListAdapter;
	public StyledSelectableView mParent;
	public OnItemSelectedListener mOnItemSelectedListener;

	public StyledSpinnerController(StyledSelectableView parent, SpinnerAdapter s) {
		mSelectedPosition = 0;
		mParent = parent;
		mAdapter = s;
		// The same adapter object serves the SpinnerAdapter calls and, when it implements
		// ListAdapter, the enabled checks.
		if(s instanceof ListAdapter) {
			mListAdapter = (ListAdapter) s;
		} else {
			mListAdapter = null;
		}
	}

	public boolean areAllItemsEnabled() {
		if(mListAdapter != null) {
			return mListAdapter.areAllItemsEnabled();
		}
		return true;
	}

	public void dismiss() {
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public View getDropDownView(int arg0, View arg1, ViewGroup arg2) {
		return mAdapter == null ? null : mAdapter.getDropDownView(arg0, arg1, arg2);
	}

	public Object getItem(int arg0) {
		return mAdapter == null ? null : mAdapter.getItem(arg0);
	}

	public long getItemId(int arg0) {
		return mAdapter == null ? -1 : mAdapter.getItemId(arg0);
	}

	public int getItemViewType(int arg0) {
		return 0;
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public Object getSelectedId() {
		if(mAdapter == null) {
			return null;
		}
		if(mAdapter instanceof SelectableListAdapter) {
			return ((SelectableListAdapter) mAdapter).getIdAtPosition(mSelectedPosition);
		}
		return mAdapter.getItemId(mSelectedPosition);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Rows use the drop-down views, so the dialog list is built the same way as a drop-down list.
	 */
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return getDropDownView(arg0, arg1, arg2);
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean hasStableIds() {
		return mAdapter != null && mAdapter.hasStableIds();
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	public boolean isEnabled(int arg0) {
		if(mListAdapter != null) {
			return mListAdapter.isEnabled(arg0);
		}
		return true;
	}

	public void registerDataSetObserver(DataSetObserver arg0) {
		if(mAdapter != null) {
			mAdapter.registerDataSetObserver(arg0);
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setPrompt(CharSequence prompt) {
		mPrompt = prompt;
	}

	public void setPromptId(int promptId) {
		setPrompt(mParent.getContext().getText(promptId));
	}

	/**
	 * With a listener set, the posted task tells the host first through onItemSelected and then
	 * the listener. The item id is read again inside the task.
	 */
	public void setSelection(final int position) {
		setSelectionWithoutEvent(position);
		if(this.mOnItemSelectedListener != null && mAdapter != null) {
			mParent.post(new Runnable() {
				public void run() {
					if(mOnItemSelectedListener != null && mAdapter != null) {
						if(position >= 0) {
							mParent.onItemSelected(position, mAdapter.getItemId(position));
							mOnItemSelectedListener.onItemSelected(mParent, position, mAdapter.getItemId(position));
						} else {
							mOnItemSelectedListener.onNothingSelected(mParent);
						}
					}
				}
			});
		}
	}

	public void setSelectionOfIdWithoutEvent(Object id) {
		if(mAdapter instanceof SelectableListAdapter) {
			int pos = ((SelectableListAdapter) mAdapter).getPositionOfId(id);
			setSelectionWithoutEvent(pos);
		}
	}

	/**
	 * Follows the same text rule as StyledSpinner, writing through mParent: the label, the
	 * CharSequence item, its toString, or the hint for a negative position or null item.
	 */
	public void setSelectionWithoutEvent(int position) {
		if(mAdapter == null) {
			return;
		}
		mSelectedPosition = position;
		Object selected = null;
		if(mAdapter instanceof SelectableListAdapter) {
			((SelectableListAdapter) mAdapter).setSelectedIdAtPosition(position);
		}
		if(position >= 0) {
			selected = mAdapter.getItem(position);
		}
		if(selected!=null) {
			if(mAdapter instanceof SelectableListAdapter) {
				mParent.setText(((SelectableListAdapter) mAdapter).getLabelAtPosition(position));
			} else {
				if(selected instanceof CharSequence) {
					mParent.setText((CharSequence) selected);
				} else {
					mParent.setText(selected.toString());
				}
			}
		} else {
			mParent.setText(mParent.getHint());
		}
	}

	public void show() {
		// Returns early while the dialog is already showing, so repeated calls do not stack
		// dialogs.
		if(mDialog != null && mDialog.isShowing()) {
			return;
		}

		if(mDialog == null) {
			// The dialog is built once, with no buttons, using the host's context.
			mDialog = new StyledDialog(mParent.getContext());
			mDialog.removeNegativeButton();
			mDialog.removePositiveButton();
		}
		mDialog.setDialogTitle(mPrompt);
		if(mListAdapter != null) {
			mDialog.setListView(mListAdapter, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
					// When a listener is set, the host hears this selection in the task that
					// setSelection posts; otherwise it is told right away below.
					boolean hostNotifiedByPost = mOnItemSelectedListener != null;
					setSelection(pos);
					dismiss();
					if(!hostNotifiedByPost) {
						// The id is read after setSelection. For example, a click on row 2 with no
						// listener sets the text and then calls onItemSelected(2, id of row 2).
						mParent.onItemSelected(pos, mAdapter.getItemId(pos));
					}
				}
			});
			mListAdapter = null;
		}
		ListView listView = mDialog.getListView();
		if(listView != null) {
			listView.setSelection(getSelectedPosition());
		}
		// Anchors the dialog to the host when the host is a View; otherwise it uses a plain show.
		if(mParent instanceof View) {
			mDialog.show((View) mParent);
		} else {
			mDialog.show();
		}
	}

	public void unregisterDataSetObserver(DataSetObserver arg0) {
		if(mAdapter != null) {
			mAdapter.unregisterDataSetObserver(arg0);
		}
	}
}
