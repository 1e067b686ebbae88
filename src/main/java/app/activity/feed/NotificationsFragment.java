/*
 * Hosts two tabs, notifications and activity, in a view pager under a tab header that slides with
 * scrolling. onCreateView inflates the layout, builds the pager adapter and hides the header and
 * pager behind a spinner. The first onStart after a view is created builds both feed fragments
 * with their argument bundles, reveals the pager and selects the tab named by the "tab_name"
 * argument. onDestroyView clears the adapter and resets started, so a recreated view builds its
 * tabs again; hide, show, start and stop are forwarded to the adapter.
 */
package app.activity.feed;

import app.feed.NotificationFeedFragment;
import app.ui.base.FancyFragment;
import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyTabView;
import com.zallavia.app.widgets.FancyTabViewPagerAdapter;
import com.zallavia.app.widgets.FancyViewPager;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable;
import com.zallavia.app.widgets.feed.FeedFragment;

import java.lang.ref.WeakReference;

public class NotificationsFragment extends FancyFragment {
    public View root;
    public View headerContainer;
    public FancyTabView tabView;
    public FancyViewPager viewPager;
    public FancyTabViewPagerAdapter pagerAdapter;
    public ProgressSpinner progressSpinner;
    public ToolbarScrollTopAttachable toolbarScrollTop;
    /**
     * False until onStart builds the tabs for the current view, and reset in onDestroyView.
     */
    public boolean started = false;

    @Override
    public boolean useFullHeight()
    {
        return true;
    }
    
    @Override
    public boolean useFancyLogoTitle()
    {
        return false;
    }
    
    @Override
    public String getActionBarTitle(Resources resources, Bundle args)
    {
        return resources.getString(2131755798);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClickFancyLogoView()
    {
        // Does nothing before the view exists or before any tab has been added.
        if (null == pagerAdapter || null == viewPager || pagerAdapter.getFragmentCount() <= 0)
            return;

        // Tapping the logo scrolls the visible tab's list back to the top, but only when that page
        // is a FeedFragment with a list view.
        Fragment f = pagerAdapter.getFragment(viewPager.getDisplayedPage());
        if (f instanceof FeedFragment) {
            FeedFragment ff = (FeedFragment)f;
            if (null != ff && null != ff.getListView()) {
                ff.getListView().smoothScrollToPosition(0);
            }
        }        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        setHasOptionsMenu(true);
        
        // Inflated without a parent; a null result makes onCreateView return null and skip all
        // lookups.
        root = inflater.inflate(2131492989, null);
        if (null == root) {
            return null;
        }
        
        headerContainer = root.findViewById(R.id.header_container);
        progressSpinner = (ProgressSpinner)root.findViewById(R.id.progress_spinner);
        tabView = (FancyTabView)root.findViewById(R.id.tabview);
        viewPager = (FancyViewPager)root.findViewById(R.id.viewpager);
        viewPager.setDividerType(1);
        pagerAdapter = new FancyTabViewPagerAdapter(getActivity(), this, tabView, viewPager, true);
        
        // Header and pager stay hidden, with the spinner showing, until onStart has added the
        // tabs.
        headerContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        progressSpinner.setVisibility(View.VISIBLE);
        
        tabView.setViewPager(viewPager);
        
        View hiddenContainer = root.findViewById(R.id.tabview_container);
        // The scroll helper moves the tab container; onStart hands it to both child fragments so
        // their scrolling drives it. Its overlay height is 2 dp converted to pixels.
        toolbarScrollTop = new ToolbarScrollTopAttachable(getFancyActivity(), hiddenContainer);
        toolbarScrollTop.setSlideDownOnlyOnTop(false).setOverlayHeight(DeviceUtils.dpToPx(2.0F)).setOverlappedMoving(true).setMinVisibleView(hiddenContainer);
        // Held through a WeakReference so the helper does not keep this fragment reachable.
        toolbarScrollTop.setAttachedFragment(new WeakReference<Fragment>(this));

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Tabs belong to the destroyed view; with started reset, the next onStart rebuilds them.
        if (null != pagerAdapter)
            pagerAdapter.clear();
        started = false;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding releases the adapter's resources. Showing reapplies the toolbar layout, passing
        // the translucency flag in two places, and restores the current tab's resources.
        if (hidden) {
            if (null != pagerAdapter)
                pagerAdapter.hideAllResources();
        }
        else {
            FancyActivity activity = (FancyActivity)getActivity();
            boolean translucentActionBar = useTranslucentActionBar();
            activity.applyToolbarLayout(true,
                    translucentActionBar,
                    useToolbarShadow(),
                    translucentActionBar);
            if (null != pagerAdapter)
                pagerAdapter.showResourcesCurrentTab();
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // The started flag limits tab creation to the first onStart of each view. Later starts only forward to
        // the adapter below.
        if (!started) {
            started = true;
            // Tabs are only built while the fragment is attached; started is set either way.
            if (isAdded()) {
                // Clearing first keeps the two tabs from being added twice to the adapter.
                pagerAdapter.clear();
                Bundle notificationListFragmentArgs = new Bundle();

                notificationListFragmentArgs.putBoolean("need_refresh_menu", false);
                notificationListFragmentArgs.putBoolean("swipe_to_refresh_enabled", true);
                // The notifications tab uses table_type 0 and the activity tab uses 2; both enable
                // swipe to refresh and leave tap-to-top off.
                notificationListFragmentArgs.putInt("table_type", 0);
                notificationListFragmentArgs.putBoolean("install_tap_actionbar_to_top", false);
                notificationListFragmentArgs.putBoolean("is_my_notification", true);
                NotificationFeedFragment notificationListFragment = new NotificationFeedFragment();
                notificationListFragment.setArguments(notificationListFragmentArgs);
                notificationListFragment.setTopAttachable(toolbarScrollTop);
                pagerAdapter.addTab("notification", notificationListFragment, getString(2131755677).toUpperCase());

                Bundle activityListFragmentArgs = new Bundle();
                activityListFragmentArgs.putInt("feedstyle", 1);
                activityListFragmentArgs.putBoolean("need_refresh_menu", false);
                activityListFragmentArgs.putBoolean("swipe_to_refresh_enabled", true);
                activityListFragmentArgs.putInt("table_type", 2);
                activityListFragmentArgs.putBoolean("install_tap_actionbar_to_top", false);
                MixedFeedFragment activityListFragment = new MixedFeedFragment();
                activityListFragment.setArguments(activityListFragmentArgs);
                activityListFragment.setTopAttachable(toolbarScrollTop);
                // The activity tab keeps a weak back-reference to this host.
                activityListFragment.hostRef = new WeakReference<NotificationsFragment>(this);
                pagerAdapter.addTab("activity", activityListFragment, getString(2131755674).toUpperCase());

                headerContainer.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.GONE);
                
                
                Bundle args = getArguments();
                // With no arguments or no "tab_name", null is passed to setSelectedTab.
                pagerAdapter.setSelectedTab(args == null ? null : args.getString("tab_name"));
            }
        }

        // Runs on every start, not just the first, so the adapter sees each lifecycle start.
        if (null != pagerAdapter)
            pagerAdapter.onStart(this);
    }

    @Override
    public void onStop() {
        // The adapter is stopped before the fragment's own onStop runs.
        if (null != pagerAdapter)
            pagerAdapter.onStop(this);
        super.onStop();
    }
}
