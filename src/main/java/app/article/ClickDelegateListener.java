/*
 * Click handler that passes every click on its view to the host fragment's video dialog.
 */
package app.article;

import android.view.View;

public class ClickDelegateListener implements View.OnClickListener {
    public final ArticleFragment host;

    public ClickDelegateListener(final ArticleFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(final View v) {
        host.showVideoDialog();
    }
}
