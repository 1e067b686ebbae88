/*
 * A Runnable that starts a FancyApi.UserStats request built with the application context. It
 * passes a null listener, so no result or error is reported back to the caller.
 */
package app.ui.base;

import app.api.request.FancyApi;

import android.content.Context;

import com.zallavia.app.common.FancyApplication;

public class FeedLoadTask implements Runnable
{
    public final FancyApplication application;

    public FeedLoadTask(FancyApplication application)
    {
        this.application = application;
    }

    @Override
    public void run()
    {
        final Context context = application.getApplicationContext();
        final FancyApi.UserStats userStats = new FancyApi.UserStats(context);

        userStats.start((FancyApi.ApiListener) null);
    }
}
