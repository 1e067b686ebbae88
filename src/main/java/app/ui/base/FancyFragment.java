/*
 * Base fragment whose display and behaviour hooks return off, null or zero until a subclass
 * overrides them. It also routes activity results through nested fragments: startActivityForResult
 * climbs to the outermost parent, and onActivityResult passes each result down to every child. The
 * sendAnalytics overloads forward events to NetworkData along with the host activity.
 */
package app.ui.base;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.network.NetworkData;

import java.util.List;

import org.json.JSONObject;

public class FancyFragment extends Fragment
{
    public static final String TAG = "FancyFragment";

    public enum WindowInsetsMode {USE_TRANSPARENT, TRUE, FALSE}

    /**
     * Written only by saveLastToolbarTopMargin; nothing in this class reads it.
     */
    public int mLastToolbarTopMargin = 0;

    public WindowInsetsMode fitsSystemWindows() {
        return WindowInsetsMode.USE_TRANSPARENT;
    }

    public void onClickFancyLogoView()
    {
    }

    public FancyActivity getFancyActivity()
    {
        final FragmentActivity activity = getActivity();
        // Null while detached or when the host is not a FancyActivity.
        return ((activity != null) && (activity instanceof FancyActivity)) ? ((FancyActivity)activity) : null;
    }

    public String getActionBarTitle(Resources resources, Bundle arguments)
    {
        return null;
    }

    public boolean useFullHeight()
    {
        return false;
    }


    public boolean useGoogleClient()
    {
        return false;
    }

    public boolean useToolbarShadow()
    {
        return false;
    }

    public int getRightDrawerLayout()
    {
        return 0;
    }

    public boolean useTranslucentActionBar()
    {
        return false;
    }

    public boolean useFancyLogoTitle()
    {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    public int getBackgroundColor(Resources resources)
    {
        // Subclasses override this to use a background other than this fixed color resource.
        return resources.getColor(2131099793);
    }

    public boolean useBlendedTitleTextColor()
    {
        return false;
    }

    public void saveLastToolbarTopMargin(int saveLastToolbarTopMargin)
    {
        mLastToolbarTopMargin = saveLastToolbarTopMargin;
    }

    public ActionBar getSupportActionBar()
    {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof AppCompatActivity) {
            return ((AppCompatActivity) fragmentActivity).getSupportActionBar();
        } else {
            return null;
        }
    }

    public AppCompatActivity getAppCompatActivity()
    {
        // Unlike getSupportActionBar, this cast throws when the host is not an AppCompatActivity;
        // it returns null while detached.
        return (AppCompatActivity) getActivity();
    }

    /*
     * Propagates onActivityResult to child fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        final String logTag = getClass().getName();
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Every child gets the same request code, so each must ignore codes it did not start.
        List<Fragment> childs = childFragmentManager.getFragments();
        if (childs != null) {
            for (Fragment child : childs) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        final String logTag = getClass().getName();
        // Delegating upward repeats in each FancyFragment parent, so the request is made from the
        // top-level fragment. That fragment's onActivityResult then hands the result back down.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            parentFragment.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }


    public void sendAnalytics(String event, JSONObject json) {
        // Both overloads pass the host activity, which is null once detached.
        NetworkData.trackEventWithJson(getActivity(), event, json);
    }

    public void sendAnalytics(String event, Object... vals) {
        NetworkData.trackEvent(getActivity(), event, vals);
    }


}
