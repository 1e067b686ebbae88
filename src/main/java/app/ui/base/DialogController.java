package app.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zallavia.app.widgets.styled.StyledDialog;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;

/**
 * Runs one styled dialog for a subclass. setupViews builds it once (initDialog, then initOverlay
 * on its overlay view); every show binds it again (bindDialog, bindOverlay) and, when
 * createRequest gives a request, loads its content with the spinner up: onResult gets the answer
 * and the overlay is bound once more.
 */
public abstract class DialogController {
    public final Activity activity;
    public StyledDialog dialog;
    public View overlay;
    public FancyApi.ApiRequest request;

    public DialogController(Activity activity) {
        this.activity = activity;
    }

    public abstract boolean isCancelable();

    public abstract void initDialog(StyledDialog dialog);

    public abstract void bindDialog(StyledDialog dialog);

    public abstract void initOverlay(View overlay);

    public abstract void bindOverlay(View overlay);

    /** The request that loads the dialog's content; none by default. */
    public FancyApi.ApiRequest createRequest() {
        return null;
    }

    public void onResult(ResponseMap result) {
    }

    public void setupViews() {
        dialog = new StyledDialog(activity);
        dialog.setCancelable(isCancelable());
        initDialog(dialog);
        overlay = dialog.getOverlayView();
        initOverlay(overlay);
    }

    public View findViewInOverlay(int id) {
        return overlay.findViewById(id);
    }

    public void show(Window window) {
        show();
    }

    public void show(View anchor) {
        show();
    }

    public void show() {
        bindDialog(dialog);
        bindOverlay(overlay);
        dialog.show();
        request = createRequest();
        if (request == null) return;
        showProgress();
        request.start(new FancyApi.ApiListener() {
            @Override
            public void onResult(ResponseMap result) {
                hideProgress();
                DialogController.this.onResult(result);
                bindOverlay(overlay);
            }

            @Override
            public void onError(String message) {
                hideProgress();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void showProgress() {
        dialog.showSpinner();
    }

    public void hideProgress() {
        dialog.hideSpinner();
    }

    public void setSpinnerVisible(boolean visible) {
        if (visible) showProgress();
        else hideProgress();
    }

    public void dismissDialog() {
        if (request != null) request.cancel();
        dialog.dismiss();
    }

    /** Binds the overlay again from the current state. */
    public void layoutOverlay() {
        bindOverlay(overlay);
    }
}
