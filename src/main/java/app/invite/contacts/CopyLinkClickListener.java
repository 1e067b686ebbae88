/*
 * Copies one invite link to the clipboard when its view is clicked, using the fragment's activity
 * as the context.
 */
package app.invite.contacts;

import app.data.UserParser;

import android.view.View;

public class CopyLinkClickListener implements View.OnClickListener {
    
    public final InviteFriendsFragment fragment;
    public final String link;
    
    public CopyLinkClickListener(InviteFriendsFragment fragment, String link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void onClick(View view) {
        UserParser.copyToClipboard(fragment.getActivity(), link);
    }
}
