/*
 * Handles the credit-summary response for InviteFriendsFragment. On success it stores the invite
 * link, shows it with a copy button and reveals the content. On error it shows the message in a
 * long toast. Results that arrive after the fragment is detached are dropped.
 */
package app.invite.contacts;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.R;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyTextView;

public class InviteLinkCallback implements ApiListener {

    public final InviteFriendsFragment fragment;
    
    public InviteLinkCallback(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onResult(ResponseMap result) {
        if (!fragment.isAdded()) return;
        // The spinner is hidden on both success and error.
        fragment.rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
        String link = (String)result.get("invite_link");
        fragment.inviteLink = link;
        TextView linkText = (FancyTextView)fragment.rootView.findViewById(R.id.invite_link_text);
        View copyLink = fragment.rootView.findViewById(R.id.invite_copy_link_btn);
        
        linkText.setText(link);
        // The copy button gets the same string that is shown and stored.
        copyLink.setOnClickListener(new CopyLinkClickListener(fragment, link));
        fragment.rootView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        NetworkData.trackEvent(fragment.getActivity(), "View Invite Friends");
    }
    
    @Override
    public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * A cancelled request leaves the spinner showing.
     */
    @Override
    public void onCancel() {}
}
