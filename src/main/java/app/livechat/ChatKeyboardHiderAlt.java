/*
 * Click listener with the same behaviour as ChatKeyboardHider: each click opens the host profile
 * through LiveChatFragment.openHostProfile.
 */
package app.livechat;

import android.view.View;

public class ChatKeyboardHiderAlt implements View.OnClickListener {
    public final LiveChatFragment fragment;

    public ChatKeyboardHiderAlt(LiveChatFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        LiveChatFragment.openHostProfile(fragment);
    }
}
