package app.social;

/**
 * Runs when the Google sign-in screen returns: signs in to the server with the chosen account.
 */
public class GoogleLoginRunnable implements Runnable {
    public final GoogleShareController controller;
    public final SocialHandler.LoginListener listener;

    public GoogleLoginRunnable(GoogleShareController controller, SocialHandler.LoginListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        controller.login(listener);
    }
}
