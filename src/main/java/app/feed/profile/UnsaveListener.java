package app.feed.profile;

import app.api.request.FancyApi;

/**
 * Receives the result of an article unsave request; the fragment passed in is not kept, and
 * callbacks do nothing.
 */
public class UnsaveListener implements FancyApi.ApiListener {
  public UnsaveListener(TimelineFragment fragment) {
  }

  @Override
  public void onResult(FancyApi.ResponseMap result) {

  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onError(String message) {

  }
}
