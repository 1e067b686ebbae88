/*
 * Runs request and reply sessions between this device and a connected peer over the Wearable Data
 * and Message APIs, through one shared instance. Each public request method builds a path with a
 * query string, wraps it in a typed Session and hands it to sendRequest. sendRequest first looks
 * for a cached data item at that path and otherwise registers the session and sends a message
 * carrying its timestamp and sequence number. Replies passed to processResponse are matched back
 * to the session by those two values, and the session subclass reads its own result key from the
 * DataMap. Pending sessions are held only by weak reference, listener callbacks are posted to the
 * main thread, and a peer disconnect fails every pending session.
 */
package com.zallavia.app.wearable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.Display;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.zallavia.app.network.ThingProvider;
import android.util.Log;
import com.zallavia.app.utils.UriParam;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WearableClient {
    private static final String TAG = "WearableClient";

    /**
     * Maximum age of a session, in milliseconds (60 000, one minute), measured from its creation
     * time when a reply arrives; it is not enforced while no reply comes.
     */
    private static final long TIMEOUT = 1000 * 60;

    /**
     * Created eagerly at class load, so getInstance needs no locking and every caller, including
     * Session.close, shares the same session map and listener list.
     */
    private static WearableClient ourInstance = new WearableClient();

    public static WearableClient getInstance() {
        return ourInstance;
    }

    private WearableClient() {
    }

    public interface OnPeerConnectionListener {
        void onPeerConnected(Node peer);
        void onPeerDisconnected(Node peer);
    }

    public interface OnSessionListener<T> {
        void onSessionCompleted(Session session, T result, String message);
        void onSessionFailed(Session session);
    }


    /**
     * Listeners are held weakly, so registering one does not keep it alive; cleared entries are
     * pruned whenever the list is walked.
     */
    private ArrayList<WeakReference<OnPeerConnectionListener>> mPeerListeners = new ArrayList<>();
    /**
     * Pending sessions keyed by sessionSeq and held weakly: a caller must keep the returned
     * session referenced until it finishes, or it may be collected and its reply is then dropped.
     */
    private LongSparseArray<WeakReference<? extends Session>> mSessionCallbacks = new LongSparseArray<>();
    /**
     * Bound to the main looper, so every onSessionCompleted and onSessionFailed call runs on the
     * main thread whatever thread fires it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns true whenever the DataMap carries both session keys, even if no live session
     * matched, so the caller can tell a session reply apart from other data.
     */
    public boolean processResponse(String path, DataMap dataMap) {
        long timestamp = dataMap.getLong("session_timestamp", -1);
        long sessionSeq = dataMap.getLong("session_seq", -1);
        // -1 is the "missing" default for both keys; a reply lacking either is not treated as a
        // session reply at all.
        if (timestamp != -1 && sessionSeq != -1) {
            WeakReference<? extends Session> wc = mSessionCallbacks.get(sessionSeq);
            if (wc != null) {
                Session session = wc.get();
                // All of path, timestamp and sequence must match, because sequence numbers restart
                // from 0 in each process and a stale reply could carry a reused number.
                if (session != null
                        && path != null
                        && path.equals(session.path)
                        && timestamp == session.timestamp
                        && sessionSeq == session.sessionSeq
                        && !session.isCompleted()) {
                    // Example: a session created at 1 000 000 ms whose reply is handled at 1 070
                    // 000 ms is 70 000 ms old, above 60 000, so it fails instead of completing.
                    if (System.currentTimeMillis() - timestamp > TIMEOUT) {
                        Log.e(TAG, "Session Timeout " + session);
                        session.fireFailed();
                        mSessionCallbacks.remove(sessionSeq);
                    } else {
                        // The entry is removed after firing in both branches, so a second reply
                        // with the same keys finds no session and is ignored.
                        session.fireCallback(dataMap);
                        mSessionCallbacks.remove(sessionSeq);
                    }
                } else {
                    // Reached when the session was collected, the path or timestamp differs, or
                    // the session is already completed.
                    Log.e(TAG, "Session mismatch: " + path
                            + ". " + timestamp + "/" + sessionSeq + " != " + session);

                    if (session != null) {
                        // A reply newer than the stored session means the stored one cannot get
                        // its own reply any more, so it is failed and dropped; an older or equal
                        // reply leaves it waiting.
                        if (timestamp > session.timestamp) {
                            session.fireFailed();
                            mSessionCallbacks.remove(sessionSeq);
                        }
                    } else {
                        // The referent was garbage collected, so the empty weak entry is just
                        // discarded.
                        mSessionCallbacks.remove(sessionSeq);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Handles removal of a session's data on the peer side: a matching, still pending session is
     * failed, and a matching entry is always dropped from the map; a null path does nothing.
     */
    public void closeSession(String path, DataMap dataMap) {
        if (path != null) {
            long timestamp = dataMap.getLong("session_timestamp", -1);
            long sessionSeq = dataMap.getLong("session_seq", -1);
            if (timestamp != -1 && sessionSeq != -1) {
                WeakReference<? extends Session> wc = mSessionCallbacks.get(sessionSeq);
                if (wc != null) {
                    Session session = wc.get();
                    // Unlike processResponse, a completed session is still accepted here, so its
                    // entry gets removed without firing a second callback.
                    if (session != null && path.equals(session.path) && timestamp == session.timestamp
                            && sessionSeq == session.sessionSeq) {
                        Log.e(TAG, "Session deleted: " + session);
                        if (!session.isCompleted()) {
                            session.fireFailed();
                        }
                        mSessionCallbacks.remove(sessionSeq);
                    }
                }
            }
        }
    }

    /**
     * Adds a listener once by identity; a listener already present is not added again.
     */
    public void addOnPeerConnectionListener(OnPeerConnectionListener l) {
        // Walks backwards so that removing a cleared entry at i does not shift the entries still
        // to be visited.
        for (int i=mPeerListeners.size()-1; i>=0; i--) {
            WeakReference<OnPeerConnectionListener> c = mPeerListeners.get(i);
            if (c.get() == null) {
                mPeerListeners.remove(i);
            } else if (l == c.get()) {
                return;
            }
        }
        mPeerListeners.add(new WeakReference<>(l));
    }

    /**
     * Notifies every live listener in reverse registration order, pruning cleared references on
     * the way.
     */
    public void onPeerConnected(Node peer) {
        for (int i=mPeerListeners.size()-1; i>=0; i--) {
            WeakReference<OnPeerConnectionListener> c = mPeerListeners.get(i);
            if (c.get() == null) {
                mPeerListeners.remove(i);
            } else {
                c.get().onPeerConnected(peer);
            }
        }
    }

    /**
     * Every pending session is failed before any peer listener hears of the disconnect, so
     * listeners see sessions already in a failed state.
     */
    public void onPeerDisconnected(Node peer) {
        for (int i=0; i<mSessionCallbacks.size(); i++) {
            WeakReference<? extends Session> wc = mSessionCallbacks.valueAt(i);
            Session session = wc.get();
            if (session != null && !session.isCompleted()) {
                session.fireFailed();
            }
        }
        // Clearing after the loop, not inside it, keeps the indices of valueAt valid while
        // iterating.
        mSessionCallbacks.clear();

        for (int i=mPeerListeners.size()-1; i>=0; i--) {
            WeakReference<OnPeerConnectionListener> c = mPeerListeners.get(i);
            if (c.get() == null) {
                mPeerListeners.remove(i);
            } else {
                c.get().onPeerDisconnected(peer);
            }
        }
    }

    /**
     * Removes by sequence number only, without checking timestamp or path.
     */
    protected void removeSession(Session session) {
        if (session != null) {
            mSessionCallbacks.remove(session.sessionSeq);
        }
    }

    /**
     * A duplicate sequence number is logged but still overwrites the earlier entry, so the earlier
     * session can no longer be matched by a reply.
     */
    private void putSession(Session session) {
        if (session != null) {
            WeakReference<? extends Session> prev = mSessionCallbacks.get(session.sessionSeq);
            if (prev != null) {
                Log.e(TAG, "Error: Duplicated Session Id " + session);
            }
            mSessionCallbacks.put(session.sessionSeq, new WeakReference<>(session));
        }
    }

    /**
     * When the client is not connected nothing is sent and the session's listener is never called.
     */
    private void sendRequest(final GoogleApiClient googleApiClient, final Session session) {
        Log.e(TAG, "sendRequest " + session + ", connected: " + googleApiClient.isConnected());
        if (googleApiClient.isConnected()) {
            // The cache query uses the session path, including its query string, as the data item
            // path under the wear scheme.
            PendingResult<DataItemBuffer> result = Wearable.DataApi.getDataItems(googleApiClient,
                    new Uri.Builder().scheme("wear").path(session.path).build());
            result.setResultCallback(new ResultCallback<DataItemBuffer>() {
                @Override
                public void onResult(DataItemBuffer dataItems) {
                    Uri uri;
                    String path;
                    DataMap map;
                    boolean cachable;
                    long expire;
                    // Each item is copied into a PutDataMapRequest so its URI and DataMap can be
                    // read the same way for cached and fresh data.
                    for (DataItem dataItem : dataItems) {
                        final PutDataMapRequest putDataMapReq = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(dataItem));
                        uri = putDataMapReq.getUri();
                        path = uri.getPath();
                        map = putDataMapReq.getDataMap();
                        cachable = map.getBoolean("cachable", false);
                        expire = map.getLong("expire", -1);

                        // Items whose path differs from the session path are skipped and left
                        // untouched.
                        if (!session.path.equals(path)) {
                            continue;
                        }

                        // cachable must be true, and expire is either negative (no expiry) or a
                        // future epoch time in milliseconds; for example cachable with expire -1
                        // is served forever.
                        if (cachable && (expire < 0 || expire > System.currentTimeMillis())) {
                            Log.e(TAG, "CACHED: " + session);
                            // A cache hit completes the session without registering it or sending
                            // any message.
                            session.fireCallback(map);
                            // The buffer must be closed on both exits, here and after the loop, to
                            // release the Data API resources.
                            dataItems.close();
                            return;
                        } else if (expire >= 0) {
                            Log.e(TAG, "Cache EXPIRED: " + session);
                        }
                        // An item at this path that is not served from cache is deleted before a
                        // fresh request goes out.
                        Wearable.DataApi.deleteDataItems(googleApiClient, uri);
                    }
                    dataItems.close();
                    // Reached when no usable cache entry exists, including when the buffer is
                    // empty.
                    sendRequestNoCache(googleApiClient, session);
                }
            });
        }
    }

    /**
     * Sends the request as a message whose path is the session path and whose payload holds only
     * the session keys that processResponse later matches.
     */
    private void sendRequestNoCache(final GoogleApiClient googleApiClient, final Session session) {
        Log.v(TAG, "sendRequestNoCache");
        WearableApi.Param param = new WearableApi.Param();

        param.put("session_timestamp", session.timestamp);
        param.put("session_seq", session.sessionSeq);
        byte[] paramBuf = param.serialize();
        // If serialization yields null the session is neither registered nor sent, and its
        // listener is never called.
        if (paramBuf != null) {
            // Registered before sending so a reply that arrives quickly already finds its session.
            putSession(session);

            PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi.sendMessage(googleApiClient, "Fancy", session.path, paramBuf);
            result.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                    // Only the send status is logged; a failed send does not fail the session,
                    // which then waits until a reply, close or disconnect.
                    Log.v(TAG, "onResult " + sendMessageResult.getStatus());
                }
            });
        }
    }

    /**
     * Same as the full overload with refresh set to false.
     */
    public ListSession<FancyThing> getThingFeed(GoogleApiClient googleApiClient, ThingProvider.FeedType feedType, int feedUserId, String feedParam, boolean isAlarmFeed, int count, OnSessionListener<FancyObjectList<FancyThing>> listener) {
        return getThingFeed(googleApiClient, feedType, feedUserId, feedParam, isAlarmFeed, false, count, listener);
    }

    public ListSession<FancyThing> getThingFeed(GoogleApiClient googleApiClient, ThingProvider.FeedType feedType, int feedUserId, String feedParam, boolean isAlarmFeed, boolean refresh, int count, OnSessionListener<FancyObjectList<FancyThing>> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "count", count);
        // The enum ordinal is sent, so reordering ThingProvider.FeedType changes the number the
        // peer receives.
        UriParam.appendQuery(query, "feed_type", feedType.ordinal());
        // Optional flags and ids are appended only when set: false booleans, a feedUserId of 0 and
        // a null feedParam are left out of the query.
        if (refresh) {
            UriParam.appendQuery(query, "do_refresh", refresh);
        }
        if (isAlarmFeed) {
            UriParam.appendQuery(query, "alarm_feed", isAlarmFeed);
        }
        if (feedUserId != 0) {
            UriParam.appendQuery(query, "feed_id", feedUserId);
        }
        if (feedParam != null) {
            UriParam.appendQuery(query, "feed_param", feedParam);
        }
        // The full path, query included, is also the cache key used by sendRequest.
        String path = UriParam.getPathString("/things/feed", query);

        ListSession<FancyThing> session = new ListSession<FancyThing>(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }


    /**
     * Uses the activity's default display size in pixels as the preferred width and height.
     */
    public BitmapSession getBitmap(GoogleApiClient googleApiClient, String imageUrl, Activity activity, OnSessionListener<Bitmap> listener) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        return getBitmap(googleApiClient, imageUrl, size.x, size.y, listener);
    }

    public BitmapSession getBitmap(GoogleApiClient googleApiClient, String imageUrl, int preferredWidth, int preferredHeight, OnSessionListener<Bitmap> listener) {
        Log.v(TAG, "Request bitmap: " + imageUrl);
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "image_url", imageUrl);
        UriParam.appendQuery(query, "preferred_width", preferredWidth);
        UriParam.appendQuery(query, "preferred_height", preferredHeight);
        String path = UriParam.getPathString("/wearable/bitmap", query);

        // Keeps the client so the reply's asset can be fetched with it later.
        BitmapSession session = new BitmapSession(mHandler, googleApiClient, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * The same thing id goes to a different path depending on fancyd, so fancy and unfancy results
     * are cached separately.
     */
    public BooleanSession setFancyd(GoogleApiClient googleApiClient, long thingId, boolean fancyd, ThingProvider.FeedType feedType, int feedUserId, String feedParam, OnSessionListener<Boolean> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "thing_id", thingId);
        UriParam.appendQuery(query, "feed_type", feedType.ordinal());
        if (feedUserId != 0) {
            UriParam.appendQuery(query, "feed_id", feedUserId);
        }
        if (feedParam != null) {
            UriParam.appendQuery(query, "feed_param", feedParam);
        }
        // Each request with different parameters gets its own path and therefore its own cache
        // entry.
        String path = UriParam.getPathString(fancyd ? "/things/fancy" : "/things/unfancy", query);

        BooleanSession session = new BooleanSession(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    public BooleanSession addComment(GoogleApiClient googleApiClient, long thingId, String comment, OnSessionListener<Boolean> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "thing_id", thingId);
        UriParam.appendQuery(query, "comment", comment);
        String path = UriParam.getPathString("/things/comment", query);

        BooleanSession session = new BooleanSession(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * Takes no parameters, so every call uses the same path and can share one cached reply.
     */
    public ListSession<FancyUserAddress> getAddressList(GoogleApiClient googleApiClient, OnSessionListener<FancyObjectList<FancyUserAddress>> listener) {
        String path = "/address/info";

        ListSession<FancyUserAddress> session = new ListSession<FancyUserAddress>(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * All four ids are always sent, including zeros.
     */
    public BooleanSession doBuy(GoogleApiClient googleApiClient, int sellerId, int saleId, int optionId, int addressId, OnSessionListener<Boolean> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "seller_id", sellerId);
        UriParam.appendQuery(query, "sale_id", saleId);
        UriParam.appendQuery(query, "option_id", optionId);
        UriParam.appendQuery(query, "address_id", addressId);
        String path = UriParam.getPathString("/things/buy", query);

        BooleanSession session = new BooleanSession(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * Fire-and-forget: the session has no listener and is not returned, so its outcome is not
     * reported and the weak map entry may be cleared before any reply.
     */
    public void showMoreThings(GoogleApiClient googleApiClient, ThingProvider.FeedType feedType, int feedUserId, String feedParam) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "feed_type", feedType.ordinal());
        if (feedUserId != 0) {
            UriParam.appendQuery(query, "feed_id", feedUserId);
        }
        if (feedParam != null) {
            UriParam.appendQuery(query, "feed_param", feedParam);
        }
        String path = UriParam.getPathString("/things/showmore", query);

        // Uses a boolean session only as a carrier; its result is not used by anyone.
        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /**
     * Returns a list session whose result is decoded from the result_list bytes.
     */
    public ListSession<FancySaleOption> getSaleOptionList(GoogleApiClient googleApiClient, int saleId, OnSessionListener<FancyObjectList<FancySaleOption>> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "sale_id", saleId);
        String path = UriParam.getPathString("/sales/options", query);

        ListSession<FancySaleOption> session = new ListSession<FancySaleOption>(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * Returns an object session whose result is decoded from the result_object bytes.
     */
    public ObjectSession<FancySale> getSale(GoogleApiClient googleApiClient, int saleId, OnSessionListener<FancySale> listener) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "sale_id", saleId);
        String path = UriParam.getPathString("/sales/info", query);

        ObjectSession<FancySale> session = new ObjectSession<FancySale>(mHandler, path, listener);
        sendRequest(googleApiClient, session);
        return session;
    }

    /**
     * Like the other show methods, sends a request with no listener and returns nothing.
     */
    public void showAddressSetting(GoogleApiClient googleApiClient) {
        String path = "/wearable/link/settings/address";
        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /**
     * Sends the seller, sale and option ids on the cart path; showCart uses the same path with no
     * query.
     */
    public void showCartWithSale(GoogleApiClient googleApiClient, int sellerId, int saleId, int optionId) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "seller_id", sellerId);
        UriParam.appendQuery(query, "sale_id", saleId);
        UriParam.appendQuery(query, "option_id", optionId);
        String path = UriParam.getPathString("/wearable/cart", query);

        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /**
     * Same path as showCartWithSale but without a query string, so the two are different cache
     * keys.
     */
    public void showCart(GoogleApiClient googleApiClient) {
        String path = "/wearable/cart";

        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /**
     * Sends the thing id on the info path with no listener for the outcome.
     */
    public void showThingDetail(GoogleApiClient googleApiClient, long thingId) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "thing_id", thingId);
        String path = UriParam.getPathString("/things/info", query);

        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /**
     * Passes the link type and deep link to the /open path with no listener.
     */
    public void openOnPhone(GoogleApiClient googleApiClient, int type, String link) {
        StringBuilder query = new StringBuilder();
        UriParam.appendQuery(query, "type", type);
        UriParam.appendQuery(query, "deeplink", link);
        String path = UriParam.getPathString("/open", query);

        BooleanSession session = new BooleanSession(mHandler, path, null);
        sendRequest(googleApiClient, session);
    }

    /********* Sessions *************/
    public static abstract class Session<T> {
        /**
         * Holds the failure text for subclasses that set it; only ListSession fills it from
         * result_error.
         */
        String error = null;
        private boolean completed = false;
        Handler handler;

        String path;
        long sessionSeq;
        long timestamp;
        OnSessionListener<T> listener;

        /**
         * Shared by all session types; the int counter is widened to long, starts at 0 in each
         * process and is not persisted.
         */
        static private int sNextSessionSeq = 0;
        /**
         * synchronized so sessions created on different threads never get the same number.
         */
        private static synchronized long generateSessionSeq() {
            long id = sNextSessionSeq;
            sNextSessionSeq++;
            return id;
        }

        /**
         * timestamp is taken at construction, so the one-minute age check in processResponse
         * counts from here, not from when the message is sent.
         */
        protected Session(Handler handler, String path, OnSessionListener<T> listener) {
            this.handler = handler;
            this.timestamp = System.currentTimeMillis();
            this.sessionSeq = generateSessionSeq();
            this.listener = listener;
            this.path = path;
        }

        /**
         * Marks the session completed and unregisters it; later replies for it are then ignored,
         * and the listener is not called.
         */
        public void close() {
            if (!completed) {
                completed = true;
                WearableClient.getInstance().removeSession(this);
            }
        }

        public boolean isCompleted() {
            return completed;
        }

        public String getError() {
            return error;
        }

        /**
         * Compares only timestamp and sequence, not path or type.
         */
        public boolean isEqualSession(Session that) {
            return that != null && this.timestamp == that.timestamp && this.sessionSeq == that.sessionSeq;
        }

        /**
         * completed is set synchronously before the callback is posted, so isCompleted is already
         * true when processResponse and onPeerDisconnected check it.
         */
        protected void fireFailed() {
            completed = true;

            if (listener != null) {
                // Posted rather than called directly so the listener always runs on the handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSessionFailed(Session.this);
                    }
                });
            }
        }

        /**
         * Each subclass reads its own result key from the reply and must end in fireCompleted or
         * fireFailed.
         */
        abstract protected void fireCallback(DataMap map);

        /**
         * A null listener is allowed; the session is then only marked completed.
         */
        protected void fireCompleted(final T result, final String message) {
            completed = true;

            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSessionCompleted(Session.this, result, message);
                    }
                });
            }
        }

        @Override
        public String toString() {
            // Used in log lines to identify a session by class, path, timestamp, sequence and
            // completion flag.
            return getClass().getName() + ": " + path + ", " + timestamp + "/" + sessionSeq + ", " + isCompleted();
        }
    }

    /**
     * Completes with the result_string value, or fails when that key is absent.
     */
    private static class StringSession extends Session<String> {
        protected StringSession(Handler handler, String path, OnSessionListener<String> listener) {
            super(handler, path, listener);
        }

        @Override
        protected void fireCallback(DataMap map) {
            if (!map.containsKey("result_string")) {
                fireFailed();
            } else {
                String s = map.getString("result_string");
                String msg = map.getString("result_message");
                fireCompleted(s, msg);
            }
        }
    }

    /**
     * Completes with the result_integer value, or fails when that key is absent.
     */
    private static class IntegerSession extends Session<Integer> {
        protected IntegerSession(Handler handler, String path, OnSessionListener<Integer> listener) {
            super(handler, path, listener);
        }

        @Override
        protected void fireCallback(DataMap map) {
            if (!map.containsKey("result_integer")) {
                fireFailed();
            } else {
                int i = map.getInt("result_integer");
                String msg = map.getString("result_message");
                fireCompleted(i, msg);
            }
        }
    }

    /**
     * Completes with the result_boolean value, or fails when that key is absent; used by actions
     * and the fire-and-forget show requests.
     */
    public static class BooleanSession extends Session<Boolean> {
        protected BooleanSession(Handler handler, String path, OnSessionListener<Boolean> listener) {
            super(handler, path, listener);
        }

        @Override
        protected void fireCallback(DataMap map) {
            if (!map.containsKey("result_boolean")) {
                fireFailed();
            } else {
                boolean b = map.getBoolean("result_boolean");
                String msg = map.getString("result_message");
                fireCompleted(b, msg);
            }
        }
    }

    /**
     * Needs the client because the bitmap arrives as an Asset that must be fetched separately.
     */
    public static class BitmapSession extends Session<Bitmap> {
        GoogleApiClient googleApiClient;

        protected BitmapSession(Handler handler, GoogleApiClient googleApiClient, String path, OnSessionListener<Bitmap> listener) {
            super(handler, path, listener);
            this.googleApiClient = googleApiClient;
        }

        @Override
        protected void fireCallback(DataMap map) {
            // Fails immediately when there is no asset or the client has disconnected since the
            // request, since the asset cannot be fetched either way.
            if (!map.containsKey("result_bitmap")
                    || !googleApiClient.isConnected()) {
                fireFailed();
                return;
            }

            Asset asset = map.getAsset("result_bitmap");
            final String msg = map.getString("result_message");
            // The fetch is asynchronous, so the session stays not completed until this callback
            // runs, after processResponse has already removed it from the map.
            PendingResult<DataApi.GetFdForAssetResult> pendingResult = Wearable.DataApi.getFdForAsset(googleApiClient, asset);
            pendingResult.setResultCallback(new ResultCallback<DataApi.GetFdForAssetResult>() {
                @Override
                public void onResult(DataApi.GetFdForAssetResult getFdForAssetResult) {
                    // Any failed status from the asset fetch fails the session.
                    if (getFdForAssetResult.getStatus().isSuccess()) {
                        InputStream assetInputStream = getFdForAssetResult.getInputStream();
                        // A successful status can still give no stream; that is treated as a
                        // failure.
                        if (assetInputStream == null) {
                            Log.w(TAG, "Requested an unknown Asset. " + this);
                            fireFailed();
                            return;
                        }

                        // Decodes at the image's own size; the preferred width and height were
                        // only sent in the request path.
                        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
                        try {
                            assetInputStream.close();
                        } catch (IOException e) {
                            Log.w(TAG, "Failed to close asset stream", e);
                        }
                        fireCompleted(bitmap, msg);
                    } else {
                        fireFailed();
                    }
                }
            });
        }
    }

    /**
     * Completes with a list deserialized from result_list; on a missing key it keeps result_error
     * for getError before failing.
     */
    public static class ListSession<T extends FancyObject> extends Session<FancyObjectList<T>> {
        protected ListSession(Handler handler, String path, OnSessionListener<FancyObjectList<T>> listener) {
            super(handler, path, listener);
        }

        @Override
        protected void fireCallback(DataMap map) {
            // The error text is stored before fireFailed so it can be read in onSessionFailed.
            if (!map.containsKey("result_list")) {
                error = map.getString("result_error");
                fireFailed();
            } else {
                byte[] data = map.getByteArray("result_list");
                // The byte array is decoded by FancyObjectList.deserialize into the element type
                // the caller asked for.
                FancyObjectList<T> list = FancyObjectList.deserialize(data);
                String msg = map.getString("result_message");
                fireCompleted(list, msg);
            }
        }
    }

    /**
     * Completes with a single object deserialized from result_object, or fails when that key is
     * absent.
     */
    public static class ObjectSession<T extends FancyObject> extends Session<T> {
        protected ObjectSession(Handler handler, String path, OnSessionListener<T> listener) {
            super(handler, path, listener);
        }

        @Override
        protected void fireCallback(DataMap map) {
            if (!map.containsKey("result_object")) {
                fireFailed();
            } else {
                byte[] data = map.getByteArray("result_object");
                // The result type comes from the session's type parameter; the bytes themselves
                // carry no check against it here.
                T result = FancyObject.deserialize(data);
                String msg = map.getString("result_message");
                fireCompleted(result, msg);
            }
        }
    }
}
