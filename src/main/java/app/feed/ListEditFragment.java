/*
 * Edits one list: it loads the list's details by the id passed in the intent and fills the title,
 * tagline, description, cover and contributor rows. On done it sends the edited text back together
 * with the stored category and privacy. Cover changes go from the image picker through updateCover
 * to CoverUpdateCallback, and deletion goes to ListDeleteCallback. Adding a contributor runs a
 * picker activity under request code 100 and then sends an invite, while removing one goes through
 * a confirmation dialog to RemoveContributorClickListener. Requests open the one shared progress
 * dialog through showProgress, and hideSpinner closes it.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zallavia.app.R;
import com.zallavia.app.activities.thing.SelectContributorActivity;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.styled.StyledDialog;

import java.util.ArrayList;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.DeleteList;
import app.api.request.FancyApi.InviteListCollaborator;
import app.api.request.FancyApi.ListInfo;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.UpdateListCoverImage;
import app.api.request.FancyApi.UpdateListInfo;
import app.ui.base.FancyFragment;
import app.data.UserParser;
import app.ui.util.AppPreferences;
import app.ui.util.ImagePicker;

public class ListEditFragment extends FancyFragment {
    public View contentView;
    public FancyImageView coverButton;
    public FancyImageView coverImage;
    public ContributorAdapter contributorAdapter;
    public FrameLayout contributorsButton;
    public ListView contributorsList;
    public FancyEditText descriptionEdit;
    public FrameLayout deleteButton;
    /**
     * Last loaded list details; null until loadList succeeds, which keeps the done action from
     * sending anything.
     */
    public ResponseMap list;
    /**
     * Starts as the intent's list_id extra, then is replaced by the list_id in the loaded details.
     */
    public int listId;
    public FrameLayout root;
    /**
     * The single progress dialog; null when none is showing, which showProgress relies on.
     */
    public FullScreenProgressDialog spinner;
    public FancyEditText taglineEdit;
    public FancyEditText titleEdit;

    /**
     * Uploads a new cover with the chosen image's pixel size; CoverUpdateCallback closes the
     * progress dialog and shows the new image.
     */
    public static void updateCover(final ListEditFragment fragment, String coverPath, int coverWidth, int coverHeight) {
        fragment.showProgress();
        UpdateListCoverImage request = new UpdateListCoverImage(fragment.getActivity(), coverPath, fragment.listId, coverWidth, coverHeight);
        request.start(new CoverUpdateCallback(fragment));
    }

    // Resizes the list view to the summed height of all its items and dividers.
    public static boolean setListHeightToContent(ListView listView) {
        // Without an adapter nothing is measured and false is returned.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int items = listAdapter.getCount();
            for (int i = 0; i < items; i++) {
                // Each row is built without a recycled view and measured on its own to get its
                // natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // n rows have n - 1 dividers, and max keeps an empty list at 0; 3 rows of 60 px with a
            // 2 px divider give 180 + 2 * 2 = 184.
            int totalHeight2 = totalHeight + (listView.getDividerHeight() * Math.max(items - 1, 0));
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight2;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Opens a dialog only when none is showing, so overlapping requests share one and a single
     * hideSpinner closes it.
     */
    public void showProgress() {
        if (this.spinner != null) {
            return;
        }
        this.spinner = FullScreenProgressDialog.show(getActivity());
    }

    /**
     * Rows for the list's contributors; tapping a row asks whether to remove that contributor.
     */
    public class ContributorAdapter extends BaseAdapter {
        public ArrayList<ResponseMap> contributors;
        public LayoutInflater inflater;

        public class ContributorViewHolder {
            public FancyImageView icon;
            public FancyTextView name;
            public FancyTextView subtitle;
        }

        public ContributorAdapter() {
        }

        @Override
        public int getCount() {
            ArrayList<ResponseMap> arrayList = this.contributors;
            if (arrayList != null) {
                return arrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            ArrayList<ResponseMap> arrayList = this.contributors;
            if (arrayList != null) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (this.inflater == null) {
                this.inflater = ListEditFragment.this.getActivity().getLayoutInflater();
            }
            View v = convertView;
            if (v == null) {
                v = this.inflater.inflate(R.layout.list_item_contributor, (ViewGroup) null);
                ContributorViewHolder viewHolder = new ContributorViewHolder();
                viewHolder.icon = (FancyImageView) v.findViewById(R.id.list_item_icon);
                viewHolder.name = (FancyTextView) v.findViewById(16908308);
                viewHolder.subtitle = (FancyTextView) v.findViewById(16908309);
                ImageView imageView = (ImageView) v.findViewById(16908294);
                v.setTag(viewHolder);
            }
            // The holder is read from the tag for new and recycled rows alike, since new rows
            // store it just above.
            ContributorViewHolder holder = (ContributorViewHolder) v.getTag();
            ArrayList<ResponseMap> arrayList = this.contributors;
            final ResponseMap contributor = arrayList != null ? arrayList.get(position) : null;
            holder.icon.setImageUrl(UserParser.getOriginalOrImageUrl(contributor));
            holder.name.setText(UserParser.getFullname(contributor));
            holder.subtitle.setText(UserParser.getUsername(contributor));
            v.requestLayout();
            // Position and contributor are captured on each bind, so a recycled row always removes
            // the item it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    ListEditFragment.confirmRemoveContributor(ListEditFragment.this, position, contributor);
                }
            });
            return v;
        }
    }

    /**
     * Asks for confirmation; only the positive button acts, starting the removal in
     * RemoveContributorClickListener with the row's position and data.
     */
    public static void confirmRemoveContributor(ListEditFragment fragment, int position, ResponseMap contributor) {
        new StyledDialog(fragment.getActivity()).setDialogTitle(R.string.remove_contributor).setMessage(R.string.are_you_sure).setPositiveButton(R.string.remove_contributor, new RemoveContributorClickListener(fragment, contributor, position)).setNegativeButton(R.string.cancel).show();
    }

    @Override
    public boolean useFullHeight() {
        return true;
    }

    @Override
    public boolean useTranslucentActionBar() {
        return true;
    }

    @Override
    public String getActionBarTitle(Resources resources, Bundle args) {
        return resources.getString(R.string.action_edit_list);
    }

    /**
     * Dismisses the current dialog and resets the field so showProgress opens a fresh one next
     * time.
     */
    public void hideSpinner() {
        FullScreenProgressDialog fullScreenProgressDialog = this.spinner;
        fullScreenProgressDialog.dismiss();
        this.spinner = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one the contributors button uses; a result without a
        // contributor_id extra reads as -1 and is ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            int contributorId = data.getIntExtra("contributor_id", -1);
            if (contributorId == -1) {
                return;
            }
            AppPreferences prefs = AppPreferences.getInstance(getContext());
            // Invites the chosen account to the list on behalf of the current user;
            // RefreshCallback receives the result.
            ApiRequest request = new InviteListCollaborator(getContext(), prefs.getUserId(), contributorId, this.listId);
            showProgress();
            request.start(new RefreshCallback(this));
        }
        // The superclass is called for every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Visibility is set in onPrepareOptionsMenu, which shows done only while the trimmed title
        // is non-empty.
        MenuItem done = menu.add(0, R.id.done, 0, R.string.done);
        done.setIcon(R.drawable.ic_check_24dp);
        done.setShowAsAction(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the fragment's menu callbacks run and the done action exists.
        setHasOptionsMenu(true);
        this.root = new FrameLayout(getActivity());
        this.root.setId(R.id.fancy_fragment_root);
        this.contentView = inflater.inflate(R.layout.edit_list_view, (ViewGroup) null);
        this.root.addView(this.contentView, -1, -1);
        this.coverButton = (FancyImageView) this.root.findViewById(R.id.button_change_cover);
        this.coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image's path and bitmap size go to updateCover; cancelling the picker
                // does nothing.
                ImagePicker.showSourceDialog(ListEditFragment.this.getActivity(), "change cover", new ImagePicker.ImagePickerListener() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onImageReady(String tag, String imagePath, Bitmap imageBitmap) {
                        ListEditFragment.updateCover(ListEditFragment.this, imagePath, imageBitmap.getWidth(), imageBitmap.getHeight());
                    }
                });
            }
        });
        this.deleteButton = (FrameLayout) this.root.findViewById(R.id.button_delete);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts at once with no confirmation; ListDeleteCallback finishes the
                // activity on success.
                ListEditFragment.this.showProgress();
                AppPreferences prefs = AppPreferences.getInstance(ListEditFragment.this.getActivity());
                DeleteList request = new DeleteList(ListEditFragment.this.getActivity(), prefs.getUserId(), ListEditFragment.this.listId);
                request.start(new ListDeleteCallback(ListEditFragment.this));
            }
        });
        // A missing list_id extra reads as -1; finish only asks the activity to close, so the rest
        // of this method still runs.
        this.listId = getActivity().getIntent().getIntExtra("list_id", -1);
        if (this.listId == -1) {
            showToast("wrong list");
            getActivity().finish();
        }
        this.titleEdit = (FancyEditText) this.root.findViewById(R.id.edit_title);
        // Each title change rebuilds the menu so onPrepareOptionsMenu can hide done for a blank
        // title.
        this.titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ListEditFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.taglineEdit = (FancyEditText) this.root.findViewById(R.id.edit_tagline);
        this.descriptionEdit = (FancyEditText) this.root.findViewById(R.id.edit_description);
        this.coverImage = (FancyImageView) this.root.findViewById(R.id.image_list_cover);
        this.root.findViewById(R.id.select_contributors_panel).setVisibility(View.GONE);
        this.contributorsButton = (FrameLayout) this.root.findViewById(R.id.button_select_contributors);
        this.contributorsList = (ListView) this.root.findViewById(R.id.list_contributors);
        this.contributorAdapter = new ContributorAdapter();
        this.contributorsList.setAdapter((ListAdapter) this.contributorAdapter);
        // Runs last because its result handler writes into the views and adapter set up above.
        loadList();
        return this.root;
    }

    /**
     * Fetches the list's details for the current user and fills the form; error, result and cancel
     * all close the progress dialog opened here.
     */
    public final void loadList() {
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        ApiRequest request = new ListInfo(getActivity(), prefs.getUserId(), this.listId, true);
        showProgress();
        request.start(new ApiListener() {
            @Override
            public void onError(String message) {
                ListEditFragment.this.hideSpinner();
                ListEditFragment.this.showToast(message);
            }

            @Override
            public void onResult(ResponseMap jsonMap) {
                ListEditFragment.this.hideSpinner();
                ListEditFragment.this.list = jsonMap;
                ListEditFragment listEditFragment = ListEditFragment.this;
                listEditFragment.listId = listEditFragment.list.getInt("list_id");
                String title = (String) ListEditFragment.this.list.get("title");
                String tagline = (String) ListEditFragment.this.list.get("tagline");
                String description = (String) ListEditFragment.this.list.get("description");
                String coverUrl = (String) ListEditFragment.this.list.get("cover_image_url");
                // The contributors button gets its handler only once the details exist, because it
                // reads is_private from them; a private list shows a warning instead of the
                // picker.
                ListEditFragment.this.contributorsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ListEditFragment.this.list.getBoolean("is_private")) {
                            Fragment fragment = ListEditFragment.this;
                            if (fragment.getActivity() != null) {
                                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.list_private_contributors_warning), Toast.LENGTH_LONG).show();
                                return;
                            }
                            return;
                        }
                        Intent intent = SelectContributorActivity.createIntent(ListEditFragment.this.getContext());
                        ListEditFragment.this.startActivityForResult(intent, 100);
                    }
                });
                ListEditFragment.this.titleEdit.setText(title);
                ListEditFragment.this.taglineEdit.setText(tagline);
                ListEditFragment.this.descriptionEdit.setText(description);
                ListEditFragment.this.coverImage.setImageUrl(coverUrl);
                // The response's contributors array becomes the adapter's backing list, which
                // RemoveContributorClickListener later shrinks in place.
                ListEditFragment.this.contributorAdapter.contributors = ListEditFragment.this.list.getList("contributors");
                ListEditFragment.this.contributorAdapter.notifyDataSetChanged();
                // Resized after the adapter change so the new rows are the ones measured.
                ListEditFragment.setListHeightToContent(ListEditFragment.this.contributorsList);
            }

            @Override
            public void onCancel() {
                ListEditFragment.this.hideSpinner();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Before the details load, done does nothing but still counts as handled.
            if (this.list != null) {
                showProgress();
                // Null text becomes an empty string, and all three fields are trimmed of
                // surrounding spaces.
                String title = this.titleEdit.getText() == null ? "" : this.titleEdit.getText().toString().trim();
                String tagline = this.taglineEdit.getText() == null ? "" : this.taglineEdit.getText().toString().trim();
                String description = this.descriptionEdit.getText() == null ? "" : this.descriptionEdit.getText().toString().trim();
                // Category and privacy are not editable here; the values from the loaded details
                // are sent back unchanged.
                String category = (String) this.list.get("category");
                boolean isPrivate = this.list.getBoolean("private");
                AppPreferences prefs = AppPreferences.getInstance(getActivity());
                UpdateListInfo request = new UpdateListInfo(getActivity(), prefs.getUserId(), this.list.getInt("id"), title, tagline, category, description, isPrivate);
                // FinishCallback receives the update result.
                request.start(new FinishCallback(this));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // For example, a title of "   " trims to "" and hides done.
        String title = this.titleEdit.getText().toString().trim();
        menu.findItem(R.id.done).setVisible(title.length() != 0);
    }

    public void showToast(String message) {
        // Skipped while detached, since the toast needs the activity as its context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
