/*
 * Completes the first display of ListDetailFragment: once the header slide-in ends, it adds the
 * feed tab, empty when num_collection is 0, shows the pager and moves it to its first page.
 */
package app.feed;

import android.view.View;
import android.view.animation.Animation;

public class ReloadAfterAnimationListener implements Animation.AnimationListener {

  public final ListDetailFragment fragment;

  public ReloadAfterAnimationListener(ListDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // fragment.list was set by loadList's callback before the animation began, so it is not null
    // here.
    this.fragment.addFeedTab(this.fragment.list.getInt("num_collection") == 0);
    this.fragment.viewPager.setVisibility(View.VISIBLE);
    this.fragment.viewPager.setDisplayedPage(0);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }
}
