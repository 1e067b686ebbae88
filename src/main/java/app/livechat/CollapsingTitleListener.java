/*
 * Shows the title on a collapsing toolbar only while the app bar is fully collapsed, and blanks it
 * otherwise.
 */
package app.livechat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CollapsingTitleListener implements AppBarLayout.OnOffsetChangedListener {
    public final CollapsingToolbarLayout layout;
    public final String title;
    public boolean titleShown = false;
    public int scrollRange = -1;

    public CollapsingTitleListener(LiveChatFragment fragment, CollapsingToolbarLayout layout, String title){
        this.layout = layout;
        this.title = title;
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The total scroll range is read once, on the first offset change, and then cached; -1
        // marks it as not yet read.
        if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // AppBarLayout offsets run from 0 downward, so the sum is 0 only at full collapse, e.g. a
        // range of 300 with an offset of -300.
        if (scrollRange + i == 0) {
            layout.setTitle(title);
            titleShown = true;
        } else if (titleShown) {
            layout.setTitle(" ");
            titleShown = false;
        }
    }
}
