/*
 * A debug screen that lists test actions and runs the one the user taps. The actions either
 * broadcast fake push payloads to the app, start WearableService with an alarm type, or clear
 * Wearable data items on a background thread. The GoogleApiClient is built in onCreate and
 * connected in onStart. The data listener is registered once onConnected fires, and both are torn
 * down in onStop. Deleting data items needs that connection, so it does nothing but show a toast
 * until the client reports connected.
 */
package com.zallavia.app.wearable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.service.WearableService;
import com.zallavia.app.widgets.FullScreenProgressDialog;

public class WearableTestActivity extends FancyActivity implements
        AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener,
        NodeApi.NodeListener {
    private static final String TAG = "WearableTestActivity";

    /**
     * Message path that requestViewTimeline sends, with an empty payload.
     */
    private static final String VIEW_TIMELINE_PATH = "/things/timeline";
    /**
     * Shared by the lifecycle callbacks, deleteAllDataItems and requestViewTimeline. It is null
     * until onCreate runs.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * The array index is the click position that onItemClick switches on: 0 clears data items, 1
     * to 5 broadcast payloads, and 6 and 7 start the service. Adding or reordering labels needs
     * matching changes to the switch cases, and a position with no case does nothing.
     */
    private static final CharSequence[] testItems = { "Clear all DataItems",
        "There are new sales in your Fancy feed!",
        "Someone showed you a thing",
        "Someone Fancy'd something",
        "commented on something you Fancy'd",
        "Someone mentioned you",
        "Recommnded Item",
        "Same-day Item" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_test);
        ListView listView = (ListView)findViewById(R.id.listview_dataitems);
        // The row layout comes from the app, but the text view id comes from the framework, so
        // that layout must hold a TextView with android.R.id.text1.
        listView.setAdapter(new ArrayAdapter<CharSequence>(this,
                R.layout.simple_list_item_1, android.R.id.text1, testItems));
        listView.setOnItemClickListener(this);
        // Initialize a Google Api Client using the Builder pattern
        mGoogleApiClient = new GoogleApiClient.Builder(WearableTestActivity.this)
        .addApi(Wearable.API) // from the wearable API module
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect returns at once, and the result arrives later through onConnected or
        // onConnectionFailed. Until then isConnected is false.
        mGoogleApiClient.connect(); // Connect the client to Google Play
        // Services
    }

    @Override
    public void onStop() {
        // The listener is removed before disconnecting, because removeListener needs the client it
        // was added through. The null check guards the case where onCreate did not finish.
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Only the data listener is registered here, and onStop removes exactly this one.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // freezeIterable copies each event into a frozen object, so the loop works on those copies
        // rather than on entries of the buffer.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {

            } else if(event.getType() == DataEvent.TYPE_DELETED){

            } else {

            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onPeerConnected(Node node) {
    }

    @Override
    public void onPeerDisconnected(Node node) {
    }

    // Send a message asking the "Fancy Node" to show the timeline
    private void requestViewTimeline() {
        // The second argument is the node id, passed here as a fixed string. The result comes back
        // asynchronously to a MessageResultCallback, which is given this activity.
        Wearable.MessageApi.sendMessage(mGoogleApiClient,
                "Fancy Node", VIEW_TIMELINE_PATH, new byte[0])
                .setResultCallback(new MessageResultCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // i and b are shared by every case. Cases 6 and 7 replace i with an explicit service
        // intent and never use b.
        Intent i = new Intent();
        Bundle b = new Bundle();

        switch (position) {
            case 0: // delete all dataitems
                deleteAllDataItems();
                break;
            case 1: // There are new sales in your Fancy feed!
                // The sender field is the current epoch time in milliseconds, stored as a decimal
                // string because every extra in these payloads is a String.
                b.putString("from", String.valueOf(System.currentTimeMillis()));
                b.putString("type", "14");
                b.putString("alert", "There are new sales in your Fancy feed!");
                // The action and category copy an incoming C2DM/GCM push. Any receiver registered
                // for that action in this category gets b as extras, just as if a server message
                // had arrived.
                i.setAction("com.google.android.c2dm.intent.RECEIVE");
                i.addCategory("com.zallavia.app");
                i.putExtras(b);
                this.sendBroadcast(i);
                break;
            case 2: // Someone showed you a thing
                // This payload carries user, thing and sale fields together, so a receiver reading
                // any of them finds values. The type string picks how the receiver treats it.
                b.putString("image_url", "http://media.example/UserImages/sampleuser_041b403921a4.jpg");
                b.putString("username", "sampleuser");
                b.putString("user_id", "290879");
                b.putString("thing_name", "GEFU Egg Cracker & Salt Shaker");
                b.putString("from", String.valueOf(System.currentTimeMillis()));
                b.putString("type", "2");
                b.putString("alert", "sampleuser wants to show you something on Fancy.");
                b.putString("price", "26.00");
                // The %dx%d placeholders are sent unformatted, so the receiver must substitute a
                // width and a height.
                b.putString("image_resize_url", "http://resize.example/resize/%dx%d/images/UserImages/original/sampleuser_041b403921a4.jpg");
                b.putString("thing_image", "http://thing-media.example/default/618105278377756842_eb8b45c8e6b9.jpg");
                b.putString("thing_id", "618105278377756842");
                b.putString("sale_id", "291525");

                i.setAction("com.google.android.c2dm.intent.RECEIVE");
                i.addCategory("com.zallavia.app");
                i.putExtras(b);

                this.sendBroadcast(i);
                break;
            case 3: // Someone Fancy'd something
                b.putString("from", String.valueOf(System.currentTimeMillis()));
                b.putString("image_url", "http://media.example/UserImages/testuser_1cb1fc318887.jpg");
                b.putString("username", "testuser");
                b.putString("user_id", "15585793");
                b.putString("thing_name", "Donut Talk To Me Tee");
                // This second put on "from" replaces the timestamp set above, so this broadcast
                // carries the literal sender-id string.
                b.putString("from", "YOUR_GCM_SENDER_ID");
                b.putString("type", "8");
                b.putString("alert", "testuser Fancy'd 'Donut Talk To Me Tee'");
                b.putString("price", "27.00");
                b.putString("image_resize_url", "http://resize.example/resize/%dx%d/images/UserImages/original/testuser_1cb1fc318887.jpg");
                b.putString("thing_image", "http://thing-media.example/default/626708671350442830_bcdf2ac289eb.jpg");
                b.putString("thing_id", "626708671350442830");
                b.putString("sale_id", "295038");
                i.setAction("com.google.android.c2dm.intent.RECEIVE");
                i.addCategory("com.zallavia.app");
                i.putExtras(b);

                this.sendBroadcast(i);
                break;
            // This payload adds a comment field and has no price or sale_id, unlike cases 2 and 3.
            case 4: // commented on something you Fancy'd
                b.putString("image_url", "http://media.example/UserImages/testuser_1cb1fc318887.jpg");
                b.putString("username", "testuser");
                b.putString("user_id", "15585793");
                b.putString("thing_name", "Sad Android");
                b.putString("from", String.valueOf(System.currentTimeMillis()));
                b.putString("type", "3");
                b.putString("alert", "testuser commented on something you Fancy'd : This is a witty comment!");
                b.putString("image_resize_url", "http://resize.example/resize/%dx%d/images/UserImages/original/testuser_1cb1fc318887.jpg");
                b.putString("thing_image", "http://thing-media.example/default/490049441550565822_6087f042c362.jpg");
                // The comment text is also repeated at the end of the alert string above, after "
                // : ".
                b.putString("comment", "This is a witty comment!");
                b.putString("thing_id", "490049441550565822");

                i.setAction("com.google.android.c2dm.intent.RECEIVE");
                i.addCategory("com.zallavia.app");
                i.putExtras(b);

                this.sendBroadcast(i);
                break;
            case 5: // Someone mentioned you
                b.putString("image_url", "http://media.example/UserImages/testuser_1cb1fc318887.jpg");
                b.putString("username", "testuser");
                b.putString("user_id", "15585793");
                b.putString("thing_name", "awwwl");
                b.putString("from", "YOUR_GCM_SENDER_ID");
                b.putString("type", "5");
                b.putString("alert", "testuser replied to you in a comment. : @sampleuser I am mentioning you!");
                b.putString("image_resize_url", "http://resize.example/resize/%dx%d/images/UserImages/original/testuser_1cb1fc318887.jpg");
                b.putString("thing_image", "http://thing-media.example/default/216795888587119185_0992be65eeea.jpg");
                b.putString("comment", "@sampleuser I am mentioning you!");
                b.putString("thing_id", "216795888587119185");
                // Here the order is reversed: the timestamp replaces the sender-id string put
                // earlier, so "from" ends up as the current millis.
                b.putString("from", String.valueOf(System.currentTimeMillis()));

                i.setAction("com.google.android.c2dm.intent.RECEIVE");
                i.addCategory("com.zallavia.app");
                i.putExtras(b);

                this.sendBroadcast(i);
                break;
            case 6:   //Recommended Item
                // An explicit intent to WearableService. alarm_type is an int extra, unlike the
                // String extras used by the broadcasts, so the service has to read it as an int.
                i = new Intent(this, WearableService.class);
                i.putExtra("alarm_type", 10);
                this.startService(i);
                break;
            case 7: //Same Day
                i = new Intent(this, WearableService.class);
                // Same path as case 6. Only the alarm_type value differs, 11 instead of 10.
                i.putExtra("alarm_type", 11);
                this.startService(i);
                break;
        }
    }

    // Deletes all items in the DataApi
    private void deleteAllDataItems() {
        // The connection is checked before any UI is shown. When the client is not connected,
        // nothing is deleted and only a short toast appears.
        if (mGoogleApiClient.isConnected()) {
            // The overlay is shown on the UI thread before the worker starts, so it is already
            // visible while deletion runs.
            FullScreenProgressDialog overlay = FullScreenProgressDialog.show(this);
            // Deletion runs on its own thread, so the click handler returns at once. The thread
            // receives both this activity and the overlay it may later close.
            DeleteDataItemsThread t = new DeleteDataItemsThread(this, overlay);
            t.start();
        } else {
            Toast.makeText(this, "GoogleApiClient not connected", Toast.LENGTH_SHORT).show();
        }
    }
}
