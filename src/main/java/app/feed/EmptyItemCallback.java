/*
 * An ItemCallback whose accept does nothing with any item, shared through the single INSTANCE
 * field.
 */
package app.feed;

import app.api.request.FancyApi.ResponseMap;
import app.feed2.ItemCallback;

public final class EmptyItemCallback implements ItemCallback {
    public static final EmptyItemCallback INSTANCE = new EmptyItemCallback();

    @Override
    public final void accept(ResponseMap item) {
    }
}
