/*
 * Adapts FancyApi profile and group gift campaign requests to this package's callback interfaces.
 * Each request class fills in url, query, params or jsonKey in its constructor, and its own start
 * or send method wraps the caller's callback in a FancyApi listener, so a successful map reaches
 * the callback as a Thing. CampaignFetcher and CampaignContributeTask share the listener()
 * adapter, ThingRequest builds the same adapter inline, and CampaignLoader's paged answer goes to
 * a DealsCallback. CampaignLoader needs setQuery before start, since its constructor sets no
 * campaign.
 */
package com.zallavia.app.api;

import android.content.Context;

import app.api.request.FancyApi;
import app.ui.util.AppPreferences;

/** The profile request under the names the profile screens use: a Thing is a parsed response map. */
public class ThingModels {
    public static class Thing extends FancyApi.ResponseMap {
        public Thing(FancyApi.ResponseMap map) {
            // A null result becomes an empty map, so onSuccess always gets a Thing to read from
            // and never null.
            super(map == null ? new FancyApi.ResponseMap() : map);
        }
    }

    public interface ApiCallback {
        void onSuccess(Thing thing);

        void onError(String message);

        void onCancel();
    }

    /** One user's profile: the signed-in user's, or by username or id. */
    public static class ThingRequest extends FancyApi.UserInfo {
        public ThingRequest(Context context) {
            // Uses the signed-in user's id as stored in the app preferences when the request is
            // built.
            super(context, AppPreferences.getInstance(context).getUserId());
        }

        public ThingRequest(Context context, String username) {
            super(context, username);
        }

        public ThingRequest(Context context, int userId) {
            super(context, userId);
        }

        /**
         * Each listener outcome goes to the matching callback method, and the result map is
         * wrapped as a Thing.
         */
        public void send(final ApiCallback callback) {
            start(new FancyApi.ApiListener() {
                @Override
                public void onResult(FancyApi.ResponseMap result) {
                    callback.onSuccess(new Thing(result));
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        }
    }

    /** Hands an API answer on to callback as a Thing. */
    static FancyApi.ApiListener listener(final ApiCallback callback) {
        return new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                callback.onSuccess(new Thing(result));
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
    }

    /** One group gift campaign, with its sale item, creator, recipient and contributors. */
    public static class CampaignFetcher extends FancyApi.ApiRequest {
        public CampaignFetcher(Context context, int campaignId) {
            super(context);
            url = "https://api.shop.example/v1/campaigns/show";
            // The campaign id travels in the query string; for example, campaign 42 gives
            // "&campaign_id=42".
            query = "&campaign_id=" + campaignId;
            jsonKey = "campaign";
        }

        public void start(ApiCallback callback) {
            // Overloads the inherited start to take an ApiCallback, which it converts through
            // listener().
            start(listener(callback));
        }
    }

    /** Takes back the signed-in user's contribution to a campaign; the answer holds the campaign. */
    public static class CampaignContributeTask extends FancyApi.ApiRequest {
        public CampaignContributeTask(Context context, int campaignId) {
            super(context);
            url = "https://api.shop.example/v1/campaigns/cancel_contribution";
            // Unlike CampaignFetcher, this request sends the id as a "key:value" param rather than
            // in the query.
            params = new String[] { "campaign_id:" + campaignId };
        }

        public void start(ApiCallback callback) {
            start(listener(callback));
        }
    }

    public interface DealsCallback {
        void onSuccess(FancyApi.ResultList list, long serverTime);

        void onError(String message);

        void onCancelled();
    }

    /** A campaign's comments. */
    public static class CampaignLoader extends FancyApi.PagedRequest<Long> {
        public CampaignLoader(Context context) {
            super(context);
            url = "https://api.shop.example/v1/campaigns/comments";
            jsonKey = "comments";
        }

        /**
         * Replaces the query, so each call targets one campaign; count goes to the inherited
         * limit.
         */
        public void setQuery(int campaignId, int count) {
            query = "&campaign_id=" + campaignId;
            limit = count;
        }

        public void start(final DealsCallback callback) {
            start(new FancyApi.PagedListener<Long>() {
                @Override
                public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) {
                    // The cursors are dropped, and the time passed on is the device clock in whole
                    // seconds; for example, 5,999 ms gives 5.
                    callback.onSuccess(result, System.currentTimeMillis() / 1000);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onCancel() {
                    // The listener's onCancel maps to the callback's onCancelled.
                    callback.onCancelled();
                }
            });
        }
    }
}
