package com.zallavia.app.util;

import com.zallavia.app.widgets.NicerProgressDialog;

/** A checkout screen that AddressChooser hands the chosen shipping address to. */
public interface CheckoutListener {
    /** Loads the cart again for the address with that id. */
    void reloadCart(int addressId, NicerProgressDialog progressDialog);

    /** The chooser closed without an address. */
    void finishIfNoCart();
}
