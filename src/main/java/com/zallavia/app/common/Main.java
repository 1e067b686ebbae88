/*
 * Entry activity that prepares app state, sends the user to the right screen and then finishes.
 * onCreate deletes databases that aren't kept, records the installed version code and loads
 * content strings. It then parses the launch URI with ActivityParser: a resolved component is
 * started directly, and a confirm_email action runs the email confirmation request. In every other
 * case a logged-in user goes home and anyone else goes to EntranceActivity with the URI. openUrl
 * uses the same parser from any context and falls back to a generic view intent.
 */
package com.zallavia.app.common;

import app.feed2.FeedLoader;
import app.api.request.FancyApi;
import app.api.request.UserUpdateRequest;
import app.parser.ActivityParser;
import app.ui.base.MainClickListener;
import app.ui.util.AppPreferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;

public class Main extends FancyActivity {
    public static void restartHome(Main main) {
        main.openHome();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // delete every database except the kept feed caches and Google's own
        String[] dbList = databaseList();
        // TIMELINE and "google" match by prefix, while FEATURED and ACTIVITY_ME must match
        // exactly. So "TIMELINE_7" is kept but "FEATURED_2" is deleted.
        for (int i  = 0; i < dbList.length; ++i) {
            if (!dbList[i].startsWith(FeedLoader.FeedType.TIMELINE.name())
                    && !dbList[i].equals(FeedLoader.FeedType.FEATURED.name())
                    && !dbList[i].equals(FeedLoader.FeedType.ACTIVITY_ME.name())
                    && !dbList[i].startsWith("google")) {
                deleteDatabase(dbList[i]);
            }
        }

        AppPreferences prefs = AppPreferences.getInstance(this);

        // The value defaults to 0, so the first run always stores the current version code. After
        // that it is written only when the installed code is greater.
        int lastVersion = prefs.prefs.getInt("last_version", 0);

        // A failure to read the package info is ignored and leaves the stored version unchanged.
        try {
            PackageInfo version = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (lastVersion < version.versionCode) {
                prefs.prefs.edit().putInt("last_version", version.versionCode).apply();
            }
        } catch (Throwable ex) {

        }

        ((FancyApplication) getApplication()).loadContentStrings();

        Uri uri = getIntent().getData();
        Intent data = ActivityParser.parse(this, uri);
        if (data != null) {
            data.toString();
            try {
                ComponentName componentName = data.getComponent();
                // A component means the link names a concrete screen. CLEAR_TOP plus finish()
                // keeps Main off the back stack.
                if (componentName != null) {
                    // transfer to a specific activity
                    data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(data);
                    finish();
                    return;
                }
                // This path returns without calling finish(), because confirmEmail shows its
                // progress and result dialogs on this activity.
                if ("confirm_email".equals(data.getAction())) {
                    String confirmEmail = data.getStringExtra("key");
                    confirmEmail(confirmEmail);
                    return;
                }
            } catch (Throwable ex) {
                // A parse or launch error falls through to the login-based routing below.
                ex.printStackTrace();
            }
        }

        if (prefs.isLoggedIn()) {
            openHome();
        } else {
            // forward the link data to Entrance
            Intent loginIntent = new Intent(this, EntranceActivity.class);
            // EntranceActivity receives the same link data that Main was started with.
            loginIntent.setData(uri);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A launch from a notification (notification.type >= 0) leaves out the "launch" extra, and any
     * other start sets launch=true. CLEAR_TOP clears activities above an existing home instance in
     * the task, and Main then finishes.
     */
    public final void openHome() {
        Intent homeIntent = new Intent(this, TabHomeActivity.class);
        if (getIntent().getIntExtra("notification.type", -1) >= 0) {

        } else {
            homeIntent.putExtra("launch", true);
        }
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * A null or empty key skips the request and goes straight home. Otherwise a full-screen
     * progress dialog stays up until onResult or onError dismisses it and shows a message. On
     * success the message includes the "email" value from the response.
     */
    public final void confirmEmail(final String key) {
        if (key == null || key.length() == 0) {
            openHome();
            return;
        }

        final FullScreenProgressDialog dialog = FullScreenProgressDialog.show(this);

        UserUpdateRequest request = new UserUpdateRequest(this);
        request.url = "https://api.shop.example/v1/users/email_confirmation";
        request.params = new String[]{"key:" + key};
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap response) {
                String email = (String)response.get("email");
                dialog.dismiss();
                showMessage(Main.this, getString(R.string.RES_ID_PROFILE_INFO_EMAIL_VERIFICATION_SUCCESS, email));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                dialog.dismiss();
                showMessage(Main.this, getString(R.string.RES_ID_PROFILE_INFO_EMAIL_VERIFICATION_FAILED));
            }
        });
    }

    /**
     * Shows a single OK button wired to a MainClickListener built with this activity.
     */
    public static void showMessage(Main thiz, String message) {
        new StyledDialog(thiz)
                .setMessage(message)
                .setPositiveButton(R.string.RES_ID_GENERIC_BTN_OK, new MainClickListener(thiz))
                .show();
    }

    public static void openUrl(Context context, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
        String h = url;
        if (!h.contains("://")) {
            h = "https://" + h;
        }
        Uri uri = Uri.parse(h);
        try {
            Intent intent = ActivityParser.parse(context, uri);
            // A parsed intent without a component, such as confirm_email, is not handled here and
            // goes to the generic viewer instead.
            if (intent != null && intent.getComponent() != null) {
                context.startActivity(intent);
                return;
            }
        } catch (Throwable ex) {

        }
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		try {
			intent.setData(uri);
			context.startActivity(intent);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Toast.makeText(context, context.getString(R.string.RES_ID_LINK_NOTIFICATION_MSG, h), Toast.LENGTH_SHORT).show();
		}
	}
}
