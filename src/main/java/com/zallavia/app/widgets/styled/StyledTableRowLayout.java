/*
 * Linear layout used as one row of a StyledTable, which reads three layout flags from styled
 * attributes and passes measuring through a SizeConstraint. Highlighted, divider and stretchable
 * flags come from XML, and without XML they keep their defaults. Changing the row's visibility
 * asks the enclosing table or multi-column row to rebuild. Setting or clearing a click listener
 * switches between a clickable background and no background.
 */
package com.zallavia.app.widgets.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.SizeConstraint;

public class StyledTableRowLayout extends LinearLayout implements SizeConstraint.SizeConstrainable, StyledTable.Row {

    /**
     * Defaults are highlighted off, divider on and stretchable on. initAttributes sets them, and
     * XML can override them.
     */
    private boolean highlighted;
    private boolean showDivider;
    private boolean stretchable;

    private SizeConstraint sizeConstraint;

    public StyledTableRowLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StyledTableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
    
        // Created before the flags and also when attrs is null, so onMeasure always has a
        // constraint to delegate to.
        sizeConstraint = new SizeConstraint(this, context, attrs);
    
        highlighted = false;
        showDivider = true;
        stretchable = true;
    
        // The constructor that takes only a context passes null here, so that row keeps the
        // defaults.
        if (attrs != null) {
    
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Fancy, 0, 0);
    
            if (array != null) {
                // Indices are positions in R.styleable.Fancy; absent attributes keep the defaults
                // set above.
                highlighted = array.getBoolean(34, highlighted);
                showDivider = array.getBoolean(33, showDivider);
                stretchable = array.getBoolean(35, stretchable);
                // Recycling the TypedArray returns it to the framework once the three values are
                // read.
                array.recycle();
            }
        }
    }

    @Override
    public void onMeasureOfSuper(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the size constraint reach LinearLayout's own measuring, which the onMeasure
        // override below hides.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Measures the row through its size constraint.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        sizeConstraint.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public boolean isShowDivider() {
        return showDivider;
    }

    @Override
    public boolean isStretchable() {
        return stretchable;
    }

    @Override
    public void setVisibility(int visibility) {
    
        // The new visibility is applied first so the rebuild sees it.
        super.setVisibility(visibility);
    
        ViewParent parent = getParent();
    
        // Only a direct parent of one of these two types is told; any other parent gets nothing.
        if (parent instanceof StyledTable) {
            ((StyledTable) parent).requestRebuild();
        } else if (parent instanceof StyledTableMultiColumnRow) {
            ((StyledTableMultiColumnRow) parent).requestRebuild();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    
        if (listener != null) {
            setBackgroundResource(R.drawable.table_row_clickable_background);
        } else {
            // Resource 0 clears the background, including one set in XML.
            setBackgroundResource(0);
        }
    }
}
