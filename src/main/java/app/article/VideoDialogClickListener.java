/*
 * Handles a choice in a styled dialog by deleting a thing. A user who is not logged in has the
 * dialog closed and is sent to EntranceActivity. Otherwise the dialog shows a spinner and a
 * DeleteThing request for thingId starts; its result goes through ResultToastCallback, which also
 * receives the feed source and position, on to DismissCallback.
 */
package app.article;

import app.api.request.FancyApi;
import app.api.request.ResultToastCallback;
import app.feed2.BooleanCallback;
import app.feed2.FeedSource;

import android.content.Context;
import android.content.Intent;

import com.zallavia.app.activities.entrance.EntranceActivity;
import com.zallavia.app.widgets.styled.StyledDialog;

public final class VideoDialogClickListener implements StyledDialog.OnClickListener {

    public final ThingDetailView articleHolder;
    public final long thingId;

    public VideoDialogClickListener(ThingDetailView articleHolder, long thingId) {
        this.articleHolder = articleHolder;
        this.thingId = thingId;
    }

    @Override
    public final void onClick(StyledDialog dialog, int index) {
        if (!this.articleHolder.parent.isLoggedIn()) {
            dialog.dismiss();
            this.articleHolder.parent.startActivity(new Intent(this.articleHolder.parent.getActivity(), EntranceActivity.class));
            return;
        }
        dialog.showSpinner();
        ThingDetailView thingDetailView2 = this.articleHolder;
        FeedSource provider = thingDetailView2.provider;
        int thingPosition = thingDetailView2.thingPosition;
        long thingId = this.thingId;
        DismissCallback callback = new DismissCallback(dialog);
        Context context = provider.getContext();
        new FancyApi.DeleteThing(context, thingId).start(new ResultToastCallback(context, callback, provider, thingPosition, thingId));
    }

    /**
     * Hides the spinner and closes the dialog whether or not the delete succeeded.
     */
    public static final class DismissCallback implements BooleanCallback {
        public final StyledDialog dialog;

        public DismissCallback(StyledDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onResult(boolean success) {
            this.dialog.hideSpinner();
            this.dialog.dismiss();
        }
    }
}
