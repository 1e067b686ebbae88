/*
 * Robolectric tests of FancyApi requests against an ApiServer started for each test. ApiHost.set
 * points requests at that server and is cleared before the server stops. Each request's listener
 * puts its outcome into answers, and await polls for it while running the main looper. The tests
 * cover server errors, host redirection, paged loading by cursor, the timeline feed and trending.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.feed2.FeedLoader;
import app.feed2.PagedFeed;

import apiserver.ApiServer;

import com.zallavia.app.network.ApiHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the API client rests on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One entry per finished callback: a result, "error: " plus the message, "cancel", or a load
     * count.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        ApiHost.set(server.url());
    }

    @After
    public void stopServer() {
        ApiHost.set(null);
        server.stop();
    }

    /**
     * Polls up to 2000 times, 10 ms apart (about 20 s), idling the main looper so posted callbacks
     * run; with no answer by then, remove(0) throws and the test fails.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 2000 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.remove(0);
    }

    private FancyApi.ApiListener listener() {
        return new FancyApi.ApiListener() {
            public void onResult(FancyApi.ResponseMap result) { answers.add(result); }
            public void onError(String message) { answers.add("error: " + message); }
            public void onCancel() { answers.add("cancel"); }
        };
    }

    @Test
    public void aFailedRequestReachesOnErrorWithTheServersMessage() throws Exception {
        // Sent without signing in, so the server answers with its error message.
        new FancyApi.FollowUser(context, 2, true).start(listener());
        assertEquals("error: login required", await());

        FancyApi.ApiRequest unknown = new FancyApi.ApiRequest(context);
        // A path the server does not know; its error names the path.
        unknown.url = "https://api.shop.example/v1/no/such/path";
        unknown.start(listener());
        assertEquals("error: not found: /v1/no/such/path", await());
    }

    @Test
    public void everyApiHostGoesToTheSettingsHost() throws Exception {
        // Each of the three hosts is sent to the server, which answers with three navigation
        // entries.
        for (String host : new String[] { "api.store.example", "api.storefront.example", "api.service.example" }) {
            FancyApi.ApiRequest request = new FancyApi.ApiRequest(context);
            request.url = "https://" + host + "/v1/contents/navigation";
            request.start(listener());
            assertEquals(3, ((FancyApi.ResponseMap) await()).getList("navigation").size());
        }
        HttpUrl image = HttpUrl.get("http://media.example/a.jpg");
        // A host outside the API is returned unchanged by resolve.
        assertEquals(image, ApiHost.resolve(image));
    }

    @Test
    public void aPagedRequestAsksTheNextPageWithTheLastCursor() throws Exception {
        final List<Long> cursorsAsked = new ArrayList<>();
        // createLoader records each cursor it is given, and keyOf turns each item's id into the
        // cursor for the next page.
        PagedFeed<Long> feed = new PagedFeed<Long>(context, 0, 0, "") {
            public FancyApi.PagedRequest<Long> createLoader(Context ctx, int type, int id, String param, Long next) {
                cursorsAsked.add(next);
                FancyApi.ThingFeed request = new FancyApi.ThingFeed(ctx);
                // Two items a page: the first load gets 105 and 104, so 104 becomes the cursor for
                // the second, which gets 103 and 102.
                request.configure(param, 2, next);
                return request;
            }

            public Long keyOf(FancyApi.ResponseMap item) {
                return item.getLong("id");
            }
        };
        PagedFeed.FeedListener loaded = new PagedFeed.FeedListener() {
            public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
                answers.add(newCount);
            }
        };
        // The listener adds newCount, so each await below returns once a load completes.
        feed.addListener(loaded);

        feed.load(true, null, null);
        await();
        // Runs only after the first page has arrived, so the cursor from its last item exists.
        feed.load(false, null, null);
        await();

        // The first load asks with no cursor; the second asks with the last key of the first page.
        assertEquals(Arrays.asList(null, 104L), cursorsAsked);
        List<Long> ids = new ArrayList<>();
        for (FancyApi.ResponseMap item : feed.items) ids.add(item.getLong("id"));
        assertEquals(Arrays.asList(105L, 104L, 103L, 102L), ids);
    }

    @Test
    public void theTimelineAndTrendingShowTheServersData() throws Exception {
        FeedLoader timeline = new FeedLoader(context, FeedLoader.FeedType.TIMELINE, 0, "", null);
        timeline.addListener(new PagedFeed.FeedListener() {
            public void onLoaded(PagedFeed<?> self, int oldCount, int newCount, boolean refresh, Object extra) {
                answers.add(newCount);
            }

            public void onError(PagedFeed<?> self, String message) {
                answers.add("error: " + message);
            }
        });
        timeline.load(true, null, null);
        // The timeline's first load brings five items, and the newest id comes first.
        assertEquals(5, await());
        assertEquals("105", timeline.items.get(0).getString("id"));

        new TrendingRequest(context).start(new FancyApi.PagedListener<Long>() {
            public void onResult(FancyApi.ResultList result, FancyApi.PageCursors<Long> cursors) { answers.add(result); }
            public void onError(String message) { answers.add("error: " + message); }
            public void onCancel() { answers.add("cancel"); }
        });
        List<String> shown = new ArrayList<>();
        // The types in the order the server returns them.
        for (FancyApi.ResponseMap item : (FancyApi.ResultList) await()) shown.add(item.getString("type"));
        assertEquals(Arrays.asList("search", "store", "thing"), shown);
    }
}
