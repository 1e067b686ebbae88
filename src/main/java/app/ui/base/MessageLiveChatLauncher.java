/*
 * Makes the same choice as LiveChatLauncher: once an event request returns, onResult opens the
 * live, ended or countdown chat screen in a FancyLightWrapperActivity. Here it also passes a
 * message id, and errors and cancels do nothing.
 */
package app.ui.base;

import app.api.request.FancyApi;
import app.data.EventParser;
import app.livechat.LiveChatCountdownFragment;
import app.livechat.LiveChatFragment;
import app.livechat.LiveChatFragment2;

import android.content.Context;
import android.content.Intent;

import com.zallavia.app.common.FancyLightWrapperActivity;

public final class MessageLiveChatLauncher implements FancyApi.ApiListener
{
    public final Context context;
    public final int liveChatId;
    public final long messageId;

    public MessageLiveChatLauncher(Context context, int liveChatId, long messageId)
    {
        this.context = context;
        this.liveChatId = liveChatId;
        this.messageId = messageId;
    }
    
    @Override
    public void onError(String message)
    {
    }
    
    @Override
    public void onCancel()
    {
    }

    @Override
    public void onResult(FancyApi.ResponseMap event)
    {
        Intent intent = null;

        // A null event skips the live branch and is judged by EventParser.isEnded.
        if ((event != null) && event.getBoolean("is_live")) {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatFragment2.class);
            // The int chat id is widened to long so the extra has the same long type that
            // LiveChatLauncher uses.
            intent.putExtra("livechat_id", (long) liveChatId);
            intent.putExtra("message_id", messageId);
        } else if (EventParser.isEnded(event)) {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatFragment.class);
            intent.putExtra("livechat_id", (long) liveChatId);
            intent.putExtra("message_id", messageId);
        } else {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatCountdownFragment.class);
            // Only this countdown branch leaves out the message id.
            intent.putExtra("livechat_id", (long) liveChatId);
        }

        context.startActivity(intent);
    }
}
