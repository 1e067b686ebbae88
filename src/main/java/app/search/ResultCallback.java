/*
 * Declares two callbacks: one receives a ResponseMap item and one takes no arguments.
 */
package app.search;

import app.api.request.FancyApi.ResponseMap;

public interface ResultCallback {

    void onItemSelected(ResponseMap item);

    void onComplete();
}
