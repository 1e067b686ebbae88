/*
 * Hosts the settings screens in a FrameLayout laid over a spinner layout. The notification
 * settings appear at once when the "notification" extra is set; otherwise the signed-in profile is
 * fetched first and the edit-profile or general settings fragment is shown. loadProfile stores the
 * fetched profile, exposes it through getProfile, and either adds the first fragment or recreates
 * the one already shown; an error or a cancel closes the activity. showFragment swaps in a
 * sub-screen and marks it, so Back returns to SettingsFragment instead of leaving.
 */
package com.zallavia.app.activities;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zallavia.app.R;
import app.settings.EditProfileFragment;
import app.settings.NotificationSettingsFragment;
import app.settings.SettingsFragment;
import com.zallavia.app.api.ThingModels.ApiCallback;
import com.zallavia.app.api.ThingModels.Thing;
import com.zallavia.app.api.ThingModels.ThingRequest;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.widgets.NicerProgressDialog;

import org.holoeverywhere.widget.Toast;

public class SettingActivity extends PlusActivity {

    private FrameLayout fragmentContainer;

    /**
     * Null until the first successful load, and replaced on each later load.
     */
    private Thing profile = null;
    private boolean showProfile = false;
    private boolean showNotifications = false;
    /**
     * Set by showFragment and cleared when Back returns to SettingsFragment.
     */
    private boolean showingPendingFragment = false;
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_item_settings);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        showProfile = getIntent().getBooleanExtra("profile", false);
        showNotifications = getIntent().getBooleanExtra("notification", false);
        new StringBuilder("SettingActivity - ").
            append(showProfile).append(" ").append(showNotifications);

        setContentView(R.layout.spinner_center);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(R.id.custom_id_1);
        // The container fills the layout on top of its spinner view, which stays visible until it
        // is hidden.
        layout.addView(fragmentContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        // The notification path skips the profile load, so profile stays null and refreshing stays
        // false.
        if (showNotifications) {
            View spinnerView = findViewById(R.id.spinner);
            if (spinnerView != null) {
                spinnerView.setVisibility(View.GONE);
            }
            actionBar.setTitle(R.string.setting_notification_settings);
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.custom_id_1, NotificationSettingsFragment.newInstance(), null).commit();
        }
        else {
            // The first load has no dialog; the layout's own spinner covers the wait.
            loadProfile(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is not called, so no view or fragment state is saved; the bundle holds only the
        // one flag.
        outState.clear();
        outState.putBoolean("hey", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = true;
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.string.menu_item_refresh:
            // A refresh reloads the profile behind a progress dialog.
            loadProfile(true);
            break;
        default:
            ret = super.onOptionsItemSelected(menuItem);
        }
        return ret;
    }

    public final Thing getProfile() {
        return profile;
    }

    public final void loadProfile(boolean showSpinner) {
        refreshing = true;
        // The dialog exists only when showSpinner is true, and only then is the request registered
        // with it for cancelling.
        final NicerProgressDialog spinnerDialog = showSpinner ?
            NicerProgressDialog.show(SettingActivity.this, R.string.loading) : null;
        ThingRequest request = new ThingRequest(SettingActivity.this);
        if (spinnerDialog != null) {
            spinnerDialog.setTaskToCancel(request);
        }
        request.send(new ApiCallback() {

            @Override
            public void onError(String message) {
                if (spinnerDialog != null) {
                    spinnerDialog.dismiss();
                }
                Toast.makeText(SettingActivity.this, message, Toast.LENGTH_LONG).show();
                // Any error closes the settings screen after the toast.
                finish();
            }

            @Override
            public void onSuccess(Thing thing) {
                if (spinnerDialog != null) {
                    spinnerDialog.dismiss();
                }
                // Hides the layout's spinner once content is ready.
                View spinnerCover = findViewById(R.id.spinner);
                if (spinnerCover != null) {
                    spinnerCover.setVisibility(View.GONE);
                }

                // refreshing is cleared only here; error and cancel finish the activity instead.
                refreshing = false;
                profile = thing;
                if (fragmentContainer != null) {
                    // The container turns white once content is ready, covering the layout beneath
                    // it.
                    fragmentContainer.setBackgroundColor(Color.WHITE);
                }
                Fragment fragment =
                        getSupportFragmentManager().findFragmentById(R.id.custom_id_1);

                // On the first load, the "profile" extra chooses EditProfileFragment over
                // SettingsFragment. commitAllowingStateLoss is used because the callback can
                // arrive after the state has been saved.
                if (fragment == null) {
                    try {
                        getSupportFragmentManager().beginTransaction().replace(
                                R.id.custom_id_1,
                                showProfile ? new EditProfileFragment() : new SettingsFragment(),
                                null).commitAllowingStateLoss();
                    }
                    catch (Throwable t) {
                        // ignore
                    }
                }
                else {
                    // recreate the shown fragment so it picks up the new profile
                    try {
                        // Rebuilds the shown fragment through its no-argument constructor; any
                        // failure is printed and closes the activity.
                        Fragment fragment2 = fragment.getClass().newInstance();
                        getSupportFragmentManager().beginTransaction().replace(
                                R.id.custom_id_1, fragment2, null).commitAllowingStateLoss();
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                        finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                if (spinnerDialog != null) {
                    spinnerDialog.dismiss();
                }
                // Cancelling the load closes the settings screen as well.
                finish();
            }
        });
    }

    /**
     * The transaction is not put on the back stack; onBackPressed uses the flag to undo it.
     */
    public final void showFragment(Fragment fragment) {
        showingPendingFragment = true;
        getSupportFragmentManager().beginTransaction().replace(
                R.id.custom_id_1, fragment, null).commit();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back from a sub-screen always lands on SettingsFragment. For example, opened with
            // profile=true, then showFragment, then Back shows SettingsFragment, not
            // EditProfileFragment.
            if (showingPendingFragment) {
                showingPendingFragment = false;
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.custom_id_1, new SettingsFragment(), null).commit();
            }
            else {
                super.onBackPressed();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True from the start of loadProfile until a load succeeds.
     */
    public final boolean isRefreshing() {
        return refreshing;
    }
}
