/*
 * Edits the current user's profile: avatar and cover uploads, email and password dialogs, five
 * text fields, a birthday picker and a gender spinner. onResult stores the profile map and
 * onDataReady copies it into the views. Text, birthday and gender edits go through saveField,
 * which skips unchanged values, disables the row and sends an UpdateProfile request. On success,
 * ProfileSaveCallback posts ProfileSaveRunnable to the UI thread, which patches the cached
 * ItemLoader data and re-enables the row. A Google API client with the credentials API is built in
 * onCreate, connected in onStart and disconnected in onStop, and saveCredential saves through it.
 */
package app.settings;

import app.api.request.FancyApi;
import app.search.ChangeEmailDialog;
import app.search.ChangePasswordDialog;
import app.ui.base.BaseScrollFragment;
import app.ui.util.AppPreferences;
import app.ui.util.ImagePicker;
import app.data.UserParser;
import app.feed2.ItemLoader;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.SelectableArrayAdapter;
import com.zallavia.app.widgets.styled.StyledDialog;
import com.zallavia.app.widgets.styled.StyledSpinnerController;
import com.zallavia.app.widgets.styled.StyledTableLinearLayoutRow;
import com.zallavia.app.widgets.styled.StyledTableTextFieldRow;
import com.zallavia.app.widgets.styled.StyledTableTextInfoRow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the finish listener of the five text rows, so each edit reaches
 * onTextEditFinished and then saveField.
 */
public class EditProfileFragment extends BaseScrollFragment implements StyledTableTextFieldRow.OnTextEditFinishedListener {

    /**
     * Set by onResult. Every save and bind path returns early while this is still null.
     */
    public FancyApi.ResponseMap profile;
    /** The profile image, which a finished upload updates. */
    public FancyImageView avatarView;
    /**
     * Filled by onDataReady when the profile birthday parses. It presets the date picker and lets
     * the save button skip a date that has not changed.
     */
    public Calendar birthday = null;

    @Override
    public boolean showSpinnerOnCreate() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_edit_profile;
    }

    @Override
    public boolean isSwipeToActionEnabled() {
        return true;
    }

    @Override
    public ItemLoader createDataLoader() {
        return ItemLoader.getInstance(getActivity());
    }

    @Override
    public String getActionBarTitle(Resources res, Bundle args) {
        return res.getString(R.string.edit_profile_title);
    }

    @Override
    public void initViews() {
        avatarView = (FancyImageView) findChildView(R.id.edit_profile_image);
        this.findChildView(R.id.edit_profile_change_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.ImagePickerListener imageListener = new ImagePicker.ImagePickerListener() {
                    @Override
                    public void onImageReady(String fileName, String filePath, Bitmap bitmap) {
                        FancyImageView img = (FancyImageView)findChildView(R.id.edit_profile_image);
                        // Shows a copy scaled to the image view's current size at once, before the
                        // upload result comes back.
                        img.setImageManually(UserParser.scaleBitmap(bitmap, img.getWidth(), img.getHeight(), true), null);

                        // The upload takes the picked file's path, not the scaled bitmap.
                        uploadAvatar(EditProfileFragment.this, filePath);
                    }

                    @Override
                    public void onCancelled() {

                    }
                };

                // The picker's result goes to the listener above; a cancel does nothing.
                ImagePicker.showSourceDialog(EditProfileFragment.this.getActivity(), EditProfileFragment.this.getString(R.string.edit_profile_change_image), imageListener);
            }
        });
        this.findChildView(R.id.edit_profile_change_cover_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.ImagePickerListener imageListener = new ImagePicker.ImagePickerListener() {
                    @Override
                    public void onImageReady(String fileName, String filePath, Bitmap bitmap) {
                        FancyImageView img = (FancyImageView)findChildView(R.id.edit_profile_cover_image);
                        // Same flow as the avatar, but with the cover image view and
                        // uploadCoverImage.
                        img.setImageManually(UserParser.scaleBitmap(bitmap, img.getWidth(), img.getHeight(), true), null);

                        uploadCoverImage(EditProfileFragment.this, filePath);
                    }

                    @Override
                    public void onCancelled() {

                    }
                };

                ImagePicker.showSourceDialog(EditProfileFragment.this.getActivity(), EditProfileFragment.this.getString(R.string.edit_profile_change_cover_image), imageListener);
            }
        });
        this.findChildView(R.id.edit_profile_change_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ChangeEmailDialog dialog = new ChangeEmailDialog(EditProfileFragment.this.getActivity());
                // The dialog gets the whole profile map, which the email sync below also writes
                // to.
                dialog.setUserInfo(profile);
                dialog.setCallback(new EmailCallback() {
                    @Override
                    public void onSaveEmail() {
                    }

                    @Override
                    public void syncEmailToAccountPasswordListener(String email) {
                        // Keeps the local map and the label in step with the new address, using
                        // the same label format as onDataReady.
                        profile.put("email", email);
                        ((TextView) findChildView(R.id.edit_profile_change_email)).setText(getString(R.string.profile_email_title) + " : " + email);
                    }

                    @Override
                    public void onCancelled() {
                        // Re-enables the tapped row and clears its animation so it can be tapped
                        // again.
                        view.clearAnimation();
                        view.setEnabled(true);
                    }
                });
                dialog.show(view);
            }
        });
        this.findChildView(R.id.edit_profile_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ChangePasswordDialog dialog = new ChangePasswordDialog(EditProfileFragment.this.getActivity());
                // Profiles without a password hide the current-password field, so the dialog asks
                // only for the new one.
                boolean hasPass = profile.getBoolean("has_password");
                if ( !hasPass ) {
                    dialog.getCurrentPasswordField().setVisibility(View.GONE);
                } else {
                    dialog.getCurrentPasswordField().setVisibility(View.VISIBLE);
                }

                dialog.setListener(new ChangePasswordDialog.ChangePasswordListener() {
                    @Override
                    public void onSavePassword(String newPassword, String currentPassword) {
                        // This listener only restores the tapped row, the same way cancel does.
                        view.clearAnimation();
                        view.setEnabled(true);
                    }

                    @Override
                    public void onCancelled() {
                        view.clearAnimation();
                        view.setEnabled(true);
                    }
                });
                dialog.show(view);
            }
        });
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_full_name)).setOnTextEditFinishedListener(this);
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_full_name)).setOnTextEditFinishedListener(this);
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_website)).setOnTextEditFinishedListener(this);
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_location)).setOnTextEditFinishedListener(this);
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_twitter)).setOnTextEditFinishedListener(this);
        ((StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_bio)).setOnTextEditFinishedListener(this);
        this.findChildView(R.id.edit_profile_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final StyledDialog dialog = new StyledDialog(EditProfileFragment.this.getActivity(), false);

                LayoutInflater inflo = LayoutInflater.from(EditProfileFragment.this.getActivity());
                final DatePicker picker = (DatePicker)inflo.inflate(R.layout.widget_date_picker, null);
                // Future dates cannot be picked.
                picker.setMaxDate(System.currentTimeMillis());
                if ( birthday != null ) {
                    // Starts the picker on the stored birthday; with no stored birthday, the
                    // picker's own default date is used.
                    picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
                }
                dialog.setDialogTitle(R.string.edit_profile_birthday_title);
                dialog.setDialogContentView(picker);
                dialog.getDialogContentView().setBackgroundColor(0xffd8d8d8);
                dialog.removeNegativeButton();

                dialog.setPositiveButton(R.string.dlg_save, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int y = picker.getYear();
                        int m = picker.getMonth();
                        int d = picker.getDayOfMonth();
                        StyledTableTextInfoRow row = (StyledTableTextInfoRow)view;
                        // Saves only when there is no stored birthday or the year, month or day
                        // differs.
                        if ( birthday == null || y != birthday.get(Calendar.YEAR) || m != birthday.get(Calendar.MONTH) || d != birthday.get(Calendar.DAY_OF_MONTH) ) {

                            // DatePicker months start at 0, so 1 is added: picking 5 March 1990
                            // gives y=1990, m=2, d=5, and the string 1990/3/5.
                            String bdayStr = y + "/" + (m+1) + "/" + d;
                            saveField(row, "birthday", bdayStr);
                        }
                        // The dialog closes whether or not anything was saved.
                        dialog.dismiss();
                    }
                });
                dialog.show(view);
            }
        });

        // Server values matched by position to the localized labels in R.array.profile_gender; the
        // selected position indexes this array.
        final String[] genderList = new String[]{"unknown", "male", "female"};
        String[] gender = this.getResources().getStringArray(R.array.profile_gender);
        SelectableArrayAdapter<String, String> adapter = new SelectableArrayAdapter<String, String>(this.getActivity(), genderList, gender);

        final StyledTableTextInfoRow row = (StyledTableTextInfoRow)this.findChildView(R.id.edit_profile_gender);
        row.setAdapter(adapter, new StyledSpinnerController.OnItemSelectedListener() {
            @Override
            public void onItemSelected(StyledSpinnerController.StyledSelectableView view, int pos, long id) {
                String gender = genderList[pos];
                // saveField returns without a request when the chosen value equals the stored
                // gender.
                saveField(row, "gender", gender);
            }

            @Override
            public void onNothingSelected(StyledSpinnerController.StyledSelectableView view) {

            }
        });
    }

    /**
     * Update the UI when the data is ready.
     */
    @Override
    public void onDataReady() {
        // Nothing to bind until onResult has stored the profile.
        if ( profile == null ) return;

        FancyImageView img = (FancyImageView)this.findChildView(R.id.edit_profile_image);
        img.setImageUrl((String)profile.get("image_url"));

        img = (FancyImageView)this.findChildView(R.id.edit_profile_cover_image);
        img.setImageUrl((String)profile.get("cover_image_url"));

        TextView txt = (TextView)this.findChildView(R.id.edit_profile_change_email);
        String email = getString(R.string.profile_email_title) + " : " + (String)profile.get("email");
        txt.setText(email);

        StyledTableTextFieldRow row = (StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_full_name);
        String value = (String)profile.get("fullname");
        row.setText(value);
        // These rows are enabled here after each bind, just as saves re-enable them after a
        // request.
        row.setEnabled(true);
        row = (StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_website);
        value = (String)profile.get("web");
        row.setText(value);
        row.setEnabled(true);
        row = (StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_location);
        value = (String)profile.get("location");
        row.setText(value);
        row.setEnabled(true);
        row = (StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_twitter);
        value = (String)profile.get("twitter");
        row.setText(value);
        row.setEnabled(true);
        StyledTableTextInfoRow row2 = (StyledTableTextInfoRow)this.findChildView(R.id.edit_profile_birthday);
        value = (String)profile.get("birthday");
        // Two stored formats are tried. A full date is shown in the default locale's medium style.
        // A month and day without a year uses the short locale pattern with its year removed.
        if ( value != null ) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // Cleared first so that a value neither format parses leaves birthday null, and the
            // raw stored string is shown.
            birthday = null;
            try {
                Date bday = format.parse(value);
                value = java.text.DateFormat.getDateInstance().format(bday);
                birthday = Calendar.getInstance();
                birthday.setTime(bday);
            } catch ( ParseException e1 ) {
                // birthday may have been saved without a year
                format = new SimpleDateFormat("MM/dd");
                try {
                    // SimpleDateFormat fills missing fields from 1970-01-01, so a yearless
                    // birthday becomes a 1970 date in the Calendar and in the picker.
                    Date bday = format.parse(value);
                    SimpleDateFormat locFormat = (SimpleDateFormat)java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
                    // Removes the year field and the non-letter characters around it: a short
                    // pattern M/d/yy becomes M/d.
                    locFormat.applyPattern(locFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
                    value = locFormat.format(bday);
                    birthday = Calendar.getInstance();
                    birthday.setTime(bday);
                } catch ( Throwable t2 ) {
                }
            }
        }
        row2.setText(value);
        value = (String)profile.get("gender");
        // Lowercased so a stored value such as Male still matches the position checks below.
        if ( value != null ) value = value.toLowerCase();
        String[] gendrList = new String[]{"unknown", "male", "female"};
        String[] gender = this.getResources().getStringArray(R.array.profile_gender);
        int pos = 0;
        // If the label resource has fewer than three entries, position 0 is used.
        if ( gender == null || gender.length < 3 ) {
            pos = 0;
        } else {
            if ( "male".equals(value) ) {
                pos = 1;
            } else if ( "female".equals(value) ) {
                pos = 2;
            } else {
                pos = 0;
            }
        }
        row2 = (StyledTableTextInfoRow)this.findChildView(R.id.edit_profile_gender);
        // The spinner is selected by server id, and the label is set separately to the localized
        // entry at the same position.
        row2.setSelectionOfIdWithoutEvent(gendrList[pos]);
        row2.setText(gender[pos]);
        StyledTableTextFieldRow row3 = (StyledTableTextFieldRow)this.findChildView(R.id.edit_profile_bio);
        // The bio row takes its text from UserParser.getBioText rather than from a raw map value.
        CharSequence bio = UserParser.getBioText(profile);
        row3.setText(bio);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The connection callbacks are empty; the client is only needed for saveCredential.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.getActivity());
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {

            }
        });
        builder.addApi(Auth.CREDENTIALS_API);
        // Built in onCreate so that onStart, which always comes later, finds a non-null client to
        // connect.
        gapiClient = builder.build();
    }

    public GoogleApiClient gapiClient;

    @Override
    public void onStart() {
        super.onStart();
        gapiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect in onStart.
        gapiClient.disconnect();

    }

    @Override
    public void onTextEditFinished(StyledTableTextFieldRow row, FancyEditText view) {
        if ( profile == null ) return;
        // The current text of the edit field is the value sent to the server.
        String value = view.getText().toString();
        String name = null;
        int id = row.getId();
        // Maps the row id to a profile key; any other row leaves name null, and saveField then
        // drops the edit.
        if ( id == R.id.edit_profile_full_name ) {
            name = "fullname";
        } else if ( id == R.id.edit_profile_website ) {
            name = "web";
        } else if ( id == R.id.edit_profile_location ) {
            name = "location";
        } else if ( id == R.id.edit_profile_twitter ) {
            name = "twitter";
        } else if ( id == R.id.edit_profile_bio ) {
            name = "bio";
        }
        this.saveField(row, name, value);
    }

    public final void saveField(final StyledTableLinearLayoutRow row, final String field, final String value) {

        if ( profile == null ) return;
        // Unchanged values send no request. The value must be non-null, because equals is called
        // on it.
        if ( field == null || value.equals(profile.get(field)) ) return;

        String[] fields = null;
        // A bio save also clears the enhanced flag in the same request, e.g. bio:hello plus
        // is_enhanced_bio:false.
        if ( field.equals("bio") ) {
            fields = new String[]{field+":"+value, "is_enhanced_bio:false"};
        } else {
            // Each entry has the form key:value, e.g. location:Lyon.
            fields = new String[]{field+":"+value};
        }
        // The row stays disabled until the callback re-enables it, on success through
        // ProfileSaveRunnable and on error in onError.
        row.setEnabled(false);

        new FancyApi.UpdateProfile(this.getActivity(), fields).start(new ProfileSaveCallback(this, field, value, row));
    }

    @Override
    public void onResult(FancyApi.ResponseMap value) {
        this.profile = value;
    }

    public static void uploadAvatar(final EditProfileFragment fragment, final String file) {
        View btn = fragment.findChildView(R.id.edit_profile_change_image);
        final FancyImageView img = (FancyImageView) fragment.findChildView(R.id.edit_profile_image);
        final TextView uploadText = (TextView) fragment.findChildView(R.id.edit_profile_upload_btn_text);
        // The progress bar runs from 0 to 1000. It, the button and the label are handed to
        // ProductImageCallback, which receives the upload's result.
        final ProgressBar progressBar = (ProgressBar) fragment.findChildView(R.id.edit_profile_upload_progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        btn.setEnabled(false);
        uploadText.setText(R.string.photo_uploading);
        uploadText.setEnabled(false);
        // A Handler created with no arguments is bound to the calling thread's Looper, so the
        // callback can post view updates back to that thread.
        final Handler handler = new Handler();
        FancyApi.UpdateProfileImage uploader = new FancyApi.UpdateProfileImage(fragment.getActivity(), file);

        uploader.start(new ProductImageCallback(fragment, handler, progressBar, btn, uploadText, img));

    }

    public static void uploadCoverImage(final EditProfileFragment fragment, final String file) {
        View btn = fragment.findChildView(R.id.edit_profile_change_cover_image);
        final FancyImageView img = (FancyImageView) fragment.findChildView(R.id.edit_profile_cover_image);
        final TextView uploadText = (TextView) fragment.findChildView(R.id.edit_profile_cover_upload_btn_text);
        final ProgressBar progressBar = (ProgressBar) fragment.findChildView(R.id.edit_profile_cover_upload_progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        progressBar.setMax(1000);
        progressBar.setProgress(0);
        btn.setEnabled(false);
        uploadText.setText(R.string.photo_uploading);
        uploadText.setEnabled(false);
        final Handler handler = new Handler();
        // Same as uploadAvatar, but with the cover views and CoverImageCallback.
        FancyApi.UpdateUserCoverImage uploader = new FancyApi.UpdateUserCoverImage(fragment.getActivity(), file);

        uploader.start(new CoverImageCallback(fragment, handler, progressBar, btn, uploadText, img));

    }

    public static AppPreferences getAccountHelper(EditProfileFragment fragment) {
        // Returns the session field inherited from the base fragment; ProfileSaveRunnable checks
        // it for null before saving a full name.
        return fragment.session;
    }

    /**
     * Stores the current user's login with the Google credentials API.
     */
    public static void saveCredential(final EditProfileFragment fragment, String password) {
        AppPreferences pref = AppPreferences.getInstance(fragment.getActivity());
        if ( pref != null ) {
            String curUser = pref.getUsername();
            // Nothing is saved without a stored username and a non-null password.
            if ( curUser != null && password != null ) {
                Credential cred = new Credential.Builder(curUser).setPassword(password).build();
                final GoogleApiClient client = fragment.gapiClient;

                // The save goes through the client that onStart connected; its status goes to
                // StatusResultCallback.
                Auth.CredentialsApi.save(client, cred).setResultCallback(new StatusResultCallback(fragment));
            }
        }
    }

    /**
     * General api callback for user profile save actions
     */
    public static class ProfileSaveCallback implements FancyApi.ApiListener {

        /**
         * The field, value and row of the request this callback belongs to.
         */
        public final String field;
        public final String value;
        public final StyledTableLinearLayoutRow row;
        public final EditProfileFragment fragment;

        public ProfileSaveCallback(final EditProfileFragment fragment, String field, String value, StyledTableLinearLayoutRow row) {
            super();
            this.fragment = fragment;
            this.field = field;
            this.value = value;
            this.row = row;
        }

        /**
         * The response parameter named value hides the field of the same name; the runnable uses
         * the field, which holds the value that was sent.
         */
        @Override
        public void onResult(FancyApi.ResponseMap value) {

            //store the full name change in the user prefs
            Activity act = fragment.getActivity();
            // If the fragment is no longer attached to an activity, nothing is updated and the row
            // stays disabled.
            if ( act == null ) return;

            // View and cache updates are posted to the UI thread.
            act.runOnUiThread(new ProfileSaveRunnable(this));


        }

        @Override
        public void onError(String error) {
            // Re-enabled before the isAdded check, so the row comes back even when no toast can be
            // shown.
            row.setEnabled(true);

            FragmentActivity act = fragment.getActivity();
            if ( !fragment.isAdded() || act == null ) return;
            // The toast names the field on the first line and shows the server's error on the
            // next.
            String message = fragment.getString(R.string.profile_save_error_format, field) + "\n" + error;
            Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    }

    public static class ProfileSaveRunnable implements Runnable {
        public final ProfileSaveCallback callback;

        public ProfileSaveRunnable(final ProfileSaveCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A full name change is also written to the session, so other screens using it see the
            // new name.
            if ( callback.field.equals("fullname") && getAccountHelper(callback.fragment) != null ) {
                callback.fragment.session.setFullName(callback.value);
            }
            ItemLoader fragment = ItemLoader.getInstance(callback.fragment.getActivity());
            // Patches the cached profile with the sent value; nothing in the cache changes when
            // there is no cached map.
            FancyApi.ResponseMap map = fragment.getFreshData();
            if ( map != null ) {
                map.put(callback.field, callback.value);
                if ( callback.field.equals("bio") ) {
                    // A new plain bio replaces any enhanced bio in the cache, matching the
                    // is_enhanced_bio:false sent by saveField.
                    map.remove("enhanced_bio");
                }
                fragment.setData(map);
            }
            // Runs even when the cache was not updated, so the row never stays disabled after a
            // successful save.
            callback.row.setEnabled(true);
        }
    }

    /** A change of email that shows the server's confirmed address on the profile. */
    public interface EmailCallback extends ChangeEmailDialog.Callback {
        /**
         * Receives the new address; the implementation in initViews writes it into profile under
         * email and into the email label.
         */
        void syncEmailToAccountPasswordListener(String email);
    }
}
