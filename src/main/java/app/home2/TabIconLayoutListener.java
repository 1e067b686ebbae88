/*
 * Repositions the home activity's badge whenever the bottom navigation is laid out. It anchors the
 * badge to the icon of the item at index 3, offsetting it from that item's centre by a quarter of
 * the icon width, less a small fixed margin. It does nothing until the activity has a badge.
 */
package app.home2;

import app.ui.util.DeviceUtils;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewInner;
import com.zallavia.app.activities.home.TabHomeActivity;

public class TabIconLayoutListener implements View.OnLayoutChangeListener {
    public final TabHomeActivity activity;

    public TabIconLayoutListener(TabHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(activity.badge == null) {
            return;
        }

        View yourView = activity.bottomNavigation.getBottomNavigationItemView(3);
        BottomNavigationViewInner bve = activity.bottomNavigation;
        ImageView iconView = null;
        try {
            // The item's icon view is reached by reflection through getField. If that fails,
            // iconView stays null and the badge offset is not changed.
            iconView = (ImageView) bve.getField(BottomNavigationItemView.class, bve.getBottomNavigationItemView(3), "icon");
        } catch (Exception e) {
            // icon field not reachable; leave the badge where it is
        }
        if (yourView != null && iconView != null) {
            // Half the item width plus a quarter of the icon width, minus dpToPx(4). For an item
            // 120 wide, an icon 48 wide and dpToPx(4) of 8, this gives 60 + 12 - 8 = 64.
            float iconOffset = yourView.getWidth()/2f + iconView.getWidth()/4f - DeviceUtils.dpToPx(4.0f);
            activity.badge.setGravityOffset(iconOffset, DeviceUtils.dpToPx(1.0f), false);
        }
    }
}
