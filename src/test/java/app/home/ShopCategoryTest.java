/*
 * Drives the app from its launcher through home, the shop tab and a category entry, then checks
 * the category screen's cards. StartPath signs in during setUp, launches each intent the app
 * starts, waits on view text and is stopped in tearDown.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.start.StartPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop tab entry without children opens its category's feed of things from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopCategoryTest {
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

    @Test
    public void aCategoryEntryShowsItsThings() throws Exception {
        // Launching with no link starts the launcher screen, which starts home; nextStarted hands
        // back that intent so it can be launched in turn.
        start.launch(start.launcher(null));
        Activity home = start.launch(start.nextStarted());
        home.findViewById(R.id.navigation_shop).performClick();
        View browse = home.getWindow().getDecorView();
        StartPath.await(() -> StartPath.text(browse).contains("Bags"));
        ((View) StartPath.findText(browse, "Bags").getParent()).performClick();
        Activity category = start.launch(start.nextStarted());
        View root = category.getWindow().getDecorView();
        StartPath.await(() -> StartPath.cardTitles(root).contains("Canvas backpack"));
        // An exact match shows the category feed holds this one card only, not merely that the
        // card is among others.
        assertEquals("Canvas backpack\n", StartPath.cardTitles(root));
        assertTrue(StartPath.text(root).contains("Bags"));
    }


}
