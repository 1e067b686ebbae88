/*
 * Implements the cart screen's CartHolder interface by keeping a final reference to the tab home
 * activity it is given.
 */
package app.home2;

import com.zallavia.app.activities.home.TabHomeActivity;
import com.zallavia.app.activities.payment.UnifiedCartActivity;

public class CartCallback implements UnifiedCartActivity.CartHolder {

    public final TabHomeActivity activity;

    public CartCallback(TabHomeActivity activity) {
        this.activity = activity;
    }
}
