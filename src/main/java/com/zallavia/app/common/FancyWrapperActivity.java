/*
 * Hosts a FancyFragment subclass as a standalone screen. newIntent puts the fragment class into
 * the launch intent. onCreate creates the fragment reflectively, hands it every intent extra as
 * its arguments, sets up the action bar and then shows it. Key-up events go first to the fragment
 * currently in the content frame, and the activity handles only what that fragment declines.
 */
package com.zallavia.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.base.FancyFragment;

import com.zallavia.app.R;

/**
 * This class wraps a fragment in an activity
 */

public class FancyWrapperActivity extends FancyActivity {

    /**
     * The class travels as a Serializable extra under "fragment_class". It has to be a
     * FancyFragment subclass with an accessible no-arg constructor, or onCreate shows nothing.
     */
    public static Intent newIntent(Context context, Class fragClass) {
        Intent intent = new Intent(context, FancyWrapperActivity.class);
        intent.putExtra("fragment_class", fragClass);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FancyFragment fragment = null;
        Intent intent = getIntent();
        Class fragmentClass = (Class) intent.getSerializableExtra("fragment_class");

        try {
            // Any failure here (missing extra, wrong type, no usable constructor) is printed,
            // fragment stays null, and onCreate returns with an empty screen.
            fragment = (FancyFragment) fragmentClass.newInstance();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (fragment == null)
            return;

        // Every extra becomes an argument, including fragment_class, title and subtitle.
        fragment.setArguments(intent.getExtras());
        ActionBar actionBar = getSupportActionBar();
        String title = null;

        if (fragment.useFancyLogoTitle()) {
            setupCustomLogo(fragment);
        } else {
            // Title precedence is the "title" extra first, then the title the fragment computes
            // from its arguments. The subtitle is applied only in this non-logo branch.
            title = intent.getStringExtra("title");
            if (title != null) {
                actionBar.setTitle(title);
            } else {
                Bundle args = fragment.getArguments();
                if (args != null) {
                    title = fragment.getActionBarTitle(getResources(), args);
                    if (title != null)
                        actionBar.setTitle(title);
                }
            }
            String subTitle = intent.getStringExtra("subtitle");
            if (subTitle != null) {
                actionBar.setSubtitle(subTitle);
            }
        }
        if (fragment.useGoogleClient()) {
            initGoogleClient((String) null, (String[]) null);
        }
        showFragment(fragment);
    }

    @Override
    public boolean hasCustomToolbarLayout() {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            // Only the fragment in R.id.content_frame is asked. If it consumes the key, the
            // default handling is skipped, and any exception falls back to the default handling.
            Fragment frag = manager.findFragmentById(R.id.content_frame);
            if (frag instanceof FancyFragment) {
                if (((FancyFragment)frag).onKeyUp(keyCode, event))
                    return true;
            }
        } catch (Throwable ex) {

        }
        return super.onKeyUp(keyCode, event);
    }
}
