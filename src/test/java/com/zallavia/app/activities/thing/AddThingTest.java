/*
 * Robolectric tests for AddThingActivity when another app sends it a link or a picture. share()
 * wraps text in an ACTION_SEND intent, aims it at the first activity that resolves it, builds the
 * screen and idles. Each test then fills the form, clicks the add button and checks the server's
 * "things" array. The new thing is expected to come last in that array.
 */
package com.zallavia.app.activities.thing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a thing from a link another app shares. */
@RunWith(RobolectricTestRunner.class)
public class AddThingTest {
    private StartPath start;

    @Before
    public void setUp() throws Exception {
        start = new StartPath();
        start.signIn();
    }

    @After
    public void tearDown() {
        if (start != null) {
            start.stop();
        }
    }

    /**
     * The component is taken from the package manager's first match for a plain-text ACTION_SEND.
     * The activity is still built as AddThingActivity from that intent.
     */
    private Activity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        intent = start.app.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null
                : intent.setClassName(start.app, start.app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(AddThingActivity.class, intent).setup().get();
        StartPath.idle();
        return activity;
    }

    @Test
    public void addsAThingByItsLinkAndOpensIt() throws Exception {
        Activity add = share("Look at this https://lamps.other.example/p/9 !");
        assertEquals("https://lamps.other.example/p/9", ((EditText) add.findViewById(R.id.add_thing_url)).getText().toString());
        ((EditText) add.findViewById(R.id.add_thing_name)).setText("Arc lamp");
        add.findViewById(R.id.add_thing_button).performClick();
        StartPath.await(add::isFinishing);
        JSONArray things = start.server.state.getJSONArray("things");
        assertEquals("Arc lamp", things.getJSONObject(things.length() - 1).getString("name"));
        // After adding, the app is expected to open ThingPagerActivity with the new thing's id as
        // the thing_id extra.
        Intent next = start.nextStarted();
        assertEquals(ThingPagerActivity.class.getName(), StartPath.screen(next));
        assertEquals(things.getJSONObject(things.length() - 1).getLong("id"), next.getLongExtra("thing_id", 0));
    }

    @Test
    public void aNameTheServerRefusesShowsItsMessage() throws Exception {
        // No name is entered, so the server is expected to refuse, and the test checks that its
        // message is shown as a toast. The thing count stays the same and the screen stays open.
        Activity add = share("https://lamps.other.example/p/9");
        int count = start.server.state.getJSONArray("things").length();
        add.findViewById(R.id.add_thing_button).performClick();
        StartPath.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A thing needs a name.", ShadowToast.getTextOfLatestToast());
        assertEquals(count, start.server.state.getJSONArray("things").length());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void aSharedPictureIsUploadedWithTheThing() throws Exception {
        android.net.Uri picture = android.net.Uri.parse("content://media.other.example/images/5");
        // Registers three bytes as the content of the shared picture's URI so the activity can
        // read a stream for it.
        org.robolectric.Shadows.shadowOf(start.app.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture);
        Activity add = Robolectric.buildActivity(AddThingActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.add_thing_name)).setText("Rattan chair");
        add.findViewById(R.id.add_thing_button).performClick();
        StartPath.await(add::isFinishing);
        JSONArray things = start.server.state.getJSONArray("things");
        org.json.JSONObject thing = things.getJSONObject(things.length() - 1);
        assertEquals("Rattan chair", thing.getString("name"));
        // The stored image URL is expected to be the server URL, then "/media/t/", then the new
        // thing's id, then ".jpg".
        assertEquals(start.server.url() + "/media/t/" + thing.getLong("id") + ".jpg", thing.getString("image_url"));
    }
}
