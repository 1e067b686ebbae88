/*
 * Handles the activity result of a BamSDK card scan for an AddCardDialog. On success it copies the
 * scanned holder name, card number and expiry month and year into the dialog's overlay fields,
 * then schedules the keyboard to appear. Whatever the request or result code, it destroys and
 * clears the owner's bamSdk.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jumio.bam.BamCardInformation;
import com.jumio.bam.BamSDK;
import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.FancyEditText;

public class CardScanResultListener implements FancyActivity.ActivityResultListener {
    public final AddCardDialog owner;
    public CardScanResultListener(AddCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Never changes, so every result that reaches this listener is reported as handled, even
        // one with another request code.
        boolean handled = true;
        if (requestCode == BamSDK.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                BamCardInformation cardInformation = data.getParcelableExtra("com.jumio.bam.BamSDK.EXTRA_CARD_INFORMATION");
                View overlay = owner.dialog.getOverlayView();
                ((FancyEditText) overlay.findViewById(R.id.addcard_card_holdername)).setText(new String(cardInformation.getCardHolderName()));
                ((FancyEditText) overlay.findViewById(R.id.addcard_card_pan)).setText(new String(cardInformation.getCardNumber()));
                ((FancyEditText) overlay.findViewById(R.id.addcard_card_month)).setText(new String(cardInformation.getCardExpiryDateMonth()));
                ((FancyEditText) overlay.findViewById(R.id.addcard_card_year)).setText(new String(cardInformation.getCardExpiryDateYear()));
                // KeyboardShower runs 100 ms later on the calling thread's looper rather than at
                // once.
                Handler handler = new Handler();
                handler.postDelayed(new KeyboardShower(owner, overlay), 100);
                // Cleared only after each value has been copied into a new String for the fields.
                cardInformation.clear();
            }
        }
        if (null != owner.bamSdk) {
            owner.bamSdk.destroy();
        }
        owner.bamSdk = null;
        return handled;
    }
}
