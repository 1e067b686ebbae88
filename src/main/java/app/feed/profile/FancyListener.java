/*
 * Receives the result of a fancy request; the fragment passed in is not kept, and results, cancels
 * and errors are ignored.
 */
package app.feed.profile;

import app.api.request.FancyApi;

public class FancyListener implements FancyApi.ApiListener {
  public FancyListener(TimelineFragment fragment) {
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
