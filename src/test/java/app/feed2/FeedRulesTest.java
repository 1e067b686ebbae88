/*
 * Runs ActivityLoader, a PagedFeed, against an ApiServer started for each test, with ApiHost
 * pointed at that server. One listener records every load as its new item count and every failure
 * as "error: " plus its message in answers, and await takes the oldest answer, so each test reads
 * answers in the order the loads report them. The first test writes the feed's cache and reads it
 * back with a second loader; the second test stops the server in the middle to make a load fail.
 */
package app.feed2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.request.FancyApi;

import apiserver.ApiServer;

import com.zallavia.app.network.ApiHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed rules the home and activity screens rest on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private final PagedFeed.FeedListener listener = new PagedFeed.FeedListener() {
        public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
            answers.add(newCount);
        }

        public void onError(PagedFeed<?> self, String message) {
            answers.add("error: " + message);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        ApiHost.set(server.url());
    }

    @After
    public void stopServer() {
        // Clearing the host before stopping leaves no later test pointed at this server's address.
        ApiHost.set(null);
        server.stop();
    }

    private Object await() throws InterruptedException {
        // Polls up to 2000 times at 10 ms, about 20 seconds, idling the main looper each time so
        // callbacks posted to it can run; if no answer comes, remove(0) throws
        // IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 2000 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    private static List<String> ids(PagedFeed<?> feed) {
        List<String> ids = new ArrayList<>();
        // Items are compared by their activity_id strings.
        for (FancyApi.ResponseMap item : feed.items) ids.add(item.getString("activity_id"));
        return ids;
    }

    @Test
    public void theActivityFeedIsKeptInItsCacheAcrossAReload() throws Exception {
        ActivityLoader feed = new ActivityLoader(context);
        feed.addListener(listener);
        feed.load(true, null, null);
        // A refresh load from the server gives four items.
        assertEquals(4, await());
        Thread.sleep(300); // the cache is written on its own thread

        ActivityLoader reloaded = new ActivityLoader(context);
        reloaded.addListener(listener);
        // The second loader fills itself through loadItems, whose callback records 0, yet the
        // first answer must be the listener's count of four.
        reloaded.loadItems(false, null, null, new PersistentItemList.LoadCallback() {
            public void onItemsLoaded(PersistentItemList<?> items, Object token) {
                answers.add(0);
            }
        });
        assertEquals(4, await());
        assertEquals(ids(feed), ids(reloaded));
        // The cursor for the next page is kept along with the items.
        assertEquals(feed.nextCursor, reloaded.nextCursor);
    }

    @Test
    public void aFailedPageReachesTheFeedsListenersAndKeepsWhatWasLoaded() throws Exception {
        ActivityLoader feed = new ActivityLoader(context);
        feed.addListener(listener);
        feed.load(true, null, null);
        assertEquals(4, await());

        // With the server down the refresh fails: the error reaches the listener and the four
        // items already loaded stay.
        server.stop();
        feed.load(true, null, null);
        assertTrue(((String) await()).startsWith("error: "));
        assertEquals(4, feed.items.size());
        // loadToken is back to 0 after the failed load.
        assertEquals(0, feed.loadToken);
        // A new server is started so that stopServer still has one to stop.
        server = ApiServer.start();
    }
}
