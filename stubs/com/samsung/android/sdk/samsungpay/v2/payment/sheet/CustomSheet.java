// Stand-in for the Samsung Pay SDK's payment sheet: its rows by id.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomSheet {
    private final Map<String, SheetControl> controls = new LinkedHashMap<>();

    public void addControl(SheetControl control) {
        controls.put(control.id, control);
    }

    public void updateControl(SheetControl control) {
        controls.put(control.id, control);
    }

    public SheetControl getSheetControl(String id) {
        return controls.get(id);
    }
}
