/*
 * Opens a CVC help dialog when a touch lifts over the right-hand icon of the card's CVV field. The
 * touch is hit-tested against the icon, the current card brand picks the picture and text, and a
 * styled dialog is built in code and shown. The dialog's button hands control to
 * CvvFocusDialogListener.
 */
package app.search;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.styled.StyledDialog;

public class CvcHelpTouchListener implements View.OnTouchListener {
    public final AddCardDialog owner;

    public CvcHelpTouchListener(AddCardDialog owner) {
        this.owner = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of the compound drawables is the right-hand one. With no icon there is
            // nothing to hit, so the touch is ignored.
            final Drawable x = owner.cvvField.getCompoundDrawables()[2];
            if (x == null) 
                return false;
            Object[] a = new Object[] {event.getX(), v.getWidth(), x.getIntrinsicWidth(), v.getPaddingRight() };
            for (int i = 0, l = a.length; i < l; i++) {
                String s = "" + a[i];
            }
            // This hit test takes its width and padding from the touched view but the icon size
            // from cvvField. Right padding counts twice, which widens the zone. Example: width
            // 400, icon 48 and padding 16 give 400 - 48 - 32 = 320, so any lift at x ≥ 320 opens
            // the help.
            if (event.getX() >= v.getWidth() - x.getIntrinsicWidth() - v.getPaddingRight() * 2) {
                int cardType = owner.detectCardBrand(owner.getCardNumber());
                
                // Brand code 3 gets its own picture and description. Every other brand shares the
                // default pair.
                int drawable = cardType == 3 ? R.drawable.cvc_amex : R.drawable.cvc;
                int message = cardType == 3 ? R.string.cvc_description_amex : R.string.cvc_description;
                
                int padding = owner.activity.getResources().getDimensionPixelSize(R.dimen.dialog_padding_large);
                StyledDialog dialog = new StyledDialog(owner.activity);
                LinearLayout layout = new LinearLayout(owner.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                ImageView cvcImage = new ImageView(owner.activity);
                cvcImage.setImageResource(drawable);
                cvcImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The image has no bottom padding, so the text's top padding alone sets the gap
                // between the two.
                cvcImage.setPadding(padding, padding, padding, 0);
                TextView messageView = new TextView(owner.activity);
                messageView.setText(message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.activity.getResources().getDimensionPixelSize(R.dimen.dialog_subtitle_size));
                messageView.setTextColor(0xff585d66);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(padding, padding, padding, padding);
                layout.addView(cvcImage);
                layout.addView(messageView);
                dialog.setTitle("CVC");
                dialog.setDialogContentView(layout);
                dialog.setPositiveButton(R.string.instructions, new CvvFocusDialogListener(owner));
                dialog.show();
            }
        }
        // Returns false on every path, including after the dialog opens, so the touch is never
        // consumed and the field still gets the event.
        return false;
    }
}
