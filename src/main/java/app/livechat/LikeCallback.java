/*
 * Completes a vote request started from a comment's vote button. On success it shows the server's
 * vote count in the same holder and marks it voted. Errors become a long toast prefixed "error :
 * ", and a cancel leaves the row as it was.
 */
package app.livechat;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class LikeCallback implements ApiListener {
        public final CommentAdapter adapter;
        public final CommentViewHolder holder;

        public LikeCallback(CommentAdapter adapter, CommentViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onResult(ResponseMap map) {
            holder.voteCount.setText(adapter.formatVoteCount(map));
            holder.setVoted(true);
        }

        @Override
        public void onError(String msg) {
            CommentAdapter.showToast(adapter, "error : " + msg);
        }

        @Override
        public void onCancel() {
            // nothing
        }
    }
