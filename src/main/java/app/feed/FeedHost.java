/*
 * Declares what a feed host supplies to feed code: feed views and view types per position with
 * their layout flags, image sizes per item, the item list, the list view and the current user id,
 * plus spinner, toast and activity-launch helpers.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;

import com.zallavia.app.widgets.feed.BaseFeedView;

public interface FeedHost {
    BaseFeedView getFeedView(int i);

    Activity getActivity();

    int getFeedImageHeight(int i, ResponseMap responseMap);

    int getFeedImageWidth(int i, ResponseMap responseMap);

    ResultList getFeedItemList();

    int getFeedStyle();

    int getFeedViewType(int i);

    int getFeedViewTypeCount();

    ListView getListView();

    int getMyUserId();

    void hideSpinner();

    boolean isFeedViewTypeFullWidth(int i);

    boolean isFeedViewTypeWrapHeight(int i);

    void showSpinner(int i);

    void showToast(String message);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int i);
}
