/*
 * Displays a live chat's comment thread in a RecyclerView. Top-level comments live in rootItems,
 * each carrying its own reply list, and rebuildVisibleItems flattens them into visibleItems with
 * each parent followed by its replies. Adapter position 0 is the tagline header, positions from 1
 * map to visibleItems[position - 1], and when hasMore is set one extra trailing row shows a
 * progress view. Any change to rootItems or to a comment's replies must be followed by
 * rebuildVisibleItems, because binding reads only visibleItems. Taps on vote, reply, delete,
 * avatar, mentions and load-more start API requests, and their callbacks update the holder or the
 * lists.
 */
package app.livechat;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.network.NetworkData;

import app.api.request.FancyApi.LiveChatMessages;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.api.request.FancyApi.UnvoteLiveChat;
import app.api.request.FancyApi.UserInfo;
import app.api.request.FancyApi.VoteLiveChat;
import app.data.EventParser;
import app.data.UserParser;
import app.parser.ActivityParser;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of truth for the thread; visibleItems is derived from it and stays stale until
     * rebuildVisibleItems runs.
     */
    public ResultList rootItems; // top-level comments
    /**
     * Null until the first rebuild; while null, getItemCount counts only the tagline row.
     */
    public ResultList visibleItems;       // flattened (comments + inline replies) for RecyclerView
    /**
     * Gates the reply button in every author branch of onBindViewHolder; rows already on screen
     * keep their old state until they are rebound.
     */
    public boolean showActions = false;
    public final Context context;
    public final ResponseMap currentUser;
    public OnReplyListener replyListener;
    /**
     * Comment currently being replied to. This adapter only reads it, comparing its event id with
     * each row in bindComment; the reply button reports choices through replyListener instead of
     * setting it.
     */
    public ResponseMap replyTarget = null;
    public ImageViewLoader imageLoader  = new ImageViewLoader();
    /**
     * When true, getItemCount adds a trailing footer row, which onBindViewHolder renders as the
     * progress view; hideLoadingFooter clears it.
     */
    public boolean hasMore = false;

    public CommentAdapter(Context context, ResponseMap currentUser, OnReplyListener replyListener) {
        super();
        this.context = context;
        this.currentUser = currentUser;
        this.replyListener = replyListener;
        this.sortOrder = SortOrder.MOST_POPULAR;
    }

    public SortOrder sortOrder;

    /**
     * Linear scan of visibleItems that returns an adapter position rather than a list index, so
     * callers can scroll to or notify that row. For example, a match at index 3 gives position 4.
     * Returns -1 when the id is absent; it only sees comments present at the last rebuild.
     */
    public int findPositionById(long messageId) {
        for (int i = 0; i < visibleItems.size(); i++) {
            ResponseMap m = visibleItems.get(i);
            if (EventParser.getEventIdValue(m) == messageId) {
                return i + 1; // +1 for tagline at position 0
            }
        }
        return -1;
    }

    /**
     * Flattens threads one level deep: roots A (with replies A1, A2) and B give A, A1, A2, B.
     * Replies keep the order stored in each root, which insertComment keeps sorted by id. Returns
     * without change if rootItems was never set; otherwise it ends in a full notifyDataSetChanged.
     */
    public void rebuildVisibleItems() {
        if (rootItems == null) return;

        ResultList flat = new ResultList();
        for (int i = 0; i < rootItems.size(); i++) {
            ResponseMap parent = rootItems.get(i);
            flat.add(parent);
            ArrayList replies = EventParser.getReplies(parent);
            if (replies != null) {
                for (int j = 0; j < replies.size(); j++) {
                    flat.add((ResponseMap) replies.get(j));
                }
            }
        }
        visibleItems = flat;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the tagline, one row per visible item, and the footer when hasMore. For example,
        // 5 visible items give 6 rows, or 7 with hasMore. With visibleItems still null only the
        // tagline is counted, even if hasMore is set.
        if (visibleItems == null) {
            return 1;
        }
        if (hasMore) {
            return 1 + visibleItems.size() + 1;
        }
        return 1 + visibleItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemCount = getItemCount();
        // Position 0 always gets the view type 0 holder from onCreateViewHolder, so the cast to
        // the tagline holder matches.
        if (position == 0) {
            TaglineViewHolder holder2 = (TaglineViewHolder) holder;
            holder2.tagline.setText(EventParser.getTagline(this.currentUser));
            return;
        }

        CommentViewHolder holder3 = (CommentViewHolder) holder;
        holder3.root.setVisibility(View.VISIBLE);
        // Holders are recycled, so one collapsed to zero height for a hidden or removed comment
        // must get wrap-content height back before it shows a normal row.
        if (holder3.root.getLayoutParams() != null && holder3.root.getLayoutParams().height == 0) {
            holder3.root.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }
        // The footer uses a comment holder with the main panel swapped for the progress view; the
        // panel is restored for every other position because the holder may have been a footer
        // before.
        if (hasMore && position == itemCount - 1) {
            holder3.panelMain.setVisibility(View.GONE);
            holder3.progress.setVisibility(View.VISIBLE);
            return;
        } else {
            holder3.panelMain.setVisibility(View.VISIBLE);
            holder3.progress.setVisibility(View.GONE);
        }
        // Shift by one for the tagline: position 1 reads visibleItems[0].
        ResponseMap comment = visibleItems.get(position - 1);
        // Hidden and removed comments stay in visibleItems so positions and findPositionById still
        // line up; their row is collapsed to zero height instead of being dropped.
        boolean isHidden = comment == null ? false : comment.getBoolean("hidden");
        if (isHidden) {
            holder3.root.setVisibility(View.GONE);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0);
            holder3.root.setLayoutParams(layoutParams);
            return;
        }
        boolean ynRemoved = comment == null ? false : comment.getBoolean("removed");
        if (ynRemoved) {
            holder3.root.setVisibility(View.GONE);
            TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0);
            holder3.root.setLayoutParams(layoutParams2);
            return;
        }
        // Three layouts follow. The current user's own comment gets a delete button. A comment
        // whose author name equals the host name gets the host label and tagline. Everyone else
        // gets the plain layout. Each branch ends in bindComment.
        ResponseMap userMap = comment == null ? null : comment.getMap("user");
        if (UserParser.isCurrentUser(userMap, this.context)) {
            // For the author's own comment, status 0 hides vote, reply and share and shows the
            // status text instead.
            boolean isPending = comment == null ? false : comment.getInt("status") == 0;
            holder3.reactionPanel.setVisibility(View.VISIBLE);
            if (isPending) {
                holder3.voteButton.setVisibility(View.GONE);
                holder3.replyButton.setVisibility(View.GONE);
                holder3.shareButton.setVisibility(View.GONE);
                holder3.statusText.setVisibility(View.VISIBLE);
            } else {
                holder3.voteButton.setVisibility(View.VISIBLE);
                holder3.replyButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
                holder3.shareButton.setVisibility(View.VISIBLE);
                holder3.statusText.setVisibility(View.GONE);
            }
            holder3.deleteButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so the delete dialog targets the comment now
            // shown in this recycled row.
            holder3.deleteButton.setOnClickListener(new DeleteClickListener(this, comment));
            holder3.username.setText(EventParser.getUserName(comment));
            holder3.hostname.setVisibility(View.GONE);
            holder3.username.setVisibility(View.VISIBLE);
            holder3.description.setVisibility(View.GONE);
            bindComment(holder3, comment);
            return;
        }
        // Matches the host by comparing display names, not ids. Any author whose name equals the
        // host name gets the host label, and the tagline from currentUser is shown under it.
        if (EventParser.getUserName(comment).equals(EventParser.getHostName(this.currentUser))) {
            holder3.hostname.setText(EventParser.getUserName(comment));
            holder3.hostname.setVisibility(View.VISIBLE);
            holder3.username.setVisibility(View.GONE);
            boolean isPending2 = comment == null ? false : comment.getInt("status") == 0;
            if (isPending2) {
                holder3.statusText.setVisibility(View.VISIBLE);
            } else {
                holder3.statusText.setVisibility(View.GONE);
            }
            holder3.description.setVisibility(View.VISIBLE);
            holder3.description.setText(EventParser.getTagline(this.currentUser));
            holder3.reactionPanel.setVisibility(View.VISIBLE);
            holder3.deleteButton.setVisibility(View.GONE);
            holder3.replyButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
            holder3.voteButton.setVisibility(View.VISIBLE);
            bindComment(holder3, comment);
            return;
        }
        holder3.reactionPanel.setVisibility(View.VISIBLE);
        holder3.statusText.setVisibility(View.GONE);
        holder3.deleteButton.setVisibility(View.GONE);
        holder3.username.setText(EventParser.getUserName(comment));
        holder3.hostname.setVisibility(View.GONE);
        holder3.username.setVisibility(View.VISIBLE);
        holder3.description.setVisibility(View.GONE);
        holder3.replyButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
        holder3.voteButton.setVisibility(View.VISIBLE);
        bindComment(holder3, comment);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the tagline; type 1 covers both comments and the loading footer, which share
        // the comment layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493017, parent, false);
            TaglineViewHolder holder = new TaglineViewHolder(view);
            return holder;
        }
        View commentView = LayoutInflater.from(parent.getContext()).inflate(2131493020, parent, false);
        CommentViewHolder commentHolder = new CommentViewHolder(commentView);
        return commentHolder;
    }

    /**
     * Appends a page of top-level comments as given and then rebuilds. Unlike insertComment, it
     * does not look for an existing id, and rootItems must already be set.
     */
    public void addRootItems(ResultList arr) {
        for (int i = 0; i < arr.size(); i++) {
            rootItems.add(arr.get(i));
        }
        rebuildVisibleItems();
    }

    /**
     * Dropping hasMore shrinks getItemCount by one, removing the footer row on the full refresh.
     */
    public void hideLoadingFooter() {
        this.hasMore = false;
        notifyDataSetChanged();
    }

    /**
     * Caps the label: 999 shows as "999", and 1000 or more as "999+". A null map shows 0. The vote
     * callbacks pass the server response here, so the count they show comes from its votecount.
     */
    public final String formatVoteCount(ResponseMap comment) {
        int voteCount = comment == null ? 0 : comment.getInt("votecount");
        if (voteCount < 1000) {
            return String.valueOf(voteCount);
        }
        return "999+";
    }

    public final void bindComment(final CommentViewHolder holder, final ResponseMap comment) {
        this.imageLoader.loadImage(holder.icon, comment == null ? null : (String) comment.get("user_image"));
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponseMap userMap = null;
                Context context = CommentAdapter.this.context;
                if (comment != null) {
                    userMap = comment.getMap("user");
                }
                Intent intent = ActivityParser.getUserIntent(context, userMap);
                CommentAdapter.this.context.startActivity(intent);
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping reply on the comment already targeted passes null, cancelling the reply;
                // any other comment is passed as the new target. The listener decides what
                // replyTarget becomes.
                long tappedId = EventParser.getEventIdValue(comment);
                long currentReplyId = EventParser.getEventIdValue(CommentAdapter.this.replyTarget);
                if (tappedId == currentReplyId) {
                    CommentAdapter.this.replyListener.onReply(null);
                } else {
                    CommentAdapter.this.replyListener.onReply(comment);
                }
            }
        });
        // Only the row whose id matches replyTarget is highlighted; every other row is reset to
        // the default label, which recycled holders need.
        if (this.replyTarget != null && EventParser.getEventIdValue(this.replyTarget) == EventParser.getEventIdValue(comment)) {
            holder.replyButton.setText("Replying to this");
            holder.replyButton.setTextColor(-14580516);
            holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(2131231290, 0, 0, 0);
        } else {
            holder.replyButton.setText("Reply");
            holder.replyButton.setTextColor(-7300698);
            holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(2131231289, 0, 0, 0);
        }
        boolean voted = comment == null ? false : comment.getBoolean("i_voted");
        holder.setVoted(voted);
        holder.voteCount.setText(formatVoteCount(comment));
        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current vote state from the clicked view's tag, which must hold a
                // non-null Boolean. True sends an unvote and false sends a vote.
                Boolean voted2 = (Boolean) v.getTag();
                // The chat id comes from currentUser, while the message id comes from the comment
                // itself.
                long chatId = EventParser.getEventId(CommentAdapter.this.currentUser);
                long eventId = EventParser.getEventIdValue(comment);
                if (voted2.booleanValue()) {
                    UnvoteLiveChat api = new UnvoteLiveChat(CommentAdapter.this.context, chatId, eventId);
                    api.start(new UnlikeCallback(CommentAdapter.this, holder));
                    return;
                }
                VoteLiveChat api2 = new VoteLiveChat(CommentAdapter.this.context, chatId, eventId);
                api2.start(new LikeCallback(CommentAdapter.this, holder));
                // Only votes are logged as an analytics event; unvotes return before reaching
                // this.
                NetworkData.trackEvent(CommentAdapter.this.context, "Fancy Live Chat Message", "chat id", Long.valueOf(chatId), "message id", Long.valueOf(eventId));
            }
        });
        String messageStr = comment == null ? null : (String) comment.get("message");
        SpannableString spannableString = new SpannableString(messageStr);
        // A mention is "@" followed by the shortest run of characters up to a space or the end of
        // the text. In "hi @ann and @bob" the groups are "@ann" and "@bob". Only group 1 is
        // spanned, so the trailing space stays plain.
        Pattern p = Pattern.compile("(@.+?)(?: |$)");
        Matcher m = p.matcher(messageStr);
        while (m.find()) {
            final String username = m.group(1);
            ClickableColorSpan colorSpan = new ClickableColorSpan(-12480545, -12480545, -12480545, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the leading "@" and looks the user up by name; ProfileClickCallback
                    // opens the profile once the lookup returns.
                    String userNameClean = username.substring(1);
                    new UserInfo(CommentAdapter.this.context, userNameClean).start(new ProfileClickCallback(CommentAdapter.this));
                }
            });
            spannableString.setSpan(colorSpan, m.start(1), m.end(1), 33);
        }
        holder.messageText.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets the clickable mention spans receive taps.
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.messageText.setVisibility(View.VISIBLE);
        // A positive reply_to_root marks a reply: it is indented, has no divider and never shows
        // load-more, which only roots offer.
        boolean isReply = comment == null ? false : comment.getLong("reply_to_root") > 0;
        if (isReply) {
            holder.setIconPadding(true);
            holder.divider.setVisibility(View.GONE);
            holder.loadMoreReplies.setVisibility(View.GONE);
        } else {
            holder.setIconPadding(false);
            holder.divider.setVisibility(View.VISIBLE);
            boolean hasMoreReplies = comment == null ? false : comment.getBoolean("has_more_replies");
            if (hasMoreReplies) {
                holder.loadMoreReplies.setVisibility(View.VISIBLE);
                holder.loadMoreReplies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The _loading_more_replies flag on the comment map blocks a second
                        // request while one is in flight; RepliesCallback removes it on result or
                        // on error.
                        if (comment.getBoolean("_loading_more_replies")) {
                            return;
                        }
                        comment.put("_loading_more_replies", true);
                        long chatId = EventParser.getEventId(CommentAdapter.this.currentUser);
                        LiveChatMessages api = new LiveChatMessages(CommentAdapter.this.context, chatId, null);
                        // The cursor is the id of the first stored reply, the lowest id since
                        // insertComment keeps replies sorted. With no replies loaded it stays
                        // null.
                        String cursor = null;
                        ArrayList replies = EventParser.getReplies(comment);
                        if (replies != null && replies.size() > 0) {
                            ResponseMap firstReply = (ResponseMap) replies.get(0);
                            cursor = String.valueOf(EventParser.getEventIdValue(firstReply));
                        }
                        long rootId = EventParser.getEventIdValue(comment);
                        // repliesFor limits the request to this root's thread; the results come
                        // back through RepliesCallback, which merges them via insertComment.
                        api.repliesFor = rootId;
                        api.cursor = cursor;
                        api.start(new RepliesCallback(CommentAdapter.this, comment));
                    }
                });
            } else {
                holder.loadMoreReplies.setVisibility(View.GONE);
            }
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // bindComment runs after the author branches in onBindViewHolder, so share ends up hidden
        // even where those branches made it visible.
        holder.shareButton.setVisibility(View.GONE);
    }

    /**
     * Static so the callback classes can show messages through the adapter's context.
     */
    public static void showToast(CommentAdapter adapter, String msg) {
        Toast.makeText(adapter.context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Upserts by id. A reply (reply_to_root > 0) goes into its root's reply list, either replacing
     * the entry with the same id or going before the first entry with a larger id: ids 10, 30 plus
     * 20 give 10, 20, 30. A root replaces a same-id root or is appended. Pass rebuild false for
     * batches and rebuild once afterwards, as RepliesCallback does.
     */
    public void insertComment(ResponseMap comment, boolean rebuild) {
        long messageId = EventParser.getEventIdValue(comment);
        // A null comment gets -1 here and so follows the root path.
        long replyToRoot = comment == null ? -1 : comment.getLong("reply_to_root");
        if (replyToRoot > 0) {
            for (int i = 0; i < rootItems.size(); i++) {
                ResponseMap root = rootItems.get(i);
                long rootId = EventParser.getEventIdValue(root);
                if (rootId == replyToRoot) {
                    ArrayList replies = EventParser.getReplies(root);
                    if (replies == null) {
                        // A root without a reply list gets a new one stored on it under "replies",
                        // so later inserts add to the same list.
                        replies = new ResultList();
                        root.put("replies", replies);
                    }
                    int insertIdx = -1;
                    for (int j = 0; j < replies.size(); j++) {
                        ResponseMap existing = (ResponseMap) replies.get(j);
                        long existingId = EventParser.getEventIdValue(existing);
                        if (existingId == messageId) {
                            replies.set(j, comment);
                            if (rebuild) {
                                rebuildVisibleItems();
                                return;
                            } else {
                                return;
                            }
                        }
                        if (insertIdx < 0 && existingId > messageId) {
                            insertIdx = j;
                        }
                    }
                    if (insertIdx >= 0) {
                        replies.add(insertIdx, comment);
                    } else {
                        replies.add(comment);
                    }
                    if (rebuild) {
                        rebuildVisibleItems();
                        return;
                    } else {
                        return;
                    }
                }
            }
            // A reply whose root is not among rootItems is dropped: no list changes and no
            // rebuild.
            return;
        }
        for (int i = 0; i < rootItems.size(); i++) {
            ResponseMap root = rootItems.get(i);
            if (EventParser.getEventIdValue(root) == messageId) {
                rootItems.set(i, comment);
                if (rebuild) {
                    rebuildVisibleItems();
                    return;
                } else {
                    return;
                }
            }
        }
        // New roots are appended at the end, whatever sortOrder holds.
        this.rootItems.add(comment);
        if (rebuild) {
            rebuildVisibleItems();
        }
    }

    
    public enum SortOrder {
        MOST_POPULAR, NEWEST, OLDEST;

        private SortOrder() {
        }
    }

    
    /**
     * Receives the comment chosen as reply target, or null when the user taps reply again on the
     * current target.
     */
    public static interface OnReplyListener {
        void onReply(ResponseMap responseMap);
    }
}
