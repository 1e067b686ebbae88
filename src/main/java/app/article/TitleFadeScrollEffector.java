/*
 * Scroll effector that fades the activity toolbar in as the split title scrolls up. After the base
 * update, it maps the title's relative top to an alpha from 0 to 255 across one action bar inset.
 */
package app.article;

import android.view.View;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ExtendedScrollable;

public class TitleFadeScrollEffector extends ExtendedScrollEffector {

    public final FancyActivity activity;

    public TitleFadeScrollEffector(ArticleFragment host, FancyActivity activity, View extScrollView, ExtendedScrollable extScrollable, FancyActivity scrollActivity) {
        super(activity, extScrollView, extScrollable);
        // The activity given to super is not kept; toolbar alpha changes go to scrollActivity.
        this.activity = scrollActivity;
    }

    @Override
    public ExtendedScrollEffector update() {
        super.update();
        int rtop = mSplitTitleManager.getRelativeTop();

        if (rtop == -99999) {
            activity.setToolbarAlpha(0, true);
        } else {
            int y = activity.getStatusBarHeight();
            int h = activity.getActionBarInset();
            // y is how far the title top has passed a line half an inset below the bars, e.g.
            // status 24, inset 56 and top 80 give 24+56+28-80 = 28 and alpha 28*255/56 = 127.
            y = y + h + (h / 2) - rtop;
            if (y < 0) {
                activity.setToolbarAlpha(0, true);
            } else if (y > h) {
                activity.setToolbarAlpha(255, true);
            } else {
                activity.setToolbarAlpha(y * 255 / h, true);
            }
        }
        return this;
    }
}
