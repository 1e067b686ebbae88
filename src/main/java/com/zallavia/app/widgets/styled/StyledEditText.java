/*
 * Sets up an edit text with a fixed rounded border and fixed fill and text colors. It then fills
 * in padding, text size and gravity only where the XML attributes leave them unset. onInit runs
 * the parent's setup with both default style arguments as −1, applies a StyledProperty, and reads
 * the Fancy styleable only to see which values were given. A back-key listener clears focus.
 */
package com.zallavia.app.widgets.styled;

import app.ui.util.DeviceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;

public class StyledEditText extends FancyEditText {
    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyledAttr, int defStyleRes) {
        // The caller's default style values are not passed on; −1 is sent for both.
        super.onInit(context, attrs, -1, -1);
        
        StyledProperty property = new StyledProperty();
        
        // The radius and the border width are given in dp and converted to pixels, so they scale
        // with screen density.
        property.border.setCornerRadius(DeviceUtils.dpToPx(context, 3f));
        property.border.width = DeviceUtils.dpToPx(context, 1.3f);
         
        property.color.bg.normal = 0xfffcfcfc;
        // A separate fill color is used for the unfocused state.
        property.color.bg.unfocused = 0xffe3e4e6;
        property.color.border.normal = 0xffaaadb3;
        property.color.text.normal = 0xff585d66;
        property.color.text.disabled = 0x80585d66;
        
        setStyle(property);
        
        boolean hasTextSize = false;
        boolean hasGravity = false;
        boolean hasPaddingLeft = false;
        boolean hasPaddingTop = false;
        boolean hasPaddingRight = false;
        boolean hasPaddingBottom = false;
        
        // Only the presence of each attribute is read; no value is taken from this array. With no
        // attributes, as for a view built in code, every flag stays false and all the defaults
        // below apply.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            hasTextSize = ta.hasValue(R.styleable.Fancy_android_textSize);
            
            hasGravity = ta.hasValue(R.styleable.Fancy_android_gravity);
            
            hasPaddingLeft = ta.hasValue(R.styleable.Fancy_android_paddingLeft);
            hasPaddingTop = ta.hasValue(R.styleable.Fancy_android_paddingTop);
            hasPaddingRight = ta.hasValue(R.styleable.Fancy_android_paddingRight);
            hasPaddingBottom = ta.hasValue(R.styleable.Fancy_android_paddingBottom);
            
            ta.recycle();
        }
                
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.sign_box_text_padding);
        // Each side keeps its XML padding if one was given and otherwise uses the shared
        // dimension. For example, if only paddingLeft is set, the left side is kept and the other
        // three sides get the default.
        setPadding(
            hasPaddingLeft ? getPaddingLeft() : paddingSize, 
            hasPaddingTop ? getPaddingTop() : paddingSize, 
            hasPaddingRight ? getPaddingRight() : paddingSize,
            hasPaddingBottom ? getPaddingBottom() : paddingSize
        );
        
        setHintTextColor(0x80585d66);
        setTextColor(0xff585d66);
         
        if (!hasTextSize) {
            // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the size
            // to pixels; a scaled unit would scale it again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sign_box_text_size));   
        }
        if (!hasGravity) {
            setGravity(Gravity.LEFT | Gravity.TOP);
        }
     
        // Pressing back removes focus from the field; the listener returns false.
        setOnBackKeyListener(new OnBackKeyListener() {
            @Override
            public boolean onBack() {
                clearFocus();
                return false;
            }
        });
    }

}
