/*
 * ScrollView that, on each scroll change, runs a handler when less than one viewport height of
 * content remains below the view. It then walks its view tree and tells every StatusProvider
 * whether any part of it is visible.
 */
package com.zallavia.app.widgets;

import app.ui.base.StatusProvider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class SensitiveScrollView extends ScrollView
{
    public Rect bounds = new Rect();
    public Runnable mOnAlmostBottom = null;
    
    private void scan(ViewGroup group, Rect visibleBounds)
    {
        int count = group.getChildCount();

        for (int i = 0; i < count; i++)
        {
            View view = group.getChildAt(i);
            // A provider ends the descent, so its own children are not scanned.
            if (view instanceof StatusProvider)
            {
                StatusProvider dv = ((StatusProvider) view);
                // getLocalVisibleRect writes each view's visible part into visibleBounds, so the
                // scroll rect passed in serves only as scratch space.
                if (view.getLocalVisibleRect(visibleBounds))
                {
                    dv.onViewVisible();
                }
                else
                {
                    dv.onViewInvisible();
                }
            }
            else if (view instanceof ViewGroup)
            {
                scan((ViewGroup) view, visibleBounds);
            }
        }
    }

    public SensitiveScrollView(Context context)
    {
        super(context);
    }
    

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
    	try {
	    	if ( mOnAlmostBottom != null && getChildCount() > 0 ) {
	    		View child = getChildAt(getChildCount() - 1);
	    		// Distance from the viewport bottom to the last child's bottom: child bottom 3000,
	    		// height 800 and scrollY 1500 give 700, under 800, so the handler runs, and it
	    		// runs again on each later scroll in that range.
	    		int diff = child.getBottom() - (getHeight() + getScrollY());
	    		
    			// if there are less than 1 window of distance -- notify
    			if ( diff < getHeight() ) {
    				mOnAlmostBottom.run();
    			}
    		}
    	}
    	catch (Throwable t2) { t2.printStackTrace(); }
    	
        super.onScrollChanged(l, t, oldl, oldt);
        
        bounds.left = l;
        bounds.top = t;
        bounds.right = l + this.getWidth();
        bounds.bottom = t + this.getHeight();

        this.scan(this, bounds);
    }

    public void scan()
    {
        this.scan(this, bounds);
    }
    
    public void setOnAlmostBottomHandler(Runnable handler) {
    	mOnAlmostBottom = handler;
    }
}
