/*
 * Drives a live chat screen with a host header, a list of comments with replies, and an input for
 * posting messages or replies. onCreateView wires the views and requests the chat info.
 * LiveChatLoadCallback then builds the CommentAdapter and calls reloadMessages, which fetches the
 * first page in the chosen order and starts polling. refreshTask polls every five seconds for
 * messages newer than lastTimestamp, inserts new ones and drops ones flagged as removed.
 * pollGeneration is bumped on each reload so that answers from earlier requests are discarded,
 * while cursor and topCursor are shared with ChatPollCallback for paging.
 */
package app.livechat;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

import app.api.request.FancyApi;
import app.data.EventParser;
import app.ui.base.FancyFragment;

import java.util.ArrayList;

public class LiveChatFragment2 extends FancyFragment implements CommentAdapter.OnReplyListener {
    public CommentAdapter adapter;
    public RecyclerView chatList;
    public FancyEditText messageInput;
    public FancyTextView sendButton;
    /**
     * Id of the message to scroll to once, taken from the "message_id" argument; it is -1 when
     * that argument is absent.
     */
    public long messageId;
    public FancyApi.ResponseMap liveChat;
    public FancyImageView coverImage;
    public FancyTextView hostName;
    public FancyTextView tagline;
    public View rootView;
    public AppBarLayout appBar;
    /**
     * Once true, the global layout listener stops collapsing the app bar; resetInput also sets it.
     */
    public boolean keyboardHidden = false;
    /**
     * Makes the scroll to messageId happen only after the first successful reload, not after later
     * sort changes.
     */
    public boolean initialScrollPending = true;
    /**
     * Server timestamp from the latest response. The poll asks for messages after it and stays
     * idle while it is 0 or less.
     */
    public long lastTimestamp = 0;
    /**
     * Paging cursor for older messages, read by ChatEndlessScrollListener and advanced by
     * ChatPollCallback; null stops paging.
     */
    public String cursor;
    public String topCursor;
    /**
     * Sort order sent with reloads and page loads; the options menu sets it to popular, newest or
     * oldest.
     */
    public String order = "popular";
    /**
     * Created on the creating thread's looper; it runs refreshTask and reloadTask.
     */
    public Handler handler = new Handler();
    /**
     * Incremented by each reloadMessages. Callbacks compare the value they captured, so answers
     * from before the latest reload are dropped.
     */
    private int pollGeneration = 0;
    /**
     * Retry of reloadMessages scheduled after a failed reload; it does nothing once the fragment
     * is no longer added.
     */
    private final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                reloadMessages();
            }
        }
    };

    /**
     * Chat id from the "livechat_id" argument; the poll stays idle while it is 0 or less.
     */
    public long liveChatId = 0L;

    /**
     * One poll step: asks for messages newer than lastTimestamp in oldest order. It reschedules
     * itself 5 s after each result or error in the current generation, so only one polling chain
     * survives a reload.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            // Returning here posts nothing, so the chain stops until reloadMessages schedules it
            // again.
            if (liveChatId <= 0 || lastTimestamp <= 0){
                return;
            }

            // Captured so that an answer arriving after a reload or a sort change is ignored and
            // does not start a second chain.
            final int generation = pollGeneration;
            new FancyApi.LiveChatMessages(getContext(), liveChatId, "oldest", lastTimestamp, null).start(new FancyApi.ApiListener() {
                @Override
                public void onResult(FancyApi.ResponseMap map) {
                    if (!isAdded() || generation != pollGeneration) {
                        return;
                    }
                    ArrayList<FancyApi.ResponseMap> results = map.getList("messages");
                    // The timestamp advances even when no messages arrive, so the next poll starts
                    // from the server's latest time.
                    lastTimestamp = map.getLong("timestamp");
                    if (results == null || results.size() <= 0){
                        handler.postDelayed(refreshTask, 5 * 1000);
                        return;
                    }
                    // Each result is either a removal notice or a new comment; the label lets a
                    // match inside a reply list jump straight to the next result.
                    messageLoop:
                    for(FancyApi.ResponseMap m : results){
                        boolean removed = false;
                        if (m != null){
                            removed = m.getBoolean("removed");
                        }
                        if (removed) {
                            // drop the removed message, either a root comment or one of its replies
                            long removedId = EventParser.getEventIdValue(m);
                            // Roots are checked in order. A matching root is removed and the
                            // search stops; otherwise its replies are checked, and a match there
                            // moves on to the next result.
                            for (int i = 0; i < adapter.rootItems.size(); i++) {
                                FancyApi.ResponseMap root = adapter.rootItems.get(i);
                                if (EventParser.getEventIdValue(root) == removedId) {
                                    adapter.rootItems.remove(i);
                                    break;
                                }
                                ArrayList replies = EventParser.getReplies(root);
                                if (replies != null) {
                                    for (int j = 0; j < replies.size(); j++) {
                                        if (EventParser.getEventIdValue((FancyApi.ResponseMap) replies.get(j)) == removedId) {
                                            replies.remove(j);
                                            continue messageLoop;
                                        }
                                    }
                                }
                            }
                            // A removal notice is never inserted, even when no matching item was
                            // found.
                            continue;
                        }
                        adapter.insertComment(m, false);
                    }
                    // The visible list is rebuilt once after the whole batch rather than after
                    // each message.
                    adapter.rebuildVisibleItems();
                    handler.postDelayed(refreshTask, 5 * 1000);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String message) {
                    if (!isAdded() || generation != pollGeneration) {
                        return;
                    }
                    handler.postDelayed(refreshTask, 5 * 1000);
                }
            });
        }
    };

    /**
     * Uses the view's window token, so it hides the soft keyboard for the window that view belongs
     * to.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the whole list with the first page in the current order. Pending polls and retries
     * are removed and the generation is bumped first, so only this request's answer updates state.
     * On success it stores the timestamp and cursors, swaps rootItems, does the one-time scroll to
     * messageId and schedules the poll in 5 s.
     */
    public final void reloadMessages() {
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(reloadTask);
        final int generation = ++pollGeneration;
        new FancyApi.LiveChatMessages(getContext(), liveChatId, order).start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap response) {
                // An answer from a superseded reload is dropped, and polling is not restarted from
                // it.
                if (generation != pollGeneration) {
                    return;
                }
                FancyApi.ResultList messages = response.getList("messages");
                lastTimestamp = response.getLong("timestamp");
                cursor = (String) response.get("cursor");
                topCursor = (String) response.get("top_cursor");
                adapter.rootItems = messages;
                adapter.rebuildVisibleItems();
                // Runs only on the first successful reload when a message_id argument was given;
                // the scroll is posted to the list 100 ms later.
                if (messageId != -1 && initialScrollPending) {
                    initialScrollPending = false;
                    int scrollPosition = adapter.findPositionById(messageId);
                    chatList.postDelayed(new ScrollToPositionRunnable2(LiveChatFragment2.this, scrollPosition), 100);
                }
                handler.postDelayed(refreshTask, 5 * 1000);
            }

            // On error the old list stays and the reload is retried after 5 s.
            @Override
            public void onError(String message) {
                if (!isAdded() || generation != pollGeneration) {
                    return;
                }
                handler.postDelayed(reloadTask, 5 * 1000);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Leaves reply mode. It is called when a fling starts settling the list and when onReply
     * receives null.
     */
    public final void clearReply() {
        this.hideKeyboard(messageInput);
        messageInput.setText("");
        messageInput.setHint(getResources().getString(R.string.chat_default_message_hint));
        messageInput.clearFocus();
        adapter.replyTarget = null;
        adapter.rebuildVisibleItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_comment_sort, menu);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu is not called for the fragment and the sort menu
        // does not appear.
        setHasOptionsMenu(true);

        // make the status bar translucent
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // A value of -1 turns off the initial scroll in reloadMessages.
        messageId  = getArguments().getLong("message_id", -1);
        rootView = inflater.inflate(R.layout.chat_comment_fragment, null);
        if (rootView == null){return null;}

        coverImage = rootView.findViewById(R.id.image_cover);
        hostName = rootView.findViewById(R.id.host_name);
        tagline = rootView.findViewById(R.id.tagline);

        chatList = rootView.findViewById(R.id.list_chat);
        messageInput = rootView.findViewById(R.id.edit_message);
        sendButton = rootView.findViewById(R.id.btn_send);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);

        // When the list starts settling after a fling, any reply in progress is cancelled and the
        // keyboard is hidden.
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    clearReply();
                }
                        }
        });

        // Paging for older messages is handled by ChatEndlessScrollListener with a threshold of 5.
        ChatEndlessScrollListener scrollListener = new ChatEndlessScrollListener(this, 5, layoutManager);
        chatList.addOnScrollListener(scrollListener);

        appBar = rootView.findViewById(R.id.appbar);
        // collapse the app bar when the keyboard opens
        messageInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                View mainScreenRoot = messageInput.getRootView();
                mainScreenRoot.getWindowVisibleDisplayFrame(r);

                DisplayMetrics metrics = mainScreenRoot.getResources().getDisplayMetrics();
                // heightDiff is how much of the root lies below the visible frame. At density 3,
                // anything over 300 px is treated as the keyboard.
                int heightDiff = mainScreenRoot.getBottom() - r.bottom;
                if (heightDiff  > metrics.density * 100) { // if more than 100 dp, it's probably a keyboard...
                    // keyboardHidden makes the app bar collapse on the first detection only.
                    if (!keyboardHidden) {
                        appBar.setExpanded(false);
                        keyboardHidden = true;
                    }
                }
            }
        });

        // The field is read later by reloadMessages and the poll; setup continues in
        // LiveChatLoadCallback once the chat info arrives.
        liveChatId = getArguments().getLong("livechat_id");
        new FancyApi.LiveChatInfo(getContext(), liveChatId).start(new LiveChatLoadCallback(this));

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until LiveChatLoadCallback has created the adapter, sort choices are not handled, so
        // reloadMessages does not run without an adapter.
        if (adapter == null)
            return super.onOptionsItemSelected(item);
        long channelId = EventParser.getEventId(liveChat);
        switch (item.getItemId()) {
            // Each sort choice stores the order and reloads from the first page, which also
            // restarts polling.
            case R.id.most_popular:
                this.order = "popular";
                reloadMessages();
                return true;
            case R.id.newest:
                this.order = "newest";
                reloadMessages();
                return true;
            case R.id.oldest:
                this.order = "oldest";
                reloadMessages();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after a post succeeds: hides the keyboard, collapses the app bar, marks keyboardHidden,
     * clears the input and scrolls to the last item.
     */
    public static void resetInput(LiveChatFragment2 fragment) {
        hideKeyboard(fragment.messageInput);
        fragment.appBar.setExpanded(false);
        fragment.keyboardHidden = true;
        fragment.messageInput.setText("");
        fragment.messageInput.setHint(fragment.getResources().getString(R.string.chat_default_message_hint));
        fragment.messageInput.clearFocus();
        fragment.chatList.smoothScrollToPosition(fragment.adapter.getItemCount()-1);
    }

    @Override
    public void onReply(FancyApi.ResponseMap message) {
        if (message != null) {
            String replyUserName = (String)message.getMap("user").get("username");
            messageInput.setText("");
            messageInput.append("@" + replyUserName + " ");
            messageInput.requestFocus();
            messageInput.setHint("Reply to " + replyUserName);
            adapter.replyTarget = message;
            adapter.rebuildVisibleItems();
        } else {
            clearReply();
        }
    }

}
