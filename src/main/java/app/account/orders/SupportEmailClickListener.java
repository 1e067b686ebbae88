/*
 * Opens an email composer addressed to customer support, with a subject naming the page's order
 * when it has one.
 */
package app.account.orders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.data.OrderHelper;

public class SupportEmailClickListener implements View.OnClickListener {
    public final OrderDetailView page;

    public SupportEmailClickListener(OrderDetailView page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits matching apps to email handlers.
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "cs@store.example" });
        int orderId = OrderHelper.getOrderId(page.order);
        // An id of 0 or less gives the generic subject, e.g. order 1234 gives "Order Inquiry
        // #1234".
        if(orderId > 0) {
            i.putExtra(Intent.EXTRA_SUBJECT, "Order Inquiry #" + orderId);
        } else {
            i.putExtra(Intent.EXTRA_SUBJECT, "Order Inquiry");
        }

        // If no activity can be started, for example when no email app is installed, a toast is
        // shown instead.
        try {
            page.fragment.startActivity(i);
        } catch (Throwable t) {
            Toast.makeText(page.fragment.getContext(), "Failed to launch an email client", Toast.LENGTH_LONG).show();
        }
    }
}
