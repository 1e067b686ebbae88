/*
 * Builds a top bar of card details from a layout, showing the card number in the typeface from
 * BamEnvironment.loadOcraFontTypeface. The expiry, holder name and sort-code lines start hidden.
 * Each of their setters sets the text, reveals the line and reapplies the bottom padding of the
 * sub-container. The number setter and the logo setter change only their own view.
 */
package jumio.bam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.jumio.bam.enums.CreditCardType;
import com.jumio.bam.environment.BamEnvironment;
import com.jumio.commons.utils.ScreenUtil;

public class CardInfoBar extends RelativeLayout
{
    public ImageView cardLogo;
    public LinearLayout subContainer;
    public TextView cardHolderName;
    public TextView cardNumber;
    public TextView expiry;
    public TextView sortCodeAndAccountNumber;


    public CardInfoBar(Context context)
    {
        super(context);

        // Inflating into this view must come first, since each findViewById below looks up
        // children that only exist after the layout is attached.
        RelativeLayout.inflate(getContext(), R.layout.bam_top_cc_data_bar, this);
        // Gives the bar a fixed id, so other code can look it up by that id.
        this.setId(R.id.topInfoBar);

        cardLogo = (ImageView) findViewById(R.id.bam_top_bar_cc_logo);
        subContainer = (LinearLayout) findViewById(R.id.bam_top_bar_sub_container);

        cardNumber = (TextView) findViewById(R.id.bam_top_bar_cc_number);
        cardNumber.setTypeface(BamEnvironment.loadOcraFontTypeface(context));
        expiry = (TextView) findViewById(R.id.bam_top_bar_cc_expiry);
        // The optional lines stay GONE and take no space until their setter is called.
        expiry.setVisibility(View.GONE);
        cardHolderName = (TextView) findViewById(R.id.bam_top_bar_cc_holder_name);
        cardHolderName.setVisibility(View.GONE);
        sortCodeAndAccountNumber = (TextView) findViewById(R.id.bam_top_bar_cc_sort_code_and_account_number);
        sortCodeAndAccountNumber.setVisibility(View.GONE);
    }

    /* Setter */

    public void setCardLogo(CreditCardType cardLogo, Resources res)
    {
        // Stays null for any card type without a case below, so the logo view is then cleared. A
        // null cardLogo makes the switch throw NullPointerException.
        Bitmap bmp = null;

        switch (cardLogo)
        {
            case VISA:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_visa);
                break;

            case MASTER_CARD:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_mastercard);
                break;

            case AMERICAN_EXPRESS:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_amex);
                break;

            case DINERS_CLUB:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_diners);
                break;

            case DISCOVER:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_discover);
                break;

            case CHINA_UNIONPAY:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_cup);
                break;

            case JCB:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bam_icon_jcb);
                break;
        }

        this.cardLogo.setImageBitmap(bmp);
    }

    public void setCardHolderName(CharSequence name)
    {
        this.cardHolderName.setText(name);
        this.cardHolderName.setVisibility(View.VISIBLE);
        // Reapplied after each reveal. The padding is fixed, so repeated calls give the same
        // result.
        adjustPadding();
    }

    public void setCreditCardNumber(CharSequence number)
    {
        // Unlike the other text setters, this leaves visibility and padding unchanged.
        this.cardNumber.setText(number);
    }

    public void setExpiryDate(CharSequence expiry)
    {
        this.expiry.setText(expiry);
        this.expiry.setVisibility(View.VISIBLE);
        adjustPadding();
    }

    public void setSortCodeAndAccountNumber(CharSequence sortCodeAndAccountNumber)
    {
        this.sortCodeAndAccountNumber.setText(sortCodeAndAccountNumber);
        this.sortCodeAndAccountNumber.setVisibility(View.VISIBLE);
        adjustPadding();
    }

    public final void adjustPadding()
    {
        // Converts 5 dp to pixels for the current screen, so the gap looks the same size across
        // densities.
        int padding = ScreenUtil.dpToPx(getContext(), 5);

        // Zeroes left, top and right padding, which replaces any padding set by the layout.
        subContainer.setPadding(0, 0, 0, padding);
    }
}
