/*
 * Click listener that opens the host profile through LiveChatFragment.openHostProfile for the
 * fragment it was built with.
 */
package app.livechat;

import android.view.View;

public class ChatKeyboardHider implements View.OnClickListener {
    public final LiveChatFragment fragment;

    public ChatKeyboardHider(LiveChatFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        LiveChatFragment.openHostProfile(fragment);
    }
}
