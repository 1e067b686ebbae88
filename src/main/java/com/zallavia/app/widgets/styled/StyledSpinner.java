/*
 * A clickable single-line text view that works as a spinner: it shows the label of the selected
 * adapter item and, when clicked, opens a StyledDialog that lists the items. The adapter is
 * wrapped in SpinnerAdapterWrapper and kept in the PopupHolder until a dialog exists. performClick
 * builds the dialog lazily, installs that pending list once, scrolls to the current selection and
 * shows it. Selection goes through setSelectionWithoutEvent, which rewrites the text, while
 * setSelection also posts the listener callback. Background and text colours come from a
 * StyledProperty, and autofill can be handed to an AutofillHandler.
 */
package com.zallavia.app.widgets.styled;

import app.ui.common.spinner.listener.PopupAdapterClickListener;
import app.ui.common.spinner.listener.PopupShowClickListener;
import app.ui.util.FontUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillValue;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.zallavia.app.R;

public class StyledSpinner extends AppCompatTextView implements StyledProperty.StyleAppliable {

	public static interface AutofillHandler {
		int getAutofillType(StyledSpinner spinner);
		AutofillValue getAutofillValue(StyledSpinner spinner);
		void autofill(StyledSpinner spinner, AutofillValue value);
	}

	public static interface OnItemSelectedListener {
		public void onItemSelected(StyledSpinner spinner, int pos, long id);
		public void onNothingSelected(StyledSpinner spinner);
	}

	/**
	 * Lets any SpinnerAdapter act as a ListAdapter for the dialog's list. The isEnabled and
	 * areAllItemsEnabled checks answer true when the wrapped adapter is not a ListAdapter. Every
	 * call also works with a null adapter, giving count 0, item id -1 and null views.
	 */
	public static class SpinnerAdapterWrapper implements ListAdapter, SpinnerAdapter {
		public SpinnerAdapter adapter;
		public ListAdapter listAdapter;
		public SpinnerAdapterWrapper(SpinnerAdapter _adapter) {
			adapter = _adapter;
			if(adapter instanceof ListAdapter) {
				listAdapter = (ListAdapter) adapter;
			}
		}

		public boolean areAllItemsEnabled() {
			if(listAdapter != null) {
				return listAdapter.areAllItemsEnabled();
			}
			return true;
		}

		public int getCount() {
			return adapter == null ? 0 : adapter.getCount();
		}

		public View getDropDownView(int arg0, View arg1, ViewGroup arg2) {
			return adapter == null ? null : adapter.getDropDownView(arg0, arg1, arg2);
		}

		public Object getItem(int arg0) {
			return adapter == null ? null : adapter.getItem(arg0);
		}

		public long getItemId(int arg0) {
			return adapter == null ? -1 : adapter.getItemId(arg0);
		}

		/**
		 * Reports a single view type, matching getViewTypeCount, whatever types the wrapped
		 * adapter has.
		 */
		public int getItemViewType(int arg0) {
			return 0;
		}

		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Returns the drop-down view, so the dialog's rows are built exactly as a drop-down
			// list's rows would be.
			return adapter == null ? null : adapter.getDropDownView(arg0, arg1, arg2);
		}

		public int getViewTypeCount() {
			return 1;
		}

		public boolean hasStableIds() {
			return adapter != null && adapter.hasStableIds();
		}

		public boolean isEmpty() {
			return getCount() == 0;
		}

		public boolean isEnabled(int arg0) {
			if(listAdapter != null) {
				return listAdapter.isEnabled(arg0);
			}
			return true;
		}

		public void registerDataSetObserver(DataSetObserver arg0) {
			if(adapter != null) {
				adapter.registerDataSetObserver(arg0);
			}
		}

		public void unregisterDataSetObserver(DataSetObserver arg0) {
			if(adapter != null) {
				adapter.unregisterDataSetObserver(arg0);
			}
		}
	}

	/**
	 * Non-static holder that is passed to the click listeners. It keeps the prompt, the lazily
	 * created dialog and a list adapter that waits until the dialog exists. getSpinner gives those
	 * listeners the owning spinner.
	 */
	public class PopupHolder {
		public CharSequence prompt;
		public StyledDialog dialog;
		public ListAdapter listAdapter;

		public void dismissDialog() {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		public StyledSpinner getSpinner() {
			return StyledSpinner.this;
		}
	}

	public PopupHolder mPopup;
	/**
	 * Index last passed to setSelectionWithoutEvent. It may be negative, meaning no item, and it
	 * is never checked against the adapter's count.
	 */
	public int mSelectedPosition;
	public StyledProperty mStyledProperty;
	public boolean mBorderHighlighted;
	public SpinnerAdapter mAdapter;
	/**
	 * Holds a wrapped adapter that setAdapter received while mPopup was still null; onInit moves
	 * it into the popup.
	 */
	public SpinnerAdapterWrapper mTempAdapter;
	public OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * When this is null, the three autofill overrides fall through to the text view's own
	 * behaviour.
	 */
	public AutofillHandler mAutofillHandler;

	public StyledSpinner(Context context) {
		super(context);
		mSelectedPosition = 0;
		mAutofillHandler = null;
		onInit(context, null);
	}

	public StyledSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedPosition = 0;
		mAutofillHandler = null;
		onInit(context, attrs);
	}

	/**
	 * A null drawable clears all padding to zero. When getPadding returns false, the current
	 * padding is kept unchanged.
	 */
	private void adjustPaddingWithDrawable(Drawable drawable) {
		if(drawable == null) {
			setPadding(0, 0, 0, 0);
			return;
		}
		Rect rect = new Rect();
		if(drawable.getPadding(rect)) {
			setPadding(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	@Override
	public void autofill(AutofillValue value) {
		if(this.mAutofillHandler != null) {
			this.mAutofillHandler.autofill(this, value);
		} else {
			super.autofill(value);
		}
	}

	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public int getAutofillType() {
		if(this.mAutofillHandler != null) {
			return this.mAutofillHandler.getAutofillType(this);
		} else {
			return super.getAutofillType();
		}
	}

	@Override
	public AutofillValue getAutofillValue() {
		if(this.mAutofillHandler != null) {
			// getTextValue is called on the result, so the handler must return a non-null text
			// value.
			AutofillValue value = this.mAutofillHandler.getAutofillValue(this);
			String log = "value = " + value.getTextValue();
			return value;
		} else {
			return super.getAutofillValue();
		}
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	/**
	 * Besides returning the prompt, this re-applies it as the title of a dialog that already
	 * exists.
	 */
	public CharSequence getPrompt() {
		if(mPopup.dialog != null) {
			mPopup.dialog.setDialogTitle(mPopup.prompt);
		}
		return mPopup.prompt;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Returns the SelectableListAdapter's own id object for the current position when that adapter
	 * type is used. Otherwise it returns the boxed long item id, and null when there is no
	 * adapter.
	 */
	public Object getSeledtedId() {
		if(mAdapter == null) {
			return null;
		}
		if(mAdapter instanceof SelectableListAdapter) {
			return ((SelectableListAdapter) mAdapter).getIdAtPosition(mSelectedPosition);
		}
		return mAdapter.getItemId(mSelectedPosition);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismisses a dialog that is still showing, so it does not stay up after the view is
		// detached.
		if(mPopup != null) {
			mPopup.dismissDialog();
		}
	}

	/**
	 * Creates the popup holder first, because setAdapter and the pending-adapter step below depend
	 * on it.
	 */
	public void onInit(Context context, AttributeSet attrs) {
		mPopup = new PopupHolder();
		// These flags record which size, gravity and padding attributes the layout supplied, so
		// the defaults below fill in only the rest.
		boolean textSizeSet = false;
		boolean gravitySet = false;
		boolean paddingLeftSet = false;
		boolean paddingTopSet = false;
		boolean paddingRightSet = false;
		boolean paddingBottomSet = false;
		StyledProperty property = null;
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.Fancy);
			mPopup.prompt = a.getString(16);
			textSizeSet = a.hasValue(0);
			gravitySet = a.hasValue(2);
			paddingLeftSet = a.hasValue(5);
			paddingTopSet = a.hasValue(6);
			paddingRightSet = a.hasValue(7);
			paddingBottomSet = a.hasValue(8);
			// The TypedArray is recycled right after the last read. The font loader and
			// StyledProperty then read the attributes again on their own.
			a.recycle();
			// Font loading is skipped in the layout editor.
			if(!isInEditMode()) {
				Typeface font = FontUtils.loadFontFromAttributes(context, attrs);
				if(font != null) {
					setTypeface(font);
				}
			}
			property = new StyledProperty(context, attrs, 3, 1);
		} else {
			property = new StyledProperty(3, 1);
		}
		setStyle(property);

		mBorderHighlighted = false;

		// Default padding
		int padding_in=getResources().getDimensionPixelSize(2131165205);
		// Each side keeps a padding given in the layout and otherwise gets the default dimension.
		// For example, with only a left padding set in XML, left keeps its value and top, right
		// and bottom become padding_in.
		setPadding(
            paddingLeftSet ? getPaddingLeft() : padding_in,
            paddingTopSet ? getPaddingTop() : padding_in,
            paddingRightSet ? getPaddingRight() : padding_in,
            paddingBottomSet ? getPaddingBottom() : padding_in
		);

		// Moves an adapter set before the holder existed into the dialog if there is one, or
		// leaves it pending for performClick.
		if(mTempAdapter != null) {
			if(mPopup.dialog != null) {
				mPopup.dialog.setListView(mTempAdapter, new PopupAdapterClickListener(this.mPopup));
				mPopup.listAdapter = null;
			} else {
				mPopup.listAdapter = mTempAdapter;
			}
			mTempAdapter = null;
		}

		setClickable(true);
		setSingleLine(true);
		setFocusable(true);
		setEllipsize(TextUtils.TruncateAt.END);
		// setCornerRadius at the end of this method calls setStyle again, so a text colour
		// supplied by the property replaces this one.
		setTextColor(0xff2f333b);
		if(!gravitySet) {
			setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		if(!textSizeSet) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131165787));
		}
		setMediumFont();
		setCompoundDrawablePadding(getResources().getDimensionPixelSize(2131165205));
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131231323, 0);

		// This is changed after setStyle drew the first background. setCornerRadius below hands
		// this same property object back to setStyle.
		property.color.bg.normal = 0xfff2f4f5;

		setCornerRadius(getResources().getDimensionPixelSize(2131165339));
	}

	@Override
	public boolean performClick() {
		// The dialog opens only when no OnClickListener handled the click, and the click counts as
		// handled either way.
		boolean handled = super.performClick();
		if(!handled) {
			handled = true;
			if(mPopup.dialog == null || !mPopup.dialog.isShowing()) {
				if(mPopup.dialog == null) {
					// The dialog is created once, with both buttons removed, and is reused on
					// later clicks.
					mPopup.dialog = new StyledDialog(getContext());
					mPopup.dialog.removeNegativeButton();
					mPopup.dialog.removePositiveButton();
				}
				mPopup.dialog.setDialogTitle(mPopup.prompt);
				if(mPopup.listAdapter != null) {
					mPopup.dialog.setListView(mPopup.listAdapter, new PopupShowClickListener(mPopup));
					// The pending list is installed only on the first show and then cleared, so
					// later shows keep the same list.
					mPopup.listAdapter = null;
				}
				ListView listView = mPopup.dialog.getListView();
				if(listView != null) {
					// Scrolls the list to the current selection, which may be negative.
					listView.setSelection(getSelectedPosition());
				}
				mPopup.dialog.show(this);
			}
		}
		return handled;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		// The current selection and text are not refreshed here, so callers set the selection
		// afterwards.
		mAdapter = adapter;
		if(mPopup != null) {
			SpinnerAdapterWrapper wrapper = new SpinnerAdapterWrapper(adapter);
			// With a dialog, the list is replaced at once. Otherwise it waits in the holder for
			// performClick, or in mTempAdapter if the holder is not created yet.
			if(mPopup.dialog != null) {
				mPopup.dialog.setListView(wrapper, new PopupAdapterClickListener(this.mPopup));
				mPopup.listAdapter = null;
			} else {
				mPopup.listAdapter = wrapper;
			}
		} else {
			mTempAdapter = new SpinnerAdapterWrapper(adapter);
		}
	}

	public void setAutofillHandler(AutofillHandler handler) {
		this.mAutofillHandler = handler;
	}

	public void setBorderHighlighted(boolean highlighted) {
		// Returns early when the state is unchanged.
		if(mBorderHighlighted == highlighted) {
			return;
		}
		mBorderHighlighted = highlighted;
		if(mBorderHighlighted) {
			// Highlighting draws a clone, so mStyledProperty keeps the normal border and can
			// restore it when highlighting is turned off.
			StyledProperty p = mStyledProperty.getClone();
			p.makeHighlightBorder();
			// setBackground needs API 16; older versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(p.getDrawable());
			} else {
				setBackgroundDrawable(p.getDrawable());
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(mStyledProperty.getDrawable());
			} else {
				setBackgroundDrawable(mStyledProperty.getDrawable());
			}
		}
	}

	public void setCornerRadius(int radius) {
		// Creates a default property if none exists yet, then re-applies the whole style so the
		// new radius reaches the background.
		if(mStyledProperty == null) {
			mStyledProperty = new StyledProperty();
		}
		mStyledProperty.border.setCornerRadius(radius);
		setStyle(mStyledProperty);
	}

	public void setFontName(String name) {
		if(isInEditMode()) {
			return;
		}
		Typeface font = FontUtils.loadFont(getContext(), name);
		if(font != null) {
			setTypeface(font);
		}
	}

	public void setMediumFont() {
		setFontName("Roboto-Medium");
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setPrompt(CharSequence prompt) {
		mPopup.prompt = prompt;
	}

	public void setPromptId(int promptId) {
		setPrompt(getContext().getText(promptId));
	}

	public void setRegularFont() {
		setFontName(null);
	}

	public void setSelection(final int position) {
		// The text updates immediately, but the callback is posted and runs later on the UI
		// thread. The task checks the listener and adapter again, since either may have been
		// cleared by then. A negative position reports onNothingSelected. Nothing is posted if the
		// listener or adapter is missing at call time.
		setSelectionWithoutEvent(position);
		if(this.mOnItemSelectedListener != null && mAdapter != null) {
			post(new Runnable() {
				public void run() {
					if(mOnItemSelectedListener != null && mAdapter != null) {
						if(position >= 0) {
							mOnItemSelectedListener.onItemSelected(StyledSpinner.this, position, mAdapter.getItemId(position));
						} else {
							mOnItemSelectedListener.onNothingSelected(StyledSpinner.this);
						}
					}
				}
			});
		}
	}

	public void setSelectionOfIdWithoutEvent(Object id) {
		// Adapters that are not a SelectableListAdapter are ignored. The position found for the id
		// is passed on unchecked.
		if(mAdapter instanceof SelectableListAdapter) {
			int pos = ((SelectableListAdapter) mAdapter).getPositionOfId(id);
			setSelectionWithoutEvent(pos);
		}
	}

	/**
	 * Does nothing without an adapter. The text shown is the SelectableListAdapter label,
	 * otherwise the item itself if it is a CharSequence, otherwise its toString. A negative
	 * position or a null item shows the hint instead; for example, position -1 sets the text to
	 * getHint().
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
				setText(((SelectableListAdapter) mAdapter).getLabelAtPosition(position));
			} else {
				if(selected instanceof CharSequence) {
					setText((CharSequence) selected);
				} else {
					setText(selected.toString());
				}
			}
		} else {
			setText(getHint());
		}
	}

	@Override
	public void setStyle(StyledProperty property) {
		mStyledProperty = property;
		Drawable d = property.getDrawable();
		if(d != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(d);
			} else {
				setBackgroundDrawable(d);
			}
		}
		ColorStateList textColor = property.getTextColor();
		if(textColor != null) {
			setTextColor(textColor);
		}
		setHintTextColor(0x80585d66);
	}
}
