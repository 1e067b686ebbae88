package app.account.orders;

/**
 * The signed-in user's orders: the order list of FeedListFragment (feed type 0), opened from the
 * menu and from an order notification.
 */
public class OrdersFragment extends FeedListFragment {
}
