/*
 * Runs when the user confirms deleting a live-chat message. It removes the message from the
 * adapter's local data, either as a top-level item or from the reply list of a top-level item,
 * then rebuilds the visible rows. Only after that does it send the delete request to the server.
 * Any request error goes to AdapterErrorCallback.
 */
package app.livechat;

import app.api.request.FancyApi;
import app.data.EventParser;

import com.zallavia.app.widgets.styled.StyledDialog;

public class DeleteConfirmListener implements StyledDialog.OnClickListener {
    public final CommentAdapter owner;
    public final FancyApi.ResponseMap message;

    public DeleteConfirmListener(CommentAdapter owner, FancyApi.ResponseMap message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(StyledDialog dialog, int which) {
        dialog.dismiss();

        // The request's event id comes from the adapter's currentUser, and the message id comes
        // from the message itself.
        long eventId = EventParser.getEventId(owner.currentUser);
        long messageId = EventParser.getEventIdValue(message);

        // the message is either a top-level item or a reply of one
        __loop:
        for (int i = 0; i < owner.rootItems.size(); ++i) {
            FancyApi.ResponseMap test = owner.rootItems.get(i);
            // A top-level item is matched by id value, and removing it stops the search.
            if (EventParser.getEventIdValue(test) == messageId) {
                owner.rootItems.remove(i);
                break __loop;
            }

            boolean eq = false;
            if (test == null || message == null) {
                eq = false;
            } else {
                FancyApi.ResultList repliesList = EventParser.getReplies(test);

                if (repliesList == null) {
                    eq = false;
                } else {
                    eq = false;
                    __search:
                    for (FancyApi.ResponseMap check : repliesList) {
                        // Replies are matched by object identity rather than by id, so the message
                        // must be the same map instance that sits in the reply list.
                        if (check == message) {
                            eq = true;
                            break __search;
                        }
                    }
                }
            }

            if (eq) {
                if (test != null) {
                    EventParser.getReplies(test).remove(message);
                }

                break;
            }
        }

        // The local list is updated and redrawn before the request is sent, so the row disappears
        // without waiting for the server.
        owner.rebuildVisibleItems();

        new FancyApi.DeleteLiveChatMessage(owner.context, eventId, messageId).start(new AdapterErrorCallback(owner));
    }
}
