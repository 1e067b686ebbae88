/*
 * Lets the user pick another user and send them a thing with an optional message. initOverlay
 * wires the user button to open a user search overlay and the clear button to drop the pick.
 * bindOverlay shows either a placeholder or the picked user's image and name. When a user is
 * picked, the positive button shows progress and posts a SimpleUrlRequest with the user id,
 * thingId and message, and EmailRequestCallback handles the reply. The email field stays hidden in
 * both setup and binding.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.SimpleUrlRequest;
import app.data.UserParser;
import app.ui.base.DialogController;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.OverlayViewDialog;
import com.zallavia.app.widgets.UserSearchListAdapter;
import com.zallavia.app.widgets.styled.StyledDialog;

public class ShowSomeoneDialog extends DialogController {

    /**
     * The picked recipient. Null means no one is picked: the send button then does nothing and the
     * placeholder is shown.
     */
    public ResponseMap user;
    
    /**
     * Sent as the id parameter, alongside type:thing.
     */
    public long thingId;
    
    public ShowSomeoneDialog(Activity context) {
        super(context);
        setupViews();
    }
    
    @Override public boolean isCancelable() {
        return false;
    }

    @Override public void bindOverlay(View view) {
        // The user button is made visible and the email field hidden on every bind, so the overlay
        // always shows the user picker.
        final View userButton = view.findViewById(R.id.show_someone_btn_user);
        final EditText emailEdit = (EditText) view.findViewById(R.id.show_someone_email);

        userButton.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.GONE);

        FancyImageView imageView = (FancyImageView) userButton.findViewById(R.id.show_someone_user_image);
        TextView label = (TextView) userButton.findViewById(R.id.show_someone_user_name);
        View clearButton = userButton.findViewById(R.id.show_someone_user_clear_btn);

        // With no user, the label gets the same color at half alpha and a fixed resource string,
        // with no image or clear button. With a user, the label is fully opaque and shows the
        // username and image.
        if (user == null) {
            imageView.setVisibility(View.GONE);
            label.setTextColor(0x80585d66);
            label.setText(activity == null ? null : activity.getString(2131756074));
            clearButton.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl((String) user.get("image_url"));
            label.setTextColor(0xff585d66);
            label.setText((String) user.get("username"));
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override public void initDialog(StyledDialog dialog) {
        dialog.setDialogTitle(2131756166);
        dialog.setDialogContentView(2131493149, true, true);
        // The negative button only closes the dialog.
        dialog.setNegativeButton(2131755241, new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog.setPositiveButton(2131756076, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With no user picked, the tap does nothing and the dialog stays open.
                if (user != null) {
                    EditText emailEdit = (EditText) findViewInOverlay(R.id.show_someone_email);
                    EditText messageEdit = (EditText) findViewInOverlay(R.id.show_someone_message);
                    
                    showProgress();
                    SimpleUrlRequest request = new SimpleUrlRequest(activity);
                    // Both branches post name:value strings. The messages_permission flag only
                    // adds use_messaging:true. For example, user 7, thing 99 and message hi give
                    // user_id:7, type:thing, id:99, message:hi.
                    if (user == null ? false : user.getBoolean("messages_permission")) {
                        int userId = UserParser.getUserId(user);
                        String message = messageEdit.getText().toString();
                        request.url = "https://api.storefront.example/v1/users/show";
                        request.params = new String[]{"user_id:" + userId, "type:thing", "id:" + thingId,
                                "message:" + (message != null ? message : ""), "use_messaging:true"};
                    } else {
                        int userId = UserParser.getUserId(user);
                        String message = messageEdit.getText().toString();
                        request.url = "https://api.storefront.example/v1/users/show";
                        request.params = new String[]{"user_id:" + userId, "type:thing", "id:" + thingId,
                                "message:" + (message != null ? message : "")};
                    }
                    // The callback is handed this dialog so the reply can reach it.
                    request.start(new EmailRequestCallback(ShowSomeoneDialog.this));
                }
            }
        });
    }

    @Override public void bindDialog(StyledDialog dialog) {
    }

    @Override public void initOverlay(View view) {
        final EditText emailEdit = (EditText) view.findViewById(R.id.show_someone_email);
        emailEdit.setVisibility(View.GONE);
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Either the Enter key or the Go action drops focus, hides the keyboard and marks
                // the event as handled. Other actions return false and fall through to default
                // handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO) {
                    emailEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    consumed = true;
                }
                return consumed;
            }
        });

        final View userButton = view.findViewById(R.id.show_someone_btn_user);
        userButton.setVisibility(View.VISIBLE);

        userButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A fresh search holder is built on every tap. Its callback leads a picked result back to
                // this dialog.
                UserSearchHolder searchPanel = new UserSearchHolder(activity);
                searchPanel.listener = new UserPicker.Callback(new UserPicker(ShowSomeoneDialog.this));
                (searchPanel.overlayDialog = new OverlayViewDialog(searchPanel.activity, true)).show();
                searchPanel.overlayDialog.setOverlayView(2131493215);
                View overlayView = searchPanel.overlayDialog.getOverlayView();
                searchPanel.listView = (ListView) overlayView.findViewById(R.id.user_search_listview);
                searchPanel.searchField = (FancyEditText) overlayView.findViewById(R.id.user_search_keyword);
                UserSearchListAdapter adapter = searchPanel.adapter =
                        new UserSearchListAdapter(searchPanel.activity, searchPanel.overlayDialog.getLayoutInflater());
                // List clicks, focus changes, the back key and typing each get a listener bound to
                // the same search panel, which holds the shared list, field and adapter.
                searchPanel.listView.setAdapter(adapter);
                searchPanel.listView.setOnItemClickListener(new SearchResultClickListener(searchPanel));
                searchPanel.searchField.setOnFocusChangeListener(new FullScreenFocusListener(searchPanel));
                searchPanel.searchField.setOnBackKeyListener(new FullScreenBackListener(searchPanel));
                searchPanel.searchField.addTextChangedListener(new SearchTextWatcher(searchPanel));
                // start with an empty keyword and result list
                if (searchPanel.overlayDialog.getOverlayView() != null) {
                    searchPanel.searchField.setText("");
                    searchPanel.adapter.setList(null);
                }
                // Focus goes to the field last so the user can start typing at once.
                searchPanel.searchField.requestFocus();
            }
        });

        View clearButton = userButton.findViewById(R.id.show_someone_user_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clearing the pick and then calling layoutOverlay redraws the overlay with no
                // user picked.
                user = null;
                layoutOverlay();
            }
        });
    }

    /** Leads a user picked in the search overlay back to its dialog. */
    public static class UserPicker {
        public final ShowSomeoneDialog dialog;

        public UserPicker(ShowSomeoneDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Given to UserSearchHolder as its listener; it reaches the dialog through outerPicker.
         */
        public static class Callback implements UserSearchHolder.SearchCallback {
            public final UserPicker outerPicker;

            public Callback(UserPicker outerPicker) {
                this.outerPicker = outerPicker;
            }
        }
    }
}
