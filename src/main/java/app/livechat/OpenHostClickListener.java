/*
 * Opens the host's user screen for a countdown fragment; while the chat is not yet loaded, the
 * intent is built from a null host.
 */
package app.livechat;

import android.view.View;

import app.parser.ActivityParser;

public class OpenHostClickListener implements View.OnClickListener {
    public final LiveChatCountdownFragment fragment;

    public OpenHostClickListener(LiveChatCountdownFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(ActivityParser.getUserIntent(fragment.getContext(), fragment.chat == null ? null : fragment.chat.getMap("host")));
    }
}
