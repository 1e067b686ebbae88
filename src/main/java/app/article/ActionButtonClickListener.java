/*
 * Handles a tap on the article's action button by reading options.action_button.link from the
 * loaded article, turning it into an Intent through ActivityParser and starting that Intent.
 */
package app.article;

import app.parser.ActivityParser;

import app.api.request.FancyApi.ResponseMap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class ActionButtonClickListener implements View.OnClickListener {
    public final ArticleFragment fragment;

    public ActionButtonClickListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ResponseMap options = this.fragment.article.getMap("options");
        ResponseMap actionButtonMap = options.getMap("action_button");
        // The article must already be loaded with an options.action_button map; when
        // ActivityParser returns null for the link, the tap does nothing.
        Uri uri = Uri.parse((String)actionButtonMap.get("link"));
        Intent intent = ActivityParser.parse(fragment.getContext(), uri);
        if (intent != null) {
            this.fragment.getContext().startActivity(intent);
        }
    }
}
