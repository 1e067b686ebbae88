/*
 * Click listener that starts the user screen for the user map captured at construction, building
 * the intent with ActivityParser from the fragment's context; the clicked view is not used.
 */
package app.livechat;

import android.view.View;

import app.parser.ActivityParser;
import app.api.request.FancyApi;

public class OpenUserClickListener implements View.OnClickListener{
    public final LiveChatCountdownFragment fragment;
    public final FancyApi.ResponseMap item;


    public OpenUserClickListener(LiveChatCountdownFragment fragment, FancyApi.ResponseMap item){
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(ActivityParser.getUserIntent(fragment.getContext(), item));
    }
}
