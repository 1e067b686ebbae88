/*
 * Picks a fragment for incoming shared content by its MIME type. Images go to ImageShareFragment,
 * which receives the whole intent extras and may supply the action bar title. Every other type
 * goes to TextShareFragment, which gets a "url" argument only when plain text containing an
 * extractable URL was shared.
 */
package com.zallavia.app.activities.thing;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

import com.zallavia.app.common.FancyActivity;
import app.ui.base.FancyFragment;
import com.zallavia.app.utils.UrlUtils;

public class AddThingActivity extends FancyActivity {

    @Override
    protected final boolean isMainScreen() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar = getSupportActionBar();

        Intent intent = getIntent();
        String type = intent.getType();

        // A null type, such as an intent with no MIME type, falls through to the text branch.
        if ((type != null) && type.startsWith("image/")) {
            FancyFragment fragment = new ImageShareFragment();
            final Bundle extras = intent.getExtras();
            fragment.setArguments(extras);

            // Arguments are null when the intent carried no extras, so no title lookup is
            // attempted.
            Bundle args = fragment.getArguments();
            if (args != null) {
                String title = fragment.getActionBarTitle(getResources(), args);
                if (title != null) {
                    actionbar.setTitle(title);
                }
            }

            showFragment(fragment);
        } else {
            FancyFragment fragment = new TextShareFragment();

            if ("text/plain".equals(type)) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    String shared = extras.getString(Intent.EXTRA_TEXT);
                    String url = UrlUtils.extractUrl(shared);
                    // With no URL found, the text fragment is shown with no arguments at all.
                    if (url != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        fragment.setArguments(bundle);
                    }
                }
            }

            showFragment(fragment);
        }
    }
}
