/*
 * Draws a row of equally wide text tabs with a bar under the selected one, and turns touches and
 * d-pad keys into a selection reported by tag to an OnSelectListener. Drawing, touch and key
 * handling divide by the tab count, so tabs must be added with addItem before the view is drawn or
 * touched. Touch uses pushedIndex so that press and release must land on the same tab. Keys move a
 * separate focusedIndex that wraps around and is reset to the selected tab when the view gains
 * focus. AnimatedSelectedListener slides between the children of a ViewAnimator whose child order
 * matches the tab order.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import com.zallavia.app.activities.tabs.TabPage;
import app.ui.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TabView extends View implements View.OnFocusChangeListener {

	private final float density;
	private final float scaledDensity;
	private final Paint paint;

	private int selectedBarColor = Color.parseColor("#33b5e5");
	private int separatorColor = Color.parseColor("#e5e5e5");
	private int textColor = Color.parseColor("#666666");
	private int backgroundColor = 0xffffffff;
	private int selectedIndex = 0;
	/**
	 * -1 until the view first gains focus.
	 */
	private int focusedIndex = -1;
	private List<TabItem> items = new ArrayList<TabItem>();
	private OnSelectListener listener;
	/**
	 * Tab under a current touch press, or -1.
	 */
	private int pushedIndex = -1;
	private boolean ignoreBottom;
	
	public TabView(Context context) {
		super(context);
		setWillNotDraw(false);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		scaledDensity = metrics.scaledDensity;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		// Default 15 sp converted to pixels.
		paint.setTextSize(15f * scaledDensity);	
		
		setOnFocusChangeListener(this);
		setFocusable(true);
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize * scaledDensity);
	}
	
	public void setIgnoreBottomOverflow(boolean ignoreBottom) {
		this.ignoreBottom = ignoreBottom;
	}
	
	public void setTextColor(int color) {
		textColor = color;	
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// Stores the colour for onDraw instead of setting a View background; like the other colour
		// setters it does not redraw.
		backgroundColor = color;
	}
	
	public void setSelectedColor(int color) {
		selectedBarColor = color;
	}
	
	public void setSeparatorColor(int color) {
		separatorColor = color;
	}
	
	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
	
	public void addItem(String title, String tag) {
		items.add(new TabItem(title, tag));
	}
	
	public void setText(int index, String text) {
		// The index must be in range, or List.get throws.
		items.get(index).title = text;
		invalidate();
	}
	
	public void setSelectedIndex(int index) {
		// Does not call the listener; only touch and key selection notify it.
		this.selectedIndex = index;
		invalidate();
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth();
		int h = getHeight();
		
		// The bottom 3 px are kept for three shaded lines.
		h -= 3;
		
		// Integer division leaves a remainder uncovered, e.g. width 1000 and 3 tabs give 333 px
		// each, 999 drawn.
		int xstep = w / items.size();
		
		if (ignoreBottom) {
			// With the flag the fill grows 2 px, e.g. height 50 puts the lines at 49, 50 and 51,
			// so only the first is inside the view.
			h += 2;
		}
		
		Rect rect = new Rect(0, 0, w, h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(rect, paint);
		
		int gw = xstep * items.size();
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xffc1c2c3);
		canvas.drawLine(0, 0 + h, gw - 1, 0 + h, paint);
		paint.setColor(0xffd0d1d2);
		canvas.drawLine(0, 1 + h, gw - 1, 1 + h, paint);
		paint.setColor(0xffdadbdb);
		canvas.drawLine(0, 2 + h, gw - 1, 2 + h, paint);
		
		float x = 0f;
		Rect bounds = new Rect();
		for (int i = 0; i < items.size(); i++) {
			TabItem item = items.get(i);
			
			if (i == selectedIndex) {
				paint.setColor(selectedBarColor);				
				paint.setStyle(Paint.Style.FILL);
				// Selection bar 4 px tall, just above the shaded lines.
				canvas.drawRect(x, h - 4, x + xstep, h, paint);
			}
			
			// A pressed tab is filled with the selection colour unless it is already selected.
			if (i == pushedIndex && i != selectedIndex) {				
				paint.setColor(selectedBarColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x + 1, 0, xstep + x - 1, h, paint);				
			}
			
			paint.setStyle(Paint.Style.STROKE);
			paint.getTextBounds(item.title, 0, item.title.length(), bounds);
			paint.setColor(textColor);
			// Centres the text by its bounds; subtracting bounds.top turns the box top into the
			// baseline.
			canvas.drawText(item.title, (xstep - bounds.width()) / 2 + x, (h - bounds.height()) / 2 - bounds.top, paint);
			
			if (this.isFocused() && focusedIndex == i) {
				paint.setColor(0x90909090);
				paint.setStrokeWidth(1.5f * scaledDensity);
				canvas.drawRect(x + 1, 0, xstep + x - 1, h, paint);
				paint.setStrokeWidth(0);
			}
			
			// A separator covers the middle half of the height and is skipped after the last tab.
			if (i + 1 < items.size()) {
				paint.setColor(separatorColor);
				paint.setStyle(Paint.Style.STROKE);
				float lSpace = h / 4f;
				canvas.drawLine(x + xstep, lSpace, x + xstep, lSpace * 3, paint);
			}
			
			x += xstep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		
		int xstep = getWidth() / items.size();
		// Touching exactly at the right edge gives items.size(), which the range check below
		// rejects.
		int index = (int)(touchX / xstep);
		
		// Moving outside the view drops the press and hands the event back.
		if (touchY < 0 || touchY > getHeight() || touchX < 0 || touchX > getWidth()) {
			pushedIndex = -1;
			invalidate();
			return false;
		}
		
		if (index >= 0 && index < items.size()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pushedIndex = index;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {					
				// Selects only if released on the tab that was pressed.
				if (pushedIndex == index) {
					selectIndex(index);
				}
				pushedIndex = -1;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				pushedIndex = -1;
				invalidate();
			}
		} else {
			pushedIndex = -1;
			invalidate();
			return false;
		}
		
		return true;
	}
	
	private void selectIndex(int index) {
		
		// Choosing the current tab again neither redraws nor notifies.
		if (selectedIndex != index) {
			selectedIndex = index;
			invalidate();
			
			pushedIndex = -1;
			
			if (listener != null) {
				listener.onTabSelected(items.get(index).tag);
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean handled = true;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Wraps forward, e.g. with 3 tabs 2 becomes 0, and -1 becomes 0.
				focusedIndex = (++focusedIndex) % items.size();
				invalidate();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Wraps backward, e.g. 0 becomes 2 with 3 tabs.
				focusedIndex = (focusedIndex - 1 + items.size()) % items.size();
				invalidate();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				selectIndex(focusedIndex);
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focus begins on the selected tab.
			focusedIndex = selectedIndex;
		}
	}
	
	/**
	 * The title can change through setText; the tag is fixed and is what listeners and lookups
	 * use.
	 */
	private static final class TabItem {
		public String title;
		public final String tag;
		
		public TabItem(String title, String tag) {
			this.title = title;
			this.tag = tag;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is read but not used.
		MeasureSpec.getSize(heightMeasureSpec);
		final float density = getResources().getDisplayMetrics().density;
		// 47 dp, reduced by 0.8 unless isTablet is true, e.g. density 2 gives 3 + 75.2 = 78 px, or
		// 97 px on a tablet.
		float h = 47;
		if (!DeviceUtils.isTablet()) {
			h *= density * 0.8f;
		} else {
			h *= density;
		}
		setMeasuredDimension(w, (int)(3 + h));
	}

	public interface OnSelectListener {
		void onTabSelected(String tag);
	}

	public static class AnimatedSelectedListener implements OnSelectListener {
		
		private final ViewAnimator parent;
		private final TabView tabView;
		/**
		 * Four shared animations, reused on every selection.
		 */
		private final TranslateAnimation aniOutLeft, aniOutRight, aniInFromLeft, aniInFromRight;
		
		public AnimatedSelectedListener(ViewAnimator parent, TabView tabView) {
			this.parent = parent;
			this.tabView = tabView;
			
			// Relative X values move by whole view widths; -1.0 is one width to the left.
			aniOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			aniOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			aniInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			aniInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			for (TranslateAnimation ani: new TranslateAnimation[] { aniOutLeft, aniOutRight, aniInFromLeft, aniInFromRight }) {
				ani.setDuration(350);
				ani.setInterpolator(new AccelerateDecelerateInterpolator());
			}
		}
		
		/**
		 * Returns the animator child at the tab's position and casts it to TabPage.
		 */
		private TabPage findTabByTag(String tag) {
			for (int i = 0; i < tabView.items.size(); i++) {
				// Tags are compared with equals; the first match wins.
				if (tabView.items.get(i).tag.equals(tag)) {
					return (TabPage)(parent.getChildAt(i));
				}
			}
			return null;
		}
		
		private int indexOfTag(String tag) {
			for (int i = 0; i < tabView.items.size(); i++) {
				if (tabView.items.get(i).tag.equals(tag)) {
					return i;
				}
			}
			return -1;
		}
		
		@Override
		public void onTabSelected(String tag) {
			final TabPage tab = findTabByTag(tag);
			int index = indexOfTag(tag);
			
			TranslateAnimation aniIn, aniOut;
			final int current = parent.getDisplayedChild();
			
			// For a later tab the new page starts one width to the right and the old one leaves to
			// the left; otherwise the directions flip.
			if (index > current) {
				aniIn = aniInFromLeft;
				aniOut = aniOutLeft;
			} else {
				aniIn = aniInFromRight;
				aniOut = aniOutRight;
			}
			
			aniOut.setAnimationListener(null);
			// The page's onShown runs when its slide-in ends; a new listener is set on each
			// selection.
			aniIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					tab.onShown();
				}
			});
			parent.setInAnimation(aniIn);
			parent.setOutAnimation(aniOut);
			// The in and out animations must be set before switching, or the switch would not use
			// them.
			parent.setDisplayedChild(index);
		}
		
	}
	
}
