/*
 * Builds a horizontal tab strip: a FrameLayout holding a horizontal LinearLayout of header items
 * (title plus optional subtitle, with optional dividers) and an indicator view that it positions
 * by hand at the bottom. Four parallel lists (header items, titles, subtitles, content views)
 * share the tab index; addTab appends to all of them and clearTabs empties all of them. A
 * selection change runs through setSelectedIndexWithoutEvent and then syncUI, which restyles the
 * headers and, when no pager is attached, shows or hides the content views itself. With a
 * FancyViewPager attached, the pager supplies the pages and reports its movement back through the
 * OnPageMoveListener callbacks, which move the indicator through its left margin. onLayout turns
 * that margin into the indicator's bounds and scrolls an enclosing HorizontalScrollView so the
 * indicator stays in view.
 */
package com.zallavia.app.widgets;

import app.data.UserParser;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledProperty;

import java.util.ArrayList;

public class FancyTabView extends FrameLayout implements FancyViewPager.OnPageMoveListener {
    
    /**
     * Header item per tab, in tab order; its size is the tab count used for bounds checks and
     * loops throughout.
     */
    public ArrayList<View> mHeaderViews = new ArrayList<View>();
    /**
     * Title view per tab, parallel to mHeaderViews; syncUI reads it by the same index.
     */
    public ArrayList<FancyTextView> mHeaderTextViews = new ArrayList<FancyTextView>(); 
    /**
     * Subtitle view per tab, parallel to mHeaderViews; it stays GONE until setTabSubTitle gives it
     * non-empty text.
     */
    public ArrayList<FancyTextView> mHeaderSubTextViews = new ArrayList<FancyTextView>();
    /**
     * Content view per tab. Without a pager, syncUI toggles its visibility; with a pager, the
     * adapter built in setViewPager hands these out as pages.
     */
    public ArrayList<View> mContentViews = new ArrayList<View>();
    /**
     * Holds the header items and dividers; its child index is not the tab index once dividers are
     * present.
     */
    public LinearLayout mHeaderContainer;
    /**
     * Its layout params only carry a left margin, read as an offset from the selected header;
     * onLayout computes the real bounds.
     */
    public View mIndicator;
    
    /**
     * Style values from here down are filled by setTabStyle from a preset; sizes are pixels read
     * from dimension resources and colours are ARGB ints.
     */
    public int mItemHorizontalPadding;
    public int mItemPaddingTop;
    public int mItemPaddingBottom;
    public int mHeaderHorizontalPadding;
    public int mBackgroundColor;
    public int mNormalTextColor;
    public int mPressedTextColor;
    public int mSelectedTextColor;
    public float mNormalFontSize;
    public float mSelectedFontSize;
    public String mNormalFontName;
    public String mSelectedFontName;
    public int mIndicatorHeight;
    public int mIndicatorColor;
    public int mDividerWidth;
    public int mDividerPaddingTop;
    public int mDividerPaddingBottom;
    public int mDividerColor;
    public int mBottomDividerHeight;
    public int mBottomDividerColor;
    /**
     * Drawable resource set as each header item's background; 0 means none is set.
     */
    public int mPressedBgDrawable;
    public int mNormalSubTextColor;
    public int mSelectedSubTextColor;
    public float mNormalSubFontSize;
    public float mSelectedSubFontSize;
    public String mNormalSubFontName;
    public String mSelectedSubFontName;
    /**
     * Applied when text is set in addTab and setTabTitle; subtitles are never upper-cased.
     */
    public boolean mUpperCaseTitle;
    
    
    /**
     * -1 means no tab is selected; syncUI then hides the indicator.
     */
    public int mSelectedIndex = -1;
    
    /**
     * Created on the first onDraw that needs it, with the divider colour current at that moment.
     */
    public Paint mPaint = null;
    /**
     * When null, the strip shows and hides content views itself; when set, the pager owns the
     * pages.
     */
    public FancyViewPager mViewPager = null;
    
    /**
     * Called through a posted Runnable after setSelectedIndex, not after
     * setSelectedIndexWithoutEvent or pager callbacks.
     */
    public interface OnTabSelectedListener {
        public void onTabSelected(View childView, int tabIndex);
    }
    
    public OnTabSelectedListener mListener;
    
    public FancyTabView(Context context) {
        super(context);
        // Style -1 means "not given", so init looks in the XML attributes and then falls back to
        // STYLE_FULL.
        init(context, null, -1);
    }

    public FancyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }
    
    /**
     * Any value other than STYLE_INNER or STYLE_DARK ends up in setTabStyle's default branch, the
     * full preset.
     */
    public FancyTabView(Context context, int style) {
        super(context);
        init(context, null, style);
    }
    
    /**
     * Preset identifiers; STYLE_FULL is also what unknown values fall back to.
     */
    public static final int STYLE_FULL = 0;
    public static final int STYLE_INNER = 1;
    public static final int STYLE_DARK = 2;
    
    /**
     * Style has to be resolved and applied before buildContainer, because buildContainer reads
     * mIndicatorColor and mIndicatorHeight. Example: an XML declaration without the style
     * attribute gives -1 from getInt, so STYLE_FULL is used.
     */
    private void init(Context context, AttributeSet attrs, int style) {
        setWillNotDraw(false); // we have work in onDraw
        
        // read style
        if (style == -1 && attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            if (ta != null) {
                // A default of -1 keeps the "not given" meaning when the attribute is absent.
                style = ta.getInt(39, -1);
                ta.recycle();
            }
        }
        if (style == -1) {
            style = STYLE_FULL;
        }
        
        // apply style if not in edit mode
        if (!isInEditMode()) {
            // In edit mode the style fields keep their Java defaults (0, null, false), so the
            // indicator gets zero height and colour.
            setTabStyle(context, style);
        }
        
        // add tab container
        buildContainer(context);
    }
    
    private void buildContainer(Context context) {
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Starts filling the frame; addTab switches a dimension to WRAP_CONTENT when this view
        // itself wraps that dimension.
        addView(mHeaderContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        mIndicator = new View(context);
        mIndicator.setBackgroundColor(mIndicatorColor);
        // Width 0 is only a placeholder: onLayout calls layout() on the indicator directly with
        // computed bounds.
        LayoutParams indicatorParams = new LayoutParams(0, mIndicatorHeight);
        indicatorParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        
        // add indicator last, so it always keeps top
        addView(mIndicator, indicatorParams);
    }
    
    public void setTabStyle(int style) {
        // Uses the view's own context to reapply a preset to the fields, background and horizontal
        // padding.
        setTabStyle(getContext(), style);
    }
    
    
    /**
     * Three branches: STYLE_INNER, STYLE_DARK, and a default branch for every other value.
     */
    private void setTabStyle(Context context, int style) {
        Resources res = context.getResources();
        if (STYLE_INNER == style) {

            mBackgroundColor = Color.WHITE;

            mHeaderHorizontalPadding = 0;
            // The same dimension resource serves as horizontal and vertical item padding in this
            // preset.
            mItemHorizontalPadding = res.getDimensionPixelOffset(2131165208);
            mItemPaddingTop = res.getDimensionPixelOffset(2131165208);
            mItemPaddingBottom = res.getDimensionPixelOffset(2131165208);
            mSelectedTextColor = 0xFF4487C2;
            mSelectedFontSize = res.getDimensionPixelSize(2131165785);
            mSelectedFontName = "medium";
            mNormalTextColor = 0xFF9099A6;
            mNormalFontSize = res.getDimensionPixelSize(2131165785);
            mNormalFontName = "regular";
                        
            mSelectedSubTextColor = 0xFF9FBAD2;
            mSelectedSubFontSize = res.getDimensionPixelSize(2131165781);
            mSelectedSubFontName = "regular";
            mNormalSubTextColor = 0xFFCDCFD3;
            mNormalSubFontSize = res.getDimensionPixelSize(2131165781);
            mNormalSubFontName = "regular";
            
            mPressedTextColor = 0;
            mPressedBgDrawable = 2131230919;
            
            mBottomDividerHeight = res.getDimensionPixelOffset(2131165567);
            mBottomDividerColor = 0xFFE1E3E6;
            mDividerWidth = 0;
            mDividerPaddingTop = 0;
            mDividerPaddingBottom = 0;
            mDividerColor = 0;
            mIndicatorHeight = res.getDimensionPixelOffset(2131165285);
            mIndicatorColor = 0xFFD2D4D6;
            
            mUpperCaseTitle = false;
        }
        else if (STYLE_DARK == style) {
            mBackgroundColor = res.getColor(2131099675);

            mHeaderHorizontalPadding = res.getDimensionPixelOffset(2131165366);
            mItemHorizontalPadding = res.getDimensionPixelOffset(2131165190);
            mItemPaddingTop = res.getDimensionPixelOffset(2131165239);
            mItemPaddingBottom = res.getDimensionPixelOffset(2131165243);
            mSelectedTextColor = Color.WHITE;
            mSelectedFontSize = res.getDimensionPixelSize(2131165789);
            mSelectedFontName = "medium";
            mNormalTextColor = 0x80FFFFFF;
            mNormalFontSize = res.getDimensionPixelSize(2131165789);
            mNormalFontName = "regular";
                        
            mSelectedSubTextColor = 0xA0FFFFFF;
            mSelectedSubFontSize = res.getDimensionPixelSize(2131165783);
            mSelectedSubFontName = "regular";
            mNormalSubTextColor = 0x60FFFFFF;
            mNormalSubFontSize = res.getDimensionPixelSize(2131165783);
            mNormalSubFontName = "regular";
            
            mPressedTextColor = Color.WHITE;
            mPressedBgDrawable = 0;
            
            mBottomDividerHeight = res.getDimensionPixelOffset(2131165567);
            // Fully transparent, so onDraw paints an invisible strip even though its height is
            // above 0.
            mBottomDividerColor = 0x00000000;
            mDividerWidth = 0;
            mDividerPaddingTop = 0;
            mDividerPaddingBottom = 0;
            mDividerColor = 0;
            mIndicatorHeight = res.getDimensionPixelOffset(2131165285);
            mIndicatorColor = 0xFFFFFFFF;
            
            mUpperCaseTitle = true;
        }
        else {
            mBackgroundColor = Color.WHITE;
            
            mHeaderHorizontalPadding = res.getDimensionPixelOffset(2131165320);
            mItemHorizontalPadding = res.getDimensionPixelOffset(2131165208);
            mItemPaddingTop = res.getDimensionPixelOffset(2131165228);
            mItemPaddingBottom = res.getDimensionPixelOffset(2131165228);
            mSelectedTextColor = 0xFF4487C2;
            mSelectedFontSize = res.getDimensionPixelSize(2131165788);
            mSelectedFontName = "medium";
            mNormalTextColor = 0xFF9099A6;
            mNormalFontSize = res.getDimensionPixelSize(2131165788);
            mNormalFontName = "medium";
            
            mSelectedSubTextColor = 0xFF9FBAD2;
            mSelectedSubFontSize = res.getDimensionPixelSize(2131165782);
            mSelectedSubFontName = "regular";
            mNormalSubTextColor = 0xFFCDCFD3;
            mNormalSubFontSize = res.getDimensionPixelSize(2131165782);
            mNormalSubFontName = "regular";
            
            mPressedTextColor = 0;
            mPressedBgDrawable = 2131230919;
            
            // A height of 0 makes onDraw skip the bottom divider entirely.
            mBottomDividerHeight = 0;
            mBottomDividerColor = 0;
            mDividerWidth = 0;
            mDividerPaddingTop = 0;
            mDividerPaddingBottom = 0;
            mDividerColor = 0;
            mIndicatorHeight = res.getDimensionPixelOffset(2131165285);
            mIndicatorColor = 0xFF4487C2;
            
            mUpperCaseTitle = false;
        }
        // Horizontal padding is applied to the frame; onLayout adds getPaddingLeft because it
        // places the indicator itself.
        setBackgroundColor(mBackgroundColor);
        setPadding(mHeaderHorizontalPadding, 0, mHeaderHorizontalPadding, 0);
    }
    
    /**
     * All four lists and the container are emptied together, so the next addTab gets index 0 again
     * and the parallel indexing still holds.
     */
    public void clearTabs() {
        mHeaderContainer.removeAllViews();
        mHeaderViews.clear();
        mHeaderTextViews.clear();
        mHeaderSubTextViews.clear();
        mContentViews.clear();
        mSelectedIndex = -1;
    }
    
    /**
     * 
     * @param labelStringResId
     * @param contentView
     * @return tab index just added
     */
    public int addTab(int labelStringResId, View contentView) {
        return addTab(getResources().getString(labelStringResId), contentView);
    }
    
    public int addTab(CharSequence label, View contentView) {
        // fixedWidth 0 means the header item wraps its content when this view wraps its width.
        return addTab(label, contentView, 0);
    }
    
    public int addTab(int labelStringResId, View contentView, int fixedWidth) {
        return addTab(getResources().getString(labelStringResId), contentView, fixedWidth);
    }
    
    /**
     * 
     * @param label
     * @param contentView
     * @param fixedWidth, if 0 means use WRAP_CONTENT
     * @return tab index just added
     */
    public int addTab(CharSequence label, View contentView, int fixedWidth) {
        
        // The cast holds because buildContainer added the container to this FrameLayout. If this
        // view's own params are WRAP_CONTENT in a dimension, the container is switched from
        // MATCH_PARENT to WRAP_CONTENT so it sizes to its items, and the two flags then choose
        // item padding, gravity and widths.
        FrameLayout.LayoutParams headerLayout = (LayoutParams) mHeaderContainer.getLayoutParams();
        
        boolean isContainerWrapWidth = false;
        boolean isContainerWrapHeight = false;
        
        // Null before this view has been given layout params; both flags then stay false and items
        // share the width by weight.
        ViewGroup.LayoutParams rootLayoutParams = getLayoutParams();

        if (rootLayoutParams != null) {
            if (rootLayoutParams.width == LayoutParams.WRAP_CONTENT) {
                isContainerWrapWidth = true;
                if (headerLayout.width == LayoutParams.MATCH_PARENT) {
                    headerLayout.width = LayoutParams.WRAP_CONTENT;
                    mHeaderContainer.requestLayout();
                }
            }
            if (rootLayoutParams.height == LayoutParams.WRAP_CONTENT) {
                isContainerWrapHeight = true;
                if (headerLayout.height == LayoutParams.MATCH_PARENT) {
                    headerLayout.height = LayoutParams.WRAP_CONTENT;
                    mHeaderContainer.requestLayout();
                }
            }
        }
        
        final Context context = getContext();
        
        // Captured before any list grows, so it equals the new tab's position in every list; the
        // click listener keeps this fixed value.
        final int index = mHeaderViews.size(); // save index since we need it in listener
        
        /* create title header */
        FancyTextView headerView = new FancyTextView(context);
        headerView.setText((label != null && mUpperCaseTitle) ? label.toString().toUpperCase() : label);
        StyledProperty styleProp = new StyledProperty();
        styleProp.color.text.normal = mNormalTextColor;
        styleProp.color.text.pressed = mPressedTextColor;
        styleProp.color.text.selected = mSelectedTextColor;
        headerView.setStyle(styleProp);
        mHeaderTextViews.add(headerView);
        
        /* create sub title header */
        FancyTextView headerSubView = new FancyTextView(context);
        // Starts empty and, at 339, GONE, so the header shows only the title until setTabSubTitle
        // is called.
        headerSubView.setText(null);
        StyledProperty subStyleProp = new StyledProperty();
        subStyleProp.color.text.normal = mNormalSubTextColor;
        // Subtitles share the title's pressed colour; only their normal and selected colours
        // differ.
        subStyleProp.color.text.pressed = mPressedTextColor;
        subStyleProp.color.text.selected = mSelectedSubTextColor;
        headerSubView.setStyle(subStyleProp);
        headerSubView.setVisibility(View.GONE);
        
        LinearLayout headerItem = new LinearLayout(context);
        headerItem.setOrientation(LinearLayout.HORIZONTAL);
        // When the height wraps, content sits at the bottom of the item; otherwise it is centred
        // both ways.
        if (isContainerWrapHeight) {
            headerItem.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        else {
            headerItem.setGravity(Gravity.CENTER);
        }
        if (mPressedBgDrawable != 0) {
            headerItem.setBackgroundResource(mPressedBgDrawable);
        }
        headerItem.setFocusable(true);
        headerItem.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setSelectedIndex(index);
            }
        });
        // Padding goes only on wrapped dimensions. Example: with a MATCH_PARENT width, the weights
        // at 401 split the width and the items get no horizontal padding.
        headerItem.setPadding(isContainerWrapWidth ? mItemHorizontalPadding : 0, 
                isContainerWrapHeight ? mItemPaddingTop : 0, 
                isContainerWrapWidth ? mItemHorizontalPadding : 0, 
                isContainerWrapHeight ? mItemPaddingBottom : 0);
        // Runs before this item joins mHeaderViews, so the syncUI inside calculateTitleWidth
        // restyles only the earlier tabs. The new title keeps the selected style from the second
        // measurement until the syncUI at the end of addTab.
        headerItem.addView(headerView, calculateTitleWidth(headerView), LayoutParams.WRAP_CONTENT);
        
        final int verticalDividerWidth = getResources().getDimensionPixelOffset(2131165306);
        LinearLayout.LayoutParams subHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Used only as the gap between the title and the subtitle.
        subHeaderParams.leftMargin = verticalDividerWidth;
        
        // Added to the list only after the title was measured, so contains() in
        // calculateTitleWidth treats the title as a title.
        mHeaderSubTextViews.add(headerSubView);
        headerItem.addView(headerSubView, subHeaderParams);
        
        // Both lists grow here, which keeps index equal to the tab's position in all four lists.
        mHeaderViews.add(headerItem);
        mContentViews.add(contentView);
        
        
        /* add vertical divider starting from second item */
        if (index > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(mDividerColor);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(mDividerWidth, LayoutParams.MATCH_PARENT);
            dividerParams.topMargin = mDividerPaddingTop;
            dividerParams.bottomMargin = mDividerPaddingBottom;
            dividerParams.weight = 0;
            dividerParams.gravity = Gravity.CENTER;
            mHeaderContainer.addView(divider, dividerParams);
        }
        
        /* create container */
        final int headerItemHeight = isContainerWrapHeight ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams headerItemParams;
        // With a wrapped width the item wraps or takes fixedWidth. Otherwise width 0 with weight 1
        // gives equal shares and fixedWidth is ignored. Example: a 300px container with 3 tabs and
        // zero-width dividers gives 100px each.
        if (isContainerWrapWidth) {
            if (fixedWidth == 0) {
                headerItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerItemHeight);
            }
            else {
                headerItemParams = new LinearLayout.LayoutParams(fixedWidth, headerItemHeight);
            }
        }
        else {
            headerItemParams = new LinearLayout.LayoutParams(0, headerItemHeight, 1);
        }
        headerItemParams.gravity = Gravity.CENTER;
        mHeaderContainer.addView(headerItem, headerItemParams);
        
        // The pager re-reads mContentViews through the adapter, and the selection follows the
        // pager's displayed page instead of staying -1.
        if (mViewPager != null) {
            mViewPager.onAdapterUpdated();
            mSelectedIndex = mViewPager.getDisplayedPage();
        }
        
        // Applies fonts and selection state. Without a pager and with nothing selected, the new
        // content view is hidden.
        syncUI();
        
        return index;
    }
    
    /**
     * For each tab, applies the selected or normal font size (in pixels) and font name, and the
     * selected state, to both title and subtitle. The indicator is hidden while nothing is
     * selected.
     */
    private void syncUI() {
        
        for (int i = 0; i < mHeaderViews.size(); i++) {
            
            FancyTextView headerTextView = mHeaderTextViews.get(i);
            FancyTextView headerSubtextView = mHeaderSubTextViews.get(i);
            View contentView = mContentViews.get(i);
            
            if (i == mSelectedIndex) {
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedFontSize);
                headerTextView.setFontName(mSelectedFontName);
                headerSubtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedSubFontSize);
                headerSubtextView.setFontName(mSelectedSubFontName);
                // Fades in only a view that was hidden, so a repeated syncUI does not restart the
                // 250ms animation.
                if (mViewPager == null && contentView.getVisibility() != View.VISIBLE) {
                    contentView.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setDuration(250);
                    contentView.startAnimation(animation);
                }
                headerTextView.setSelected(true);
                headerSubtextView.setSelected(true);
            }
            else {
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalFontSize);
                headerTextView.setFontName(mNormalFontName);
                headerSubtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSubFontSize);
                headerSubtextView.setFontName(mNormalSubFontName);
                // Only the strip toggles content visibility; with a pager attached, the pager
                // decides what is shown.
                if (mViewPager == null) {
                    contentView.setVisibility(View.GONE);
                }
                headerTextView.setSelected(false);
                headerSubtextView.setSelected(false);
            }
        }
        mIndicator.setVisibility(mSelectedIndex < 0 ? View.GONE : View.VISIBLE);
    }
    

    
    public void setTabTitle(int index, int labelStringResId) {
        setTabTitle(index, getResources().getString(labelStringResId));
    }
    
    public void setTabTitle(int index, CharSequence label) {
        // Out-of-range indices are ignored; the width is recomputed because new text changes the
        // measured width.
        if (index >= 0 && index < mHeaderTextViews.size()) {
            FancyTextView headerView = mHeaderTextViews.get(index);
            headerView.setText((label != null && mUpperCaseTitle) ? label.toString().toUpperCase() : label);
            int width = calculateTitleWidth(headerView);
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            // getLayoutParams is set here because addTab added the title to its header item with
            // explicit params.
            params.width = width;
            headerView.setLayoutParams(params);
        }
    }
    
    public void setTabSubTitle(int index, CharSequence subLabel) {
        if (index >= 0 && index < mHeaderSubTextViews.size()) {
            FancyTextView headerSubTextView = mHeaderSubTextViews.get(index);
            headerSubTextView.setText(subLabel);
            // Null or empty text hides the subtitle; anything else shows it.
            headerSubTextView.setVisibility((subLabel == null || subLabel.length() == 0) ? View.GONE : View.VISIBLE);
            // Whether measuring happens is decided by the title font fields, so when those match
            // the subtitle also gets WRAP_CONTENT.
            int width = calculateTitleWidth(headerSubTextView);
            ViewGroup.LayoutParams params = headerSubTextView.getLayoutParams();
            params.width = width;
            headerSubTextView.setLayoutParams(params);
        }
    }
    
    /**
     * Measures the text in the normal style and then in the selected style and returns the wider
     * width, so changing the selection does not resize the tab. measure(0, 0) passes UNSPECIFIED
     * specs, giving the text's natural width. The view is left in the selected style; syncUI then
     * restores the fonts of tabs already in the lists.
     */
    private int calculateTitleWidth(FancyTextView headerView) {
        
        // Example: the full preset uses "medium" and the same dimension resource for both states,
        // so this is false and WRAP_CONTENT is returned; the inner and dark presets differ in font
        // name and are measured.
        boolean hasSelectedStyle = !mNormalFontName.equals(mSelectedFontName) || 
                mNormalFontSize != mSelectedFontSize;
        
        if (!hasSelectedStyle) {
            return LayoutParams.WRAP_CONTENT;
        }
        // A subtitle is measured in its own colours and fonts.
        boolean sub = mHeaderSubTextViews.contains(headerView);
        
        // apply normal style
        StyledProperty styleProp = new StyledProperty();
        styleProp.color.text.normal = sub ? mNormalSubTextColor : mNormalTextColor;
        styleProp.color.text.pressed = mPressedTextColor;
        styleProp.color.text.selected = sub ? mSelectedSubTextColor : mSelectedTextColor;
        headerView.setStyle(styleProp);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub ? mNormalSubFontSize : mNormalFontSize);
        headerView.setFontName(sub ? mNormalSubFontName : mNormalFontName);
        
        int normalWidth;
        try {
            headerView.measure(0, 0);
            normalWidth = headerView.getMeasuredWidth();
        }
        catch(NullPointerException ex) {
            // If the first measurement throws, the view falls back to WRAP_CONTENT instead of a
            // fixed width.
            return LayoutParams.WRAP_CONTENT;
        }
        
        StyledProperty selectedStyleProp = new StyledProperty();
        selectedStyleProp.color.text.normal = sub ? mNormalSubTextColor : mNormalTextColor;
        selectedStyleProp.color.text.pressed = mPressedTextColor;
        selectedStyleProp.color.text.selected = sub ? mSelectedSubTextColor : mSelectedTextColor;
        headerView.setStyle(selectedStyleProp);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub ? mSelectedSubFontSize : mSelectedFontSize);
        headerView.setFontName(sub ? mSelectedSubFontName : mSelectedFontName);
        
        try {
            headerView.measure(0, 0);
            int selectedWidth = headerView.getMeasuredWidth();
            
            // get wider
            normalWidth = Math.max(normalWidth, selectedWidth);
        }
        catch(NullPointerException ex) {
            // keep the first measured width
        }
        // each tab gets back the font of its state
        syncUI();
        
        // Tablets get 20% extra. Example: a measured 100px becomes 120px, and the int cast
        // truncates any fraction.
        return DeviceUtils.isTablet() ? (int)(normalWidth * 1.2f) : normalWidth;
    }
    
    public int getSelectedIndex() {
        // -1 when nothing is selected, including after clearTabs.
        return mSelectedIndex;
    }
    
    public void setSelectedIndex(int index) {
        // The same index or an out-of-range index does nothing, so no event fires for re-selecting
        // the current tab.
        if (mSelectedIndex != index && index >= 0 && index < mHeaderViews.size()) {
            setSelectedIndexWithoutEvent(index);
            if (mListener != null) {
                // Posted, so the listener runs after the current event. It re-reads mSelectedIndex
                // when it runs, so a later selection made before then is what gets reported.
                post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mListener != null && mSelectedIndex != -1) {
                            mListener.onTabSelected(mContentViews.get(mSelectedIndex), mSelectedIndex);
                        }
                    }
                });
                
            }
        }
    }
    
    /**
     * Updates the selection without notifying the listener; a pager is still told to show the
     * page.
     */
    public void setSelectedIndexWithoutEvent(int index) {
        if (mSelectedIndex != index && index >= 0 && index < mHeaderViews.size()) {
            int lastIndex = mSelectedIndex;
            View lastHeaderView = lastIndex >= 0 ? mHeaderViews.get(lastIndex) : null;
            View headerView = mHeaderViews.get(index);

            mSelectedIndex = index;
            
            if (lastHeaderView != null) {
                int lastLeft = lastHeaderView.getLeft();
                int currentLeft = headerView.getLeft();
                // onLayout adds the margin to the new header's left, so this offset first draws
                // the indicator over the old tab. Example: old left 0, new left 200 gives margin
                // -200, which lands at 0.
                int deltaLeft = lastLeft - currentLeft;
                
                ViewUtils.setLeftMargin(mIndicator, deltaLeft);
                
                if (mViewPager == null) {
                    // Without a pager, UserParser.animateViewTranslation gets the indicator, its
                    // current margin and 0; with a pager, onPagerMoving drives the margin instead.
                    UserParser.animateViewTranslation(mIndicator, 2, 
                            UserParser.getMargin(mIndicator, 2), 0, new DecelerateInterpolator(), 0L, 150L, null);
                }
            }
            else {
                // The first selection has no previous header, so the indicator is placed directly
                // under the new one.
                ViewUtils.setLeftMargin(mIndicator, 0);
            }
            syncUI();
            if (mViewPager != null) {
                // Records the direction of travel; checkVisibleInScrollView uses it to hold off
                // scrolling against that direction and clears it afterwards.
                mFlyFromIndex = lastIndex;
                mFlyToIndex = mSelectedIndex;
                mViewPager.setDisplayedPage(mSelectedIndex);
            }
        }
    }
    
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }
    
    public OnTabSelectedListener getOnTabSelectedListener() {
        return mListener;
    }
    
    public void setViewPager(FancyViewPager viewPager) {
        // The pager is dereferenced directly, so a non-null pager is required.
        mViewPager = viewPager;
        mViewPager.addOnPageMoveListener(this);
        // The adapter reads mContentViews live, so tabs added later reach the pager when addTab
        // calls onAdapterUpdated; getView returns null for out-of-range indices.
        mViewPager.setPageViewAdapter(new FancyViewPager.PageViewAdapter() {
            
            @Override
            public View[] getAllViews() {
                View[] allViews = new View[mContentViews.size()];
                return mContentViews.toArray(allViews);
            }
            
            @Override
            public View getView(int index) {
                return (index >= 0 && index < mContentViews.size()) ? mContentViews.get(index) : null;
            }
        });
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        ViewParent parent = getParent();
        // Only a direct HorizontalScrollView parent is recorded; any other parent leaves the field
        // as it was.
        if (parent != null && parent instanceof HorizontalScrollView) {
            mParentScrollView = (HorizontalScrollView) parent;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Draws a full-width strip of mBottomDividerHeight at the bottom edge; the paint colour is
        // fixed at the first draw.
        if (mBottomDividerHeight > 0) {
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(false);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mBottomDividerColor);
            }
            int rootWidth = getWidth();
            int rootHeight = getHeight();
            
            canvas.drawRect(0, rootHeight - mBottomDividerHeight, rootWidth, rootHeight, mPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after FrameLayout has placed the children, so the indicator bounds set here
        // override the placement from its params.
        super.onLayout(changed, left, top, right, bottom);
        
        if (mSelectedIndex >= 0) {

            View header = mHeaderViews.get(mSelectedIndex);
            
            LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
            
            View referenceHeader = null;
            // A negative margin interpolates toward the previous tab and a positive one toward the
            // next; at either end there is no neighbour and the selected header's own width is
            // used.
            if (params.leftMargin < 0 && mSelectedIndex > 0) {
                referenceHeader = mHeaderViews.get(mSelectedIndex - 1);
            }
            else if (params.leftMargin > 0 && mSelectedIndex < mHeaderViews.size() - 1) {
                referenceHeader = mHeaderViews.get(mSelectedIndex + 1);
            }
            
            int baseLeft = header.getLeft() + params.leftMargin;
            // The width is interpolated between the selected header and the neighbour. Example:
            // header width 100 at left 300, previous header width 200, margin -100: left = 200,
            // width = 100 + (200-100)*100/200 = 150. With margin +50 and a next header of width
            // 60: 100 + (60-100)*50/100 = 80.
            int baseWidth = header.getWidth() + (int)((float)((referenceHeader == null ? header.getWidth() : referenceHeader.getWidth()) - header.getWidth()) * Math.abs(params.leftMargin) / (params.leftMargin < 0 ? (referenceHeader == null ? header.getWidth() :  referenceHeader.getWidth()) : header.getWidth()));
            
            // Header lefts are relative to the container, which starts at the frame's left
            // padding, hence the addition.
            int indicatorLeft = baseLeft + getPaddingLeft();
            // bottom - top is this view's height, so the indicator sits on the bottom edge.
            int indicatorTop = (bottom - top) - mIndicatorHeight;
            int indicatorRight = indicatorLeft + baseWidth;
            int indicatorBottom = bottom - top;
            
            mIndicator.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);

            checkVisibleInScrollView();
        }
    }
    
    /**
     * Set in onAttachedToWindow when the direct parent is a HorizontalScrollView; null disables
     * auto-scrolling.
     */
    public HorizontalScrollView mParentScrollView = null;
    /**
     * -1 in both means no pending move from setSelectedIndexWithoutEvent.
     */
    public int mFlyFromIndex = -1;
    public int mFlyToIndex = -1;
    
    /**
     * Scrolls the parent so the indicator keeps a 60dp gap from either visible edge, clamped at
     * scroll position 0. Example in pixels with a 150px gap: scrollX 400, width 1000, indicator
     * left 300 gives 150 < 400, so it scrolls to 150; indicator right 1500 gives 1650 > 1400, so
     * it scrolls to 650.
     */
    public void checkVisibleInScrollView() {
        if (mParentScrollView == null) {
            return;
        }
        // space kept visible beside the indicator
        int margin = DeviceUtils.dpToPx(60.0f);
        
        int scrollLeft = mParentScrollView.getScrollX();
        int scrollWidth = mParentScrollView.getWidth();
        
        int indicatorLeft = mIndicator.getLeft();
        int indicatorRight = mIndicator.getRight();
        
        if (indicatorLeft - margin < scrollLeft) {
            // While the indicator travels right, a left-edge overflow is left alone and the fly
            // indices are kept for the next layout pass.
            if (mFlyFromIndex >= 0 && mFlyFromIndex < mFlyToIndex) {
                return;
            }
            mParentScrollView.scrollTo(Math.max(0, indicatorLeft - margin), 0);
        }
        else if (indicatorRight + margin > scrollLeft + scrollWidth) {
            // The same hold applies on the right edge while the indicator travels left.
            if (mFlyFromIndex >= 0 && mFlyFromIndex > mFlyToIndex) {
                return;
            }
            mParentScrollView.scrollTo(Math.max(0, indicatorRight + margin - scrollWidth), 0);
        }
        // Reached when no early return was taken, so the recorded travel is consumed.
        mFlyFromIndex = -1;
        mFlyToIndex = -1;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap-content height with no tabs gets a fixed size: 10 pixels wide and a dimension
        // resource high.
        boolean isWrapContent = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        if (isWrapContent && mHeaderViews.size() <= 0) {
            setMeasuredDimension(10, getResources().getDimensionPixelOffset(2131165318));
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * The size is in pixels because syncUI applies it with COMPLEX_UNIT_PX; the colour is stored
     * in the field and syncUI is called.
     */
    public void setNormalTextFont(int colorValue, float fontSize, String fontName) {
        mNormalTextColor = colorValue;
        mNormalFontSize = fontSize;
        mNormalFontName = fontName;
        syncUI();
    }
    
    public void setSelectedTextFont(int colorValue, float fontSize, String fontName) {
        mSelectedTextColor = colorValue;
        mSelectedFontSize = fontSize;
        mSelectedFontName = fontName;
        syncUI();
    }

    @Override
    public void onPagerBeginMoving() {
        
    }

    /**
     * Sets the selection directly, so no listener event fires and the indicator margin is not
     * reset here.
     */
    @Override
    public void onPagerChanged(int position) {
        mSelectedIndex = position;
        syncUI();
    }

    @Override
    public void onPagerMoving(int position, float progress) {
        // Sets the selection and moves the indicator as a fraction of a header's width; fonts
        // change only later, in onPagerChanged.
        if (position >= 0 && position < mHeaderViews.size()) {
            mSelectedIndex = position;
            mIndicator.setVisibility(View.VISIBLE);

            // A positive progress moves toward the previous tab and uses that tab's width.
            // Example: position 2, progress 0.5, tab 1 width 120 gives margin -60. A negative
            // progress uses the current tab: -0.25 with width 100 gives +25.
            View header = mHeaderViews.get(progress > 0 && position > 0 ? position - 1 : position);
            
            int marginLeft = - (int)(header.getWidth() * progress);
            
            ViewUtils.setLeftMargin(mIndicator, marginLeft);
        }
    }

    @Override
    public void onPagerFinishMoving() {
        
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        
        // Passes the enabled state down to each header item, so disabled items do not deliver
        // clicks to their listeners.
        for (int i = 0; i < mHeaderViews.size(); i++) {
            mHeaderViews.get(i).setEnabled(enabled);
        }
    }
}
