/*
 * Shows a live chat's messages in a bottom-stacked RecyclerView. onCreateView reads the chat id
 * and an optional target message id, then requests chat info. LiveChatBindCallback builds the
 * adapter and calls loadMessages, which replaces the adapter's root items with each server
 * response. Sort menu items switch both the server sort string and the adapter's sort order,
 * redraw, then refetch. On the first load only, the list scrolls to the target message if one was
 * given.
 */
package app.livechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import app.api.request.FancyApi;
import app.data.EventParser;
import app.ui.base.FancyFragment;
import app.parser.ActivityParser;

public class LiveChatFragment extends FancyFragment implements CommentAdapter.OnReplyListener {

    /**
     * The sort string sent with every message request. It changes together with adapter.sortOrder
     * in onOptionsItemSelected.
     */
    public String sortOrder = "popular";
    public String topCursor;
    public View rootView;
    public RecyclerView chatList;
    public FancyImageView coverImage;
    public FancyImageView hostImage;
    public FancyTextView hostName;
    public FancyTextView tagline;
    public FancyTextView profileButton;
    public CommentAdapter adapter;
    public FancyApi.ResponseMap chat;
    public String cursor;
    public long timestamp;
    /**
     * Cleared after the first load that scrolls to messageId, so later reloads keep the user's
     * position.
     */
    public boolean initialLoad = true;
    /**
     * The value -1 means no target message was passed in the arguments.
     */
    public long messageId;

    /**
     * Requires adapter to be set, which LiveChatBindCallback does before its first call. Each
     * response replaces rootItems as a whole rather than appending, and errors are ignored.
     */
    public void loadMessages(long livechat_id) {
        new FancyApi.LiveChatMessages(getContext(), livechat_id, sortOrder)
                .start(new FancyApi.ApiListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onResult(FancyApi.ResponseMap response) {
                        FancyApi.ResultList messageList = response.getList("messages");
                        // The timestamp and both cursors are overwritten on every response.
                        timestamp = response.getLong("timestamp");

                        String tempCursor = (String) response.get("cursor");
                        cursor = tempCursor == null? null : tempCursor;
                        topCursor = (String) response.get("top_cursor");

                        adapter.rootItems = messageList;
                        adapter.rebuildVisibleItems();

                        if (messageId != -1 && initialLoad) {
                            initialLoad = false;
                            int pos = adapter.findPositionById(messageId);
                            // The scroll is posted 100 ms later, after the rebuilt rows are laid
                            // out.
                            chatList.postDelayed(new ScrollToPositionRunnable(LiveChatFragment.this, pos), 100);
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource is inflated by numeric id; setHasOptionsMenu in onCreateView makes
        // this callback run.
        inflater.inflate(2131558402, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        messageId = getArguments().getLong("message_id", -1);

        rootView = inflater.inflate(2131493016, null);
        if (rootView == null)
            return null;

        coverImage = (FancyImageView) rootView.findViewById(R.id.image_cover);
        hostImage = (FancyImageView) rootView.findViewById(R.id.host_image);
        hostName = (FancyTextView) rootView.findViewById(R.id.host_name);
        tagline = (FancyTextView) rootView.findViewById(R.id.tagline);
        profileButton = (FancyTextView) rootView.findViewById(R.id.btn_view_profile);
        chatList = (RecyclerView) rootView.findViewById(R.id.list_chat);

        // A stack-from-end layout manager is set here so the list is usable before chat info
        // arrives; the bind callback later replaces it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(layoutManager);
        layoutManager.setStackFromEnd(true);

        long livechat_id = getArguments().getLong("livechat_id");
        FancyApi.LiveChatInfo req = new FancyApi.LiveChatInfo(getContext(), livechat_id);
        req.start(new LiveChatBindCallback(this, livechat_id));

        return rootView;
    }

    @Override
    public void onReply(FancyApi.ResponseMap message) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until chat info has bound the fragment, the sort items are passed to the default
        // handling.
        if (chat == null || adapter == null)
            return super.onOptionsItemSelected(item);
        long livechat_id = EventParser.getEventId(chat);
        int id = item.getItemId();

        // Each sort choice updates both the server sort string and the adapter's enum. It redraws
        // the current items in the new order straight away, then reloads from the server.
        if (id == R.id.most_popular) {
            sortOrder = "popular";
            adapter.sortOrder = CommentAdapter.SortOrder.MOST_POPULAR;
            adapter.rebuildVisibleItems();
            loadMessages(livechat_id);

            return true;
        }

        if (id == R.id.newest) {
            sortOrder = "newest";
            adapter.sortOrder = CommentAdapter.SortOrder.NEWEST;
            adapter.rebuildVisibleItems();
            loadMessages(livechat_id);

            return true;
        }

        if (id == R.id.oldest) {
            sortOrder = "oldest";
            adapter.sortOrder = CommentAdapter.SortOrder.OLDEST;
            adapter.rebuildVisibleItems();
            loadMessages(livechat_id);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If the chat has not loaded, a null host map is passed to ActivityParser.getUserIntent.
     */
    public static void openHostProfile(LiveChatFragment fragment) {
        LiveChatFragment self = fragment;
        self.startActivity(ActivityParser.getUserIntent(self.getContext(), self.chat == null? null : self.chat.getMap("host")));
    }
}
