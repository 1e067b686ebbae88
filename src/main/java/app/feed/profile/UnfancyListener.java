package app.feed.profile;

import app.api.request.FancyApi;

/**
 * Receives the result of an unfancy request; the fragment passed in is not kept, and every
 * callback does nothing.
 */
public class UnfancyListener implements FancyApi.ApiListener {
  public UnfancyListener(TimelineFragment fragment) {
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
