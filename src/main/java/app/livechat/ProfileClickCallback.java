/*
 * Opens a user's profile after a mention lookup: the UserInfo response map is turned into a
 * profile intent and started from the adapter's context. Errors and cancels are ignored, so a
 * failed lookup shows nothing to the user.
 */
package app.livechat;

import android.content.Intent;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ResponseMap;
import app.parser.ActivityParser;

public class ProfileClickCallback implements ApiListener {
        public final CommentAdapter adapter;

        public ProfileClickCallback(CommentAdapter adapter) {
            this.adapter = adapter;
        }


        @Override
        public void onResult(ResponseMap map) {
            Intent intent = ActivityParser.getUserIntent(adapter.context, map);
            adapter.context.startActivity(intent);
        }

        @Override
        public void onCancel() {
            // nothing
        }

        @Override
        public void onError(String msg) {
            // nothing
        }
    }
