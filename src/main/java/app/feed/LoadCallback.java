/*
 * Receives a paged list response for ContributorSearchFragment. Every outcome first hides the
 * spinner. A result is stored as the fragment's following list, with the cursors ignored, and then
 * shown; an error appears as a long toast.
 */
package app.feed;

import android.widget.Toast;

import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.ResultList;

public class LoadCallback implements PagedListener<Long> {
    public final ContributorSearchFragment fragment;

    public LoadCallback(ContributorSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ResultList results, PageCursors<Long> cursors) {
        this.fragment.hideSpinner();
        // The list is stored before showFollowing runs, so that call sees the new results.
        this.fragment.followingList = results;
        this.fragment.showFollowing();
    }

    @Override
    public void onError(String errorMessage) {
        this.fragment.hideSpinner();
        Toast.makeText(this.fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        this.fragment.hideSpinner();
    }
}
