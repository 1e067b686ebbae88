/*
 * Drives the fancy box screens (list, detail, manage) and the full-screen thing view against a
 * signed-in test server, then checks both what they show and what they write back into the
 * server's JSON state. List extras are passed as gzipped, serialized ResultList bytes from
 * listBytes; single things are passed as ResponseMap bytes. Each test gets a new StartPath from
 * setUp, and tearDown stops it, so changes a test makes to server state do not carry over. The
 * full-screen image test also runs its own local HTTP server for the picture.
 */
package com.zallavia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import app.api.request.FancyApi;
import app.data.StoreItemHelper;
import com.sun.net.httpserver.HttpServer;
import com.zallavia.app.widgets.ZoomableImageView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fancy boxes: a box shown and subscribed to, a subscription managed against the server; a thing shown full screen. */
@RunWith(RobolectricTestRunner.class)
public class FancyBoxTest {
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
     * Closing the ObjectOutputStream also finishes the gzip stream and writes its trailer, so the
     * bytes are read only after the try block. Reading them inside it would give a truncated
     * archive.
     */
    private static byte[] listBytes(FancyApi.ResponseMap... items) throws Exception {
        FancyApi.ResultList list = new FancyApi.ResultList();
        java.util.Collections.addAll(list, items);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            out.writeObject(list);
        }
        return bytes.toByteArray();
    }

    @Test
    public void theFancyBoxListShowsTheBoxesThings() throws Exception {
        View root = start.launch(new Intent(start.app, FancyBoxListActivity.class)).getWindow().getDecorView();
        // Waits until the server's thing appears as a card title; the assert then repeats the
        // check with the titles as its message.
        StartPath.await(() -> StartPath.cardTitles(root).contains("Glass pendant lamp"));
        assertTrue(StartPath.cardTitles(root), StartPath.cardTitles(root).contains("Glass pendant lamp"));
    }

    @Test
    public void aBoxShowsItsSaleAndItsSubscriptionGoesToTheCart() throws Exception {
        FancyApi.ResponseMap box = new FancyApi.ResponseMap();
        // The detail screen is fed a single box: sale_item_id and price later show up in the cart,
        // and price with label forms the price line.
        box.put("sale_item_id", 511);
        box.put("seller_id", 3);
        box.put("price", "240.00");
        box.put("label", "3 months");
        FancyApi.ResponseMap category = new FancyApi.ResponseMap();
        category.put("id", 3);
        category.put("name", "Men");
        FancyBoxDetailActivity activity = (FancyBoxDetailActivity) start.launch(new Intent(start.app, FancyBoxDetailActivity.class)
                .putExtra("fancyboxes", listBytes(box)).putExtra("categories", listBytes(category)));
        View root = activity.getWindow().getDecorView();
        StartPath.await(() -> root.findViewById(R.id.fancybox_price) != null);
        // "240.00" and "3 months" become "$240.00 - 3 months".
        assertEquals("$240.00 - 3 months", ((TextView) root.findViewById(R.id.fancybox_price)).getText().toString());
        androidx.viewpager.widget.ViewPager pager = root.findViewById(R.id.sale_images_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // Ticks the first, and only, category (id 3, "Men") by setting the activity's array
        // directly instead of clicking a view.
        activity.categoryChecked[0] = true;
        root.findViewById(R.id.fancybox_subscribe_button).performClick();
        // Subscribing is expected to close this screen and open the sale cart.
        StartPath.await(() -> activity.isFinishing());
        assertEquals("com.zallavia.app.activities.SaleCartActivity", StartPath.screen(start.nextStarted()));
        // The cart entry lands in the first user's cart. Its sale_id comes from the box's
        // sale_item_id, 511.
        JSONObject item = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("cart").getJSONObject(0);
        assertEquals(511, item.getLong("sale_id"));
        assertEquals("240.00", item.getString("price"));
    }

    @Test
    public void aBoxWithAMidLengthOneParagraphDescriptionShowsItsSale() throws Exception {
        // Changes the first seeded thing before launch: one 33-character sentence repeated 7
        // times, giving a single 231-character paragraph with no line breaks.
        start.server.state.getJSONArray("things").getJSONObject(0).put("description", "A lamp that is kind to the eyes. ".repeat(7));
        FancyApi.ResponseMap box = new FancyApi.ResponseMap();
        box.put("sale_item_id", 511);
        box.put("price", "240.00");
        box.put("label", "3 months");
        // This box has no seller_id and no categories extra, unlike the subscription test.
        View root = start.launch(new Intent(start.app, FancyBoxDetailActivity.class).putExtra("fancyboxes", listBytes(box))).getWindow().getDecorView();
        StartPath.await(() -> root.findViewById(R.id.fancybox_price) != null);
        assertEquals("$240.00 - 3 months", ((TextView) root.findViewById(R.id.fancybox_price)).getText().toString());
        // Only the opening sentence is checked, so the test holds however much of the 231
        // characters the view shows.
        assertTrue(((TextView) root.findViewById(R.id.sale_description)).getText().toString().startsWith("A lamp that is kind to the eyes."));
    }

    @Test
    public void managingABoxShowsItsSubscriptionAndSavesTheNoteOnTheServer() throws Exception {
        // Opens the manage screen for the box with id 1.
        View root = start.launch(new Intent(start.app, FancyBoxManageActivity.class).putExtra("id", 1))
                .getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(root).contains("Brass desk lamp"));
        String text = StartPath.text(root);
        // The trailing newlines require the name and category to end their own lines. The card
        // number is expected in masked form.
        assertTrue(text, text.contains("Brass desk lamp\n") && text.contains("XXXX-XXXX-XXXX-4242") && text.contains("12 Elm St"));
        assertTrue(text, text.contains("Men\n"));
        ((TextView) root.findViewById(R.id.fancybox_note_value)).setText("Leave it at the door");
        root.findViewById(R.id.fancybox_subscribe_button).performClick();
        // Reads the same JSON object the server updates, so the wait below sees the saved note; a
        // replaced object would never change.
        JSONObject box = start.server.state.getJSONArray("users").getJSONObject(0).getJSONArray("fancyboxes").getJSONObject(0);
        StartPath.await(() -> "Leave it at the door".equals(box.optString("note")));
        assertEquals("Leave it at the door", box.optString("note"));
        // optString turns the category id into "3", whether it is stored as a number or as a
        // string.
        assertEquals("3", box.getJSONArray("categories").getJSONObject(0).optString("id"));
    }

    @Test
    public void aThingFullScreenShowsItsImageAndName() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64 by 48 image is encoded as PNG; its width is checked after the app decodes it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free loopback port; the real port is read back when the
        // image URL is built.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/t/101.png", ex -> {
            // The exact body length is sent, so the client knows where the image ends.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        try {
            FancyApi.ResponseMap thing = new FancyApi.ResponseMap();
            // Fills the map from the server's record of thing 101, then points image_url at the
            // local image server.
            StoreItemHelper.populateThing(new FancyApi.ThingInfo(start.app, 101).fetch().getJSONObject("thing"), thing);
            thing.put("image_url", "http://127.0.0.1:" + images.getAddress().getPort() + "/t/101.png");
            View root = start.launch(new Intent(start.app, FullScreenThingActivity.class)
                    .putExtra("feedtype", 11).putExtra("thing", thing.toBytes())).getWindow().getDecorView();
            ZoomableImageView image = root.findViewById(R.id.thing_image);
            StartPath.await(() -> image.getImageBitmap() != null);
            // A width of 64 shows that the served picture itself was decoded, at full size.
            assertEquals(64, image.getImageBitmap().getWidth());
            assertEquals("Brass desk lamp", ((TextView) root.findViewById(R.id.thing_title)).getText().toString());
        } finally {
            // Stops the image server even when an assertion fails, freeing its port.
            images.stop(0);
        }
    }

    @Test
    public void aThingFullScreenShowsTheServersCommentCount() throws Exception {
        // Unlike the image test, the whole server record is turned into the map as it is, with no
        // URL swapped in.
        FancyApi.ResponseMap thing = FancyApi.ResponseMap.fromJson(new FancyApi.ThingInfo(start.app, 101).fetch().getJSONObject("thing"));
        View root = start.launch(new Intent(start.app, FullScreenThingActivity.class)
                .putExtra("feedtype", 11).putExtra("thing", thing.toBytes())).getWindow().getDecorView();
        TextView comments = root.findViewById(R.id.thing_text_comment);
        // contentEquals compares against the CharSequence from getText without converting it to a
        // String first. "1" is the comment count held in the server's record.
        StartPath.await(() -> "1".contentEquals(comments.getText()));
        assertEquals("1", comments.getText().toString());
        assertEquals(", lumen", ((TextView) root.findViewById(R.id.thing_username)).getText().toString());
    }
}
