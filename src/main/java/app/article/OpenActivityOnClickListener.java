/*
 * Click handler that opens the share menu for the host's article; the host context must be a
 * FancyActivity, or the cast throws.
 */
package app.article;

import app.search.ShareMenu;

import android.view.View;

import com.zallavia.app.common.FancyActivity;

public class OpenActivityOnClickListener implements View.OnClickListener
{
    public final ArticleFragment host;


    public OpenActivityOnClickListener(ArticleFragment host) { this.host = host; }


    @Override
    public void onClick(View v)
    {
        new ShareMenu((FancyActivity)host.getContext()).shareArticle(host.article);
    }
}
