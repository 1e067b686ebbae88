/*
 * Renders a follow-style action button whose look comes from two inputs: a size style (small or
 * large) and a button state. setButtonStyle applies padding, font and text size for the size
 * style, then re-runs setButtonState, so every style change repaints the current state.
 * setButtonState maps the pair (style, state) to a text resource, a left icon, a StyledProperty
 * style index and an enabled flag, and applies them all at once. onInit seeds the style and flags
 * from XML attributes, and setBottomCorner stores a radius that each later setButtonState call
 * folds into the border.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledButton;
import com.zallavia.app.widgets.styled.StyledProperty;

public class FancyFollowButton extends StyledButton {
    
    /**
     * Values for mButtonStyle; any value other than STYLE_LARGE is laid out and mapped as small.
     */
    public static final int STYLE_SMALL = 0;
    public static final int STYLE_LARGE = 1;
    
    /**
     * Values for mButtonState; a value with no matching case falls to the default branch, which
     * shows no text and no icon with style 13.
     */
    public static final int BUTTON_STATE_FOLLOW = 0;
    public static final int BUTTON_STATE_FOLLOWING = 1;
    public static final int BUTTON_STATE_PRIVATE = 2;
    public static final int BUTTON_STATE_INVITE = 3;
    public static final int BUTTON_STATE_INVITED = 4;
    public static final int BUTTON_STATE_EDIT_PROFILE = 5;
    public static final int BUTTON_STATE_EDIT = 6;
    public static final int BUTTON_STATE_FOLLOW_SELLER = 7;
    public static final int BUTTON_STATE_FOLLOWING_SELLER = 8;
    public static final int BUTTON_STATE_FOLLOW_FLIST = 9;
    public static final int BUTTON_STATE_FOLLOWING_FLIST = 10;

    /**
     * Chooses between paired style indices in several states, e.g. large FOLLOW uses 13 when true
     * and 15 when false.
     */
    public boolean mUseInversedBlue;
    public int mButtonState;
    public int mButtonStyle;
    public int mBorderStyle;
    /**
     * When false, setButtonState drops the left icon in every state but still sets the text.
     */
    public boolean mShowIcon;
    /**
     * Zero leaves the bottom corners as StyledProperty built them; any other value overrides both
     * bottom corners.
     */
    public int mBottomCornerRadius = 0;
    
    public FancyFollowButton(Context context) {
        super(context);
    }
    
    public FancyFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super.onInit(context, attrs, defStyle, defRes);
        
        // These defaults hold when no attributes are given or an attribute is absent: small style,
        // border 0, icon shown, inversed blue on.
        int buttonStyle = STYLE_SMALL;
        mBorderStyle = 0;
        mShowIcon = true;
        mUseInversedBlue = true;
        
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Fancy);
            // Attributes are read by their position in the Fancy styleable, so these indices must
            // match that array's order.
            buttonStyle = ta.getInt(36, STYLE_SMALL);
            
            mBorderStyle = ta.getInt(21, mBorderStyle);
            mShowIcon = ta.getBoolean(35, mShowIcon);
            mUseInversedBlue = ta.getBoolean(46, mUseInversedBlue);
            ta.recycle();
        }
        
        // Must run after the attributes are read, because it applies a state at once using
        // mShowIcon, mUseInversedBlue and mBorderStyle; unless a state was set earlier,
        // mButtonState is 0, so the button starts as BUTTON_STATE_FOLLOW.
        setButtonStyle(context, buttonStyle);
        
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Applies the state first and then replaces the click listener, so passing null clears an
     * earlier listener.
     */
    public void setButtonState(int buttonState, boolean errorLogin, View.OnClickListener onClick) {
        setButtonState(buttonState, errorLogin);
        setOnClickListener(onClick);
    }
    
    /**
     * Re-applies the current state so the new radius shows at once; isEnabled() is passed back so
     * the enabled flag stays as the last state left it.
     */
    public void setBottomCorner(int radius) {
        mBottomCornerRadius = radius;
        setButtonState(mButtonState, isEnabled());
    }
    
    /**
     * The second argument is the enabled value unless the state forces one: PRIVATE and INVITED
     * disable the button whatever is passed. Each call starts again from style 13 and the stored
     * border.
     */
    public void setButtonState(int buttonState, boolean errorLogin) {
        mButtonState = buttonState;
    
        // propertiesRes is a StyledProperty style id, 0 means no text or icon
        int iconRes = 0, stringRes = 0, propertiesRes = 13, borderRes = mBorderStyle;
        boolean enabled = errorLogin;
        
        // In large style most states pair text with an icon; only INVITE, INVITED and EDIT are
        // text-only.
        if (mButtonStyle == STYLE_LARGE) {
            switch (mButtonState) {
                case BUTTON_STATE_FOLLOW:
                {
                    stringRes = 2131755790;
                    iconRes = 2131231262;
                    propertiesRes = mUseInversedBlue ? 13 : 15;
                } break;
                case BUTTON_STATE_FOLLOW_FLIST:
                {
                    stringRes = 2131755235;
                    iconRes = 2131231262;
                    propertiesRes = mUseInversedBlue ? 13 : 15;
                } break;
                case BUTTON_STATE_FOLLOWING:
                {
                    stringRes = 2131755791;
                    iconRes = 2131231385;
                    propertiesRes = mUseInversedBlue ? 0 : 13;
                } break;
                case BUTTON_STATE_FOLLOWING_FLIST:
                {
                    stringRes = 2131755236;
                    iconRes = 2131231385;
                    propertiesRes = mUseInversedBlue ? 0 : 13;
                } break;
                case BUTTON_STATE_PRIVATE:
                {
                    stringRes = 2131756243;
                    iconRes = 2131231386;
                    propertiesRes = 14;
                    enabled = false;
                } break;
                case BUTTON_STATE_FOLLOW_SELLER:
                {
                    stringRes = 2131755693;
                    iconRes = 2131231262;
                    propertiesRes = mUseInversedBlue ? 13 : 15;
                } break;
                case BUTTON_STATE_FOLLOWING_SELLER:
                {
                    stringRes = 2131755695;
                    iconRes = 2131231385;
                    propertiesRes = mUseInversedBlue ? 0 : 13;
                } break;
                case BUTTON_STATE_INVITE:
                {
                    stringRes = 2131755600;
                    iconRes = 0;
                    propertiesRes = 2;
                } break;
                case BUTTON_STATE_INVITED:
                {
                    stringRes = 2131755601;
                    iconRes = 0;
                    propertiesRes = 0;
                    enabled = false;
                } break;
                case BUTTON_STATE_EDIT:
                {
                    stringRes = 2131755326;
                    iconRes = 0;
                    propertiesRes = 14;
                } break;
                case BUTTON_STATE_EDIT_PROFILE:
                {
                    stringRes = 2131755792;
                    iconRes = 2131231388;
                    propertiesRes = 14;
                } break;
                default:
                {
                    stringRes = 0;
                    iconRes = 0;
                    propertiesRes = 13;
                } break;
            }
        } else {
            // Small buttons show an icon or a text, never both. There is no EDIT case here, so
            // BUTTON_STATE_EDIT falls to the default and shows nothing.
            switch (mButtonState) {
                case BUTTON_STATE_FOLLOW:
                {
                    stringRes = 0;
                    iconRes = 2131231184;
                    propertiesRes = mUseInversedBlue ? 13 : 15;
                } break;
                case BUTTON_STATE_FOLLOW_FLIST:
                {
                    stringRes = 2131755235;
                    iconRes = 0;
                    propertiesRes = mUseInversedBlue ? 13 : 15;
                } break;
                case BUTTON_STATE_FOLLOWING:
                {
                    stringRes = 0;
                    iconRes = 2131231185;
                    propertiesRes = mUseInversedBlue ? 0 : 13;
                } break;
                case BUTTON_STATE_FOLLOWING_FLIST:
                {
                    stringRes = 2131755236;
                    iconRes = 0;
                    propertiesRes = mUseInversedBlue ? 0 : 13;
                } break;
                // The seller states use indices 16 and 17 only in small style, e.g.
                // FOLLOWING_SELLER with inversed blue gives 16, without it 17.
                case BUTTON_STATE_FOLLOW_SELLER:
                {
                    stringRes = 0;
                    iconRes = 2131231187;
                    propertiesRes = mUseInversedBlue ? 17 : 15;
                } break;
                case BUTTON_STATE_FOLLOWING_SELLER:
                {
                    stringRes = 0;
                    iconRes = 2131231188;
                    propertiesRes = mUseInversedBlue ? 16 : 17;
                } break;
                case BUTTON_STATE_INVITE:
                {
                    stringRes = 2131755600;
                    iconRes = 0;
                    propertiesRes = 2;
                } break;
                case BUTTON_STATE_INVITED:
                {
                    stringRes = 2131755601;
                    iconRes = 0;
                    propertiesRes = 0;
                    enabled = false;
                } break;
                case BUTTON_STATE_PRIVATE:
                {
                    stringRes = 0;
                    iconRes = 2131231186;
                    propertiesRes = 14;
                    enabled = false;
                } break;
                case BUTTON_STATE_EDIT_PROFILE:
                {
                    stringRes = 2131755792;
                    iconRes = 0;
                    propertiesRes = 14;
                } break;
                default:
                {
                    stringRes = 0;
                    iconRes = 0;
                    propertiesRes = 13;
                } break;
            }
        }
        
        // A new StyledProperty is built on every call, so the corner override below has to be
        // reapplied each time.
        StyledProperty property = new StyledProperty(propertiesRes, borderRes);
        // Example: after setBottomCorner(8) both bottom corners are 8 on this and every later
        // state change; setBottomCorner(0) skips the override.
        if (mBottomCornerRadius != 0) {
            property.border.cornerRadiusBottomLeft   = mBottomCornerRadius;
            property.border.cornerRadiusBottomRight  = mBottomCornerRadius;
        }
        
        setStyle(property);
        // An icon id of 0 removes any left icon, which is also what mShowIcon false forces.
        setCompoundDrawablesWithIntrinsicBounds(mShowIcon ? iconRes : 0, 0, 0, 0);
        // A zero stringRes clears the old label instead of keeping it, so switching from large
        // FOLLOW to small FOLLOW leaves only the icon.
        if (stringRes == 0) {
            setText(null);
        } else {
            setText(stringRes);
        }
        
        setEnabled(enabled);
        
        requestLayout();
    }
    
    public void setButtonStyle(int buttonStyle) {
        setButtonStyle(getContext(), buttonStyle);
    }
    
    /**
     * mButtonStyle is stored first because the setButtonState call at the end branches on it.
     * Small style uses different left and right and different top and bottom padding dimensions.
     */
    public void setButtonStyle(Context context, int buttonStyle) {
        mButtonStyle = buttonStyle;
        final Resources res = context.getResources();
        if (mButtonStyle == STYLE_LARGE) {
            setPadding(res.getDimensionPixelSize(2131165204), 
                    res.getDimensionPixelSize(2131165365), 
                    res.getDimensionPixelSize(2131165204), 
                    res.getDimensionPixelSize(2131165365));
            setMediumFont();
            setCompoundDrawablePadding(res.getDimensionPixelSize(2131165338));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165785));
            setGravity(Gravity.CENTER);
        } else {
            setPadding(res.getDimensionPixelSize(2131165205), 
                    res.getDimensionPixelSize(2131165365), 
                    res.getDimensionPixelSize(2131165204), 
                    res.getDimensionPixelSize(2131165367));
            // The large branch sets no text color, so white set here stays after switching to
            // STYLE_LARGE unless changed elsewhere.
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165787));
            setGravity(Gravity.CENTER);
        }
        
        setButtonState(mButtonState, isEnabled());
    }
}
