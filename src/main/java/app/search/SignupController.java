/*
 * Runs sign-up as two server calls in a row. Static submit() checks the form, posts the sign-up
 * parameters, and on success calls login() with the same username and password, whose OAuth result
 * closes the dialog and passes the account to the listener. Errors from either call show through
 * the message lines registered with bindField(), where the messages and fields lists are kept
 * parallel by index. The dialog, listener and account must be set before submit() runs, and the
 * spinner it shows is hidden only by the request's or the login task's callbacks.
 */
package app.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.request.FancyApi;
import app.api.request.UserUpdateRequest;
import app.api.request.OAuthLoginTask;
import app.api.request.ImageLoader;
import app.api.request.Token2;
import app.social.SocialHandler;
import app.ui.util.AppPreferences;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.ArrayList;

/**
 * Drives the sign-up form inside a StyledDialog: creates the account on the server for the given
 * account (email, or a network's), signs in with it and tells the listener.
 */
public class SignupController {
    public final Activity activity;
    public StyledDialog dialog;
    public SignupListener listener;
    /**
     * Null for an email sign-up, which submit() then treats as the FANCY method; otherwise the
     * network account whose token and secret are sent.
     */
    public SocialHandler.ShareTarget account;
    public String profilePhoto;
    public boolean autoPost;
    /**
     * Paired with fields by index; bindField adds one entry to each list, so the indexes never
     * drift apart.
     */
    public final ArrayList<TextView> messages = new ArrayList<TextView>();
    public final ArrayList<FancyEditText> fields = new ArrayList<FancyEditText>();

    public interface SignupListener {
        /** The account is made and signed in. */
        void onSignup(SocialHandler.ShareTarget account);
    }

    public SignupController(Activity activity) {
        this.activity = activity;
    }

    /** Ties a message line to its field; the field may be null (the form's own message). */
    public final void bindField(TextView message, FancyEditText field) {
        messages.add(message);
        fields.add(field);
        message.setText("");
        message.setVisibility(View.GONE);
    }

    public final void focusField(View field) {
        // Runs ScrollViewResetRunnable on the field's own queue 100 ms later rather than at once.
        field.postDelayed(new ScrollViewResetRunnable(this, field), 100L);
    }

    public final void showMessage(FancyEditText field, CharSequence text) {
        // indexOf also finds a null entry, so showMessage(null, …) reaches the form-level line
        // bound with a null field; a field never bound is ignored.
        int index = fields.indexOf(field);
        if (index >= 0) {
            TextView message = messages.get(index);
            message.setText(text);
            // Null or empty text hides the line, which is how submit() clears all of them.
            message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public final String text(int id) {
        // Trimmed, unlike the password read in submit(), whose spaces are kept as typed.
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    public static void submit(final SignupController signup) {
        // Clears every message first so only the errors of this attempt remain.
        for (int i = 0; i < signup.fields.size(); i++) {
            signup.showMessage(signup.fields.get(i), null);
        }
        final SocialHandler.ShareTarget account = signup.account;
        final AppPreferences.AuthMethod type = account == null ? AppPreferences.AuthMethod.FANCY : account.type;
        final String fullName = signup.text(R.id.signup_txt_fullname);
        final String username = signup.text(R.id.signup_txt_username);
        final String email = signup.text(R.id.signup_txt_email);
        final String password = ((TextView) signup.dialog.findViewById(R.id.signup_txt_password)).getText().toString();
        boolean emailShown = signup.dialog.findViewById(R.id.signup_txt_email).getVisibility() == View.VISIBLE;
        // The email is required only while its field is visible, and checks stop at the first
        // failure, so one message shows at a time.
        if (emailShown && email.length() == 0) {
            signup.showMessage((FancyEditText) signup.dialog.findViewById(R.id.signup_txt_email),
                    signup.activity.getString(R.string.entrance_error_field_required_email));
            return;
        }
        // Only an email sign-up needs a password; network sign-ups may leave it empty.
        if (type == AppPreferences.AuthMethod.FANCY && password.length() == 0) {
            signup.showMessage((FancyEditText) signup.dialog.findViewById(R.id.signup_txt_password),
                    signup.activity.getString(R.string.entrance_error_field_required_password));
            return;
        }
        CheckBox autoPostBox = (CheckBox) signup.dialog.findViewById(R.id.signup_check_autopost);
        boolean autoPost = autoPostBox.getVisibility() == View.VISIBLE && autoPostBox.isChecked();

        ArrayList<String> params = new ArrayList<String>();
        params.add("fullname:" + fullName);
        params.add("username:" + username);
        // An empty typed email falls back to the network account's email when that account has
        // one.
        params.add("email:" + (email.length() == 0 && account != null && account.email != null ? account.email : email));
        params.add("password:" + password);
        // The enum name lower-cased, e.g. FANCY becomes "fancy".
        params.add("auth_method:" + type.name().toLowerCase());
        if (account != null && account.accessToken != null) {
            params.add("auth_token:" + account.accessToken);
        }
        if (account != null && account.accessSecret != null) {
            params.add("auth_secret:" + account.accessSecret);
        }
        // True only when the checkbox is both visible and checked.
        params.add("auto_post:" + autoPost);

        signup.dialog.showSpinner();
        UserUpdateRequest request = new UserUpdateRequest(signup.activity);
        request.url = "https://api.shop.example/v1/users/signup";
        request.params = params.toArray(new String[params.size()]);
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap response) {
                // The response body is not read; success just leads to signing in with what was
                // typed, and the spinner stays up for the login.
                signup.login(type, username, password);
            }

            @Override
            public void onError(String message) {
                signup.dialog.hideSpinner();
                // With a null field the message goes to the form-level line.
                signup.showMessage(null, message);
            }

            @Override
            public void onCancel() {
                signup.dialog.hideSpinner();
            }
        });
    }

    /** Signs in with the account just made: by password, or with the network's token. */
    public final void login(AppPreferences.AuthMethod type, final String username, final String password) {
        OAuthLoginTask task = new OAuthLoginTask(activity);
        task.authMethod = type;
        String grant;
        if (type == AppPreferences.AuthMethod.FANCY) {
            grant = "&grant_type=password&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        } else {
            // For a network type named NET this gives "&grant_type=net_auth&net_token=…", plus
            // "&net_secret=…" only when a secret exists; it needs account to be non-null, which
            // submit() ensures for any type but FANCY.
            grant = "&grant_type=" + type.name().toLowerCase() + "_auth&" + type.name().toLowerCase() + "_token=" + Uri.encode(account.accessToken)
                    + (account.accessSecret == null ? "" : "&" + type.name().toLowerCase() + "_secret=" + Uri.encode(account.accessSecret));
        }
        task.loginParams = "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET" + grant + "&redirect_uri=http://app.example";
        task.listener = new FancyApi.OAuthListener() {
            @Override
            public void onLoggedIn(Token2 token, FancyApi.ResponseMap profile) {
                dialog.hideSpinner();
                // A network account is updated in place rather than copied; an email sign-up gets
                // a new ShareTarget.
                SocialHandler.ShareTarget signedUp = account != null ? account : new SocialHandler.ShareTarget();
                if (signedUp.type == null) {
                    signedUp.type = AppPreferences.AuthMethod.FANCY;
                }
                signedUp.sanitizedName = username;
                // Empty passwords from network sign-ups are stored as null.
                signedUp.password = password.length() == 0 ? null : password;
                dialog.dismiss();
                // Called after dismiss, so the listener must be set before submit() starts.
                listener.onSignup(signedUp);
            }

            @Override
            public void onRejected(String message) {
                dialog.hideSpinner();
                showMessage(null, message);
            }

            @Override
            public void onError(String message) {
                dialog.hideSpinner();
                showMessage(null, message);
            }
        };
        task.execute();
    }

    /** Shows the network's profile picture on the form once loaded. */
    public static class ProfileImageListener extends ImageLoader.ImageCallback {
        public final SignupController signup;

        public ProfileImageListener(SignupController signup) {
            this.signup = signup;
        }

        @Override
        public boolean usesRgb565() {
            return false;
        }

        @Override
        public Point getTargetSize(int originalWidth, int originalHeight) {
            return null;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap, String url, int originalWidth, int originalHeight) {
            FancyImageView view = (FancyImageView) signup.dialog.findViewById(R.id.signup_img_profile);
            // Center-crop fills the image view without stretching the photo.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(bitmap);
            view.setHoverEnabled(true);
        }

        @Override
        public void onImageError(String error, String url) {
        }
    }
}
