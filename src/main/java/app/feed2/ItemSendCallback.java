/*
 * Listener for a comment send request tied to one item shown in a CommentBox. It clears that
 * send's pending entry on both success and error, matching entries by custom_sending_id. Only the
 * error path shows a toast and puts the typed text back into commentView.
 */
package app.feed2;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;

import android.widget.TextView;
import android.widget.Toast;

public class ItemSendCallback implements ApiListener {
	public final CommentBox listView;
	public final ResponseMap item;
	public final TextView commentView;
	public final String text;
	
	public ItemSendCallback(CommentBox listView, ResponseMap item, TextView commentView, String text) {
		this.listView = listView;
		this.item = item;
		this.commentView = commentView;
		this.text = text;
	}
	
	@Override
	public void onError(String message) {
		Toast.makeText(listView.activity, message, Toast.LENGTH_SHORT).show();
		
		// If the box now shows a different thing, only the toast appears, and the pending list and
		// text field are left alone.
		if (item.getLong("item_id") != listView.thing.getLong("thing_id")) return;
		for (int i = 0; i < listView.pendingComments.size(); i++) {
			ResponseMap pendingComment = listView.pendingComments.get(i);
			if (item.getInt("custom_sending_id") == pendingComment.getInt("custom_sending_id")) listView.pendingComments.remove(i);
		}
		
		commentView.setText(text);
    }
	
	@Override
	public void onResult(ResponseMap responseMap) {
		if (item.getLong("item_id") != listView.thing.getLong("thing_id")) return;
		for (int i = 0; i < listView.pendingComments.size(); i++) {
			ResponseMap pendingComment = listView.pendingComments.get(i);
			if (item.getInt("custom_sending_id") == pendingComment.getInt("custom_sending_id")) listView.pendingComments.remove(i);
		}
		
		ResponseMap comment = (ResponseMap)responseMap.get("comment");
	}
	
	@Override
	public void onCancel() {
	}
}
