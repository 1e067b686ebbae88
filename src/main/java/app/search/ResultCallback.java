package app.search;

import app.api.request.ResponseMap;

/**
 * Callback for each selected item and for completion.
 */
public interface ResultCallback {

    void onItemSelected(ResponseMap item);

    void onComplete();
}
