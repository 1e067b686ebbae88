/*
 * Hosts screens in a content frame under a toolbar, and manages the toolbar's and status bar's
 * translucency, optional left and right drawers, slide transitions, a forced locale and the
 * fan-out of activity results. showFragment and both setContentView overloads put content into
 * contentFrame, building a bare frame first when no layout has been bound. For FancyFragment
 * content, showFragment reads the fragment's layout wishes and passes them to applyToolbarLayout
 * and setupDrawer. The toolbar's look goes through setToolbarAlpha, which the fade and animate
 * methods call on each frame; its last value is kept in toolbarAlpha and reapplied by
 * restoreToolbarState. bindViews must run after a layout is set, because every view field comes
 * from findViewById and stays null when the layout lacks that id.
 */
package com.zallavia.app.common;

import app.ui.base.FancyFragment;
import app.ui.base.GoogleWalletHelper;
import app.data.UserParser;
import lib.app.core.screens.result.ResultFragment;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;
import app.ui.util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.widgets.CodeLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fields are public and mutable; the drawer listener and the animation inner classes read and
 * write them directly from their UI callbacks.
 */
public class FancyActivity extends AppCompatActivity {

	/**
	 * Read from the "UpToBack" intent extra in onCreate; when true, returnToHome only finishes
	 * instead of launching a home screen.
	 */
	public boolean upToBack = false;
	/**
	 * Set by onBackPressed and cleared in onResume, so onPause plays the slide-back animation only
	 * when the screen is left through back.
	 */
	public boolean backPressed = false;
	/**
	 * On API 21 and above, makes onBackPressed and finishAfterTransition call plain finish()
	 * instead of the framework's transition-based path.
	 */
	public boolean finishOnTransition = false;
	/**
	 * Set by every overridePendingTransition call and reset at the end of onCreate, so the entry
	 * animation chosen there does not stop onPause from adding the back animation.
	 */
	public boolean transitionOverridden = false;
	public GoogleWalletHelper googleClient = null;
	public DrawerLayout drawerLayout;
	public ViewGroup leftDrawer;
	public ViewGroup rightDrawer;
	public ActionBarDrawerToggle drawerToggle;
	/**
	 * Last alpha passed to setToolbarAlpha. It is stored before clamping, so it may lie outside
	 * 0..255.
	 */
	public int toolbarAlpha = 255;
	/**
	 * Copied from the shown FancyFragment by showFragment.
	 */
	public FancyFragment.WindowInsetsMode systemWindowsMode = FancyFragment.WindowInsetsMode.USE_TRANSPARENT;
	public boolean hasLeftDrawer = false;
	public boolean hasRightDrawer = false;
	/**
	 * 0 when the right drawer is closed, 1 when it is open, and the slide fraction in between;
	 * every change is followed by an options-menu invalidation.
	 */
	public float rightDrawerOffset = 0.0F;

	/**
	 * Cached toolbar height, where 0 means "not computed yet"; onConfigurationChanged clears it.
	 */
	public int actionBarInset = 0;
	public int statusBarHeight = 0;
	/**
	 * Forced locale from applyLocale; when non-null, onConfigurationChanged applies it again.
	 */
	public Locale locale = null;

	public ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

	/**
	 * Swaps in a fragment as the screen's content. With a bound layout it clears contentFrame and
	 * replaces the fragment inside it; without one it first creates a bare FrameLayout as the
	 * whole content view. In both branches a FancyFragment's layout wishes are then applied.
	 */
	public void showFragment(Fragment content) {
		// Content placed above the toolbar by an earlier screen is removed and hidden so it does
		// not stay over the new screen.
		if (contentFrameOverToolbar != null) {
			contentFrameOverToolbar.removeAllViews();
			contentFrameOverToolbar.setVisibility(View.GONE);
		}

		if (contentFrame != null) {
			if (content instanceof FancyFragment) {
				// The frame takes the fragment's background colour before the transaction is
				// committed.
				contentFrame.setBackgroundColor(((FancyFragment)content).getBackgroundColor(this.getResources()));
			}
			contentFrame.removeAllViews();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, content);
			// commitAllowingStateLoss lets this run even after onSaveInstanceState, at the cost
			// that the change can be lost if that state is restored.
			transaction.commitAllowingStateLoss();
			if (content instanceof FancyFragment) {
				FancyFragment fragment = (FancyFragment)content;
				systemWindowsMode = fragment.fitsSystemWindows();
				blendedTitleText = fragment.useBlendedTitleTextColor();
				// In USE_TRANSPARENT mode, fitsSystemWindows follows the translucent-action-bar
				// flag. In the other branch it is true only for mode TRUE, so every other mode
				// gives false.
				if (fragment.fitsSystemWindows() == FancyFragment.WindowInsetsMode.USE_TRANSPARENT) {
					applyToolbarLayout(
						fragment.useFullHeight(),
						fragment.useTranslucentActionBar(),
						fragment.useToolbarShadow(),
						fragment.useTranslucentActionBar());
				} else {
					applyToolbarLayout(
						fragment.useFullHeight(),
						fragment.useTranslucentActionBar(),
						fragment.useToolbarShadow(),
						fragment.fitsSystemWindows() == FancyFragment.WindowInsetsMode.TRUE);
				}
				// The fragment's right drawer layout id; a value of 0 or below means no right
				// drawer.
				setupDrawer(fragment.getRightDrawerLayout());
			}
		} else {
			// No layout is bound: this frame, with id content_frame, becomes the entire content
			// view, and bindViews then looks the view fields up again in that tree.
			contentFrame = new FrameLayout(this);
			contentFrame.setId(R.id.content_frame);
			super.setContentView(contentFrame);
			bindViews();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// add instead of replace, because the new frame holds no fragment yet.
			transaction.add(R.id.content_frame, content);
			transaction.commitAllowingStateLoss();
			if (content instanceof FancyFragment) {
				FancyFragment fragment = (FancyFragment)content;
				systemWindowsMode = fragment.fitsSystemWindows();
				blendedTitleText = fragment.useBlendedTitleTextColor();
				if (fragment.fitsSystemWindows() == FancyFragment.WindowInsetsMode.USE_TRANSPARENT) {
					applyToolbarLayout(
						fragment.useFullHeight(),
						fragment.useTranslucentActionBar(),
						fragment.useToolbarShadow(),
						fragment.useTranslucentActionBar());
				} else {
					applyToolbarLayout(
						fragment.useFullHeight(),
						fragment.useTranslucentActionBar(),
						fragment.useToolbarShadow(),
						fragment.fitsSystemWindows() == FancyFragment.WindowInsetsMode.TRUE);
				}
				setupDrawer(fragment.getRightDrawerLayout());
			}

		}
	}

	public View contentFrameContainer;
	public FrameLayout contentFrame;
	public FrameLayout contentFrameOverToolbar;
	public View contentOverlayFrame;
	public View contentTopShadowFrame;
	public View contentTopShadow;
	public View toolbarContainer;
	public View toolbarBackground;
	public View toolbarShadow;
	public Toolbar toolbar;

	/**
	 * Reads every view field again by id, leaving null any field whose id the current layout
	 * lacks, which is why most users of these fields check for null. The toolbar field is not
	 * refreshed here; getToolbar finds and caches it on its own.
	 */
	public final void bindViews() {
		drawerLayout = (DrawerLayout)findViewById(com.zallavia.app.R.id.drawer_layout);
		leftDrawer = (ViewGroup)findViewById(com.zallavia.app.R.id.left_drawer);
		rightDrawer = (ViewGroup)findViewById(com.zallavia.app.R.id.right_drawer);
		contentFrameContainer = findViewById(com.zallavia.app.R.id.content_frame_container);
		contentFrame = (FrameLayout)findViewById(com.zallavia.app.R.id.content_frame);
		contentFrameOverToolbar = (FrameLayout)findViewById(com.zallavia.app.R.id.content_frame_over_toolbar);
		contentOverlayFrame = findViewById(com.zallavia.app.R.id.content_overlay_frame);
		contentTopShadowFrame = findViewById(com.zallavia.app.R.id.content_top_shadow_frame);
		contentTopShadow = findViewById(com.zallavia.app.R.id.content_top_shadow);
		toolbarContainer = findViewById(com.zallavia.app.R.id.toolbar_container);
		toolbarBackground = findViewById(com.zallavia.app.R.id.toolbar_background);
		toolbarShadow = findViewById(com.zallavia.app.R.id.toolbar_shadow);
	}

	/**
	 * Turns drawers on or off. The left drawer needs a leftDrawer view and hasLeftDrawerContent()
	 * returning true; the right drawer needs a rightDrawer view and an id above 0. With neither,
	 * drawers are locked closed and the toggle is dropped, so a later call that does enable a
	 * drawer builds a new toggle.
	 */
	public final void setupDrawer(int rightLayoutId) {
		if (drawerLayout == null) {
			return;
		}

		// The shadow drawable is set only for the START edge.
		Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), com.zallavia.app.R.drawable.drawer_shadow);
		drawerLayout.setDrawerShadow(shadow, Gravity.START);

		hasLeftDrawer = leftDrawer != null && hasLeftDrawerContent();
		hasRightDrawer = rightDrawer != null && rightLayoutId > 0;
		if (!hasRightDrawer && !hasLeftDrawer) {
			if (rightDrawer != null) {
				rightDrawer.removeAllViews();
			}
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.setDrawerListener(null);
			drawerToggle = null;
			return;
		}

		if (hasRightDrawer) {
			// The right drawer is emptied before inflating, so repeated calls do not stack copies
			// of the layout.
			rightDrawer.removeAllViews();
			getLayoutInflater().inflate(rightLayoutId, rightDrawer);
		} else {
			if (rightDrawer != null) {
				rightDrawer.removeAllViews();
			}
		}

		// One toggle is built and reused for as long as at least one drawer stays enabled.
		if (drawerToggle == null) {
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.navigation_drawer_open,
					R.string.navigation_drawer_close) {
				public float lastOffset = 0.0F;
				/**
				 * Called when a drawer has settled in a completely open state.
				 */
				@Override
				public void onDrawerOpened(View drawerView) {
					// Invalidation makes the options menu be prepared again with the new
					// rightDrawerOffset.
					if (drawerView == rightDrawer) {
						rightDrawerOffset = 1f;
					}
					supportInvalidateOptionsMenu();
				}

				/**
				 * Called when a drawer has settled in a completely closed state.
				 */
				@Override
				public void onDrawerClosed(View drawerView) {
					if (contentOverlayFrame != null) {
						contentOverlayFrame.setVisibility(View.GONE);
					}

					if (drawerView == rightDrawer) {
						rightDrawerOffset = 0f;
					}
					supportInvalidateOptionsMenu();
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Passing 0 to the toggle keeps its drawer icon from morphing into an arrow
					// while a drawer slides; the real offset is used below.
					super.onDrawerSlide(drawerView, 0f);
					// Offsets outside 0..1 are ignored.
					if (slideOffset < 0 || slideOffset > 1) {
						return;
					}

					if (hasLeftDrawer && drawerView == leftDrawer) {
						// Toolbar alpha minus 255 times the offset, floored at 0. For example,
						// toolbarAlpha 255 at offset 0.5 gives 127; toolbarAlpha 100 at offset 0.6
						// gives -53, which becomes 0.
						int newAlpha = Math.max(0, (int)(toolbarAlpha - (255 * slideOffset)));
						setStatusBarAlpha(newAlpha);
						if (contentOverlayFrame != null) {
							if (slideOffset == 0f) {
								contentOverlayFrame.setVisibility(View.GONE);
							} else {
								// The left drawer dims the whole content, toolbar area included
								// (top margin 0), with a dark scrim; the drawable alpha grows with
								// the slide, for example 127 at offset 0.5.
								ViewUtils.setTopMargin(contentOverlayFrame, 0);
								contentOverlayFrame.setVisibility(View.VISIBLE);
								contentOverlayFrame.setBackgroundColor(0xC0000000);
								contentOverlayFrame.getBackground().setAlpha((int) (255 * slideOffset));
							}
						}
					} else if (hasRightDrawer && drawerView == rightDrawer) {
						// The content is pushed left by the drawer width times the offset; a 300
						// px drawer at 0.5 moves it by -150 px.
						contentFrame.setTranslationX(-(rightDrawer.getWidth() * slideOffset));
						if (contentOverlayFrame != null) {
							if (slideOffset == 0f) {
								contentOverlayFrame.setVisibility(View.GONE);
							} else {
								int inset = getActionBarInset();
								// This overlay starts below the toolbar: the container's top
								// margin (0 or negative when scrolled) plus the toolbar height,
								// floored at 0. For example, margin -40 with height 168 gives 128.
								ViewUtils.setTopMargin(contentOverlayFrame, Math.max(0, getToolbarTopMargin() + inset));
								contentOverlayFrame.setVisibility(View.VISIBLE);
								contentOverlayFrame.setBackgroundColor(0x80000000);
								contentOverlayFrame.getBackground().setAlpha((int) (255 * slideOffset));
							}
						}
						rightDrawerOffset = slideOffset;
						supportInvalidateOptionsMenu();
					}
				}
			};
			drawerLayout.setDrawerListener(drawerToggle);
		}
		if (!hasLeftDrawer && hasRightDrawer && getDrawerToggleDelegate() != null) {
			// hide the drawer indicator and show the theme's up indicator instead
			drawerToggle.setDrawerIndicatorEnabled(false);

			// With no delegate indicator the toggle takes the theme's up indicator, and
			// onConfigurationChanged re-reads it then.
			drawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());

			setSupportActionBar(getToolbar());
		}
		// A transparent scrim, because the listener draws its own dimming through
		// contentOverlayFrame.
		drawerLayout.setScrimColor(0x00000000);
		drawerLayout.setDrawerLockMode(hasLeftDrawer ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
		drawerLayout.setDrawerLockMode(hasRightDrawer ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		// Both drawers are closed after each setup, so a newly shown screen does not start with a
		// drawer open.
		drawerLayout.closeDrawer(Gravity.START);
		drawerLayout.closeDrawer(Gravity.END);
	}

	/**
	 * hideAnimating and showAnimating let fadeOutToolbar and animateToolbarAlpha decide, on a
	 * later frame, whether a call that interrupted the other's animation should run again.
	 */
	public boolean hideAnimating = false;
	/**
	 * Over 250 ms, moves the toolbar alpha from its current value to 0 and the status-bar alpha
	 * from its current value to 32, applying each frame through setToolbarAlpha and
	 * setStatusBarAlpha.
	 */
	public void fadeOutToolbar() {
		View view = toolbarContainer != null ? toolbarContainer : getToolbar();
		if (view == null) {
			return;
		}

		// A running animation is cleared first. The posted check runs on a later frame and repeats
		// the fade only if showAnimating is true and hideAnimating is false at that moment.
		if (view.getAnimation() != null) {
			view.clearAnimation();
			showAnimating = true;
			hideAnimating = false;
			// just try again
			view.post(new Runnable() {
				@Override
				public void run() {
					if (showAnimating && !hideAnimating) {
						fadeOutToolbar();
					}
				}
			});
		}
		showAnimating = false;

		// The start values are captured once, so every frame interpolates from the state at call
		// time and not from values the animation has already changed.
		final int startAlpha = toolbarAlpha;
		final int endAlpha = 0;
		final int statusStartAlpha = getStatusBarAlpha();
		final int statusEndAlpha = 32;
		// t is left untouched, so the view itself is not transformed; the Animation only serves as
		// a per-frame callback.
		Animation anim = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// Skipped when start and end are equal, so a channel already at its target is not
				// set again on every frame.
				if (startAlpha != endAlpha) {
					int alpha = UserParser.lerpInt(startAlpha, endAlpha, interpolatedTime);
					setToolbarAlpha(alpha, false);
				}

				if (statusStartAlpha != statusEndAlpha) {
					int alpha = UserParser.lerpInt(statusStartAlpha, statusEndAlpha, interpolatedTime);
					setStatusBarAlpha(alpha);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return false;
			}
		};
		anim.setDuration(250);
		view.startAnimation(anim);
	}

	/**
	 * The backgrounds are mutated once, before the first alpha change, so setting their alpha does
	 * not alter other drawables that share the same constant state.
	 */
	public boolean needsMutate = true;
	public boolean translucentActionBar = false;
	public boolean fullHeight = false;
	/**
	 * 0 means the primary colour has not been resolved yet; applyToolbarLayout resolves and caches
	 * it.
	 */
	public int primaryColor = 0;
	public boolean blendedTitleText = false;
	public boolean toolbarShadowVisible = true;

	/**
	 * Default passed by onCreate's custom-toolbar path.
	 */
	public boolean useToolbarShadow() {
		return false;
	}

	/**
	 * Stores the layout flags, sets content insets and picks the toolbar look. With full height or
	 * a translucent bar the content starts at the top under the toolbar; otherwise its top margin
	 * is the toolbar height, for example 168 px. A translucent bar ends at alpha 0, any other at
	 * 255 with the primary colour, and in both cases the scroll offset is reset to 0.
	 */
	public void applyToolbarLayout(boolean useFullHeight, boolean useTranslucentActionBar,
								   boolean useToolbarShadow, boolean fitsSystemWindows) {
		fullHeight = useFullHeight;
		translucentActionBar = useTranslucentActionBar;
		toolbarShadowVisible = useToolbarShadow;

		if (contentFrameContainer != null) {
			contentFrameContainer.setFitsSystemWindows(fitsSystemWindows);
		}
		if (contentTopShadowFrame != null) {
			contentTopShadowFrame.setFitsSystemWindows(fitsSystemWindows);
		}

		if (contentFrame != null) {
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)contentFrame.getLayoutParams();
			if (useFullHeight || useTranslucentActionBar) {
				layout.topMargin = 0;
			} else {
				layout.topMargin = DeviceUtils.getToolbarHeight(this, this);
			}
			contentFrame.setLayoutParams(layout);
		}

		Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			// An extended title container left by an earlier screen is removed from the toolbar.
			View extendedTitleLayout = toolbar.findViewById(R.id.toolbar_extended_title_container);
			if (extendedTitleLayout != null) {
				toolbar.removeView(extendedTitleLayout);
			}

			if (useTranslucentActionBar) {
				fadeToolbar(true);
			} else {
				// The theme's colorPrimary is used when it resolves to a reference or to
				// TYPE_FIRST_COLOR_INT; every other result, including a missing attribute, falls
				// back to R.color.fancy.
				if (primaryColor == 0) {
					TypedValue tv = new TypedValue();
					if (getTheme().resolveAttribute(com.zallavia.app.R.attr.colorPrimary, tv, true)) {
						if (tv.type == TypedValue.TYPE_REFERENCE) {
							primaryColor = getResources().getColor(tv.resourceId);
						} else if (tv.type == TypedValue.TYPE_FIRST_COLOR_INT) {
							primaryColor = tv.data;
						} else {
							primaryColor = getResources().getColor(R.color.fancy);
						}
					} else {
						primaryColor = getResources().getColor(R.color.fancy);
					}
				}
				toolbar.setBackgroundColor(primaryColor);
				fadeToolbar(false);
			}

			// reset any transforms from before
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
			layout.topMargin = 0;
			toolbar.setLayoutParams(layout);
		}
		if (toolbarContainer != null) {
			toolbarContainer.setVisibility(View.VISIBLE);
			// Offset 0 shows the toolbar fully and gives the right drawer a top padding of the
			// full toolbar height.
			applyScrollOffset(0);
		}
		if (toolbarShadow != null) {
			toolbarShadow.setVisibility(toolbarShadowVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The toolbar's own background and shadow are only fully on (at 255) or off; the gradual fade
	 * is carried by toolbarBackground, which gets the exact alpha and is hidden at 0. For example,
	 * alpha 128 gives toolbar background 0, toolbarBackground 128, extended title 0.5 and, with
	 * translucentStatusBar, a status alpha of 32 + 28544/255 = 143.
	 */
	public void setToolbarAlpha(int alpha, boolean translucentStatusBar) {
		// Stored before the early returns, so restoreToolbarState can reapply it later even if no
		// toolbar existed at this point.
		this.toolbarAlpha = alpha;
		Toolbar toolbar = getToolbar();
		if (toolbar == null) {
			return;
		}

		// Without a background there is nothing to fade, and the one-time mutate is not spent.
		if (toolbar.getBackground() == null) {
			return;
		}

		alpha = Math.min(alpha, 255);
		alpha = Math.max(0, alpha);

		if (needsMutate) {
			toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
			if (toolbarBackground != null) {
				toolbarBackground.setBackgroundDrawable(toolbarBackground.getBackground().mutate());
			}
			needsMutate = false;
		}

		toolbar.getBackground().setAlpha(alpha == 255 ? 255 : 0);
		int visibility = alpha == 255 ? View.GONE : View.VISIBLE;
		if (toolbarShadow != null) {
			toolbarShadow.getBackground().setAlpha(alpha == 255 ? 255 : 0);
		}
		// the top shadow is always hidden
		if (contentTopShadow != null) {
			contentTopShadow.getBackground().setAlpha(255 - alpha);
			contentTopShadow.setVisibility(visibility);
			contentTopShadow.setVisibility(View.GONE);
		}
		if (toolbarBackground != null) {
			toolbarBackground.getBackground().setAlpha(alpha);
			toolbarBackground.setVisibility(alpha == 0 ? View.GONE : View.VISIBLE);
		}
		if (contentTopShadowFrame != null) {
			contentTopShadowFrame.setVisibility(visibility);
		}
		View extendedTitleLayout = toolbar.findViewById(R.id.toolbar_extended_title_container);
		if (extendedTitleLayout != null) {
			extendedTitleLayout.setAlpha(alpha / (float)255);
		}
		// The blend weight is 1 - alpha/255: an opaque toolbar (255) gives colorPrimaryDark and a
		// transparent one gives bottom_text; alpha 128 gives a weight of about 0.5.
		if (blendedTitleText) {
			TypedValue tv = new TypedValue();
			int fromColor;
			getTheme().resolveAttribute(com.zallavia.app.R.attr.colorPrimaryDark, tv, true);
			fromColor = tv.data;
			int toColor = getResources().getColor(R.color.bottom_text);
			int color = ColorUtils.blendARGB(fromColor, toColor, 1f - (float)(alpha / 255.0));
			UserParser.tintToolbar(toolbar, color, this);
		}

		// Maps 0..255 onto 32..255, so the status bar never goes below 32.
		if (translucentStatusBar && Build.VERSION.SDK_INT >= 21) {
			setStatusBarAlpha(32 + (223 * alpha) / 255);
		}
	}

	/**
	 * Returns the top byte of the status bar colour, and 255 below API 21 or without a window. The
	 * unsigned shift matters: 0x80123456 >>> 24 is 128, while a signed shift would give a negative
	 * number.
	 */
	public int getStatusBarAlpha() {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			if (window == null) {
				return 255;
			}
			return window.getStatusBarColor() >>> 24;
		}

		return 255;
	}

	/**
	 * Keeps the RGB bits of a fixed colour resource and puts alpha into the top byte. Callers pass
	 * 0..255; the shift keeps only the low 8 bits, so 256 would wrap to 0.
	 */
	public void setStatusBarAlpha(int alpha) {
		if (Build.VERSION.SDK_INT >= 21) {
			if (getWindow() == null) {
				return;
			}
			int color = getResources().getColor(2131099952) & 0x00FFFFFF;
			alpha = alpha << 24;
			int realColor = color | alpha;
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				if (window != null) {
					window.setStatusBarColor(realColor);
				}
			}
		}
	}

	public boolean showAnimating = false;
	/**
	 * Over 250 ms, animates the status-bar alpha to 255. With show false the toolbar also goes
	 * from its current alpha to 255; with show true its end equals its start, so the toolbar is
	 * left alone. An interrupted animation is retried on a later frame as
	 * animateToolbarAlpha(false) only if hideAnimating is still true and showAnimating false.
	 */
	public void animateToolbarAlpha(boolean show) {
		View view = toolbarContainer != null ? toolbarContainer : getToolbar();
		if (view == null) {
			return;
		}

		if (view.getAnimation() != null) {
			view.clearAnimation();
			hideAnimating = true;
			showAnimating = false;
			// just try again
			view.post(new Runnable() {
				@Override
				public void run() {
					if (hideAnimating && !showAnimating) {
						animateToolbarAlpha(false);
					}
				}
			});
		}
		hideAnimating = false;

		final int startAlpha = toolbarAlpha;
		final int endAlpha = show ? toolbarAlpha : 255;
		final int statusStartAlpha = getStatusBarAlpha();
		final int statusEndAlpha = 255;
		Animation anim = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				if (startAlpha != endAlpha) {
					int alpha = UserParser.lerpInt(startAlpha, endAlpha, interpolatedTime);
					setToolbarAlpha(alpha, false);
				}

				if (statusStartAlpha != statusEndAlpha) {
					int alpha = UserParser.lerpInt(statusStartAlpha, statusEndAlpha, interpolatedTime);
					setStatusBarAlpha(alpha);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return false;
			}
		};
		anim.setDuration(250);
		view.startAnimation(anim);
	}

	/**
	 * true sets alpha 0 and false sets 255. Both pass translucentStatusBar, so the status alpha
	 * becomes 32 or 255.
	 */
	public void fadeToolbar(boolean show) {
		setToolbarAlpha(show ? 0 : 255, true);
	}


	/*
		- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 	public overrides
	 */

	public boolean hasCustomToolbarLayout() {
		return false;
	}

	/** One of the app's main screens; a screen opened for one task (adding a thing) says no. */
	protected boolean isMainScreen() {
		return true;
	}

	/**
	 * When true, onCreate tints the toolbar with the bottom_text colour.
	 */
	public boolean tintStatusBar() {
		return false;
	}

	/**
	 * Non-zero only on API 21 and above with a translucent action bar. It first tries the platform
	 * status_bar_height dimension; if that gives 0, it uses the top of the visible display frame,
	 * which can also be 0 before layout. The result is cached until a configuration change.
	 */
	public int getStatusBarHeight() {
		if (translucentActionBar && Build.VERSION.SDK_INT >= 21) {
			if (statusBarHeight == 0) {
				int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
				}
				if (statusBarHeight == 0) {
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					statusBarHeight = frame.top; // the rect top is below status bar
				}
			}
			return statusBarHeight;
		}
		return 0;
	}

	/**
	 * Returns null instead of throwing when the application context is not a FancyApplication.
	 */
	public FancyApplication getFancyApplication() {
		try {
			Context context = this.getApplicationContext();
			FancyApplication application = (FancyApplication)context;
			return application;
		} catch (Throwable thr) {
		}
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		if (!this.isTaskRoot()) {
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
		}
	}

	@Override
	public void finishAfterTransition() {
		if (Build.VERSION.SDK_INT >= 21) {
			if (finishOnTransition) {
				finish();
			} else {
				super.finishAfterTransition();
			}
			if (!this.isTaskRoot()) {
				overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
			}
		} else {
			finish();
		}
	}

	/**
	 * Looked up lazily and cached; once found, it is kept even after bindViews runs again.
	 */
	public Toolbar getToolbar() {
		if (toolbar == null) {
			toolbar = (Toolbar) findViewById(com.zallavia.app.R.id.toolbar);
		}
		return this.toolbar;
	}

	/**
	 * 0 triggers a new lookup, so a real height of 0 would be looked up on every call.
	 */
	public int getActionBarInset() {
		if (actionBarInset == 0) {
			actionBarInset = DeviceUtils.getToolbarHeight(this, this);
		}
		return actionBarInset;
	}

	/**
	 * 0 or negative while the toolbar is scrolled away, since applyScrollOffset never sets a
	 * positive margin.
	 */
	public int getToolbarTopMargin() {
		if (this.toolbarContainer != null) {
			return ((ViewGroup.MarginLayoutParams)this.toolbarContainer.getLayoutParams()).topMargin;
		}
		return 0;
	}

	/** Whether home goes back to the screen this one was opened from, rather than to the home screen. */
	protected boolean usesHomeAsUp() {
		return false;
	}

	/**
	 * Finishes when upToBack or usesHomeAsUp holds. Otherwise it opens TabHomeActivity for a
	 * logged-in user and EntranceActivity for anyone else. Not the task root, and not itself
	 * started with CLEAR_TOP: CLEAR_TOP|SINGLE_TOP, so an existing instance lower in the stack is
	 * brought back; in every other case CLEAR_TOP|NEW_TASK is used.
	 */
	public void returnToHome() {
		if (upToBack || usesHomeAsUp()) {
			finishAfterTransition();
		} else {
			Class toClass;
			if (AppPreferences.getInstance(this).isLoggedIn()) {
				toClass = TabHomeActivity.class;
			} else {
				toClass = EntranceActivity.class;
			}

			if (!this.isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) <= 0) {
				Intent intent = new Intent(FancyActivity.this, toClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// super.finish() skips this class's finish override, so the slide-back animation
				// is applied explicitly below.
				super.finish();
				if (!FancyActivity.this.isTaskRoot()) {
					FancyActivity.this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
				}
				return;
			}

			Intent intent = new Intent(FancyActivity.this, toClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			super.finish();
			if (!FancyActivity.this.isTaskRoot()) {
				FancyActivity.this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
			}
		}
	}

	public boolean requiresGoogleClient() {
		return false;
	}

	/**
	 * Puts a centred, clickable logo into the action bar as its custom view. It needs a support
	 * action bar to be set already, because getSupportActionBar is used without a null check.
	 */
	public void setupCustomLogo(final FancyFragment fragment) {
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		CodeLayout layout = new CodeLayout(this);
		final ImageView logoView = new ImageView(this);
		logoView.setImageResource(R.drawable.custom_logo);
		logoView.setScaleType(ImageView.ScaleType.CENTER);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onClickFancyLogoView();
			}
		});
		layout.addView(logoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		layout.setLayoutCode(new CodeLayout.LayoutCode() {
			@Override
			public boolean onLayout(boolean changed, int l, int t, int r, int b) {
				ViewParent parent = layout.getParent();
				if (parent != null && parent instanceof View) {
					View parentView = (View)parent;
					int parentWidth = parentView.getWidth();
					int actionWidth = logoView.getMeasuredWidth();
					int actionHeight = logoView.getMeasuredHeight();
					// Centres against the parent's width, then subtracts l to turn that into this
					// layout's coordinates. Parent 1080, logo 200 and l 0 give 440; with l 144 it
					// gives 296, which is still 440 in the parent.
					int actionX = ((parentWidth - actionWidth) / 2) + (-l);
					int actionY = ((b - t) - actionHeight) / 2;
					logoView.layout(actionX, actionY, actionX + actionWidth, actionY + actionHeight);
					return true;
				}

				return true;
			}
		});
		actionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setTitle("");
		actionBar.setSubtitle(null);
	}

	/**
	 * The default false keeps the left drawer disabled.
	 */
	public boolean hasLeftDrawerContent() {
		return false;
	}


	/*
		- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

		Lifecycle and event callbacks
	 */

	public PermissionCallback permissionCallback;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (this.permissionCallback != null) {
			this.permissionCallback.onPermissionsResult(requestCode, permissions, grantResults);
			this.permissionCallback = null;
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
		String message = "onActivityResult " + requestCode + ", " + resultCode + ", " + returnData;
		super.onActivityResult(requestCode, resultCode, returnData);
		for (int index = activityResultListeners.size() - 1; index >= 0; index--) {
			ActivityResultListener listener = activityResultListeners.get(index);
			if (listener.onActivityResult(requestCode, resultCode, returnData)) {
				activityResultListeners.remove(index);
			}
		}
	}

	/** Goes up as the toolbar's home button does: back. */
	public void navigateUp() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
		} else {
			if (resultHolder != null) {
				ResultFragment fragment = (ResultFragment)resultHolder;
				// resultHolder must be a ResultFragment attached to an activity; any other type
				// makes this cast throw.
				fragment.getActivity().setResult(fragment.resultCode);
			}

			backPressed = true;
			if (Build.VERSION.SDK_INT >= 21) {
				if (finishOnTransition) {
					finish();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.locale != null) {
			Configuration config = getBaseContext().getResources().getConfiguration();

			Locale.setDefault(this.locale);
			config.locale = this.locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		actionBarInset = 0;
		statusBarHeight = 0;

		super.onConfigurationChanged(newConfig);

		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyLocale();

		if (hasCustomToolbarLayout()) {
			super.setContentView(R.layout.layout_toolbar);
			bindViews();

			Toolbar toolbar = this.getToolbar();
			this.setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			if (tintStatusBar()) {
				UserParser.tintToolbar(toolbar, getResources().getColor(R.color.bottom_text), this);
			}
			applyToolbarLayout(false, false, this.useToolbarShadow(), false);
			setupDrawer(0);
		}

		Intent intent = getIntent();
		upToBack = intent.getBooleanExtra("UpToBack", false);
		// The entry slide is used only when this screen was not reached through CLEAR_TOP and
		// other activities lie below it in the task.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 && !this.isTaskRoot()) {
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		// Cleared so the entry animation just set does not count as an override for onPause.
		this.transitionOverridden = false;
		((FancyApplication)getApplicationContext()).addActivity(this);
		if (this.requiresGoogleClient()) {
			initGoogleClient(null, null);
		}

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Pushes an "OpenActivity" event carrying the concrete subclass's simple name.
		com.google.android.gms.tagmanager.TagManager.getInstance(this).getDataLayer().push("OpenActivity", com.google.android.gms.tagmanager.DataLayer.mapOf(new Object[]{
				"activityName", this.getClass().getSimpleName()
		}));
	}

	@Override
	public void onDestroy() {
		((FancyApplication)getApplicationContext()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Adds the slide-back exit only when the screen is being left through back, nothing else
		// has set a transition since onCreate, and other activities lie below it.
		if (!transitionOverridden && backPressed && !this.isTaskRoot()) {
			overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		restoreToolbarState();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreToolbarState();
	}

	/**
	 * Reapplies the stored alpha, including the status bar, and the container's current margin, so
	 * the toolbar's alphas and the drawer padding match where the toolbar was left; drawer locks
	 * are then set again from the stored flags.
	 */
	public final void restoreToolbarState() {
		setToolbarAlpha(toolbarAlpha, true);
		if (toolbarContainer != null) {
			applyScrollOffset(((ViewGroup.MarginLayoutParams)toolbarContainer.getLayoutParams()).topMargin);
		}
		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(hasLeftDrawer? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
			drawerLayout.setDrawerLockMode(hasRightDrawer? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		this.backPressed = false;
		this.getString(R.string.mixpanelLat);
		AppEventsLogger.activateApp(this);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("bugs:workround", true);
		super.onSaveInstanceState(outState);
	}

	/*
	 * Activity Lifecycle
	 */
	@Override
	public void onStart() {
		// The client is connected only while the activity is started; it exists only after
		// initGoogleClient, which onCreate calls when requiresGoogleClient is true.
		super.onStart();
		GoogleWalletHelper client = this.googleClient;
		if (client != null && client.apiClient != null) {
			client.apiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleWalletHelper client = this.googleClient;
		if (client != null && client.apiClient != null) {
			client.apiClient.disconnect();
		}
	}


	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);
		this.transitionOverridden = true;
	}

	@Override
	public void setContentView(int resId) {
		if (hasCustomToolbarLayout()) {
			View root = getLayoutInflater().inflate(resId, null);
			this.setContentView(root);
		} else {
			super.setContentView(resId);
			bindViews();
		}
	}

	@Override
	public void setContentView(View view) {
		if (contentFrameOverToolbar != null) {
			contentFrameOverToolbar.removeAllViews();
			contentFrameOverToolbar.setVisibility(View.GONE);
		}
		if (contentFrame != null) {
			contentFrame.removeAllViews();
			contentFrame.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else {
			super.setContentView(view);
			bindViews();
		}
	}

	/**
	 * Google Integration
	 */

	public final void initGoogleClient(String defaultAccountName, String[] scopes) {
		String message =  "Google Client Enabled. scopes=" + scopes + " default = " + defaultAccountName;
		if (this.googleClient == null) {
			this.googleClient = new GoogleWalletHelper(this, defaultAccountName, scopes);
		}
	}

	/**
	 * Moves the toolbar by an offset of 0 or below (any positive value becomes 0) and fades it by
	 * the fraction still visible. With height 168, offset -42 hides 42 and gives alpha 126/168 =
	 * 0.75; offset -200 hides at most 168 and gives 0. The right drawer's top padding becomes the
	 * toolbar height plus the offset, floored at 0.
	 */
	public void applyScrollOffset(int offset) {
		Toolbar toolbar = this.getToolbar();
		if (toolbar == null) {
			return;
		}

		offset = offset > 0 ? 0 : offset;
		if (toolbarContainer != null) {
			ViewUtils.setTopMargin(toolbarContainer, offset);
			ViewUtils.setTopMargin(contentTopShadow, offset);
			int height = DeviceUtils.getToolbarHeight(this, this);
			int hidden = Math.min(-offset, height);
			float alpha = (height - hidden) / (float)height;
			toolbar.setAlpha(alpha);
			toolbarShadow.setAlpha(alpha);
			contentTopShadow.setAlpha(alpha);
		}
		if (rightDrawer != null) {
			int space = Math.max(0, this.getActionBarInset() + offset);
			rightDrawer.setPadding(rightDrawer.getPaddingLeft(), space, rightDrawer.getPaddingRight(), rightDrawer.getPaddingBottom());
		}
	}

	/**
	 * A five-character value such as "pt_BR" is split into the first two characters as language
	 * and the characters from index 3 as country; the separator is not checked. Any other length
	 * is used whole as the language, with the current default country. On any throwable, locale is
	 * left null, so onConfigurationChanged does not reapply it.
	 */
	public void applyLocale() {
		try {
			AppPreferences prefs = AppPreferences.getInstance(this);
			String forceLocale = prefs.getForceLocale();
			if (forceLocale != null) {
				Configuration config = getBaseContext().getResources().getConfiguration();

				if (forceLocale.length() == 5) {
					locale = new Locale(forceLocale.substring(0, 2), forceLocale.substring(3));
				} else {
					Locale defaultLocale = Locale.getDefault();
					locale = new Locale(forceLocale, defaultLocale.getCountry());
				}

				Locale.setDefault(locale);
				config.locale = locale;
				String forcedLocale = "Locale set to = " + locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Throwable t) {
			locale = null;
		}
	}

	/**
	 * Returning true from onActivityResult unregisters the listener.
	 */
	public static interface ActivityResultListener {
		public boolean onActivityResult(int requestCode, int resultCode, Intent returnData);
	}

	/**
	 * Adds a listener unless the same instance is already registered; identity (==) is used, not
	 * equals.
	 */
	public void addActivityResultListener(ActivityResultListener listener) {
		boolean found = false;
		for (int index = activityResultListeners.size() - 1; index >= 0; index--) {
			ActivityResultListener l = activityResultListeners.get(index);
			if (l == listener) {
				found = true;
				break;
			}
		}
		if (!found) {
			activityResultListeners.add(listener);
		}
	}

	/**
	 * Marker type; onBackPressed treats a non-null holder as a ResultFragment.
	 */
	public interface ResultHolder {}
	public ResultHolder resultHolder;

	public interface PermissionCallback {
		void onPermissionsResult(int requestCode, String permissions[], int[] grantResults);
	};

	// Set when a screen changed what this activity shows.
	public boolean contentChanged = false;
}
