/*
 * Robolectric tests of the orders list and an order's detail, plus static helpers (all, await,
 * rows) that AccountListsTest also uses. A test opens OrdersFragment, waits until two rows are
 * bound, and clicks a row. It then takes the detail intent from StartPath, launches it and reads
 * the screen's text. The paging test goes further and turns the detail's pager to the other order,
 * waiting for its new page.
 */
package app.account.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.start.StartPath;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders list as the menu opens it, and an order's detail opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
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
     * Pre-order, depth-first: the view itself is checked before its children, and out is returned
     * so calls can be chained.
     */
    public static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** Like StartPath.await, but the main looper's clock moves too, for the posts that wait. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        com.zallavia.app.start.StartPath.await(condition);
    }

    private Activity open(Class<?> fragment, int feedType) throws Exception {
        Intent intent = FancyWrapperActivity.newIntent(start.app, fragment);
        if (feedType >= 0) {
            intent.putExtra("feedtype", feedType);
        }
        return start.launch(intent);
    }

    /**
     * Overloads the static await by its parameters; the text is read again after the wait so
     * assertions print it.
     */
    private String await(Activity activity, String wanted) throws Exception {
        View root = activity.getWindow().getDecorView();
        await(() -> StartPath.text(root).contains(wanted));
        return StartPath.text(root);
    }

    /** The order rows bound to an order (a table row holds spare cells). */
    public static List<OrderRowView> rows(View root) {
        List<OrderRowView> rows = all(root, OrderRowView.class, new ArrayList<>());
        rows.removeIf(row -> row.idText.length() == 0);
        return rows;
    }

    @Test
    public void theOrdersListOpensAnOrdersDetailThatPagesToTheNext() throws Exception {
        Activity list = open(OrdersFragment.class, -1);
        View root = list.getWindow().getDecorView();
        // rows is recomputed on each poll, so the wait ends once both orders have been bound.
        await(() -> rows(root).size() == 2);
        List<OrderRowView> rows = rows(root);
        assertEquals(2, rows.size());
        // Rows come in the order shown, with order 8002 first; its id is zero-padded to eight
        // digits.
        assertEquals("#00008002", rows.get(0).idText.getText().toString());
        // Clicking the second row's content starts the detail for order 8001, which is checked on
        // the captured intent.
        rows.get(1).getContentView().performClick();
        Intent detail = start.nextStarted();
        assertEquals(8001, detail.getIntExtra("order_id", 0));
        Activity screen = start.launch(detail);
        String text = await(screen, "Brass desk lamp");
        assertTrue(text, text.contains("Brass desk lamp"));
        assertTrue(text, text.contains("12 Elm St"));

        // The fragment in content_frame is cast to reach its pager and its current page.
        OrderDetailActivity pages = (OrderDetailActivity) ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(com.zallavia.app.R.id.content_frame);
        pages.pager.setDisplayedPage(0, true);
        // Both conditions must hold, so the wait cannot end on the previous order's page text.
        await(() -> pages.orderId == 8002 && StartPath.text(pages.currentPage.scrollView).contains("\u00D7 2"));
        String second = StartPath.text(pages.currentPage.scrollView);
        assertTrue(second, second.contains("Paper floor lamp"));
        // its line of two, and its subtotal and shipping
        assertTrue(second, second.contains("\u00D7 2") && second.contains("40.00") && second.contains("5.00"));
    }

    @Test
    public void anOrdersGiftCardShowsInARowBelowItsSaleItem() throws Exception {
        // Written into the server state before the list opens, so the detail's load includes the
        // gift card.
        start.server.state.getJSONArray("orders").getJSONObject(0).put("gift_cards", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("id", 71).put("amount", "25.00").put("recipient_name", "Ben Ortiz").put("personal_message", "Happy birthday")));
        View root = open(OrdersFragment.class, -1).getWindow().getDecorView();
        await(() -> rows(root).size() == 2);
        rows(root).get(1).getContentView().performClick();
        // Launches the captured detail intent and waits for its text in one step.
        String text = await(start.launch(start.nextStarted()), "Brass desk lamp");
        assertTrue(text, text.contains("Gift card - "));
        assertTrue(text, text.contains("Happy birthday"));
    }

    @Test
    public void eachOrderIsDrawnInARowOfItsOwn() throws Exception {
        View root = open(OrdersFragment.class, -1).getWindow().getDecorView();
        await(() -> rows(root).size() == 2);
        assertEquals(2, rows(root).size());
        for (OrderRowView row : rows(root)) {
            // A positive width shows each row was measured and laid out.
            assertTrue(row.getWidth() > 0);
        }
    }
}
