package app.article;

import android.content.Intent;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;

import a.g.a.b.d.l.u.a_2;

public class FeedActionListener implements FeedView.OnActionListener {
    public final ArticleFragment host;
    public final FancyApi.ResponseMap item;

    public FeedActionListener(ArticleFragment host, FancyApi.ResponseMap item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onAction(BaseFeedView view, int type, float x, float y, Object action) {
        // Ignores the action's type, coordinates and payload; each one starts the intent built
        // from the host context and this item.
        Intent i = a_2.b(host.getContext(), item);
        host.startActivity(i);
    }
}
