/*
 * Sends an email invite for one contact row when its button is tapped. The listener keeps the
 * adapter, row id, button and address for InviteCallback to use.
 */
package app.invite.contacts;

import android.view.View;

import com.zallavia.app.widgets.FancyFollowButton;

import app.api.request.FancyApi;
import app.util.StringUtils;

public class InviteClickListener implements View.OnClickListener
{
    public final ContactInviteFragment.ContactAdapter adapter;
    public final long id;
    public final FancyFollowButton button;
    public final String email;

    public InviteClickListener(ContactInviteFragment.ContactAdapter adapter, long id, FancyFollowButton button, String email)
    {
        this.adapter = adapter;
        this.id = id;
        this.button = button;
        this.email = email;
    }

    @Override
    public void onClick(View v)
    {
        // The row is marked sent before the request returns, so a rebind during the request keeps
        // the pending state. The request carries one parameter, "email_addresses:" followed by the
        // address.
        adapter.sentInvites.put(id, true);
        adapter.setFollowState(button, true, false);

        FancyApi.InviteFriends request = new FancyApi.InviteFriends(adapter.context);
        request.params = new String[]{
                StringUtils.concat("email_addresses:", email)
        };
        request.start(new InviteCallback(this));
    }
}
