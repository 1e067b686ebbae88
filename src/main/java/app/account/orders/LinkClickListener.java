/*
 * Opens the stored URL through Main.openUrl, using the activity of the page's fragment, whenever
 * the view is tapped.
 */
package app.account.orders;

import android.view.View;

import com.zallavia.app.common.Main;

public class LinkClickListener implements View.OnClickListener {
    public final OrderDetailView page;
    public final String url;

    public LinkClickListener(OrderDetailView page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Main.openUrl(page.fragment.getActivity(), url);
    }
}
