/*
 * Receives a page of replies for one root comment requested by its load-more link. On result it
 * clears the in-flight flag, sets has_more_replies from whether the response carries a cursor, and
 * merges each message through insertComment without rebuilding, then rebuilds once. On error it
 * clears the flag and shows the message as a toast.
 */
package app.livechat;

import java.util.ArrayList;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

public class RepliesCallback implements ApiListener {
        public final CommentAdapter adapter;
        public final ResponseMap parentComment;

        public RepliesCallback(CommentAdapter adapter, ResponseMap parentComment) {
            this.adapter = adapter;
            this.parentComment = parentComment;
        }

        @Override
        public void onResult(ResponseMap map) {
            this.parentComment.remove("_loading_more_replies");
            ArrayList messages = map.getList("messages");
            String cursor = (String) map.get("cursor");
            // A null cursor means no further pages, so the link is hidden the next time the root
            // is bound.
            this.parentComment.put("has_more_replies", cursor != null);
            // An empty page skips the rebuild, so the new has_more_replies value only shows when
            // the row is next bound.
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    ResponseMap reply = (ResponseMap) messages.get(i);
                    adapter.insertComment(reply, false);
                }
                adapter.rebuildVisibleItems();
            }
        }

        @Override
        public void onCancel() {
            // nothing
        }

        @Override
        public void onError(String msg) {
            this.parentComment.remove("_loading_more_replies");
            CommentAdapter.showToast(adapter, msg);
        }
    }
