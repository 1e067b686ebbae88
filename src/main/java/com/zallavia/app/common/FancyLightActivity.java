/*
 * Base activity that hosts one fragment in a FrameLayout built in code with the content_root id,
 * and plays slide transitions when it is not the root of its task. The action bar's home item goes
 * to onBackPressed, and the back-press flag set there makes onPause play the backward slide.
 */
package com.zallavia.app.common;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zallavia.app.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FancyLightActivity extends AppCompatActivity {
    public FrameLayout contentRoot;

    public boolean backPressed = false;

    /**
     * Each call builds a new container and sets it as the content view, then adds the fragment to
     * it by id in a committed transaction.
     */
    public void showFragment(Fragment fragment) {
        contentRoot = new FrameLayout(this);
        int id = R.id.content_root;
        contentRoot.setId(id);
        super.setContentView(contentRoot);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // The backward slide is applied only when another activity sits below this one in the
        // task.
        if (!isTaskRoot()) {
            // close enter/exit animations
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        // The flag is set on every press, but below Lollipop the press is not passed on to the
        // default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            // open enter/exit animations
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) return super.onOptionsItemSelected(item);

        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (backPressed && !isTaskRoot()) {
            overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
