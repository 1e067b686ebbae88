// Stand-in for the Samsung Pay SDK's amounts row: named items and a total.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AmountBoxControl extends SheetControl {
    public final String currency;
    public final Map<String, Double> items = new LinkedHashMap<>();
    public final Map<String, String> titles = new LinkedHashMap<>();
    public double total;
    public String totalLabel;

    public AmountBoxControl(String id, String currency) {
        super(id);
        this.currency = currency;
    }

    /**
     * The extra argument is ignored here; the real control keeps it for display.
     */
    public void addItem(String id, String title, double value, String extra) {
        items.put(id, value);
        titles.put(id, title);
    }

    public boolean existItem(String id) {
        return items.containsKey(id);
    }

    public void removeItem(String id) {
        items.remove(id);
        titles.remove(id);
    }

    public void updateValue(String id, double value) {
        if (existItem(id)) {
            items.put(id, value);
        }
    }

    public void setAmountTotal(double total, String label) {
        this.total = total;
        this.totalLabel = label;
    }
}
