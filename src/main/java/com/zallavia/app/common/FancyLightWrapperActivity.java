/*
 * Activity that creates whichever FancyFragment subclass the intent names under fragment_class and
 * shows it through showFragment, with the intent's extras as its arguments. Key-up events go to
 * that fragment first.
 */
package com.zallavia.app.common;

import app.ui.base.FancyFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zallavia.app.R;

/**
 * Just a simple light weight activity including light weight.
 */
public class FancyLightWrapperActivity extends FancyLightActivity {

    public static Intent newIntent(Context context, Class<? extends FancyFragment> fragClass) {
        final Intent intent = new Intent(context, FancyLightWrapperActivity.class);
        // The Class object goes in as a Serializable extra and is read back with
        // getSerializableExtra.
        intent.putExtra("fragment_class", fragClass);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The restored fragment goes back into a container with the id showFragment gave it.
            contentRoot = new FrameLayout(this);
            contentRoot.setId(R.id.content_root);
            setContentView(contentRoot);
            return;
        }

        final Intent intent = getIntent();
        final Class<? extends FancyFragment> cls = (Class<? extends FancyFragment>) intent.getSerializableExtra("fragment_class");

        FancyFragment f = null;
        try {
            // newInstance needs an accessible no-argument constructor; any failure, including a
            // missing extra, is printed and leaves the activity without content.
            f = cls.newInstance();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (f == null) {
            return;
        }

        // The arguments include the fragment_class extra itself.
        f.setArguments(intent.getExtras());

        showFragment(f);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // Returns true when the fragment consumes the key; otherwise, or on any exception, the
            // activity's default handling runs.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_root);
            if (f != null && f instanceof FancyFragment) {
                if (((FancyFragment) f).onKeyUp(keyCode, event)) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }

        return super.onKeyUp(keyCode, event);
    }
}
