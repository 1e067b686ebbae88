/*
 * Opens ListEditFragment as the screen's fragment and passes it the list id that newIntent puts
 * into the intent extras.
 */
package com.zallavia.app.activities.thing;

import app.feed.ListEditFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zallavia.app.common.PlusActivity;

public class ListEditActivity extends PlusActivity {
    public static Intent newIntent(Activity activity, int listId) {
        final Intent intent = new Intent(activity, ListEditActivity.class);
        // Stored as an int under list_id; onCreate hands all the extras to the fragment.
        intent.putExtra("list_id", listId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final Fragment f = new ListEditFragment();
        f.setArguments(intent.getExtras());

        Bundle args = f.getArguments();
        // Arguments are null only when the intent had no extras, and then the action bar keeps its
        // default title; an intent from newIntent always carries list_id, so the title is set.
        if (args != null) {
            // title string resource
            String name = getResources().getString(2131756186);
            if (name != null) {
                getSupportActionBar().setTitle(name);
            }
        }

        showFragment(f);
    }

    public boolean useUpNavigation() {
        return true;
    }
}
