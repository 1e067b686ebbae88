/*
 * Drives the settings screens against the server's JSON state: addresses, notification switches,
 * the profile's name, password, email and image, saved cards, currency and language, the account
 * summary, and linked social accounts. Pages are reached two ways: page() taps a row inside
 * SettingActivity and waits for that row's fragment to replace the summary in its container, while
 * pageFromProfile() opens SettingsFragment in the wrapper activity, where a row starts a new
 * activity that is then launched. Each test acts through views, dialogs and activity results,
 * waits until the first user or first account in server state changes, and asserts on that state
 * and on what the screen shows.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.account.orders.OrdersTest;
import app.ui.base.BaseScrollFragment;

import com.zallavia.app.R;
import com.zallavia.app.activities.SettingActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.widgets.styled.StyledSpinner;
import com.zallavia.app.widgets.styled.StyledTableButtonRow;
import com.zallavia.app.widgets.styled.StyledTableCheckBoxRow;
import com.zallavia.app.widgets.styled.StyledTableTextFieldRow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and its pages against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /**
     * The first user in server state, whose data the signed-in screens show; looked up on each
     * call so later changes are seen.
     */
    private JSONObject ann() {
        return start.server.state.optJSONArray("users").optJSONObject(0);
    }

    /** The settings screen, its profile loaded, with the page of the given row opened. */
    private SettingActivity page(int row) throws Exception {
        SettingActivity settings = (SettingActivity) start.launch(new Intent(start.app, SettingActivity.class));
        OrdersTest.await(() -> StartPath.shown(settings.findViewById(row)));
        settings.findViewById(row).performClick();
        // The page is ready when the container holds a BaseScrollFragment that is not
        // SettingsFragment, meaning the row's page has replaced the summary.
        OrdersTest.await(() -> settings.getSupportFragmentManager().findFragmentById(R.id.custom_id_1) instanceof BaseScrollFragment
                && !(settings.getSupportFragmentManager().findFragmentById(R.id.custom_id_1) instanceof SettingsFragment));
        return settings;
    }

    /** The settings page as the profile opens it, and the page of one of its rows. */
    private Activity pageFromProfile(int row) throws Exception {
        Activity settings = start.launch(FancyWrapperActivity.newIntent(start.app, SettingsFragment.class));
        OrdersTest.await(() -> StartPath.shown(settings.findViewById(row)));
        settings.findViewById(row).performClick();
        // In the wrapper activity a row starts an activity instead of swapping fragments; a null
        // intent fails with its value as the message.
        Intent next = start.nextStarted();
        assertTrue(String.valueOf(next), next != null);
        return start.launch(next);
    }

    private static String shows(Activity activity, String wanted) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        OrdersTest.await(() -> StartPath.text(root).contains(wanted));
        return StartPath.text(root);
    }

    /**
     * Collects every view of the type under the decor view through OrdersTest.all and returns the
     * last one found; addAddress relies on the last button row being the one that opens the add
     * form.
     */
    private static <T extends View> T last(Activity activity, Class<T> type) {
        java.util.List<T> all = OrdersTest.all(activity.getWindow().getDecorView(), type, new java.util.ArrayList<>());
        return all.get(all.size() - 1);
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Fills the address form, leaving out the field given, and sends it. */
    private static Dialog addAddress(Activity list, int leftOut) {
        last(list, StyledTableButtonRow.class).performClick();
        StartPath.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        // Ids and values pair by index, and the left-out id gets an empty string; passing 0, which
        // matches no id, fills every field.
        int[] ids = {R.id.addship_fullname, R.id.addship_alias, R.id.addship_address1, R.id.addship_city, R.id.addship_zip, R.id.addship_phone};
        String[] values = {"Ann Reed", "Studio", "40 Pine St", "Seattle", "98101", "2065550100"};
        for (int i = 0; i < ids.length; i++) {
            fill(form, ids[i], ids[i] == leftOut ? "" : values[i]);
        }
        ((StyledSpinner) form.findViewById(R.id.addship_state)).setSelection(47);
        ((CheckBox) form.findViewById(R.id.addship_default)).setChecked(false);
        form.findViewById(R.id.dialog_button_right).performClick();
        return form;
    }

    @Test
    public void anAddressIsAddedThenMadeTheDefault() throws Exception {
        Activity list = pageFromProfile(R.id.setting_addresses);
        shows(list, "12 Elm St");
        addAddress(list, 0);
        shows(list, "40 Pine St");
        // The sent form is appended on the server after the existing address, at index 1.
        assertEquals(2, ann().getJSONArray("addresses").length());
        JSONObject added = ann().getJSONArray("addresses").getJSONObject(1);
        assertEquals("WA", added.getString("state"));
        assertFalse(added.getBoolean("is_default"));

        // The row is the parent of the text view showing the street; tapping it opens a chooser
        // whose first of three actions makes the address the default.
        View row = ((View) OrdersTest.all(list.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<>()).stream()
                .filter(v -> v.getText().toString().contains("40 Pine St")).findFirst().get().getParent());
        row.performClick();
        StartPath.idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        android.widget.ListView actions = OrdersTest.all(chooser.getWindow().getDecorView(), android.widget.ListView.class, new java.util.ArrayList<>()).get(0);
        assertEquals(3, actions.getCount());
        actions.performItemClick(null, 0, 0);
        OrdersTest.await(() -> added.optBoolean("is_default"));
        assertTrue(added.getBoolean("is_default"));
        // Only one address stays default: the earlier default is cleared when the new one is
        // chosen.
        assertFalse(ann().getJSONArray("addresses").getJSONObject(0).getBoolean("is_default"));
    }

    @Test
    public void anAddressWithoutItsCityIsNotSent() throws Exception {
        Activity list = pageFromProfile(R.id.setting_addresses);
        shows(list, "12 Elm St");
        Dialog form = addAddress(list, R.id.addship_city);
        // The wait only lets time pass, so a form sent despite the empty city would show up on the
        // server.
        OrdersTest.await(() -> false);
        // The form stays open when a required field is empty.
        assertTrue(form.isShowing());
        assertEquals(1, ann().getJSONArray("addresses").length());
    }

    @Test
    public void aNotificationSwitchReachesTheServerAndLeavesItsEmailSwitch() throws Exception {
        Activity settings = page(R.id.setting_notifications);
        StyledTableCheckBoxRow follow = settings.findViewById(R.id.notifications_btn_follow);
        // Index 0 is the push switch and index 1 the email one; waits until the server's values
        // have filled the row.
        OrdersTest.await(() -> follow != null && follow.isChecked(0));
        assertEquals("New followers", follow.getTitle().toString());
        // the push switch, then the email one
        follow.mCheckBoxes.get(0).performClick();
        // Checked at once, before the server answers: the push switch toggles alone and the email
        // switch keeps its state.
        assertFalse(follow.isChecked(0));
        assertTrue(follow.isChecked(1));
        // notifications appears on the user once the update is sent; follow false with
        // follow_email and news still true shows only that one field changed.
        OrdersTest.await(() -> ann().optJSONObject("notifications") != null
                && !ann().optJSONObject("notifications").optBoolean("follow"));
        assertFalse(ann().getJSONObject("notifications").getBoolean("follow"));
        assertTrue(ann().getJSONObject("notifications").getBoolean("follow_email"));
        assertTrue(ann().getJSONObject("notifications").getBoolean("news"));
    }

    @Test
    public void theProfileSavesANameAndTheRightPasswordOnly() throws Exception {
        Activity profile = pageFromProfile(R.id.setting_edit_profile);
        StyledTableTextFieldRow name = profile.findViewById(R.id.edit_profile_full_name);
        OrdersTest.await(() -> "Ann Reed".contentEquals(name.mEditTextView.getText()));
        // The name is sent on the Done action from the focused field, then awaited on the server.
        name.mEditTextView.requestFocus();
        name.mEditTextView.setText("Ann Reed-Park");
        name.mEditTextView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        OrdersTest.await(() -> "Ann Reed-Park".equals(ann().optString("fullname")));
        assertEquals("Ann Reed-Park", ann().getString("fullname"));

        // A wrong current password shows the incorrect-password message in the dialog and leaves
        // the stored password unchanged.
        Dialog dialog = passwordDialog(profile, "wrong-secret");
        TextView message = dialog.findViewById(R.id.change_password_dialog_message);
        OrdersTest.await(() -> StartPath.shown(message));
        assertEquals(profile.getString(R.string.incorrect_password), message.getText().toString());
        assertEquals("ann-secret", account().getString("password"));

        passwordDialog(profile, "ann-secret");
        OrdersTest.await(() -> "new-secret".equals(account().optString("password")));
        assertEquals("new-secret", account().getString("password"));
    }

    /**
     * The first account in server state, which holds the password, the email key and the linked
     * networks apart from the user profile.
     */
    private JSONObject account() {
        return start.server.state.optJSONArray("accounts").optJSONObject(0);
    }

    /**
     * Opens the password dialog, checks the current field is a masked text field with its hint,
     * fills the current value and the same new password twice, and presses the right button.
     * Returns the dialog so the caller can read its message.
     */
    private static Dialog passwordDialog(Activity profile, String current) {
        profile.findViewById(R.id.edit_profile_change_password).performClick();
        StartPath.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.change_password_dialog_current);
        assertTrue(StartPath.shown(field));
        assertEquals("Current password", field.getHint().toString());
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        fill(dialog, R.id.change_password_dialog_current, current);
        fill(dialog, R.id.change_password_dialog_new1, "new-secret");
        fill(dialog, R.id.change_password_dialog_new2, "new-secret");
        dialog.findViewById(R.id.dialog_button_right).performClick();
        return dialog;
    }

    @Test
    public void aSavedCardIsMadePrimaryAndAnotherDeleted() throws Exception {
        // Adds a second card to the first user before the page loads, so the list shows both.
        JSONArray cards = ann().getJSONArray("cards");
        cards.put(new JSONObject().put("id", 2).put("card_id", 2).put("card_last_digits", "1881").put("card_type", "MasterCard")
                .put("card_expiration", "01/31"));
        Activity list = pageFromProfile(R.id.setting_cards);
        shows(list, "1881");
        choose(list, "1881", 0);
        View root = list.getWindow().getDecorView();
        // Making a card primary moves it first: the wait needs 1881 to appear before 4242 in the
        // screen text, and the server puts it at index 0.
        OrdersTest.await(() -> StartPath.text(root).indexOf("1881") >= 0 && StartPath.text(root).indexOf("1881") < StartPath.text(root).indexOf("4242"));
        assertEquals(2, cards.getJSONObject(0).getLong("id"));

        // Action 1 on the other card deletes it, leaving a single card.
        choose(list, "4242", 1);
        OrdersTest.await(() -> cards.length() == 1);
        assertEquals("1881", cards.getJSONObject(0).getString("card_last_digits"));
    }

    /** Taps the table row showing the text and picks an action of its chooser. */
    private static void choose(Activity list, String text, int action) throws InterruptedException {
        View row = OrdersTest.all(list.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<>()).stream()
                .filter(v -> v.getText().toString().contains(text)).findFirst().get();
        // Climbs from the text view to the nearest ancestor with a click listener, the row itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        StartPath.idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        android.widget.ListView actions = OrdersTest.all(chooser.getWindow().getDecorView(), android.widget.ListView.class, new java.util.ArrayList<>()).get(0);
        // With a null view, the action is picked by position alone.
        actions.performItemClick(null, action, action);
    }

    @Test
    public void aChosenCurrencyIsKeptAndShown() throws Exception {
        Activity preferences = pageFromProfile(R.id.setting_preferences);
        View currency = preferences.findViewById(R.id.preferences_currency_btn);
        OrdersTest.await(() -> StartPath.shown(currency) && currency.hasOnClickListeners());
        currency.performClick();
        // The currency list fills asynchronously; waits until the dialog's first ListView holds
        // all three choices before picking.
        OrdersTest.await(() -> ShadowDialog.getLatestDialog() != null && !OrdersTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class, new java.util.ArrayList<>()).isEmpty()
                && OrdersTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class, new java.util.ArrayList<>()).get(0).getCount() == 3);
        android.widget.ListView choices = OrdersTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class, new java.util.ArrayList<>()).get(0);
        // Position 1 is the choice the assertion expects to be EUR.
        choices.performItemClick(null, 1, 1);
        assertEquals("EUR", app.ui.util.AppPreferences.getInstance(preferences).getCurrencyInfo().get("code"));
        shows(preferences, "Euro (€)");
        // the server's rate for it converts prices
        OrdersTest.await(() -> app.data.UserParser.formatCurrencyPrice(app.ui.util.AppPreferences.getInstance(preferences), "100.00") != null);
        assertEquals("€92.00 EUR", app.data.UserParser.formatCurrencyPrice(app.ui.util.AppPreferences.getInstance(preferences), "100.00"));
    }

    @Test
    public void anAddressIsEditedAndAnotherDeleted() throws Exception {
        JSONArray addresses = ann().getJSONArray("addresses");
        // Copies the existing address through its JSON text so the new entry is a separate object,
        // then changes its ids, street and default flag.
        addresses.put(new JSONObject(addresses.getJSONObject(0).toString()).put("id", 2).put("address_id", 2)
                .put("address1", "40 Pine St").put("is_default", false));
        Activity list = pageFromProfile(R.id.setting_addresses);
        shows(list, "40 Pine St");
        // Action 2 deletes the address; action 0 below opens the edit form prefilled with the
        // remaining one.
        choose(list, "40 Pine St", 2);
        OrdersTest.await(() -> addresses.length() == 1);
        assertEquals("12 Elm St", addresses.getJSONObject(0).getString("address1"));

        choose(list, "12 Elm St", 0);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Portland", ((TextView) form.findViewById(R.id.addship_city)).getText().toString());
        fill(form, R.id.addship_alias, "Home");
        fill(form, R.id.addship_city, "Salem");
        form.findViewById(R.id.dialog_button_right).performClick();
        // Editing keeps a single entry and updates its city rather than adding another address.
        OrdersTest.await(() -> addresses.length() == 1 && "Salem".equals(addresses.optJSONObject(0).optString("city")));
        assertEquals("Salem", addresses.getJSONObject(0).getString("city"));
        shows(list, "Salem");
    }

    @Test
    public void theEmailIsChangedButNotToATakenOne() throws Exception {
        Activity profile = pageFromProfile(R.id.setting_edit_profile);
        View row = profile.findViewById(R.id.edit_profile_change_email);
        // Waits until the fragment's profile has loaded so the email row acts on it.
        OrdersTest.await(() -> ((EditProfileFragment) ((androidx.fragment.app.FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).profile != null);
        Dialog dialog = emailDialog(row, "ben@mail.example");
        // A taken address yields a toast with the server's message and leaves the user's email as
        // it was.
        OrdersTest.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email address is already in use.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("ann@mail.example", ann().getString("email"));
        // The refused dialog stays open, so it is dismissed before the second try.
        dialog.dismiss();

        emailDialog(row, "ann.reed@mail.example");
        OrdersTest.await(() -> "ann.reed@mail.example".equals(ann().optString("email")));
        assertEquals("ann.reed@mail.example", ann().getString("email"));
        shows(profile, "ann.reed@mail.example");

        // the mail's link confirms the new address
        String key = account().getString("email_key");
        // The change must issue a new key, not keep the earlier value.
        assertFalse(key, key.equals("confirm-ann"));
        start.launch(start.launcher("https://shop.example/confirm_email?key=" + key));
        // Opening the confirmation link through the launcher removes email_key from the account.
        OrdersTest.await(() -> !account().has("email_key"));
        assertFalse(account().has("email_key"));
    }

    /**
     * Opens the change-email dialog from the row, checks its Save button and divider, fills the
     * address and presses Save; returns the dialog.
     */
    private static Dialog emailDialog(View row, String email) {
        row.performClick();
        StartPath.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save", ((TextView) dialog.findViewById(R.id.dialog_button_right)).getText().toString());
        assertTrue(dialog.findViewById(R.id.dialog_button_divider).isShown()); // the bar's two buttons are parted
        fill(dialog, R.id.change_email_dialog_email, email);
        assertTrue(dialog.findViewById(R.id.dialog_button_right).isEnabled());
        dialog.findViewById(R.id.dialog_button_right).performClick();
        return dialog;
    }

    @Test
    public void aChosenLanguageIsSavedAndTheHomeReopens() throws Exception {
        Activity preferences = pageFromProfile(R.id.setting_preferences);
        View language = preferences.findViewById(R.id.preferences_language_btn);
        OrdersTest.await(() -> StartPath.shown(language) && language.hasOnClickListeners());
        language.performClick();
        StartPath.idle();
        android.widget.ListView choices = OrdersTest.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.widget.ListView.class, new java.util.ArrayList<>()).get(0);
        com.zallavia.app.widgets.SelectableArrayAdapter<?, ?> adapter = (com.zallavia.app.widgets.SelectableArrayAdapter<?, ?>) choices.getAdapter();
        int german = 0;
        // Finds German by the adapter's id, not a fixed position, so the list's order does not
        // matter.
        while (!"de".equals(adapter.getIdAtPosition(german))) {
            german++;
        }
        choices.performItemClick(null, german, german);
        OrdersTest.await(() -> "de".equals(ann().optString("language")));
        assertEquals("de", ann().getString("language"));
        assertEquals("de", app.ui.util.AppPreferences.getInstance(preferences).getForceLocale());
        // Saving a language restarts home; waits for the started intent and checks it targets the
        // tab home activity.
        Intent[] home = new Intent[1];
        OrdersTest.await(() -> (home[0] = start.nextStarted()) != null);
        assertEquals("com.zallavia.app.activities.home.TabHomeActivity", StartPath.screen(home[0]));
    }

    @Test
    public void theSettingsPageSumsUpTheAccountAndOpensTheOrders() throws Exception {
        Activity settings = start.launch(FancyWrapperActivity.newIntent(start.app, SettingsFragment.class));
        android.widget.TextView credits = settings.findViewById(R.id.account_main_btn_credits_text);
        // The summary shows the account's credits formatted in dollars.
        OrdersTest.await(() -> "$10.00".contentEquals(credits.getText()));
        assertEquals("$10.00", credits.getText().toString());
        settings.findViewById(R.id.account_main_btn_purchases).performClick();
        Intent orders = start.nextStarted();
        // Purchases opens the orders fragment in the wrapper, identified by its fragment_class
        // extra.
        assertEquals(app.account.orders.OrdersFragment.class, orders.getSerializableExtra("fragment_class"));
    }

    @Test
    public void aPageOpenedBeforeTheSummaryAnswersIsShownWithoutIt() throws Exception {
        SettingActivity settings = (SettingActivity) start.launch(new Intent(start.app, SettingActivity.class));
        SettingsFragment summary = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.custom_id_1);
        // activeLoader being set means the summary's request has started.
        OrdersTest.await(() -> summary.activeLoader != null);
        // The account summary's request is still on its way when the row is clicked.
        settings.findViewById(R.id.setting_preferences).performClick();
        // The pause lets the summary's request answer after the click; the page must still be the
        // preferences fragment afterward.
        Thread.sleep(300);
        StartPath.idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.custom_id_1) instanceof PreferencesFragment);
    }

    @Test
    public void aPickedProfileImageIsUploaded() throws Exception {
        Activity profile = pageFromProfile(R.id.setting_edit_profile);
        OrdersTest.await(() -> ((EditProfileFragment) ((androidx.fragment.app.FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).profile != null);
        // Reading the picked image needs storage permission; the file is a real 40 by 30 PNG so it
        // decodes.
        org.robolectric.Shadows.shadowOf(start.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File picture = new java.io.File(start.app.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.edit_profile_change_image).performClick();
        StartPath.idle();
        // The image button starts a gallery pick for result; the test answers it with a content
        // uri whose stream Robolectric serves from the file.
        Intent gallery = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        org.robolectric.Shadows.shadowOf(start.app.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(picture));
        org.robolectric.Shadows.shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image goes through a preview dialog, and its Use button starts the upload.
        OrdersTest.await(() -> ShadowDialog.getLatestDialog() instanceof app.ui.util.ImagePicker.PreviewDialog
                && StartPath.shown(((app.ui.util.ImagePicker.PreviewDialog) ShadowDialog.getLatestDialog()).toolbar));
        ((app.ui.util.ImagePicker.PreviewDialog) ShadowDialog.getLatestDialog()).useButton.performClick();
        // A new jpg url not ending in /1.jpg shows a fresh upload replaced the earlier image; its
        // path must sit under the server's media folder for user 1.
        OrdersTest.await(() -> ann().optString("image_url").endsWith(".jpg") && !ann().optString("image_url").endsWith("/1.jpg"));
        assertTrue(ann().getString("image_url"), ann().getString("image_url").startsWith(start.server.url() + "/media/u/1/"));
    }

    @Test
    public void onACameraDeviceTheCameraRowOpensTheCameraAndTheGalleryRowTheGallery() throws Exception {
        Activity profile = pageFromProfile(R.id.setting_edit_profile);
        OrdersTest.await(() -> ((EditProfileFragment) ((androidx.fragment.app.FragmentActivity) profile).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).profile != null);
        // Declares a camera, then rereads device features through DeviceUtils.init so the camera
        // option is offered.
        org.robolectric.Shadows.shadowOf(start.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.Shadows.shadowOf(start.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        app.ui.util.DeviceUtils.init(start.app);
        org.robolectric.Shadows.shadowOf(start.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // as the platform does for an app that targets API 24 or later: a file:// uri handed to another app throws
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        // prepareToLeaveProcess runs the exposure check the platform makes when an intent leaves
        // the app, so a file uri in the camera or chooser intent would throw here.
        java.lang.reflect.Method leaveProcess = Intent.class.getMethod("prepareToLeaveProcess", boolean.class);
        String[] opened = new String[2];
        // Row 0 is the camera, row 1 the gallery; when no activity starts, the latest toast text
        // is recorded instead, so a failure shows that message.
        for (int row = 0; row < 2; row++) {
            profile.findViewById(R.id.edit_profile_change_image).performClick();
            StartPath.idle();
            android.widget.ListView options = ((com.zallavia.app.widgets.styled.StyledDialog) ShadowDialog.getLatestDialog()).getListView();
            options.performItemClick(options.getChildAt(row), row, row);
            StartPath.idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult next = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivityForResult();
            if (next != null) leaveProcess.invoke(next.intent, true);
            opened[row] = next == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : next.intent.getAction();
        }
        // Turned off again so the static StrictMode setting does not carry into later tests.
        android.os.StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, opened[0]);
        assertEquals(Intent.ACTION_CHOOSER, opened[1]);
    }

    @Test
    public void theLinkedAccountsShowAsLinked() throws Exception {
        // Removing facebook leaves twitter and google linked on the account.
        account().remove("facebook");
        Activity accounts = pageFromProfile(R.id.setting_accounts);
        StyledTableCheckBoxRow twitter = accounts.findViewById(R.id.accounts_twitter_chk);
        OrdersTest.await(() -> twitter.isChecked());
        assertEquals("Twitter", twitter.getTitle().toString());
        // The subtitle shows the network user name with a leading at sign.
        assertEquals("@ann", twitter.getSubitle().toString());
        assertTrue(((StyledTableCheckBoxRow) accounts.findViewById(R.id.accounts_google_chk)).isChecked());
        assertFalse(((StyledTableCheckBoxRow) accounts.findViewById(R.id.accounts_facebook_chk)).isChecked());
    }

    @Test
    public void theTwitterAndGoogleRowsLinkTheirAccounts() throws Exception {
        account().remove("twitter");
        account().remove("google");
        // Stores Twitter credentials in the preferences the row reads, so tapping it links with
        // auth_key tw-new and no sign-in screen.
        start.app.getSharedPreferences("Twitter_Preferences", android.content.Context.MODE_PRIVATE).edit()
                .putString("auth_key", "tw-new").putString("auth_secret_key", "s").putString("user_name", "ann").commit();
        Activity accounts = pageFromProfile(R.id.setting_accounts);
        AccountsFragment page = (AccountsFragment) ((FancyWrapperActivity) accounts).getSupportFragmentManager().getFragments().get(0);
        OrdersTest.await(() -> page.profile != null);
        accounts.findViewById(R.id.accounts_twitter_chk).performClick();
        OrdersTest.await(() -> "tw-new".equals(account().optString("twitter")));
        assertEquals("tw-new", account().getString("twitter"));
        // the page shows the new link at once, by the network user's name
        StyledTableCheckBoxRow twitter = accounts.findViewById(R.id.accounts_twitter_chk);
        OrdersTest.await(() -> "@ann".contentEquals(twitter.getSubitle()));
        assertEquals("@ann", twitter.getSubitle().toString());

        accounts.findViewById(R.id.accounts_google_chk).performClick();
        Intent signIn = org.robolectric.Shadows.shadowOf(accounts).getNextStartedActivityForResult().intent;
        // The Google row starts a sign-in for result; the test returns an account whose email
        // becomes the linked value.
        Intent chosen = new Intent().putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount
                .fromAccount(new android.accounts.Account("ann.reed@mail.example", "com.google")));
        org.robolectric.Shadows.shadowOf(accounts).receiveResult(signIn, Activity.RESULT_OK, chosen);
        OrdersTest.await(() -> "ann.reed@mail.example".equals(account().optString("google")));
        assertEquals("ann.reed@mail.example", account().getString("google"));
    }

    @Test
    public void aLinkedNetworksRowUnlinksIt() throws Exception {
        Activity accounts = pageFromProfile(R.id.setting_accounts);
        AccountsFragment page = (AccountsFragment) ((FancyWrapperActivity) accounts).getSupportFragmentManager().getFragments().get(0);
        OrdersTest.await(() -> page.profile != null);
        StartPath.idle();
        assertTrue(((StyledTableCheckBoxRow) accounts.findViewById(R.id.accounts_facebook_chk)).isChecked());
        accounts.findViewById(R.id.accounts_facebook_chk).performClick();
        // Tapping a checked network's row unlinks it on the server; the others stay, as the
        // twitter value shows.
        OrdersTest.await(() -> !account().has("facebook"));
        assertFalse(account().has("facebook"));
        assertEquals("tw-ann", account().getString("twitter"));
        // the page drops the link at once
        StyledTableCheckBoxRow facebook = accounts.findViewById(R.id.accounts_facebook_chk);
        OrdersTest.await(() -> facebook.getSubitle().length() == 0);
        assertEquals("", facebook.getSubitle().toString());
        assertFalse(facebook.isChecked());
    }
}
