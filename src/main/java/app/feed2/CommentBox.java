/*
 * Wires a comment text field and send button to one feed item, keeping the button enabled only
 * while the field holds non-blank text, and posting the comment when the button is tapped or the
 * keyboard's send or Enter key is pressed. setCommentFields builds a CommentSubmitter whose owner
 * points back to the box. On submit, the submitter reads the box's activity, thing, feed source
 * and feed id, so those setters must run before the first send. Each send escapes the text and
 * links @mentions. It then clears the field, appends a placeholder map to pendingComments and
 * posts the comment with a callback that receives the placeholder.
 */
package app.feed2;

import app.api.request.CommentCallback;
import app.api.request.ServerApi;
import app.ui.util.AppPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zallavia.app.activities.entrance.EntranceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommentBox {

	public Activity activity = null;
	public ServerApi.ResponseMap thing = null;
	/**
	 * Placeholder maps for comments still being sent, in send order; clearPending empties it.
	 */
	public List<ServerApi.ResponseMap> pendingComments = new ArrayList<ServerApi.ResponseMap>();
	/**
	 * This counter only grows, and each send increments it first, so placeholders in this box get
	 * custom_sending_id 1, 2, 3 and so on.
	 */
	public int pendingCount = 0;
	
	public TextView commentField = null;
	public TextView sendButton = null;
	
	public int feedId;
	public FeedSource container;
		
	/**
	 * One instance serves as the field's text watcher, its editor-action listener and the button's
	 * click listener, so all three paths share updateSendButton and onClick.
	 */
	public static class CommentSubmitter implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {
		
		public TextView inputField;
		public TextView sendButton;
		public CommentBox owner = null;
		
		public CommentSubmitter(TextView field, TextView button) {
			inputField = field;
			sendButton = button;
			// The button must be non-null here, because the click listener is attached in the
			// constructor.
			sendButton.setOnClickListener(this);
		}
		
		public void updateSendButton() {
			if (inputField == null || sendButton == null)
				return;
			
			// Whitespace-only text counts as empty: "   " trims to length 0 and disables the
			// button.
			if (inputField.getText().toString().trim().length() == 0)
				sendButton.setEnabled(false);
			else
				sendButton.setEnabled(true);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateSendButton();
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			updateSendButton();
        	
        	// Goes on only for the IME send action or an Enter key-down event; anything else
        	// returns false so the editor handles it as usual.
        	if (actionId != EditorInfo.IME_ACTION_SEND && 
        			(event == null || event.getAction() != KeyEvent.ACTION_DOWN || 
        			event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
        		return false;
        	}
        	
        	// Submits even when the button is disabled; onClick itself drops text that is blank
        	// after trimming.
        	onClick(sendButton);
        	
            return true;
        }

		@Override
		public void onClick(View v) {
			CommentBox host = owner;
			// With no owner, the submitter was never attached through setCommentFields, so nothing
			// is sent.
			if (host == null)
				return;
			
			TextView inputBox = inputField;
			final int userId = AppPreferences.getInstance(host.activity).isLoggedIn() ? 
							AppPreferences.getInstance(host.activity).getUserId() : -1;
			
			// A signed-out user yields -1 and is sent to the entrance screen, and the typed text
			// stays in the field.
			if (userId < 0) {
				host.activity.startActivity(new Intent(host.activity, EntranceActivity.class));
				return;
			}
			
        	String inputString = inputBox.getText().toString();
            String targetComment = null;
            if (inputString != null) {
            	targetComment = inputString.trim();
            	// For non-blank text, & is replaced before < and > so that the &lt; and &gt;
            	// entities made next are not escaped a second time.
            	if (targetComment.length() != 0) {
            		// escape HTML and turn @mentions into profile links
            		String escaped = targetComment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            		// A mention is @ followed by a letter and at least one more word character, so
            		// "@a" on its own stays plain text.
            		Matcher matcher = Pattern.compile("@([a-zA-Z]\\w+)").matcher(escaped);
            		StringBuilder sb = new StringBuilder();
            		int last = 0;
            		// Copies the text between matches and wraps each match in a link to /name; for
            		// example, "hi @ann!" becomes "hi <a href=\"/ann\">@ann</a>!".
            		while (matcher.find()) {
            			sb.append(escaped.substring(last, matcher.start()));
            			sb.append("<a href=\"/");
            			sb.append(matcher.group(1));
            			sb.append("\">");
            			sb.append(matcher.group());
            			sb.append("</a>");
            			last = matcher.end();
            		}
            		// Appends the tail after the last match, or the whole string when nothing
            		// matched.
            		targetComment = sb.append(escaped.substring(last)).toString();
            	}
            }
                
            if (targetComment == null || targetComment.length() == 0)
            	return;
            
            // The field is cleared only after the text has passed every check, so a rejected send
            // keeps what was typed.
            inputBox.setTextKeepState("");
            host.pendingCount++;
            
            // placeholder item for the comment being sent
            final ServerApi.ResponseMap fake = new ServerApi.ResponseMap();
            fake.put("username", AppPreferences.getInstance(host.activity).getUsername());
            fake.put("user_id", userId);
            fake.put("image_url", AppPreferences.getInstance(host.activity).getProfileImage());
            fake.put("comment", targetComment);
            fake.put("custom_sending_id", host.pendingCount);
            fake.put("item_id", host.thing.getLong("thing_id"));
            fake.put("_progress", true);
            // The placeholder is queued before the request is sent, so it is already in
            // pendingComments when any callback runs.
            host.pendingComments.add(fake);

            // The callback receives the placeholder, the field and the raw untrimmed input.
            ItemSendCallback cb = new ItemSendCallback(host, fake, inputBox, inputString);
            FeedSource feed = host.container;
            int feedId = host.feedId;
            long thingId = host.thing.getLong("thing_id");
            Context context = feed.getContext();
            ServerApi.PostRequest request = new ServerApi.PostRequest(context);
            request.url = "https://api.shop.example/v1/things/add_comment";
            // Parameters go as name:value strings, and the comment sent is the escaped, linked
            // HTML rather than the raw input.
            request.params = new String[] { "thing_id:" + thingId, "comment:" + targetComment };
            request.isPost = true;
            request.send(new CommentCallback(cb, thingId, feed, feedId));
		}
	}

	/** Attaches the input field and its send button to this box. */
	public void setCommentFields(TextView field, TextView button) {
		commentField = field;
		sendButton = button;
		// The owner is set before the listeners are registered, and updateSendButton sets the
		// first button state from whatever the field already holds.
		CommentSubmitter submitter = new CommentSubmitter(field, button);
		submitter.owner = this;
		field.addTextChangedListener(submitter);
		field.setOnEditorActionListener(submitter);
		submitter.updateSendButton();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setThing(ServerApi.ResponseMap thing) {
		this.thing = thing;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public void setAdapter(FeedSource container) {
		this.container = container;
	}

	public void clearPending() {
		pendingComments.clear();
	}
}
