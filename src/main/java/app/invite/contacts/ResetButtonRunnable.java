/*
 * Run after a delay on the button's thread, it shows an SMS invite row's button as completed.
 */
package app.invite.contacts;

public class ResetButtonRunnable implements Runnable
{
    public final SmsClickListener listener;

    public ResetButtonRunnable(SmsClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.adapter.setFollowState(listener.button, false, true);
    }
}
