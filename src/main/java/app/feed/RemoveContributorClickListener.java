/*
 * Handles the confirm button of the remove-contributor dialog. It opens the fragment's progress
 * dialog and requests removal of the contributor, sending the current user's id, the contributor's
 * user id and the fragment's listId. Success, error and cancel all close both dialogs; only
 * success changes the local rows.
 */
package app.feed;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.DeleteListCollaborator;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.ui.util.AppPreferences;

import com.zallavia.app.widgets.styled.StyledDialog;

public class RemoveContributorClickListener implements StyledDialog.OnClickListener {
    public final ResponseMap contributor;
    public final ListEditFragment fragment;
    /**
     * Index of the row when the dialog opened; removal relies on the contributor list staying
     * unchanged until the answer arrives.
     */
    public final int position;

    public RemoveContributorClickListener(ListEditFragment fragment, ResponseMap contributor, int position) {
        this.fragment = fragment;
        this.contributor = contributor;
        this.position = position;
    }

    @Override
    public void onClick(final StyledDialog dialog, int which) {
        this.fragment.showProgress();
        DeleteListCollaborator request = new DeleteListCollaborator(this.fragment.getContext(), AppPreferences.getInstance(this.fragment.getActivity()).getUserId(), UserParser.getUserId(this.contributor), this.fragment.listId);
        request.start(new ApiListener() {
            @Override
            public void onCancel() {
                RemoveContributorClickListener.this.fragment.hideSpinner();
                dialog.dismiss();
            }

            @Override
            public void onResult(ResponseMap jsonMap) {
                ListEditFragment listEditFragment = RemoveContributorClickListener.this.fragment;
                listEditFragment.hideSpinner();
                dialog.dismiss();
                RemoveContributorClickListener.this.fragment.showToast("Removed");
                ListEditFragment.ContributorAdapter adapter = RemoveContributorClickListener.this.fragment.contributorAdapter;
                // Removes by index from the same list the adapter shows, then redraws and
                // re-measures so the list's height shrinks by one row, for example from 3 rows to
                // 2.
                adapter.contributors.remove(RemoveContributorClickListener.this.position);
                RemoveContributorClickListener.this.fragment.contributorAdapter.notifyDataSetChanged();
                ListEditFragment.setListHeightToContent(RemoveContributorClickListener.this.fragment.contributorsList);
            }

            @Override
            public void onError(String message) {
                ListEditFragment listEditFragment = RemoveContributorClickListener.this.fragment;
                listEditFragment.hideSpinner();
                dialog.dismiss();
                RemoveContributorClickListener.this.fragment.showToast(message);
            }
        });
    }
}
