/*
 * Opens the detail screen of the item given at construction on any feed action; the view, type,
 * coordinates and action object are not read. The intent comes from ActivityParser.newThingIntent
 * with -1 and null extra arguments and is started from the host fragment.
 */
package app.article;

import app.parser.ActivityParser;

import android.content.Intent;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;


public class FeedItemActionListener implements FeedView.OnActionListener {
    public final ArticleFragment host;
    public final FancyApi.ResponseMap item;

    public FeedItemActionListener(ArticleFragment host, FancyApi.ResponseMap item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onAction(BaseFeedView view, int type, float x, float y, Object action) {
        Intent i = ActivityParser.newThingIntent(host.getContext(), item, -1, null);
        host.startActivity(i);
    }
}
