/*
 * Launches the entrance screen through StartPath before each test and drives its sign-in, sign-up
 * and password-reset dialogs. Buttons are clicked and fields filled in whichever dialog
 * ShadowDialog recorded last. Results are read from the test server's state, the next started
 * activity, toasts, the AppPreferences login flag and which dialog containers are shown. The
 * Twitter test instead stores keys in the Twitter_Preferences shared preferences before tapping
 * its button.
 */
package com.zallavia.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.ui.util.AppPreferences;

import com.zallavia.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The entrance's jobs: sign in and sign up by email, reset a password, sign in with Twitter. */
@RunWith(RobolectricTestRunner.class)
public class EntranceTest {
    private StartPath start;
    /**
     * Kept for the whole test; the sign-in tests wait for it to finish after success.
     */
    private Activity entrance;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        entrance = start.launch(new Intent().setClassName(start.app, "com.zallavia.app.activities.entrance.EntranceActivity"));
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    private static Dialog dialog() {
        // Always the most recent dialog, so after a click that opens a new dialog the helpers act
        // on that one.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    /**
     * Opens the sign-in dialog and idles so it exists before its fields are looked up; nothing
     * waits after the final click, so callers must await the outcome.
     */
    private void signIn(String email, String password) {
        entrance.findViewById(R.id.entrance_button_signin).performClick();
        StartPath.idle();
        type(R.id.entrance_signin_form_email, email);
        type(R.id.entrance_signin_form_password, password);
        dialog().findViewById(R.id.entrance_signin_button_signin).performClick();
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() throws Exception {
        signIn("ann@mail.example", "wrong");
        TextView error = (TextView) dialog().findViewById(R.id.entrance_signin_form_errmsg);
        // The error view is present before the reply arrives, so the test waits until it is shown
        // instead of reading its text at once.
        StartPath.await(() -> StartPath.shown(error));
        assertEquals("The email or password you entered is incorrect.", error.getText().toString());
        // A refused sign-in must also reveal the forgot-password button.
        assertTrue(StartPath.shown(dialog().findViewById(R.id.entrance_signin_form_btn_forgot)));
    }

    @Test
    public void signingInByEmailOpensHomeSignedIn() throws Exception {
        signIn("ann@mail.example", "ann-secret");
        StartPath.await(entrance::isFinishing);
        assertEquals("com.zallavia.app.activities.home.TabHomeActivity", StartPath.screen(start.nextStarted()));
        assertTrue(AppPreferences.getInstance(start.app).isLoggedIn());
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        entrance.findViewById(R.id.entrance_button_signin).performClick();
        StartPath.idle();
        dialog().findViewById(R.id.entrance_signin_form_btn_forgot).performClick();
        // Forgot switches the same dialog to its reset container, so the sign-in email field is
        // reused for the reset.
        assertTrue(StartPath.shown(dialog().findViewById(R.id.container_forgot_password)));
        type(R.id.entrance_signin_form_email, "ben@mail.example");
        dialog().findViewById(R.id.entrance_signin_button_reset_password).performClick();
        Context context = start.app;
        StartPath.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.dialog_forgot_password_msg_sent), ShadowToast.getTextOfLatestToast());
        // After the toast the dialog must be back on its sign-in container.
        assertTrue(StartPath.shown(dialog().findViewById(R.id.container_signin)));
    }

    @Test
    public void signingUpByEmailMakesTheAccountAndOpensTheTour() throws Exception {
        entrance.findViewById(R.id.entrance_button_signup).performClick();
        StartPath.idle();
        type(R.id.signup_txt_fullname, "Dan Berg");
        type(R.id.signup_txt_username, "dan");
        type(R.id.signup_txt_email, "dan@mail.example");
        type(R.id.signup_txt_password, "dan-secret");
        dialog().findViewById(R.id.signup_btn_submit).performClick();
        // A one-element array, because a lambda may only capture an effectively final variable,
        // yet the intent found while waiting is needed afterwards.
        Intent[] next = new Intent[1];
        StartPath.await(() -> (next[0] = start.nextStarted()) != null);
        assertEquals("com.zallavia.app.activities.entrance.FancyTourActivity", StartPath.screen(next[0]));
        assertTrue(next[0].getBooleanExtra("from_signup", false));
        // The new email must appear somewhere in the server state, showing the account was created
        // there.
        assertTrue(start.server.state.toString().contains("\"dan@mail.example\""));
        assertTrue(AppPreferences.getInstance(start.app).isLoggedIn());
    }

    @Test
    public void twitterWithASavedLoginSignsIn() throws Exception {
        // A stored auth key, secret and user name stand for an earlier Twitter login, so the tap
        // signs in from them.
        start.app.getSharedPreferences("Twitter_Preferences", Context.MODE_PRIVATE).edit()
                .putString("auth_key", "tw-ann").putString("auth_secret_key", "s").putString("user_name", "ann").commit();
        entrance.findViewById(R.id.entrance_button_twitter).performClick();
        StartPath.await(entrance::isFinishing);
        assertEquals("com.zallavia.app.activities.home.TabHomeActivity", StartPath.screen(start.nextStarted()));
    }
}
