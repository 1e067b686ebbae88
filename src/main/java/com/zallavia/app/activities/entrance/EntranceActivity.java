/*
 * Runs the entry screen: an image slider fed by a category feed, and buttons for Twitter,
 * Facebook, Google, sign-in and sign-up. onCreate also builds a GoogleApiClient for the
 * credentials API; the first time it connects it asks for a stored credential, and
 * handleCredential either signs a Google account in silently or fills and submits the sign-in
 * form. After a login or signup, storeCredential offers to save the credential and then runs a
 * continuation, which opens the main screen or the tour. onActivityResult ties these steps
 * together through request codes 100 (tour), 200 (save resolution) and 201 (picked credential).
 */
package com.zallavia.app.activities.entrance;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.feed2.FeedLoader;
import app.feed2.PagedFeed;
import app.feed2.PersistentItemList;
import app.ui.base.FeedLoadTask;
import app.ui.base.GoogleWalletHelper;
import app.social.FacebookLoginCallback;
import app.social.FacebookShare;
import app.social.GoogleLoginRunnable;
import app.social.GoogleShareController;
import app.social.ShareController;
import app.social.SilentGoogleLoginRunnable;
import app.social.SocialHandler;
import app.social.TwitterLoginCallback;
import twitter.auth.TwitterClient;
import app.util.StringUtils;
import app.main.core.ui.credentials.CredentialRequestCallback;
import app.main.core.ui.dialogs.AutoPostCheckedListener;
import app.main.core.ui.dialogs.ForgotPasswordClickListener;
import app.search.ImageShareListener;
import app.main.core.ui.dialogs.ResetPasswordClickListener;
import app.search.SignInClickListener;
import app.search.SignInDialog;
import app.search.EntranceDismissListener;
import app.search.SignInEditorActionListener;
import app.search.SignInKeyListener;
import app.search.SignupController;
import app.search.GoogleLoginDismissListener;
import app.search.ActionClickListener;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.zallavia.app.R;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.common.FancyApplication;
import com.zallavia.app.common.Main;
import com.zallavia.app.common.PlusActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.ImageSlider;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every entrance button and as the SocialHandler login listener,
 * whose onSelect and onCancel callbacks drive signup and completed login.
 */
public class EntranceActivity extends PlusActivity implements View.OnClickListener, SocialHandler.LoginListener {
    /**
     * Holds the signup controller built most recently; onSelect dismisses its dialog before
     * building a new one.
     */
    public SignupController signUpDialog;

    /**
     * Assigned in onCreate, then started and stopped in onStart and onStop, so it must exist
     * before the activity becomes visible.
     */
    public ImageSlider imageSlider;
    /**
     * Category feed whose items provide the slider's remote image URLs through imageListener.
     */
    public FeedLoader itemLoader;
    /**
     * Stays non-null once showSignInDialog has built the form, and while it is set, later calls to
     * that method return early.
     */
    public SignInDialog signInDialog;
    /**
     * Continuation saved while the save-credential resolution screen is shown; onActivityResult
     * posts it for request 200.
     */
    public Runnable pendingAction;
    /**
     * Built in onCreate and used both to request a stored credential and to save new ones.
     */
    public GoogleApiClient apiClient;

    /**
     * On each feed load, takes image_url values in item order, skipping nulls, until 20 are
     * collected. For example, with 30 items of which the first 5 lack a URL, items 6 to 25 fill
     * the list and the loop stops.
     */
    public PagedFeed.FeedListener imageListener = new PagedFeed.FeedListener() {
        @Override
        public void onLoaded(PagedFeed feed, int position, int count, boolean initialLoad, Object param) {
            // Reads the activity's loader rather than the feed parameter, so the whole list loaded
            // so far is scanned each time.
            FeedLoader itemLoader = EntranceActivity.this.itemLoader;
            ImageSlider imageSlider = EntranceActivity.this.imageSlider;
            
            ArrayList<ResponseMap> items = itemLoader.items;
            ArrayList<String> imageUrls = new ArrayList<String>();

            for (int i = 0; i < items.size(); i++) {
                // The cap is checked before each add, so the slider gets at most 20 URLs.
                if (imageUrls.size() == 20) {
                    break;
                }
                ResponseMap item = items.get(i);
                String imageUrl = (String) item.get("image_url");
                if (imageUrl != null) {
                    imageUrls.add(imageUrl);
                }
            }
            items.size();
            imageUrls.size();

            // With no URLs the slider is left alone and keeps the bundled images set in onCreate.
            if (imageUrls.size() > 0) {
                String[] list = new String[imageUrls.size()];
                imageUrls.toArray(list);
                imageSlider.setImageUrls(list);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the thread
     * building the activity, so posted continuations run there.
     */
    public Handler handler = new Handler();

    /**
     * Static bridge that SignInCallback and SignUpCallback use to reach storeCredential.
     */
    public static void storeCredentialFor(EntranceActivity activity, SocialHandler.ShareTarget socialAccount, Runnable r) {
        activity.storeCredential(socialAccount, r);
    }

    /**
     * Static bridge that forwards to handleCredential.
     */
    public static void handleCredentialFor(EntranceActivity activity, Credential credential) {
        activity.handleCredential(credential);
    }

    /**
     * Finishes this activity, then starts Main with the launching intent's data URI, or
     * TabHomeActivity when there is none. Both intents use a new task and clear the top. A
     * FeedLoadTask is then posted on a fresh Handler 200 ms later.
     */
    public void openMainScreen(boolean delayed) {
        finish();
        Uri uriData = getIntent().getData();
        if (uriData != null) {
            Intent mainIntent = new Intent(this, Main.class);
            mainIntent.setData(uriData);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        } else {
            Intent homeIntent = new Intent(this, TabHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        FancyApplication application = getFancyApplication();
        new Handler().postDelayed(new FeedLoadTask(application), 200L);
    }

    /**
     * Registers this activity as the click listener and returns the view, which may be null.
     * onCreate calls setVisibility on the results without checking, so the layout must contain
     * these ids.
     */
    public final View findButton(int id) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(this);
        }
        return button;
    }

    /**
     * Request 100 opens the main screen whatever the result. Request 200 tracks how the save
     * resolution ended and then posts pendingAction. Request 201 passes the returned credential to
     * handleCredential.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 100:
            openMainScreen(true);
            break;
        case 200:
            if (resultCode == Activity.RESULT_OK) {
                NetworkData.trackEvent(this, "Store Smart Lock", "result", "success");
            } else {
                NetworkData.trackEvent(this, "Store Smart Lock", "result", "cancelled");
            }
            if (pendingAction != null) {
                handler.post(pendingAction);
            }
            break;
        case 201:
            if (resultCode == Activity.RESULT_OK) {
                // data is only read under RESULT_OK, because the credential extra is read only
                // when the result reports success.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                handleCredential(credential);
                NetworkData.trackEvent(this, "Load Smart Lock", "result", "success");
            } else {
                NetworkData.trackEvent(this, "Load Smart Lock", "result", "cancelled");
            }
            break;
        }
    }

    /**
     * Stays null on devices flagged by DeviceUtils.amazonDevice and after onDestroy; the Google
     * button and handleCredential both check it.
     */
    public GoogleShareController googleHelper = null;
    /**
     * Limits the credential request to the first onConnected, because the auto-managed client can
     * connect again as the activity starts and stops.
     */
    public boolean credentialRequested = false;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.entrance_button_twitter: {
            // Builds a TwitterClient on the controller, prepares it, attaches the login callback
            // and only then starts authorization, so the callback is in place before any result
            // arrives.
            ShareController twitter = new ShareController(this);
            (twitter.twitterAuth = new TwitterClient(twitter.activity, "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET")).prepare();
            twitter.twitterAuth.listener = new TwitterLoginCallback(twitter, this);
            twitter.twitterAuth.authorize();
            break;
        }
        case R.id.entrance_button_facebook: {
            // share.logIn registers the callback first; the current session is then logged out, so
            // the new login with the email and user_friends read permissions starts from no
            // session and uses the native app with fallback.
            FacebookShare share = new FacebookShare(this);
            share.logIn(new FacebookLoginCallback(share, this));
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
            loginManager.loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
            loginManager.logInWithReadPermissions(share.activity, Arrays.asList(new String[] { "email", "user_friends" }));
            break;
        }
        case R.id.entrance_button_google_long:
            // When the controller or its sign-in helper is missing, the click does nothing.
            if ((googleHelper != null) && (googleHelper.signInHelper != null)) {
                googleHelper.signInHelper.startSignInIntent(new GoogleLoginRunnable(googleHelper, this));
            }
            break;
        case R.id.entrance_button_signin:
            showSignInDialog();
            break;
        case R.id.entrance_button_signup:
            // Sign-up with the app's own account: a FANCY target with the email field shown,
            // handed to the same onSelect path that social logins use.
            SocialHandler.ShareTarget target = new SocialHandler.ShareTarget();
            target.type = AppPreferences.AuthMethod.FANCY;
            target.emailVisible = true;
            onSelect(target);
            break;
        default:
            break;
        }
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Google controller is only created when DeviceUtils.amazonDevice is false, so
        // googleHelper stays null on those devices.
        if (!DeviceUtils.amazonDevice) {
            googleHelper = new GoogleShareController(this);
        }
        // Status and navigation bars are made translucent from KitKat on, and their colours are
        // set to transparent from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setAttributes(winParams);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                Window win = getWindow();
                if (win != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    win.setStatusBarColor(Color.TRANSPARENT);
                }
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
        setContentView(2131492977);

        imageSlider = (ImageSlider) findViewById(R.id.entrance_image_slider);
        // Bundled images fill the slider until imageListener supplies remote URLs.
        imageSlider.setImageResources(new int[] { 2131230982, 2131230983, 2131230984 });
        
        View googleButtonLong = findButton(R.id.entrance_button_google_long);
        View facebookButton = findButton(R.id.entrance_button_facebook);
        View twitterButton = findButton(R.id.entrance_button_twitter);
        View signInButton = findButton(R.id.entrance_button_signin);
        View signupButton = findButton(R.id.entrance_button_signup);

        // INVISIBLE hides the Google button but keeps its space in the layout on Amazon and TV
        // devices.
        googleButtonLong.setVisibility(DeviceUtils.amazonDevice || DeviceUtils.tv ? View.INVISIBLE : View.VISIBLE);
        signInButton.setVisibility(View.VISIBLE);
        signupButton.setVisibility(View.VISIBLE);

        // The listener is added before loading so the first load reaches the slider. Once the
        // initial load ends, loadMore fetches the next page, which calls the listener again with
        // more items.
        itemLoader = FeedLoader.getInstance(this, FeedLoader.FeedType.CATEGORY, 0, "");
        itemLoader.addListener(imageListener);
        itemLoader.loadItems(false, null, null, new PersistentItemList.LoadCallback() {
            @Override
            public void onItemsLoaded(PersistentItemList out, Object param) {
                itemLoader.loadMore();
            }
        });

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // On connection, asks once for a stored credential, allowing both password logins and
        // Google accounts; CredentialRequestCallback receives the result.
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                if (apiClient.isConnected() && !credentialRequested) {
                    credentialRequested = true;
                    
                    String[] accountTypes = { IdentityProviders.GOOGLE };
                    CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true)
                            .setAccountTypes(accountTypes).build();
                    Auth.CredentialsApi.request(apiClient, request).setResultCallback(new CredentialRequestCallback(EntranceActivity.this));
                }
            }

            @Override
            public void onConnectionSuspended(int reason) {
            }
        });
        
        GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        };
        
        // auto-managed client bound to this activity's lifecycle
        builder.enableAutoManage(this, 0, failedListener);
        builder.addApi(Auth.CREDENTIALS_API);
        
        // The client connects under auto-management, so onConnected fires later and not during
        // build.
        apiClient = builder.build();
        
        NetworkData.trackEvent(this, "Signup Popup");
    }
    
    @Override
    public void onDestroy() {
        // Clearing the controller makes later credential callbacks skip the Google branch of
        // handleCredential.
        googleHelper = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slider animates only while the activity is visible; onStop stops it.
        imageSlider.startAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        imageSlider.stopAnimation();
    }

    /**
     * Builds the sign-in form at most once. The dialog is shown before its content view is set,
     * and the views inside the content are only looked up after that. Saved form state is then
     * restored and the email field gets focus.
     */
    public void showSignInDialog() {
        if (signInDialog != null) {
            return;
        }
        
        SignInDialog dialog = new SignInDialog(this);
        dialog.listener = new SignInCallback(this, dialog);
        (dialog.dialog = new StyledDialog(dialog.activity, false)).setOnDismissListener(new EntranceDismissListener(dialog));
        dialog.dialog.setOnKeyListener(new SignInKeyListener(dialog));
                
        dialog.dialog.show();
        dialog.dialog.setDialogContentView(2131493150);
        
        EditText pass = (EditText) dialog.dialog.findViewById(R.id.entrance_signin_form_password);
        pass.setOnEditorActionListener(new SignInEditorActionListener(dialog));
        dialog.dialog.findViewById(R.id.entrance_signin_button_signin).setOnClickListener(new SignInClickListener(dialog));
        dialog.dialog.findViewById(R.id.entrance_signin_form_btn_forgot).setOnClickListener(new ForgotPasswordClickListener(dialog));
        dialog.dialog.findViewById(R.id.entrance_signin_button_reset_password).setOnClickListener(new ResetPasswordClickListener(dialog));

        dialog.restoreFormState(true);

        EditText editText = (EditText) dialog.dialog.findViewById(R.id.entrance_signin_form_email);
        if (editText != null) {
            editText.requestFocus();
        }

        // Assigned last, so a failure while building leaves the field null and a later call can
        // try again.
        signInDialog = dialog;
    }

    /**
     * Runs when a social login completes. It tracks the login channel, then offers to save a
     * credential for the stored auth method before opening the main screen.
     */
    @Override
    public void onCancel() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        
        // For the "social" method the channel comes from the stored auth_backend preference,
        // defaulting to an empty string; otherwise it is the method name in lowercase.
        if (prefs.getAuthMethod().equalsIgnoreCase("social")) {
            NetworkData.trackEvent(this, "Complete Login", "channel", prefs.prefs.getString("auth_backend", "").toLowerCase());
        } else {
            NetworkData.trackEvent(this, "Complete Login", "channel", prefs.getAuthMethod().toLowerCase());
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                openMainScreen(false);
            }
        };

        // valueOf needs the stored string to match an AuthMethod constant name exactly, or it
        // throws IllegalArgumentException.
        AppPreferences.AuthMethod authMethod = AppPreferences.AuthMethod.valueOf(prefs.getAuthMethod());
        SocialHandler.ShareTarget socialAccount = new SocialHandler.ShareTarget();
        socialAccount.type = authMethod;
        socialAccount.emailVisible = false;
        storeCredential(socialAccount, r);
    }

    @Override
    public void onSelect(SocialHandler.ShareTarget socialAccount) {
        
        if (signUpDialog != null) {
            signUpDialog.dialog.dismiss();
        }

        String channel;
        // FANCY maps to "fancy"; any other target uses its own toString in lowercase.
        switch (socialAccount.type) {
        case FANCY:
            channel = "fancy";
            break;
        default:
            channel = socialAccount.toString().toLowerCase();
        }

        SignupController signup = new SignupController(this);
        NetworkData.trackEvent(this, "Begin Signup", "channel", channel);
        SignUpCallback callback = new SignUpCallback(this, channel, signup);
        signup.account = socialAccount;
        signup.listener = callback;
        (signup.dialog = new StyledDialog(signup.activity, false)).setOnDismissListener(new GoogleLoginDismissListener(signup));
        signup.dialog.show();
        signup.dialog.setDialogContentView(2131492951);
        signup.dialog.findViewById(R.id.signup_btn_submit).setOnClickListener(new ActionClickListener(signup));
        FancyImageView profileImage = (FancyImageView) signup.dialog.findViewById(R.id.signup_img_profile);
        profileImage.setOnClickListener(new ImageShareListener(signup, profileImage));
        signup.dialog.setDialogTitle(2131756082);
        signup.dialog.hideSpinner();

        FancyImageView profileView = (FancyImageView) signup.dialog.findViewById(R.id.signup_img_profile);
        SocialHandler.ShareTarget imageAccount = signup.account;
        String imageUrl;
        // When the account has a profile URL, the image is decoded asynchronously into the
        // controller's listener. Otherwise a centred placeholder is shown with hover turned off.
        if (imageAccount == null) {
            imageUrl = null;
        } else {
            imageUrl = imageAccount.profileImageUrl;
        }
        if (imageUrl != null) {
            ImageLoader.queueDecode(imageUrl, new SignupController.ProfileImageListener(signup), 1);
        } else {
            profileView.setScaleType(ImageView.ScaleType.CENTER);
            profileView.setImageResource(2131230981);
            profileView.setHoverEnabled(false);
        }

        TextView fullNameMessage = (TextView) signup.dialog.findViewById(R.id.signup_msg_fullname);
        FancyEditText fullNameField = (FancyEditText) signup.dialog.findViewById(R.id.signup_txt_fullname);
        signup.bindField(fullNameMessage, fullNameField);
        SocialHandler.ShareTarget nameAccount = signup.account;
        fullNameField.setText(nameAccount != null ? nameAccount.fullName : null);

        TextView usernameMessage = (TextView) signup.dialog.findViewById(R.id.signup_msg_username);
        FancyEditText usernameField = (FancyEditText) signup.dialog.findViewById(R.id.signup_txt_username);
        signup.bindField(usernameMessage, usernameField);
        SocialHandler.ShareTarget usernameAccount = signup.account;
        usernameField.setText(usernameAccount != null ? usernameAccount.sanitizedName : null);

        TextView emailMessage = (TextView) signup.dialog.findViewById(R.id.signup_msg_email);
        FancyEditText emailField = (FancyEditText) signup.dialog.findViewById(R.id.signup_txt_email);
        signup.bindField(emailMessage, emailField);
        // The email field is cleared first and filled only with a non-empty account email. It is
        // hidden when emailVisible is false or when there is no account.
        emailField.setText("");
        SocialHandler.ShareTarget emailAccount = signup.account;
        if (emailAccount != null) {
            emailField.setVisibility(emailAccount.emailVisible ? View.VISIBLE : View.GONE);
            String email = signup.account.email;
            if (!StringUtils.isEmpty(email)) {
                emailField.setText(email);
            }
        } else {
            emailField.setVisibility(View.GONE);
        }

        TextView passwordMessage = (TextView) signup.dialog.findViewById(R.id.signup_msg_password);
        FancyEditText passwordField = (FancyEditText) signup.dialog.findViewById(R.id.signup_txt_password);
        signup.bindField(passwordMessage, passwordField);
        SocialHandler.ShareTarget passwordAccount = signup.account;
        // The password field is shown for FANCY accounts or when there is no account, and hidden
        // for social accounts.
        passwordField.setVisibility(passwordAccount != null && passwordAccount.type != AppPreferences.AuthMethod.FANCY ? View.GONE : View.VISIBLE);
        passwordMessage.setText("");

        CheckBox autoPost = (CheckBox) signup.dialog.findViewById(R.id.signup_check_autopost);
        SocialHandler.ShareTarget postAccount = signup.account;
        // Auto-post is offered only when the account names a network. A Facebook account starts
        // unchecked with a change listener attached; any other network starts checked.
        if (postAccount != null && postAccount.networkName != null) {
            autoPost.setVisibility(View.VISIBLE);
            autoPost.setText(signup.activity.getString(2131756081, signup.account.networkName));
            if (signup.account.type == AppPreferences.AuthMethod.FACEBOOK) {
                autoPost.setChecked(false);
                autoPost.setOnCheckedChangeListener(new AutoPostCheckedListener(signup, autoPost));
            } else {
                autoPost.setChecked(true);
            }
        } else {
            autoPost.setVisibility(View.GONE);
        }

        signup.bindField((TextView) signup.dialog.findViewById(R.id.signup_msg_signup), null);
        // Focus goes to the first visible field among password, email and username. For example, a
        // Twitter account with emailVisible true hides the password, so email gets focus.
        if (passwordField.getVisibility() == View.VISIBLE) {
            signup.focusField(passwordField);
        } else if (emailField.getVisibility() == View.VISIBLE) {
            signup.focusField(emailField);
        } else {
            signup.focusField(usernameField);
        }
        signup.profilePhoto = null;
        // Kept so the next onSelect can dismiss this dialog.
        signUpDialog = signup;
    }

    /**
     * A Google-type credential with a controller present starts a silent Google sign-in for that
     * account. A credential with no account type is treated as a password login and submitted
     * through the sign-in form. Any other type is ignored.
     */
    public final void handleCredential(Credential credential) {
        String description = "credential " + credential + " type " + credential.getAccountType() + " " + googleHelper;
        
        String type = credential.getAccountType();
                
        if (IdentityProviders.GOOGLE.equals(type) && googleHelper != null) {
            GoogleWalletHelper walletHelper = googleClient;
            String accountName = credential.getId();
            // googleClient is connected to the account whose id the credential carries, before the
            // silent sign-in starts.
            walletHelper.connectWithAccount(accountName, null);
            GoogleShareController controller = googleHelper;
            GoogleWalletHelper signInHelper = controller.signInHelper;
            if (signInHelper != null) {
                SilentGoogleLoginRunnable onSignedIn = new SilentGoogleLoginRunnable(controller, this);
                GoogleApiClient client = signInHelper.apiClient;
                // A stored sign-in is reused when it matches the requested options and is not
                // about to expire; otherwise a new silent sign-in call is issued.
                OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(client);
                String resultDescription = "Silent Sign In " + pendingResult + " " + pendingResult.isDone();
                // If the result is already available, it is read at once and onSignedIn runs on
                // this thread immediately.
                if (pendingResult.isDone()) {
                    GoogleSignInResult signInResult = pendingResult.get();
                    if (signInResult.isSuccess()) {
                        // The signed-in account is stored only on success, but onSignedIn runs
                        // either way.
                        signInHelper.signInAccount = signInResult.getSignInAccount();
                        new StringBuilder("Silent Sign In Profile ").append(signInHelper.signInAccount.getDisplayName()).append(" ")
                                .append(signInHelper.signInAccount.getEmail()).append(" ").append(signInHelper.signInAccount.getPhotoUrl()).toString();
                    }
                    onSignedIn.run();
                } else {
                    String notDoneDescription = "Silent Sign Not Done" + pendingResult;
                    // A progress dialog is shown only if none is showing. The callback is given a
                    // 3-second timeout, so it still fires if the sign-in does not finish.
                    if (signInHelper.progressDialog == null) {
                        signInHelper.progressDialog = FullScreenProgressDialog.show(signInHelper.getContext());
                    }
                    app.ui.base.ResultCallback callback = new app.ui.base.ResultCallback(signInHelper, onSignedIn);
                    TimeUnit unit = TimeUnit.SECONDS;
                    pendingResult.setResultCallback(callback, 3L, unit);
                }
            }
        } else if (type == null) {
            // showSignInDialog returns early when the form already exists, so the credential fills
            // whichever form is open before it is submitted.
            showSignInDialog();
            SignInDialog dialog = signInDialog;
            if (dialog != null) {
                String email = credential.getId();
                String password = credential.getPassword();
                ((EditText) dialog.dialog.findViewById(R.id.entrance_signin_form_email)).setText(email);
                ((EditText) dialog.dialog.findViewById(R.id.entrance_signin_form_password)).setText(password);
                dialog.submit();
            }
        }
    }

    /**
     * With a null account, r runs at once. FANCY accounts with both a name and a password get a
     * password credential; GOOGLE accounts get a Google-type credential; any other type gets none.
     * Without a credential or a connected client, r runs synchronously; otherwise it runs after
     * the save completes.
     */
    public final void storeCredential(SocialHandler.ShareTarget socialAccount, Runnable r) {
        if (socialAccount == null) {
            r.run();
        } else {
            Credential credential = null;
            if (socialAccount.type == AppPreferences.AuthMethod.FANCY) {
                String username = socialAccount.sanitizedName;
                String password = socialAccount.password;
                AppPreferences prefs = AppPreferences.getInstance(this);
                if (username != null && password != null) {
                    Uri profileImage = null;
                    try {
                        // If the stored profile image cannot be parsed, the credential is saved
                        // without a picture.
                        profileImage = Uri.parse(prefs.getProfileImage());
                    } catch (Throwable ignore) {
                    }
                    credential = new Credential.Builder(username).setProfilePictureUri(profileImage).setPassword(password).build();
                }
            } else if (socialAccount.type == AppPreferences.AuthMethod.GOOGLE) {
                // googleClient.signInAccount is dereferenced without a check, so a GOOGLE save
                // needs a completed Google sign-in. Its email becomes the id and its display name
                // the credential name.
                GoogleSignInAccount account = googleClient.signInAccount;
                String username = account.getEmail();
                String password = account.getDisplayName();
                Uri profileImage = account.getPhotoUrl();
                credential = new Credential.Builder(username).setName(password).setProfilePictureUri(profileImage)
                        .setAccountType(IdentityProviders.GOOGLE).build();
            }

            if ((credential != null) && apiClient.isConnected()) {
                Auth.CredentialsApi.save(apiClient, credential).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // Success and plain failure are tracked, and both end in posting r below.
                        if (status.isSuccess()) {
                            NetworkData.trackEvent(EntranceActivity.this, "Store Smart Lock", "result", "success");
                        } else if (status.hasResolution()) {
                            try {
                                // r is stored and the method returns, so r runs from
                                // onActivityResult instead of being posted below. If
                                // startResolutionForResult throws SendIntentException, control falls through and r is
                                // posted here.
                                pendingAction = r;
                                status.startResolutionForResult(EntranceActivity.this, 200);
                                return;
                            } catch (IntentSender.SendIntentException ignore) {
                                NetworkData.trackEvent(EntranceActivity.this, "Store Smart Lock", "result", "failed");
                            }
                        } else {
                            NetworkData.trackEvent(EntranceActivity.this, "Store Smart Lock", "result", "failed");
                        }
                        // Posted rather than run directly, so the continuation runs after the
                        // callback returns.
                        handler.post(r);
                    }
                });
            } else {
                r.run();
            }
        }
    }
}
