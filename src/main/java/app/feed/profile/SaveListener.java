/*
 * Receives the result of an article save request; the fragment passed in is not kept, and every
 * callback does nothing.
 */
package app.feed.profile;

import app.api.request.FancyApi;

public class SaveListener implements FancyApi.ApiListener {
  public SaveListener(TimelineFragment fragment) {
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
