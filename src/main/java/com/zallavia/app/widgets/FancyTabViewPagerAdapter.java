/*
 * Connects a FancyViewPager, and optionally a FancyTabView, to a list of child fragments of a
 * parent fragment, each hosted in its own FrameLayout page. addTab creates the page frame and
 * records the fragment, but the fragment is attached to the parent's child FragmentManager only
 * later, on demand, when its page is prepared, selected, scrolled to the top or next to the shown
 * page. Three parallel lists and a key-to-position map share the tab position as their index and
 * are reset together by clear. Page and tab callbacks and the onStart/onStop hooks drive
 * ResourceController fragments through show, hide and scroll calls, many of them posted to the
 * pager's message queue.
 */
package com.zallavia.app.widgets;

import app.ui.state.ResourceController;
import app.ui.base.FancyFragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zallavia.app.common.FancyActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FancyTabViewPagerAdapter implements FancyViewPager.OnPageChangeListener, FancyTabView.OnTabSelectedListener {
	public static final String TAG = "FancyTabViewPagerAdapter";
	/**
	 * Index i in mFragments, mFragmentAdded and mViews describes the same tab; addTab appends to
	 * all three together.
	 */
	public ArrayList<Fragment> mFragments;
	/**
	 * Becomes true once the on-demand getFragment has attached the fragment at that index.
	 */
	public ArrayList<Boolean> mFragmentAdded;
	public ArrayList<View> mViews;
	public FancyViewPager mViewPager;
	public FancyTabView mTabView;
	public Context mContext;
	public Fragment mParentFragment;
	/**
	 * Next id handed to a page frame; it is incremented on each addTab, so frames in this adapter
	 * get distinct ids that fragment transactions can target.
	 */
	public int mNextViewId;
	public HashMap<String, Integer> mTabIndex;
	public boolean mUseResourceManagement;

	public FancyTabViewPagerAdapter(Context context, Fragment parentFragment, FancyTabView tabView, FancyViewPager viewPager, boolean useResourceManagement) {
		mContext = context;
		mParentFragment = parentFragment;
		mTabView = tabView;
		mViewPager = viewPager;
		mUseResourceManagement = useResourceManagement;
		
		mViewPager.setOnPageChangeListener(this);
		if (mTabView != null){
			mTabView.setOnTabSelectedListener(this);
			mTabView.setViewPager(mViewPager);
		}
		mNextViewId = 0x2710;
		// In the constructor mFragments is still null, so clear only creates the empty lists and
		// map.
		clear();
	}

	public int addTab(Fragment fragment, String title){
		// Uses the title as both key and label, with no image.
		return addTab(title, fragment, title, 0);
	}

	/**
	 * Detaches every attached fragment in one transaction and hides resources of
	 * ResourceController ones, then empties the tab view and replaces all lists, so positions
	 * restart at zero.
	 */
	public void clear(){
		if (mFragments != null){
			FragmentManager fragmentTransaction = mParentFragment.getChildFragmentManager();
			FragmentTransaction transaction = fragmentTransaction.beginTransaction();
			for (int i = 0; i < mFragments.size(); i++) {
				Fragment fragment = mFragments.get(i);
				if (fragment.isAdded()) {
					transaction.remove(fragment);
					if (fragment instanceof ResourceController) {
						((ResourceController) fragment).hideResources();
					}
				}
			}
			transaction.commitAllowingStateLoss();
		}
		if (mTabView != null) {
			mTabView.clearTabs();
		}
		mFragments = new ArrayList<Fragment>();
		mFragmentAdded = new ArrayList<Boolean>();
		mViews = new ArrayList<View>();
		mTabIndex = new HashMap<String, Integer>();
	}
	
	/**
	 * No bounds check here: an out-of-range position throws from ArrayList, unlike the private
	 * overload.
	 */
	public Fragment getFragment(int position){
		return mFragments.get(position);
	}
	
	/**
	 * Returns null for an out-of-range position, or for an unattached fragment when onDemand is
	 * false; with onDemand true it first attaches the fragment into its page frame, provided the
	 * parent fragment is itself added.
	 */
	private Fragment getFragment(int position, boolean onDemand){
		if (mFragments == null) return null;
		if (position < 0 || position >= mFragments.size()) return null;
		Fragment fragment = mFragments.get(position);
		if (!mFragmentAdded.get(position)){
			if (!onDemand) return null;
			if (!mParentFragment.isAdded()) return null;
			int viewId = mViews.get(position).getId();
			FragmentManager fragmentTransaction = mParentFragment.getChildFragmentManager();
			FragmentTransaction transaction = fragmentTransaction.beginTransaction();
			transaction.add(viewId, fragment);
			transaction.commitAllowingStateLoss();
			// Running pending transactions synchronously attaches the fragment before
			// startManageResources runs and before the flag marks it added.
			mParentFragment.getChildFragmentManager().executePendingTransactions();
			
			if (mUseResourceManagement && fragment instanceof ResourceController){
				((ResourceController) fragment).startManageResources();
			}
			mFragmentAdded.set(position, true);
		}
		return fragment;
	}
	
	public int getFragmentCount(){
		if (mFragments == null) return 0;
		return mFragments.size();
	}
	
	private ResourceController getResourceManageable(int position, boolean onDemand){
		Fragment fragment = getFragment(position, onDemand);
		if (fragment != null && fragment instanceof ResourceController){
			return (ResourceController)fragment;
		}
		return null;
	}
	
	/**
	 * Linear search so that a null key can match a null entry; an unknown key yields 0, the same
	 * as the first tab.
	 */
	public int getTabIndex(String key){
		Set<String> keys = mTabIndex.keySet();
		for (String eachKey:keys){
			if (key == eachKey || (key != null && key.equals(eachKey))) return mTabIndex.get(eachKey);
		}
		return 0;
	}
	
	/**
	 * Reverse lookup by scanning the map; returns an empty string when no key maps to the
	 * position, and if several keys share a position the first found in HashMap order wins.
	 */
	public String getTabKey(int position){
		Set<String> keys = mTabIndex.keySet();
		for (String eachKey:keys){
			if (position == mTabIndex.get(eachKey)) return eachKey;
		}
		return "";
	}
	
	/**
	 * Passes onDemand false, so only fragments already attached are hidden and none is attached by
	 * this call.
	 */
	public void hideAllResources(){
		if (!mUseResourceManagement) return;
		for (int i = 0; i < mFragments.size(); i++) {
			ResourceController resourceManageable = getResourceManageable(i, false);
			if (resourceManageable != null) {
				resourceManageable.hideResources();
			}
		}
	}
	
	public void onConfigureChanged(){
		// Deferred to the pager's message queue; only fragments already attached are repositioned.
		mViewPager.post(new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < mFragments.size(); i++) {
					ResourceController resourceManageable = getResourceManageable(i, false);
					if (resourceManageable != null) {
						resourceManageable.repositionTopAttachable(false);
					}
				}
			}
		});
	}

	@Override
	public void onHide(final View view, final int position) {
		mViewPager.post(new Runnable(){
			@Override
			public void run() {
				ResourceController resourceManageable = getResourceManageable(position, false);
				if (resourceManageable != null) {
					resourceManageable.hideDialogs();
				}
			}
		});	
	}
	
	@Override
	public void onPrepare(final View view, int position) {
		// Attaches the fragment on demand, then prepares and shows its resources right away rather
		// than posting.
		ResourceController resourceManageable = getResourceManageable(position, true);
		if (resourceManageable != null){
			resourceManageable.prepareResources();
			resourceManageable.showResources();
		}
	}

	@Override
	public void onShow(final View view, final int position) {
		mViewPager.post(new Runnable(){
			@Override
			public void run() {
				if (mUseResourceManagement) {
					for (int i = 0; i < mFragments.size(); i++) {
						// Without a tab view the shown page is attached on demand here; with a tab
						// view, onTabSelected attaches it.
						ResourceController resourceManageable = getResourceManageable(i, (i == position && mTabView == null) ? true : false);
						if (resourceManageable != null){
							if (i == position){
								resourceManageable.showResources();
							} else if (Math.abs(i - position) > 0){
								resourceManageable.hideResources();
							}
						}
					}
				} else {
					ResourceController resourceManageable = getResourceManageable(position, false);
					if (resourceManageable != null) {
						resourceManageable.showResources();
					}
				}
			}
			
		});
		
		// After 500 ms both neighbours are attached in advance; at position 0 the call for -1 just
		// returns null, as does the one past the last page.
		mViewPager.postDelayed(new Runnable(){
			@Override
			public void run() {
				getFragment(position+1, true);
				getFragment(position-1, true);
			}
		}, 500);
		
	}

	/**
	 * Installs a toolbar click listener that scrolls the current tab's fragment to the top, then
	 * shows the current tab's resources; onStop removes the listener again.
	 */
	public void onStart(final FancyFragment fancyFragment) {
		FancyActivity fancyActivity = fancyFragment.getFancyActivity();
		if (fancyActivity != null){
			final ViewGroup toolbar = fancyActivity.getToolbar();
			if (toolbar != null){
				toolbar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The listener stays on the toolbar until onStop, so clicks arriving after
						// the fragment is detached are ignored.
						if (!fancyFragment.isAdded()) return;
						int position;
						if (mTabView != null){
							position = mTabView.getSelectedIndex();
						} else {
							position = mViewPager.getDisplayedPage();
						}
						if (position >= 0 && position < mFragments.size()){
							ResourceController resourceManageable = getResourceManageable(position, false);
							if (resourceManageable != null) {
								resourceManageable.scrollToTop();
							}
						}
					}
				});
			}
		}
		showResourcesCurrentTab();
	}
	
	public void onStop(final FancyFragment fancyFragment){
		FancyActivity fancyActivity = fancyFragment.getFancyActivity();
		if (fancyActivity != null){
			ViewGroup toolbar = fancyActivity.getToolbar();
			if (toolbar != null){
				toolbar.setOnClickListener(null);
			}
		}
		hideAllResources();
	}

	@Override
	public void onTabSelected(final View view, final int position) {
		mViewPager.post(new Runnable(){
			@Override
			public void run() {
				if (getFragmentCount() == 0) return;
				ResourceController resourceManageable = getResourceManageable(position, true);
				// The fragment is attached even when resource management is off; only the
				// showResources call depends on the flag.
				if (mUseResourceManagement && resourceManageable != null) {
					resourceManageable.showResources();
				}
			}
		});
	}
	
	public void setSelectedTab(String key){
		setSelectedTab(key, false);
	}

	public void setSelectedTab(String key, boolean forceScrollToTop){
		if (mTabIndex == null) return;
		// A null or unknown key selects tab 0. The bound below is the number of added fragments.
		int index = mTabIndex.get(key) == null || key == null ? 0 : mTabIndex.get(key);
		// Example: with three fragments, a key mapped to 5 falls back to 0.
		if (index < 0 || index >= getFragmentCount()) index = 0;
		if (mTabView != null){
			mTabView.setSelectedIndex(index);
		} else {
			mViewPager.setDisplayedPage(index);
		}
		if (mUseResourceManagement) {
			if (forceScrollToTop){
				// Attaches on demand so a tab that was never shown can still be scrolled to the
				// top.
				ResourceController resourceManageable = getResourceManageable(index, true);
				if (resourceManageable != null) {
					resourceManageable.scrollToTop();
				}
			}
		}
	}

	/**
	 * Takes the tab view's selection when present, else the pager's page; it does not attach, so a
	 * tab not yet attached gets no call.
	 */
	public void showResourcesCurrentTab(){
		int position;
		if (mTabView != null){
			position = mTabView.getSelectedIndex();
		} else {
			position = mViewPager.getDisplayedPage();
		}
		ResourceController resourceManageable = getResourceManageable(position, false);
		if (resourceManageable != null){
			resourceManageable.showResources();
		}
	}
	public int addTab(String id, Fragment tab, String label){
		return addTab(id, tab, label, 0);
	}
	
	public int addTab(String id, Fragment tab, String label, int imageId){
		// Example: the first addTab after construction uses the constructor's starting id, and the
		// next call uses that value plus one.
		int viewId = mNextViewId++;
		FrameLayout frame = new FrameLayout(mContext);
		frame.setId(viewId);
		mViews.add(frame);
		int position;
		if (mTabView != null){
			// The tab view supplies the position; without it the whole page array is rebuilt and
			// pushed to the pager, so the new frame is last.
			position = mTabView.addTab(label, frame, imageId);
		} else {
			position = mViews.size() - 1;
			View[] views = new View[mViews.size()];
			mViews.toArray(views);
			mViewPager.setPageViews(views);
		}
		mFragments.add(tab);
		mFragmentAdded.add(false);
		// Reusing an id overwrites its earlier mapping, while the earlier fragment stays in the
		// lists.
		mTabIndex.put(id, position);
		return position;
	}
}
