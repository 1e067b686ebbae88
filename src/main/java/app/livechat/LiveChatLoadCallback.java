/*
 * Finishes LiveChatFragment2's setup once the chat info arrives. It stores the info, creates the
 * CommentAdapter, fills the header and toolbar, wires the send button and then calls
 * reloadMessages to fetch messages and start polling. Errors and cancels are ignored, so after a
 * failure the fragment has no adapter and loads no messages.
 */
package app.livechat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zallavia.app.R;

import app.api.request.FancyApi;
import app.data.EventParser;

public class LiveChatLoadCallback implements FancyApi.ApiListener {

    public final LiveChatFragment2 fragment;

    public LiveChatLoadCallback(LiveChatFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {}

    @Override
    public void onCancel() {}

    @Override
    public void onResult(FancyApi.ResponseMap result) {
        fragment.liveChat = result;
        // The adapter must exist before the send listener and reloadMessages run, since both use
        // fragment.adapter.
        fragment.adapter = new CommentAdapter(fragment.getContext(), fragment.liveChat, fragment);
        fragment.adapter.showActions = true;
        fragment.chatList.setAdapter(fragment.adapter);
        fragment.chatList.setHasFixedSize(true);

        String coverImageUrl = EventParser.getHostCoverImage(result);
        fragment.coverImage.setImageUrl(coverImageUrl);
        String name = EventParser.getHostName(result);
        fragment.hostName.setText(name);
        String tagline = EventParser.getTagline(result);
        fragment.tagline.setText(tagline);

        Toolbar toolbar = fragment.rootView.findViewById(R.id.toolbar);
        fragment.getAppCompatActivity().setSupportActionBar(toolbar);

        ActionBar supportActionBar = fragment.getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        String hostName = EventParser.getHostName(fragment.liveChat);
        supportActionBar.setTitle(hostName);

        fragment.sendButton.setOnClickListener(new SendMessageClickListener(fragment));

        fragment.adapter.notifyDataSetChanged();


        // Called last, after the adapter is attached, because its answer writes adapter.rootItems
        // and starts the poll.
        fragment.reloadMessages();


        fragment.sendAnalytics("View Live Chat", "chat id", fragment.liveChatId);

    }
}
