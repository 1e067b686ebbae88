package app.article;

import android.widget.Toast;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.DeleteThing;
import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.widgets.styled.StyledDialog;

/**
 * The delete dialog's confirm button: deletes the slot's thing and closes the pager once the
 * server has done so; an error is shown and the pager stays.
 */
public class DeleteThingListener implements StyledDialog.OnClickListener {
    public final ThingDetailView slot;
    public final long thingId;

    public DeleteThingListener(ThingDetailView slot, long thingId) {
        this.slot = slot;
        this.thingId = thingId;
    }

    @Override
    public void onClick(StyledDialog dialog, int which) {
        new DeleteThing(slot.parent.getActivity(), thingId).start(new ApiListener() {
            @Override
            public void onResult(ResponseMap result) {
                if (slot.parent.isAdded()) {
                    slot.parent.getActivity().finish();
                }
            }

            @Override
            public void onError(String message) {
                if (slot.parent.isAdded()) {
                    Toast.makeText(slot.parent.getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
