package app.social;

/**
 * Runs when a silent Google sign-in with a saved credential ends: signs in to the server when it
 * gave an account, else does nothing.
 */
public class SilentGoogleLoginRunnable implements Runnable {
    public final GoogleShareController controller;
    public final SocialHandler.LoginListener listener;

    public SilentGoogleLoginRunnable(GoogleShareController controller, SocialHandler.LoginListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (controller.signInHelper != null && controller.signInHelper.signInAccount != null) {
            controller.login(listener);
        }
    }
}
