/*
 * Posted to a row's image view by bindView, so it runs after layout and starts a ThumbnailLoadTask
 * bounded by the view's measured size. A size of zero disables downsampling.
 */
package app.invite.contacts;

import com.zallavia.app.widgets.FancyImageView;

public class ThumbnailRunnable implements Runnable
{
    public final ContactInviteFragment.ContactAdapter adapter;
    public final FancyImageView view;
    public final String url;

    public ThumbnailRunnable(ContactInviteFragment.ContactAdapter adapter, FancyImageView view, String url)
    {
        this.adapter = adapter;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run()
    {
        int maxWidth = view.getMeasuredWidth();
        int maxHeight = view.getMeasuredHeight();

        new ThumbnailLoadTask(this, maxWidth, maxHeight).execute();
    }
}
