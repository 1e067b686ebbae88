/*
 * Applies a follow API result to a shared item map by setting its "following" flag, then passes
 * that map to the callback. On error, the unchanged map is passed back; cancellation does nothing.
 */
package app.data;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.feed2.ItemCallback;

public final class FollowListener implements ApiListener {
  public final ResponseMap data;
  public final ItemCallback listener;

  public FollowListener(ResponseMap data, ItemCallback listener) {
    this.data = data;
    this.listener = listener;
  }

  @Override
  public void onResult(ResponseMap result) {
    boolean following = result.getBoolean("follow");
    ResponseMap data = this.data;
    if (data != null) {
      data.put("following", following);
    }
    if (listener != null) {
      listener.accept(this.data);
    }
  }

  @Override
  public void onError(String message) {
    if (listener != null) {
      listener.accept(data);
    }
  }

  @Override
  public void onCancel() {
  }
}
