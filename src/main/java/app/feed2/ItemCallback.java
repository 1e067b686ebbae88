/*
 * Hands one response map to a consumer through a single callback method.
 */
package app.feed2;

import app.api.request.FancyApi.ResponseMap;

public interface ItemCallback {
	void accept(final ResponseMap item);
}
