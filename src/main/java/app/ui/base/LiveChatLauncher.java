/*
 * An API listener that opens the matching live chat screen once an event request returns; errors
 * and cancels do nothing. onResult picks one of three fragment classes and starts it in a
 * FancyLightWrapperActivity carrying the chat id.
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

public final class LiveChatLauncher implements FancyApi.ApiListener
{
    public final Context context;
    public final long liveChatId;

    public LiveChatLauncher(Context context, long liveChatId)
    {
        this.context = context;
        this.liveChatId = liveChatId;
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

        // Checked in order: a live event opens LiveChatFragment2 and an ended one opens
        // LiveChatFragment. Anything else, including an event that is neither live nor ended,
        // opens LiveChatCountdownFragment.
        if ((event != null) && event.getBoolean("is_live")) {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatFragment2.class);
            intent.putExtra("livechat_id", liveChatId);
        } else if (EventParser.isEnded(event)) {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatFragment.class);
            intent.putExtra("livechat_id", liveChatId);
        } else {
            intent = FancyLightWrapperActivity.newIntent(context, LiveChatCountdownFragment.class);
            intent.putExtra("livechat_id", liveChatId);
        }

        context.startActivity(intent);
    }
}
