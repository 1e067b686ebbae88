/*
 * Web view client for the article body. When the page finishes it hides the fragment's spinner and
 * shows the related-things list that the load callback kept hidden; page start only calls the
 * superclass.
 */
package app.article;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleWebViewClient extends WebViewClient {
    public final ArticleFragment fragment;

    public ArticleWebViewClient(ArticleFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.fragment.hideSpinner();
        this.fragment.thingsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
