/*
 * Opens the home feed, scrolls it to a featured card found by its text and taps it, then checks
 * the collection or article page that opens. openCard launches the start screen and then the home
 * screen it starts, and each test reads only the page it returns. The third test edits the server
 * state before calling openCard, so the article is served without its authors and creation date.
 */
package app.feed.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home feed's collection and article cards, from the server's featured posts, open their pages. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedCardsTest {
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

    /** Opens home, scrolls its feed to the card showing text and taps it: the screen it opens. */
    private View openCard(String text) throws Exception {
        start.launch(start.launcher(null));
        Activity home = start.launch(start.nextStarted());
        // A known card shows once the feed's first page has loaded, so scrolling begins on a
        // filled list.
        StartPath.await(() -> StartPath.text(home.getWindow().getDecorView()).contains("Glass pendant lamp"));
        ListView list = home.findViewById(R.id.listview);
        // At most 30 scrolls of half a screen each; after every scroll, 100 ms of main-looper time
        // lets new rows bind before the next search.
        for (int i = 0; i < 30 && StartPath.findText(list, text) == null; i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View card = StartPath.findText(list, text);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        // The tap starts the card's page as a new activity, which is launched here so its content
        // can load.
        return start.launch(start.nextStarted()).getWindow().getDecorView();
    }

    @Test
    public void aCollectionCardOpensTheListWithItsThings() throws Exception {
        View page = openCard("Lumen picks");
        StartPath.await(() -> StartPath.cardTitles(page).startsWith("Brass desk lamp\n"));
        assertTrue(StartPath.cardTitles(page).startsWith("Brass desk lamp\n"));
        // The page's text must hold the collection's name, the "Items" label and its count of 3,
        // in that order and with these separators.
        assertTrue(StartPath.text(page).contains("Lumen picks\n\nItems\n3\n"));
        int[] at = new int[2];
        StartPath.card(page, "Brass desk lamp").getLocationInWindow(at);
        assertTrue(at[1] < page.getHeight()); // the first card shows without scrolling
        int[] bar = new int[2];
        View toolbar = page.findViewById(R.id.toolbar_container);
        toolbar.getLocationInWindow(bar);
        page.findViewById(R.id.list_title_text).getLocationInWindow(at);
        assertTrue(at[1] >= bar[1] + toolbar.getHeight()); // the list's name shows below the toolbar
    }

    @Test
    public void anArticleCardOpensTheArticle() throws Exception {
        View page = openCard("Light for reading");
        // The wait ends on one piece of the article's text, and another is asserted after it.
        StartPath.await(() -> StartPath.text(page).contains("Shop lamps"));
        assertTrue(StartPath.text(page).contains("Lamps that are kind to the eyes"));
    }

    @Test
    public void anArticleWithNoAuthorsAndNoDateStillShowsItsContent() throws Exception {
        JSONObject article = start.server.state.getJSONArray("articles").getJSONObject(0);
        // Both fields are removed from the first article in the server state before the home
        // screen loads, so the page receives the article without them.
        article.getJSONObject("options").remove("authors");
        article.remove("date_created");
        View page = openCard("Light for reading");
        WebView content = page.findViewById(R.id.article_content);
        // The article body goes into the WebView through loadDataWithBaseURL; the shadow keeps the
        // last such call, so its data holds the article's text.
        StartPath.await(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Three lamps we like for a reading corner."));
    }


}
