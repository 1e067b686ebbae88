/*
 * Holds the ExpressCheckoutView that registers it as its OptionAdapter's listener.
 */
package app.cart;

import app.article.OptionAdapter;

public class ExpressOptionsListener implements OptionAdapter.OptionListener {
    public final ExpressCheckoutView owner;

    public ExpressOptionsListener(ExpressCheckoutView view) {
        owner = view;
    }
}
