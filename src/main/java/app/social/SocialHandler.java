package app.social;

import app.api.request.FancyApi;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;

import com.zallavia.app.common.FancyActivity;

/**
 * A social network the user signs in with or shares to. Subclasses link the account (login) and
 * share an item (handleResult).
 */
public abstract class SocialHandler {
    public final int type;
    public final FancyActivity activity;

    public SocialHandler(int type, FancyActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    public abstract void login(ResultCallback callback);

    public abstract void handleResult(FancyApi.ResponseMap item, String title);

    /** Told whether linking the account worked. */
    public interface ResultCallback {
        void onDone(boolean success);
    }

    /**
     * Told the outcome of a sign-in with a network: onCancel when the server signed the user in,
     * onSelect with the network's account when the server knows no user for it yet (sign up).
     */
    public interface LoginListener {
        void onCancel();

        void onSelect(ShareTarget account);
    }

    /** An account to sign up or sign in with, filled from the network that supplied it. */
    public static class ShareTarget {
        public AppPreferences.AuthMethod type;
        public boolean emailVisible;
        public boolean requiresEmail;
        public String accessToken;
        public String accessSecret;
        public String profileImageUrl;
        public String networkName;
        public String fullName;
        public String sanitizedName;
        public String email;
        public String password;

        /** The full name as given; the user name suggested from it keeps letters, digits and '_'. */
        public final void setName(String id, String name) {
            fullName = name;
            String base = id != null ? id : name;
            sanitizedName = base == null ? null : base.replaceAll("[^A-Za-z0-9_]", "");
        }

        @Override
        public String toString() {
            return type == null ? "" : type.name();
        }
    }

    /** Told a link to share: the short one, or with error the item's own "url". */
    public interface ShareResultCallback {
        void onResult(boolean error, String url);
    }

    /** Asks the server for the thing's short link and hands it on; on failure the item's "url". */
    public static void shortenAndShare(android.content.Context context, final FancyApi.ResponseMap item,
                                       final ShareResultCallback callback) {
        new FancyApi.GetThingShortUrl(context, StoreItemHelper.getThingId(item)).start(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                callback.onResult(false, result.getString("short_url"));
            }

            @Override
            public void onError(String message) {
                callback.onResult(true, item.getString("url"));
            }

            @Override
            public void onCancel() {
                callback.onResult(true, item.getString("url"));
            }
        });
    }

    /** The handler for a network by type: 0 Twitter, 1 Facebook, 2 Google; null for any other type. */
    public static SocialHandler create(int type, FancyActivity activity) {
        switch (type) {
            case 0: return new ShareController(activity);
            case 1: return new FacebookShare(activity);
            case 2: return new GoogleShareController(activity);
            default: return null;
        }
    }

    /** Shares the item through the given app of this network; the handler's own share by default. */
    public void shareTo(android.content.pm.ActivityInfo app, FancyApi.ResponseMap item, String title) {
        handleResult(item, title);
    }

    /** Unlinks this network's account from the signed-in user on the server; onDone hears whether it worked. */
    public void logout(final ResultCallback callback) {
        app.api.request.RequestTask task = new app.api.request.RequestTask(activity);
        task.url = "https://api.shop.example/v1/users/unlink_account";
        task.post = true;
        task.params = new String[]{"type:" + (type == 0 ? "tw" : type == 1 ? "fb" : "google-oauth2")};
        task.request(new FancyApi.ApiListener() {
            @Override
            public void onResult(FancyApi.ResponseMap result) {
                app.feed2.ItemLoader.getInstance(activity).refresh();
                callback.onDone(true);
            }

            @Override
            public void onError(String message) {
                callback.onDone(false);
            }

            @Override
            public void onCancel() {
                callback.onDone(false);
            }
        });
    }
}
