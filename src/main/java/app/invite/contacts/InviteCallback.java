/*
 * Receives the result of the email invite request started by InviteClickListener and updates that
 * listener's row in the adapter's maps and its button.
 */
package app.invite.contacts;

import android.widget.Toast;

import com.zallavia.app.network.NetworkData;

import app.api.request.FancyApi;

public class InviteCallback implements FancyApi.ApiListener
{
    public final InviteClickListener listener;

    public InviteCallback(InviteClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onError(String s)
    {
        // An error shows the message and takes the row out of sentInvites so it can be sent again.
        Toast.makeText(listener.adapter.context, s, Toast.LENGTH_LONG).show();
        // After removal, a later rebind shows the row as not invited again.
        listener.adapter.sentInvites.remove(listener.id);
        listener.adapter.setFollowState(listener.button, false, false);
    }

    @Override
    public void onCancel()
    {

    }

    @Override
    public void onResult(FancyApi.ResponseMap result)
    {
        // The id moves from sentInvites to completedInvites so that rebinding shows the row as
        // completed; the event is then logged for the contacts channel.
        listener.adapter.sentInvites.remove(listener.id);
        listener.adapter.completedInvites.put(listener.id, true);
        listener.adapter.setFollowState(listener.button, false, true);
        NetworkData.trackEvent(listener.adapter.fragment.getContext(), "Complete Invite Friends", "channel", "Contacts");
    }
}
