/*
 * A UI-thread task created by CountdownTask that writes each character of a digit string into the
 * fragment's countdown text views.
 */
package app.livechat;

public class CountdownDigitsUpdater implements Runnable {
    public final LiveChatCountdownFragment fragment;
    public final String digits;

    public CountdownDigitsUpdater(LiveChatCountdownFragment fragment, String digits) {
        this.fragment = fragment;
        this.digits = digits;
    }

    @Override
    public void run() {
        // Character i goes to countdownDigits[i], so the eight-character string from the countdown
        // task fills all eight views in order.
        for (int i = 0; i < digits.length(); ++i) {
            fragment.countdownDigits[i].setText(Character.toString(digits.charAt(i)));
        }
    }
}
