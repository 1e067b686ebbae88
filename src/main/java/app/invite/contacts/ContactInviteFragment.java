/*
 * Lists the device's email or phone contacts through a CursorLoader and offers an invite on each
 * row. The "invite_type" argument chooses email (0) or SMS (any other value). A search header
 * restarts the loader with a LIKE filter. On API 23 and above, loading waits for the READ_CONTACTS
 * permission, and the permission callback starts the loader once it is granted. ContactAdapter
 * binds the rows and keeps per-contact invite state in two maps. The separate click listener and
 * callback classes change that state and the row's button.
 */
package app.invite.contacts;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.network.NetworkData;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventListView;

import app.ui.base.FancyFragment;
import app.util.StringUtils;

public class ContactInviteFragment extends FancyFragment {

    public ExtendedScrollEventListView listView;
    public ProgressSpinner progressSpinner;
    public FancyTextView emptyView;
    public UserSearchHeader searchHeader;
    /**
     * 0 selects the email URI and InviteClickListener; any other value selects the phone URI and
     * SmsClickListener. It is read in onCreateLoader and bindView, so it must be set before the
     * loader starts.
     */
    public int inviteType = 0;

    /**
     * Appended to the SMS text by SmsClickListener; it stays empty unless the arguments carry
     * "invite_link".
     */
    public String inviteLink = "";
    public ContactAdapter adapter = null;

    @SuppressWarnings("deprecation")
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The loader owns the cursor, so the adapter only swaps it in; the row count then
            // decides whether the list or the empty message is shown.
            adapter.swapCursor(cursor);
            if (cursor.getCount() > 0) {
                progressSpinner.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                progressSpinner.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.invite_email_empty);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The adapter drops its reference before the loader closes the cursor, so bindView
            // never reads a closed cursor.
            adapter.swapCursor(null);
            progressSpinner.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The term is wrapped in % for a substring match on the address or number and on the
            // display name, so "ann" becomes "%ann%" and matches "Joanna". An empty term becomes
            // "%%", which matches any row where either column is non-null.
            if (args != null && args.containsKey("query")) {
                String query = "%" + args.getString("query") + "%";
                // Email.DATA1 and Email.DISPLAY_NAME are the shared data-table column names, so
                // the same selection and sort also work against the phone URI.
                if (inviteType == 0)
                    return new CursorLoader(getActivity(), Email.CONTENT_URI, null, Email.DATA1 + " LIKE ? OR " + Email.DISPLAY_NAME + " LIKE ?", new String[]{query, query}, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                else
                    return new CursorLoader(getActivity(), Phone.CONTENT_URI, null, Email.DATA1 + " LIKE ? OR " + Email.DISPLAY_NAME + " LIKE ?", new String[]{query, query}, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            } else {
                if (inviteType == 0)
                    return new CursorLoader(getActivity(), Email.CONTENT_URI, null, null, null, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                else
                    return new CursorLoader(getActivity(), Phone.CONTENT_URI, null, null, null, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            }
        }
    };

    @Override
    @TargetApi(23)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.invite_email_fragment, null);
        listView = root.findViewById(R.id.listview);
        progressSpinner = root.findViewById(R.id.progress_spinner);
        emptyView = root.findViewById(com.zallavia.app.R.id.message);

        LinearLayout headerAttacher = root.findViewById(R.id.top_attachable);
        // The search header is only built when the layout has an attach point; without it, the
        // list loads unfiltered.
        if (headerAttacher != null) {
            searchHeader = new UserSearchHeader(LayoutInflater.from(getActivity()), new UserSearchHeader.KeywordListener() {
                @Override
                public void onKeywordChanged(String text) {
                    // A blank keyword reloads with an empty query. restartLoader with id 0
                    // replaces the running load, so the list follows the newest text.
                    if (text == null || text.trim().length() == 0) {
                        Bundle args = StringUtils.bundleOf("query", "");
                        getActivity().getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
                    } else {
                        Bundle args = new Bundle();
                        args.putString("query", text.trim());
                        getActivity().getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
                    }
                }
            });
            headerAttacher.addView(searchHeader.rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((FancyEditText) searchHeader.rootView.findViewById(R.id.user_search_keyword)).setHint(R.string.invite_email_hint);

            listView.setTopAttachable(searchHeader);
        }

        Bundle args = getArguments();

        if (args != null) {
            // The arguments are read before the adapter and loader are created, because both read
            // inviteType.
            inviteType = args.getInt("invite_type", 0);
            if (args.containsKey("invite_link")) {
                inviteLink = args.getString("invite_link");
            }
        }

        adapter = new ContactAdapter(getActivity());
        listView.setAdapter(adapter);

        // The callback is installed before the request is made so that the result reaches it. Code
        // 100 matches the requestPermissions call below, and only the first grant result is
        // checked; on denial no loader is started.
        getFancyActivity().permissionCallback = new FancyActivity.PermissionCallback() {
            @Override
            public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
                }
            }
        };

        // Below API 23, permissions are granted at install, so loading starts at once.
        if (Build.VERSION.SDK_INT >= 23 && getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            getActivity().requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 100);
        } else {
            getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        }

        getActivity();
        return root;
    }

    public class ContactAdapter extends CursorAdapter {

        public Context context;
        /**
         * Both maps are keyed by the row's _ID and outlive recycled row views, so bindView can
         * restore the state. sentInvites marks invites in progress; completedInvites marks
         * confirmed ones.
         */
        public LongSparseArray<Boolean> sentInvites = new LongSparseArray<>();
        public LongSparseArray<Boolean> completedInvites = new LongSparseArray<>();
        // Owning fragment, used by the click handlers and callbacks of the list items.
        final ContactInviteFragment fragment = ContactInviteFragment.this;

        @SuppressWarnings("deprecation")
        public ContactAdapter(Context context) {
            // Starts with no cursor and flags 0 (no auto-requery); rows appear when onLoadFinished
            // swaps in the loader's cursor.
            super(context, null,0);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(this.context).inflate(R.layout.invite_email_item, null);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            FancyImageView fIcon = view.findViewById(R.id.list_item_icon);
            TextView tvText1 = view.findViewById(android.R.id.text1);
            TextView tvText2 = view.findViewById(android.R.id.text2);
            FancyFollowButton followButton = view.findViewById(R.id.user_button);

            // Both strings read the same data1 column; inviteType decides whether it is shown and
            // used as an email or as a phone number.
            long phoneId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String contactEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            String contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            tvText1.setText(contactName);
            tvText2.setText(inviteType == 0 ? contactEmail : contactPhone);

            // set image
            String thumbnail = null;
            // getColumnIndex returns -1 when the cursor has no photo column, so the thumbnail then
            // stays null.
            int thumbnailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            if (thumbnailIndex >= 0) {
                thumbnail =  cursor.getString(thumbnailIndex);
            }

            if (thumbnail == null) {
                fIcon.reset();

            } else {
                // The tag lets ThumbnailLoadTask check that this view still shows the same URI
                // when the bitmap arrives. post defers the load until after layout so the view's
                // measured size is known, and the default background shows meanwhile.
                fIcon.setTag(thumbnail);
                fIcon.post(new ThumbnailRunnable(this, fIcon, thumbnail));
                fIcon.reset();
                fIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_default_profile_photo));
            }

            // LongSparseArray.get returns null for an absent id, which counts as false.
            boolean isInvited = sentInvites.get(phoneId) == null ? false : sentInvites.get(phoneId);
            boolean isCompleted = completedInvites.get(phoneId) == null ? false : completedInvites.get(phoneId);
            // Rows already invited or completed only get their button state restored; new
            // listeners are attached only to rows with no state.
            if (isInvited || isCompleted) {
                setFollowState(followButton, isInvited, isCompleted);

            } else if (inviteType == 0) {
                setFollowState(followButton, false, false);
                followButton.setOnClickListener(new InviteClickListener(this, phoneId, followButton, contactEmail));

            } else {
                setFollowState(followButton, false, false);
                followButton.setOnClickListener(new SmsClickListener(this, phoneId, followButton, contactPhone));
            }
        }

        /**
         * Completed takes precedence over invited; otherwise the flag passed on is true while the
         * contact has not been invited yet.
         */
        public final void setFollowState(FancyFollowButton fllowButton, boolean isInvite, boolean isCompleted) {
            if (isCompleted) {
                fllowButton.setButtonState(4, false);
            } else {
                fllowButton.setButtonState(3, !isInvite);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code SmsClickListener uses to open the messaging app. The event is
        // tracked whatever the resultCode is.
        if (requestCode == 101) { // sms
            NetworkData.trackEvent(getContext(), "Complete Invite Friends", "channel", "SMS");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
