// Stand-in for Google Pay's readiness request: the payment methods asked about.
package com.google.android.gms.wallet;

import java.util.ArrayList;

public final class IsReadyToPayRequest {
    /** The allowed payment methods, by number. */
    public ArrayList<Integer> allowedPaymentMethods;
}
