/*
 * Holds the views of one live-chat comment row, found by id in the row layout when the holder is
 * created. It also carries the row's vote state: setVoted stores the flag as the vote button's tag
 * and recolours the vote count. setIconPadding toggles the icon's left margin, so a row can be
 * drawn indented.
 */
package app.livechat;

import app.ui.util.ViewUtils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.ProgressSpinner;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public final View root;
    public final LinearLayout panelMain;
    public final FancyImageView icon;
    public final FancyTextView description;
    public final FancyTextView username;
    public final FancyTextView hostname;
    public final FancyTextView messageText;
    public final LinearLayout voteButton;
    public final FancyImageView voteCheck;
    public final FancyTextView voteCount;
    /**
     * Unlike the other view fields, this one is not final, so it can be replaced after
     * construction.
     */
    public LinearLayout reactionPanel;
    public final FancyTextView statusText;
    public final FancyTextView deleteButton;
    public final FancyTextView replyButton;
    public final FancyTextView shareButton;
    public final View divider;
    public final View loadMoreReplies;
    public final ProgressSpinner progress;

    public CommentViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        panelMain = (LinearLayout) itemView.findViewById(R.id.panel_main);
        icon = (FancyImageView) itemView.findViewById(R.id.list_item_icon);

        description = (FancyTextView) itemView.findViewById(R.id.host_description);
        username = (FancyTextView) itemView.findViewById(R.id.username);
        hostname = (FancyTextView) itemView.findViewById(R.id.hostname);

        messageText = (FancyTextView) itemView.findViewById(com.zallavia.app.R.id.message);
        voteButton = (LinearLayout) itemView.findViewById(R.id.btn_vote);
        voteCheck = (FancyImageView) itemView.findViewById(R.id.check_vote);
        voteCount = (FancyTextView) itemView.findViewById(R.id.count_vote);
        // The vote views are looked up first because setVoted touches all three of them. Every new
        // holder starts in the not-voted state.
        setVoted(false);

        reactionPanel = (LinearLayout) itemView.findViewById(R.id.panel_reaction);
        statusText = (FancyTextView) itemView.findViewById(R.id.text_status);
        deleteButton = (FancyTextView) itemView.findViewById(R.id.btn_delete);
        replyButton = (FancyTextView) itemView.findViewById(R.id.btn_reply);
        shareButton = (FancyTextView) itemView.findViewById(R.id.btn_share);

        divider = itemView.findViewById(R.id.divider);
        loadMoreReplies = itemView.findViewById(R.id.load_more_replies);
        progress = (ProgressSpinner) itemView.findViewById(R.id.progress);
        // The spinner starts hidden; code elsewhere has to show it while a row is busy.
        progress.setVisibility(View.GONE);
    }

    /**
     * When padding is on, the left margin is the pixel size of the given dimension resource;
     * otherwise it is zero. This lets the same row layout be shown flush or indented.
     */
    public void setIconPadding(boolean padding) {
        ViewUtils.setLeftMargin(icon, padding? icon.getResources().getDimensionPixelSize(2131165347) : 0);
    }

    public void setVoted(boolean voted) {
        // The voted flag is kept as a Boolean tag on the button, so a click handler can read the
        // current state straight from the view. The check's selected state and the count colour
        // change together.
        voteButton.setTag(voted);
        if (voted) {
            voteCheck.setSelected(true);
            voteCount.setTextColor(0xFF2184DC);
        } else {
            voteCheck.setSelected(false);
            voteCount.setTextColor(0xFF9099A6);
        }
    }
}
