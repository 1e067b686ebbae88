/*
 * Binds a LiveChatFragment once its chat-info request succeeds. It stores the chat and creates the
 * comment adapter with actions hidden. It then fills the header views, wires the collapsing
 * toolbar title and the action bar, and installs a bottom-stacked layout manager with a preview
 * scroll listener. Finally it starts the message load and logs an analytics event. Errors and
 * cancellations leave the fragment unbound.
 */
package app.livechat;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zallavia.app.R;

import app.api.request.FancyApi;
import app.data.EventParser;

public class LiveChatBindCallback implements FancyApi.ApiListener {
    public final LiveChatFragment fragment;
    public final long liveChatId;

    public LiveChatBindCallback(LiveChatFragment fragment, long liveChatId) {
        this.fragment = fragment;
        this.liveChatId = liveChatId;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onResult(FancyApi.ResponseMap response) {
        fragment.chat = response;

        // The adapter is created here rather than in onCreateView because it needs the chat
        // response. loadMessages writes into adapter.rootItems, so the adapter must exist before
        // that call below.
        fragment.adapter = new CommentAdapter(fragment.getContext(), fragment.chat, fragment);
        fragment.adapter.showActions = false;
        fragment.chatList.setAdapter(fragment.adapter);
        fragment.chatList.setHasFixedSize(true);

        fragment.coverImage.setImageUrl(EventParser.getHostCoverImage(fragment.chat));
        // A null response gives a null host image URL instead of a failed lookup.
        fragment.hostImage.setImageUrl(response == null? null : (String) response.get("host_image"));
        fragment.hostImage.setOnClickListener(new ChatKeyboardHider(fragment));

        String hostName = EventParser.getHostName(fragment.chat);
        fragment.hostName.setText(hostName);
        fragment.tagline.setText(EventParser.getTagline(fragment.chat));
        fragment.profileButton.setOnClickListener(new ChatKeyboardHiderAlt(fragment));

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) fragment.rootView.findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBar = (AppBarLayout) fragment.rootView.findViewById(R.id.appbar);
        // The listener receives the host name so the collapsing toolbar can show it as the bar
        // collapses.
        appBar.addOnOffsetChangedListener(new CollapsingTitleListener(fragment, collapsingToolbar, hostName));
        Toolbar toolbar = (Toolbar) fragment.rootView.findViewById(R.id.toolbar);
        fragment.getAppCompatActivity().setSupportActionBar(toolbar);
        fragment.getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(" ");

        // This replaces the layout manager set in onCreateView. Stacking from the end keeps the
        // list anchored at its bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
        fragment.chatList.setLayoutManager(layoutManager);
        layoutManager.setStackFromEnd(true);
        // The preview listener is built with 5 as the page size, so it triggers only once the list
        // holds at least 5 items.
        fragment.chatList.addOnScrollListener(new PreviewEndlessScrollListener(fragment, 5, layoutManager));

        fragment.adapter.notifyDataSetChanged();
        fragment.loadMessages(liveChatId);

        fragment.sendAnalytics("View Live Chat", "chat id", liveChatId);
    }
}
