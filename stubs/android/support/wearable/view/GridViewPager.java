// Stand-in for the wear UI support library's page grid: a plain frame layout.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
