/*
 * Builds, for tests, the DataEventBuffer that a wearable data listener service receives. Each
 * PutDataMapRequest is turned into its PutDataRequest and wrapped as a changed event. The event's
 * item reads its URI and bytes from that request. The buffer gives its count and iteration from
 * that list, in the order the requests were passed.
 */
package com.zallavia.app.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** What the data layer hands a listener service: data items changed, as a node would put them. */
public final class WatchLink {
    private WatchLink() {
    }

    public static DataEventBuffer changed(PutDataMapRequest... requests) {
        final List<DataEvent> events = new ArrayList<>();
        for (PutDataMapRequest request : requests) {
            events.add(new Event(request.asPutDataRequest()));
        }
        // The empty DataHolder only satisfies the constructor. Only getCount and iterator are
        // overridden to read the event list.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override
            public int getCount() {
                return events.size();
            }

            @Override
            public Iterator<DataEvent> iterator() {
                return events.iterator();
            }
        };
    }

    static final class Event implements DataEvent {
        private final Item item;

        Event(PutDataRequest put) {
            item = new Item(put);
        }

        public DataItem getDataItem() { return item; }
        public int getType() { return TYPE_CHANGED; }
        /**
         * Events and items never change after they are built, so freezing returns the same object.
         */
        public DataEvent freeze() { return this; }
        public boolean isDataValid() { return true; }
    }

    static final class Item implements DataItem {
        private final PutDataRequest put;

        Item(PutDataRequest put) {
            this.put = put;
        }

        public Uri getUri() { return put.getUri(); }
        public byte[] getData() { return put.getData(); }
        /**
         * This leaves the request's bytes unchanged and returns the same item.
         */
        public DataItem setData(byte[] data) { return this; }
        /**
         * Assets on the request are not carried over, so every item reports none.
         */
        public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        public DataItem freeze() { return this; }
        public boolean isDataValid() { return true; }
    }
}
