/*
 * Answers requests from a paired wearable by routing each request URL's path to a handler that
 * either replies through the Wearable data layer or opens a screen on the phone. processRequest
 * deserializes the request params, builds a Session from the URL plus the session timestamp and
 * seq, and dispatches on the exact path. Every reply goes through a sendResponse overload, which
 * builds a PutDataMapRequest at the session's URL, echoes the timestamp and seq, adds one typed
 * result key and hands it to sendDataMap. Many handlers start asynchronous loader or API work and
 * pass this server and the session to a listener, so their reply is sent later. mThingProvider is
 * set by the feed handler and later changes how fancy toggles are carried out.
 */
package com.zallavia.app.wearable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import androidx.collection.LongSparseArray;

import app.api.request.FancyApi;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResponseList;
import app.api.request.ImageLoader;
import app.cart.UnifiedCartFragment;
import app.data.UserParser;
import app.feed2.FeedLoader;
import app.feed2.ItemCache;
import app.settings.AddressListFragment;
import app.ui.util.AppPreferences;
import app.ui.util.StringList;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.activities.thing.ThingPagerActivity;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.common.Main;
import com.zallavia.app.service.FancyWearableListenerService;
import com.zallavia.app.utils.UriParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WearableServer {
    private static final String TAG = "WearableServer";

    /**
     * Supplies the Context for intents and API calls, the Google API client, putDataItem and the
     * pendingRequests queue that sendDataMap appends to.
     */
    FancyWearableListenerService mService;
    /**
     * Null until the first /things/feed request; after that it holds the loader from the most
     * recent feed request, which processDoFancy then prefers over a direct API call.
     */
    FeedLoader mThingProvider;
    
    public WearableServer(FancyWearableListenerService service) {
        mService = service;
        mThingProvider = null;
    }
    
    /**
     * Returns false when the params don't deserialize, when either session value is missing, or
     * when no route matches; otherwise it returns the handler's result. True means the request was
     * accepted, not that a reply was sent, since many handlers reply from a callback. Routing
     * compares Uri.getPath exactly, so the query string never affects it:
     * "/things/fancy?thing_id=5" reaches processDoFancy with toFancy true.
     */
    public boolean processRequest(String url, byte[] params) {
        WearableApi.Param param = WearableApi.Param.deserialize(params);
        if (param == null) {
            return false;
        }
        Session session = new Session(url, param);
        // -1 is the default the Session constructor uses for an absent key; both values are echoed
        // in every reply, so a request without them is dropped before any handler runs.
        if (session.timestamp == -1 || session.seq == -1) {
            return false;
        }
        new StringBuilder("process req ").append(session);
        
        boolean ret = false;
        String path = session.uri.getPath();
        if ("/things/feed".equals(path)) {
            ret = processGetThingFeed(session);
        }
        else if ("/wearable/bitmap".equals(path)) {
            ret = processGetBitmap(session);
        }
        else if ("/things/fancy".equals(path)) {
            ret = processDoFancy(session, true);
        }
        else if ("/things/unfancy".equals(path)) {
            ret = processDoFancy(session, false);
        }
        else if ("/address/info".equals(path)) {
            ret = processGetAddressList(session);
        }
        else if ("/sales/info".equals(path)) {
            ret = processGetSale(session);
        }
        
        else if ("/sales/options".equals(path)) {
            ret = processGetSaleOptionList(session);
        }
        else if ("/things/buy".equals(path)) {
            ret = processBuy(session);
        }
        else if ("/things/showmore".equals(path)) {
            ret = processShowMore(session);
        }
        
        else if ("/things/comment".equals(path)) {
            ret = processComment(session);
        }
        else if ("/wearable/link/settings/address".equals(path)) {
            ret = processShowAddressSetting(session);
        }
        else if ("/wearable/cart".equals(path)) {
            ret = processShowCart(session);
        }
        else if ("/things/info".equals(path)) {
            ret = processShowThingDetail(session);
        }
        else if ("/open".equals(path)) {
            ret = processOpenPhone(session);
        }
        
        return ret;
    }

    /**
     * Per-request state built once in processRequest and passed to handlers and listeners. url is
     * also the path the reply data item is written to, and timestamp and seq come from the
     * deserialized params, not from the query string.
     */
    static final class Session {
        String url;
        Uri uri;
        long timestamp;
        long seq;
        
        public Session(String url, WearableApi.Param param) {
            this.url = url;
            uri = Uri.parse(url);
            timestamp = param.getLong("session_timestamp", -1);
            seq = param.getLong("session_seq", -1);
        }

        @Override
        public final String toString() {
            return "Session " + url + ", " + timestamp + "/" + seq;
        }

        /**
         * Returns the decoded query value, or null when the key is absent.
         */
        public final String getParam(String key) {
            String val = uri.getQueryParameter(key);
            if (val == null) {
                return null;
            }
            return val;
        }

        public final int getIntParam(String key, int defaultVal) {
            return UriParam.getInt(uri, key, defaultVal);
        }

        /**
         * -1 is the fallback for an absent value, and callers such as processDoFancy treat -1 as
         * "missing".
         */
        public final long getLongParam(String key) {
            return UriParam.getLong(uri, key, -1);
        }
    }

    /**
     * Each result type has four overloads: the shortest sends cachable false, the boolean one sets
     * expireTime to -1, and the expireTime one forces cachable true; all end in the four-argument
     * form for that type.
     */
    private void sendResponse(Session session, boolean result) {
        sendResponse(session, false, result);
    }
    
    private void sendResponse(Session session, boolean cachable, boolean result) {
        sendResponse(session, cachable, -1, result, null);
    }
    
    private void sendResponse(Session session, long expireTime, boolean result) {
        sendResponse(session, true, expireTime, result, null);
    }
    
    /**
     * The boolean result is stored under result_boolean, and result_message is added only for a
     * non-null message, so plain true/false replies carry no message key.
     */
    private void sendResponse(Session session, boolean cachable, long expireTime, boolean result,
            String errorMessage) {
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        request.getDataMap().putBoolean("result_boolean", result);
        if (errorMessage != null) {
            request.getDataMap().putString("result_message", errorMessage);
        }
        sendDataMap(request);
    }
    
    private void sendResponse(Session session, int result) {
        sendResponse(session, false, result);
    }
    
    private void sendResponse(Session session, boolean cachable, int result) {
        sendResponse(session, cachable, -1, result);
    }
    
    private void sendResponse(Session session, long expireTime, int result) {
        sendResponse(session, true, expireTime, result);
    }
    
    private void sendResponse(Session session, boolean cachable, long expireTime, int result) {
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        request.getDataMap().putInt("result_integer", result);
        sendDataMap(request);
    }
    
    private void sendResponse(Session session, String result) {
        sendResponse(session, false, result);
    }
    
    private void sendResponse(Session session, boolean cachable, String result) {
        sendResponse(session, cachable, -1, result);
    }
    
    private void sendResponse(Session session, long expireTime, String result) {
        sendResponse(session, true, expireTime, result);
    }
    
    private void sendResponse(Session session, boolean cachable, long expireTime, String result) {
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        request.getDataMap().putString("result_string", result);
        sendDataMap(request);
    }
    
    private void sendResponse(Session session, FancyObject result) {
        sendResponse(session, false, result);
    }
    
    private void sendResponse(Session session, boolean cachable, FancyObject result) {
        sendResponse(session, cachable, -1, result);
    }
    
    private void sendResponse(Session session, long expireTime, FancyObject result) {
        sendResponse(session, true, expireTime, result);
    }
    
    /**
     * When serialize returns null, nothing is sent and the watch receives no reply for this
     * session.
     */
    private void sendResponse(Session session, boolean cachable, long expireTime, FancyObject result) {
        byte[] data = result.serialize();
        if (data == null) {
            return;
        }
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        request.getDataMap().putByteArray("result_object", data);
        sendDataMap(request);
    }
    
    private void sendResponse(Session session, FancyObjectList<?> list) {
        sendResponse(session, false, list);
    }
    
    private void sendResponse(Session session, boolean cachable, FancyObjectList<?> list) {
        sendResponse(session, cachable, -1, list);
    }
    
    private void sendResponse(Session session, long expireTime, FancyObjectList<?> list) {
        sendResponse(session, true, expireTime, list);
    }
    
    /**
     * Same as the single-object form but under result_list; an empty list is still serialized and
     * sent if serialize returns data.
     */
    private void sendResponse(Session session, boolean cachable, long expireTime, FancyObjectList<?> list) {
        byte[] data = list.serialize();
        if (data == null) {
            return;
        }
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        request.getDataMap().putByteArray("result_list", data);
        sendDataMap(request);
    }
    
    /**
     * Error replies are never cachable, and result_error is the only result key, so the watch can
     * tell them apart from result_boolean replies.
     */
    private void sendErrorResponse(Session session, String errorMessage) {
        PutDataMapRequest request = createRequest(session, false, 0);
        request.getDataMap().putString("result_error", errorMessage);
        sendDataMap(request);
    }
    
    // Lowers the JPEG quality step by step while the result exceeds 16 KB.
    public static byte[] createByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteArray = stream.toByteArray();
        // At most three compressions run, at quality 80, 70 and 60. For example, 20000 bytes at 80
        // and 17000 at 70 lead to a third pass at 60, whose output is returned whatever its size,
        // so the result may still exceed 16384 bytes.
        if (byteArray.length > 16384) {
            new StringBuilder("doing 70 ").append(byteArray.length);
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byteArray = stream.toByteArray();
            if (byteArray.length > 16384) {
                new StringBuilder("doing 60 ").append(byteArray.length);
                stream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                byteArray = stream.toByteArray();
            }
        }
        new StringBuilder("prepare to send bitmap: ").append(bitmap.getWidth()).append(", ").append(bitmap.getHeight())
            .append(", size: ").append(byteArray.length);
        return byteArray;
    }

    /**
     * Wraps the JPEG bytes from createByteArrayFromBitmap in an Asset so a bitmap reply can travel
     * as an asset instead of inline DataMap bytes.
     */
    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        return Asset.createFromBytes(createByteArrayFromBitmap(bitmap));
    }

    private void sendResponse(Session session, Bitmap result) {
        sendResponse(session, false, result);
    }
    
    private void sendResponse(Session session, boolean cachable, Bitmap result) {
        sendResponse(session, cachable, -1, result);
    }
    
    private void sendResponse(Session session, long expireTime, Bitmap result) {
        sendResponse(session, true, expireTime, result);
    }
    
    /**
     * Stores the compressed bitmap as an asset under result_bitmap; unlike the other result forms,
     * this overload is package-private rather than private.
     */
    void sendResponse(Session session, boolean cachable, long expireTime, Bitmap result) {
        PutDataMapRequest request = createRequest(session, cachable, expireTime);
        session.getParam("image_url");
        Asset asset = createAssetFromBitmap(result);
        request.getDataMap().putAsset("result_bitmap", asset);
        sendDataMap(request);
    }

    /**
     * cachable is written only when true, and expire only when expireTime is also positive, so -1
     * and 0 give a cachable reply with no expiry. For example, sendAddressList passes now plus
     * 300000 ms, so its reply carries both keys.
     */
    private PutDataMapRequest createRequest(Session session, boolean cachable, long expireTime) {
        PutDataMapRequest request = PutDataMapRequest.create(session.url);
        DataMap dm = request.getDataMap();
        dm.putLong("session_timestamp", session.timestamp);
        dm.putLong("session_seq", session.seq);
        if (cachable) {
            dm.putBoolean("cachable", true);
            if (expireTime > 0) {
                dm.putLong("expire", expireTime);
            }
        }
        return request;
    }
    
    // Sends right away when connected; otherwise queues the request and connects.
    private void sendDataMap(PutDataMapRequest request) {
        // pendingRequests belongs to the service; this method only appends to it and asks the
        // client to connect, leaving the queued request to whatever the service does once
        // connected.
        if (mService.googleApiClient.isConnected()) {
            new StringBuilder("sendDataMap: Process ").append(request.getUri().getPath()).append(", ")
                .append(request.getDataMap().getLong("session_timestamp")).append("/")
                .append(request.getDataMap().getLong("session_seq")).append(". ").append(mService.googleApiClient.isConnected());
            mService.putDataItem(request);
        } else {
            new StringBuilder("sendDataMap: Queueing ").append(request.getUri().getPath()).append(", ")
                .append(request.getDataMap().getLong("session_timestamp")).append("/")
                .append(request.getDataMap().getLong("session_seq")).append(". ").append(mService.googleApiClient.isConnected());
            mService.pendingRequests.add(request);
            mService.googleApiClient.connect();
        }
    }

    private boolean processGetThingFeed(Session session) {
        AppPreferences ctl = AppPreferences.getInstance(mService);
        // When ctl.isLoggedIn() is false, the watch gets the error string LOGIN and the request still
        // counts as handled.
        if (!ctl.isLoggedIn()) {
            sendErrorResponse(session, "LOGIN");
            return true;
        }
        
        // feed_type defaults to code 0 when absent, and fromCode turns the integer into the
        // loader's enum.
        FeedLoader.FeedType feedType = FeedLoader.FeedType.fromCode(session.getIntParam("feed_type", 0));
        int feedId = session.getIntParam("feed_id", 0);
        // A feed_id of 0, including an absent one, is replaced by ctl.getUserId().
        if (feedId == 0 && ctl.isLoggedIn()) {
            feedId = ctl.getUserId();
        }

        String feedParam = session.getParam("feed_param");
        if (feedParam == null) {
            feedParam = "";
        }

        // Only the exact string "true" turns on refresh; "false", any other value or no do_refresh
        // parameter all leave it false.
        boolean isRefresh = false;
        String refreshVal = session.uri.getQueryParameter("do_refresh");
        if (refreshVal != null) {
            if ("true".equals(refreshVal)) {
                isRefresh = true;
            } else if ("false".equals(refreshVal)) {
                isRefresh = false;
            }
        }
        
        // The loader replaces mThingProvider on every feed request, and nothing is sent here:
        // loadItems receives the session and a cache callback, so the feed reply is sent later
        // from the callbacks.
        mThingProvider = FeedLoader.getInstance(mService, feedType, feedId, feedParam);
        mThingProvider.addListener(mThingCallback);
        mThingProvider.loadItems(isRefresh, null, session, new ThingFeedCacheCallback(this));

        return true;
    }

    /**
     * One listener instance, built around this server, is what processGetThingFeed adds to each
     * loader it obtains.
     */
    private FeedLoader.FeedListener mThingCallback = new ThingFeedListener(this);

    /**
     * Returns the first item whose thing_id isn't in the cached string list for this feed, the
     * first item when no cache file exists, and null for a null or empty list or when every id is
     * cached. The key joins feedType's string form, feedId and the URI-encoded param, so a param
     * of "a b" becomes "a%20b". With ids 7, 8, 9 and a cache holding "7" and "8", the loop returns
     * item 9.
     */
    public static ResponseMap getFirstNewAlarmFeed(FeedLoader.FeedType feedType, int feedId, String param, ResponseList list) {
        ResponseMap ret = null;
        if (list != null && list.size() != 0) {
            ret = list.get(0);
            String key = "alarm_" + feedType.toString() + "_" + feedId + "_" + Uri.encode(param);
            StringList avail = loadStringListCache(key);

            new StringBuilder("AVAIL ").append(key).append(", ")
                .append(avail == null ? 0 : avail.size()).append(":").append(avail);

            if (avail != null) {
                ret = null;
                for (int i = 0; i < list.size(); ++i) {
                    ResponseMap thing = list.get(i);
                    // Ids are compared as decimal strings, because the cache is a list of strings.
                    String firstId = "" + thing.getLong("thing_id");

                    new StringBuilder("check ").append(i).append(": ").append(key).append(", ").append(firstId).append(", ").
                        append(avail.contains(firstId));

                    if (!avail.contains(firstId)) {
                        ret = thing;
                        break;
                    }
                }
            }

        }
        return ret;
    }

    /**
     * Writes the list's bytes to a file with this name in the external storage root, overwriting
     * any earlier file. A null list writes nothing, and any exception is printed and swallowed, so
     * callers never learn of a failed write.
     */
    private static void saveStringListCache(StringList cache, String name) {
        if (cache == null) {
            return;
        }
        try {
            byte[] bytes = cache.toBytes();

            File file = new File(Environment.getExternalStorageDirectory(), name);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file doesn't exist or when reading or parsing throws; the read loop
     * stops once read returns 0 or -1, and the stream is then closed.
     */
    private static StringList loadStringListCache(String name) {
        StringList ret = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];

                int rt;
                for (; (rt = fis.read(buf)) > 0; ) {
                    bos.write(buf, 0, rt);
                }
                
                fis.close();

                byte[] bytes = bos.toByteArray();
                ret = StringList.fromBytes(bytes);
            }
        } catch (Exception e) {
            new StringBuilder("cache load error: ").append(e.toString());
            e.printStackTrace();
        }
                
        return ret;
    }

    /**
     * Sends at most count items, 10 when absent, so count 10 with a 4-item list sends 4.
     * ImageLoader is initialized before queueDownload is called for each item's image URL.
     */
    final void sendThingFeed(Session session, ResponseList list) {
        int wantCount = session.getIntParam("count", 10);
        ImageLoader.initialize();

        FancyObjectList<FancyThing> tList = new FancyObjectList<FancyThing>();
        for (int i=0; i<wantCount && i<list.size(); ++i) {
            FancyThing thing = new FancyThing(list.get(i));
            tList.add(thing);
            ImageLoader.queueDownload(thing.getImageUrl());
        }
        
        sendResponse(session, tList);
    }
    
    /**
     * The callback is stored under the session seq, so a later request with the same seq replaces
     * the earlier entry. Width and height are -1 when absent, and the reply comes from the
     * callback after decoding, not from here.
     */
    private boolean processGetBitmap(Session session) {
        String url = session.getParam("image_url");
        long requestId = session.seq;
        int width = session.getIntParam("preferred_width", -1);
        int height = session.getIntParam("preferred_height", -1);
        WatchImageCallback ctl = new WatchImageCallback(this, width, height, requestId, session);
        mImageQueueHandlers.put(requestId, ctl);
        ImageLoader.queueDecode(url, ctl, 1);
        return true;
    }

    /**
     * Maps a request seq to its pending image callback; processGetBitmap is where entries are
     * added.
     */
    LongSparseArray<ImageLoader.ImageCallback> mImageQueueHandlers = new LongSparseArray<ImageLoader.ImageCallback>();

    /**
     * A missing thing_id returns false without any reply. With a loader present, the toggle goes
     * through UserParser and true is sent right away without waiting for a result; otherwise a
     * direct API call is started and its listener replies.
     */
    private boolean processDoFancy(Session session, boolean toFancy) {
        long thingId = session.getLongParam("thing_id");
        new StringBuilder("Do (Un)Fancy ").append(thingId).append(", ").append(toFancy);
        if (thingId == -1) {
            return false;
        }

        if (mThingProvider != null) {
            UserParser.createFancyToggleRequest(mThingProvider, -1, thingId, toFancy);
            sendResponse(session, true);
            return true; 
        }

        FancyApi.FancyThing thingCtl = new FancyApi.FancyThing(mService);
        if (toFancy) {
            thingCtl.fancyThing(thingId);
        } else {
            thingCtl.unfancyThing(thingId);
        }
        thingCtl.start(new ActionResultListener(this, session));

        return true;
    }
    
    private boolean processGetAddressList(Session session) {
        FancyApi.AddressList addrCtl = new FancyApi.AddressList(mService);
        addrCtl.start(new AddressListListener(this, session));
        return true;
    }

    final void sendAddressList(Session session, ResponseList list) {
        FancyObjectList<FancyUserAddress> addrList = new FancyObjectList<FancyUserAddress>();
        for (int i=0; i<list.size(); ++i) {
            addrList.add(new FancyUserAddress(list.get(i)));
        }
        // The address list is cachable for five minutes: 5 * 60 * 1000 = 300000 ms added to the
        // current time gives the absolute expire value.
        sendResponse(session, System.currentTimeMillis() + 5 * 60 * 1000, addrList);        
    }
    
    private boolean processGetSale(Session session) {
        int saleId = session.getIntParam("sale_id", -1);
        // A missing sale_id returns false and sends no reply.
        if (saleId == -1) {
            return false;
        }
        // Uses the sale from the sale cache when it has one. Otherwise it fetches the sale and replies
        // from the callback.
        ResponseMap sale = ItemCache.instance.get(saleId);
        if (sale != null) {
            sendSale(session, sale);
        } else {
            FancyApi.SaleInfo saleCtl = new FancyApi.SaleInfo(mService, saleId);
            saleCtl.start(new SaleListener(this, session));
        }
        return true;
    }

    final void sendSale(Session session, ResponseMap sale) {
        FancySale fsale = new FancySale(sale);
        sendResponse(session, fsale);
    }

    /**
     * Same cache-or-fetch pattern as processGetSale, but the reply is the sale's option list
     * instead of the sale itself.
     */
    private boolean processGetSaleOptionList(Session session) {
        int saleId = session.getIntParam("sale_id", -1);
        if (saleId == -1) {
            return false;
        }
        ResponseMap sale = ItemCache.instance.get(saleId);
        if (sale != null) {
            sendSaleOptionList(session, sale);
        } else {
            FancyApi.SaleInfo saleCtl = new FancyApi.SaleInfo(mService, saleId);
            saleCtl.start(new SaleOptionListListener(this, session));
        }
        
        return true;
    }

    final void sendSaleOptionList(Session session, ResponseMap sale) {
        FancyObjectList<FancySaleOption> optList = new FancyObjectList<FancySaleOption>();
        // The cast assumes "options" holds a ResponseList; when it is absent, an empty option list
        // is still sent.
        ResponseList origList = (ResponseList) sale.get("options");
        if (origList != null) {
            for (int i=0; i<origList.size(); ++i) {
                ResponseMap opt = origList.get(i);
                FancySaleOption fopt = new FancySaleOption(opt);
                optList.add(fopt);
            }
        }
        sendResponse(session, optList);
    }

    /**
     * Only seller_id, sale_id and address_id are checked, so a missing option_id reaches the cart
     * request as -1. A failed check sends a failure reply and returns false, while the other
     * handlers return false without replying. The minimal sale map gives the cart request the sale
     * id, a nested seller id and a price of "0.0".
     */
    final boolean processBuy(Session session) {
        int sellerId = session.getIntParam("seller_id", -1);
        int saleId = session.getIntParam("sale_id", -1);
        int optId = session.getIntParam("option_id", -1);
        int addrId = session.getIntParam("address_id", -1);
        
        if (sellerId < 0 || saleId < 0 || addrId < 0) {
            sendActionResult(session, false, "parameter error");
            return false;
        }
        
        AppPreferences loginCtl = AppPreferences.getInstance(mService);
        ResponseMap sale = new ResponseMap();
        sale.put("sale_id", saleId);
        {
            ResponseMap seller = new ResponseMap();
            seller.put("id", sellerId);
            sale.put("seller", seller);
        }
        sale.put("retail_price", "0.0");
        
        FancyApi.CartItemRequest cartCtl = new FancyApi.CartItemRequest(mService);
        cartCtl.setCartItem(sale, 1, optId, loginCtl.getAffiliateId(), true);
        // The listener gets the seller and address ids along with the session, so the purchase can
        // continue past the cart step.
        cartCtl.start(new BuyCartListener(this, sellerId, session, addrId));
        return true;
    }

    /**
     * Without an address in the cart info, the watch gets a failure message and no payment starts.
     * An addrId of 0 means the cart's own address is used: addrId 0 with cart address 42 yields
     * "address_id:42". The seller map is read without a null check.
     */
    final void processPayment(Session session, ResponseMap cartInfo, int addrId) {
        FancyApi.GatewayPayment payCtl = new FancyApi.GatewayPayment(mService);
        ResponseMap addr = cartInfo.getMap("address");
        ResponseMap seller = cartInfo.getMap("seller");
        if (addr == null) {
            sendActionResult(session, false, "Your Fancy account has no shipping address.");
        } else {
            addrId = addrId != 0 ? addrId : addr.getInt("address_id");
            int cartId = cartInfo.getInt("cart_id");
            int sellerId = seller.getInt("id");
            String message = "note:" + "Purchased with Google Wear";
            String coupon_code = null;
            // Positional "key:value" strings, where the order of the entries matters to the
            // payment request.
            payCtl.params = new String[] {
                    message,
                    "",
                    null,
                    "",
                    "cart_id:" + cartId,
                    "seller_id:" + sellerId,
                    "address_id:" + addrId,
                    "shipping_option:" + 0,
                    null,
                    "coupon_code:" + coupon_code,
             };
            payCtl.start(new PaymentResultListener(this, session));
        }
    }
    
    /**
     * A non-cachable boolean reply that also carries the message as result_message when it is
     * non-null.
     */
    final void sendActionResult(Session session, boolean result, String message) {
        sendResponse(session, false, -1, result, message);
    }
    
    private boolean processShowMore(Session session) {
        // Unlike processGetThingFeed, the feed type is passed on as the raw integer, and the
        // feed_id fallback applies only when loginCtl.isLoggedIn() is true.
        int feedType = session.getIntParam("feed_type", 0);
        int feedId = session.getIntParam("feed_id", 0);
        if (feedId == 0) {
            AppPreferences loginCtl = AppPreferences.getInstance(mService);
            if (loginCtl.isLoggedIn()) {
                feedId = loginCtl.getUserId();
            }
        }
        String feedParam = session.getParam("feed_param");
        if (feedParam == null) feedParam = "";
        // Opens the home tabs at the requested feed. FLAG_ACTIVITY_NEW_TASK is required because a
        // Service context, not an activity, starts it. The watch gets no data-layer reply.
        Intent i = new Intent(mService, TabHomeActivity.class);
        i.putExtra("feedtype", feedType);
        i.putExtra("feedid", feedId);
        i.putExtra("feedparam", feedParam);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(i);
        return true;
    }
    
    /**
     * A missing thing_id returns false; otherwise the pager opens on that one thing, using the
     * SINGLE feed type code, and no reply is sent to the watch.
     */
    private boolean processShowThingDetail(Session session) {
        final long thingId = session.getLongParam("thing_id");
        if (thingId == -1) {
            return  false;
        }
        Intent intent = new Intent(mService, ThingPagerActivity.class);
        intent.putExtra ("thing_id", thingId);
        intent.putExtra ("feedtype", FeedLoader.FeedType.SINGLE.code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(intent);
        return true;
    }
    
    /**
     * A missing thing_id returns false before any request. The thing id and comment go out as
     * "key:value" params of a POST, and the listener replies once it finishes.
     */
    private boolean processComment(Session session) {
        final long thingId = session.getLongParam("thing_id");
        final String comment = session.getParam("comment");
        new StringBuilder("Comment ").append(thingId).append(", ").append(comment);
        if (thingId == -1) {
            return false;
        }

        FancyApi.PostRequest thingCtl = new FancyApi.PostRequest(mService);
        thingCtl.url = "https://api.shop.example/v1/things/add_comment";
        thingCtl.params = new String[] { "thing_id:" + thingId, "comment:" + comment };
        thingCtl.isPost = true;
        thingCtl.start(new CommentResultListener(this, session));
        
        return true;
    }
    
    /**
     * Opens the address list screen on the phone through the wrapper activity; nothing is sent
     * back to the watch.
     */
    private boolean processShowAddressSetting(Session session) {
        Intent i = FancyWrapperActivity.newIntent(mService, AddressListFragment.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(i);
        return true;
    }
    
    /**
     * option_id defaults to 0 here but to -1 in processBuy. The cart request passes a null
     * affiliate id and false as its last argument, where processBuy passes the affiliate id and
     * true. The listener gets only the seller id and not the session, so no data-layer reply is
     * sent.
     */
    private boolean processShowCart(Session session) {
        FancyApi.CartItemRequest cartCtl = new FancyApi.CartItemRequest(mService);
        
        int sellerId = session.getIntParam("seller_id", -1);
        int saleId = session.getIntParam("sale_id", -1);
        int optId = session.getIntParam("option_id", 0);
        
        // A missing seller_id or sale_id opens the cart screen instead of adding to the cart.
        if (sellerId < 0 || saleId < 0) {
            Intent intent = FancyWrapperActivity.newIntent(mService, UnifiedCartFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(intent);
            return true;
        }

        ResponseMap sale = new ResponseMap();
        sale.put("sale_id", saleId);
        {
            ResponseMap seller = new ResponseMap();
            seller.put("id", sellerId);
            sale.put("seller", seller);
        }
        sale.put("retail_price", "0.0");
        cartCtl.setCartItem(sale, 1, optId, null, false);
        cartCtl.start(new OpenCartListener(this, sellerId));
        return true;
    }
    
    /**
     * type is -1 when absent and is passed on as the notification.type extra.
     */
    private boolean processOpenPhone(Session session) {
        int type = session.getIntParam("type", -1);
        String deeplink = session.getParam("deeplink");
        
        Intent intent = new Intent(mService, Main.class);
        
        // An empty or absent deeplink leaves the intent without data. A parse failure is printed
        // and ignored, so Main still opens.
        if (deeplink != null && deeplink.length() > 0) {
            try {
                intent.setData(Uri.parse(deeplink));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification.type", type);
        mService.startActivity(intent);
        
        return true;
    }
}
