/*
 * Forwards a completed pull-to-refresh swipe to the fragment as a cleared reload with the swipe
 * indicator, without finishing the activity on error.
 */
package app.ui.base;

import com.zallavia.app.widgets.extscroll.OnSwipeToActionListener;

public class SwipeActionListener implements OnSwipeToActionListener {

    public final BaseScrollFragment fragment;

    public SwipeActionListener(BaseScrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFullSwiped() {
        fragment.requestData(true, BaseScrollFragment.SPINNER_SWIPE, false);
    }
}
