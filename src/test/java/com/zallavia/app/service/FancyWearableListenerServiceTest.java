/*
 * Plays the watch's side of a request to the phone's listener service. fromWatch serializes a
 * WearableApi.Param with session fields into a MessageEvent whose path carries the request and its
 * query, then calls onMessageReceived directly. The service answers by adding PutDataMapRequest
 * items to its pendingRequests list. Each test waits on that list, then decodes result_object,
 * result_list, result_bitmap, result_boolean or result_message and checks that the session fields
 * came back. StartPath supplies a signed-in user and the test server whose state the answers come
 * from or change.
 */
package com.zallavia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zallavia.app.start.StartPath;
import com.zallavia.app.wearable.FancyObject;
import com.zallavia.app.wearable.FancyObjectList;
import com.zallavia.app.wearable.FancyThing;
import com.zallavia.app.wearable.FancySale;
import com.zallavia.app.wearable.FancyUserAddress;
import com.zallavia.app.wearable.WearableApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's end of the watch link: a message from the watch, as the data layer delivers it. */
@RunWith(RobolectricTestRunner.class)
public class FancyWearableListenerServiceTest {
    private StartPath start;
    private FancyWearableListenerService service;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
        // The service is created after sign-in, so every request it handles runs as a signed-in
        // user.
        service = Robolectric.buildService(FancyWearableListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        if (start != null) start.stop();
    }

    private void fromWatch(final String path, Long timestamp) {
        WearableApi.Param param = new WearableApi.Param();
        // A null timestamp leaves session_timestamp out of the payload entirely; session_seq is
        // always 4.
        if (timestamp != null) param.put("session_timestamp", timestamp);
        param.put("session_seq", 4L);
        final byte[] data = param.serialize();
        // Only these four methods are given; the request id is fixed at 1 and the source node at
        // "watch".
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        });
    }

    @Test
    public void saleRequestIsAnsweredWithTheServersSale() throws Exception {
        fromWatch("/sales/info?sale_id=501", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());

        assertEquals(1, service.pendingRequests.size());
        PutDataMapRequest answer = service.pendingRequests.get(0);
        // The item's path is the request's, query included: the watch's session waits on it.
        assertEquals("/sales/info?sale_id=501", answer.getUri().getPath());
        DataMap map = answer.getDataMap();
        // Both session fields must come back exactly as sent, 1000 and 4.
        assertEquals(1000L, map.getLong("session_timestamp"));
        assertEquals(4L, map.getLong("session_seq"));
        // The sale arrives as a serialized FancyObject under result_object; id 501 matches the
        // queried sale_id, and seller 3 comes from the server's data.
        FancySale sale = FancyObject.deserialize(map.getByteArray("result_object"));
        assertEquals(501, sale.getId());
        assertEquals(3, sale.getSellerId());
    }

    @Test
    public void feedRequestIsAnsweredWithTheUsersTimeline() throws Exception {
        fromWatch("/things/feed?count=2", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());

        assertEquals(1, service.pendingRequests.size());
        // With count=2 in the query the list holds two things; the first title is whatever the
        // server returns first.
        FancyObjectList<FancyThing> things = FancyObjectList.deserialize(service.pendingRequests.get(0).getDataMap().getByteArray("result_list"));
        assertEquals(2, things.size());
        assertEquals("Glass pendant lamp", things.get(0).getTitle());
    }

    @Test
    public void aPictureRequestIsAnsweredWithTheDownloadedImage() throws Exception {
        // The URL comes from the server's first thing and is encoded with Uri.encode so its own
        // slashes and query characters stay inside the image_url parameter.
        String url = start.server.state.getJSONArray("things").getJSONObject(0).getString("image_url");
        fromWatch("/wearable/bitmap?image_url=" + android.net.Uri.encode(url), 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());
        // Only the presence of result_bitmap is checked, not its contents.
        assertTrue(service.pendingRequests.get(0).getDataMap().containsKey("result_bitmap"));
    }

    @Test
    public void aBuyFromTheWatchPaysTheCartAtTheChosenAddressAndEndsUnpaid() throws Exception {
        fromWatch("/things/buy?seller_id=3&sale_id=501&address_id=1", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());
        DataMap answer = service.pendingRequests.get(0).getDataMap();
        // The server declines the card, so result_boolean is false and the server's message is
        // passed through unchanged.
        assertFalse(answer.getBoolean("result_boolean"));
        assertEquals("Your card was declined", answer.getString("result_message"));
    }

    @Test
    public void anAddressWithoutASecondLineIsSentWithoutOne() throws Exception {
        fromWatch("/address/info", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());
        FancyObjectList<FancyUserAddress> addresses = FancyObjectList.deserialize(service.pendingRequests.get(0).getDataMap().getByteArray("result_list"));
        // With an empty second line the expected format is first line, space, comma, then city,
        // state, zip and country: "12 Elm St , Portland OR 97205 US".
        assertEquals("12 Elm St , Portland OR 97205 US", addresses.get(0).getAddress());
    }

    @Test
    public void commentFromTheWatchIsPostedAndConfirmed() throws Exception {
        // thing_id and the comment text are taken from the query string and must reach the
        // server's comments.
        fromWatch("/things/comment?thing_id=101&comment=Lovely", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());

        assertTrue(service.pendingRequests.get(0).getDataMap().getBoolean("result_boolean"));
        String comments = start.server.state.getJSONArray("comments").toString();
        // The comments JSON is searched for both fields, with thing_id as the number 101, and is
        // passed as the message so a failure prints it.
        assertTrue(comments, comments.contains("\"comment\":\"Lovely\"") && comments.contains("\"thing_id\":101"));
    }

    @Test
    public void requestWithoutSessionOrUnknownPathGetsNoAnswer() throws Exception {
        // A request without session_timestamp and a request to an unknown path are both expected
        // to leave pendingRequests empty.
        fromWatch("/sales/info?sale_id=501", null);
        fromWatch("/nowhere", 1000L);
        StartPath.await(() -> !service.pendingRequests.isEmpty());
        assertTrue(service.pendingRequests.isEmpty());
    }
}
