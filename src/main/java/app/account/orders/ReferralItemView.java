/*
 * Shows one referral invitation as a row in a feed table. The constructor inflates the row layout
 * and caches its child views, and bindReferral fills them from a referral response map; setItem,
 * the feed entry point, only forwards to bindReferral with the host's activity. A referral with a
 * registrant is shown as registered, with the name and any email and, for user registrants with a
 * positive id, a link to their profile; one without a registrant is shown as pending.
 */
package app.account.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.widgets.feed.TableFeedView;

import java.text.DateFormat;
import java.util.Date;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.feed.FeedHost;
import app.feed.ProfileFragment;
import app.ui.util.ImageViewLoader;

public class ReferralItemView extends TableFeedView
{
    public TextView emailView;
    public TextView dateView;
    public TextView viaView;
    public TextView typeView;
    public TextView resendView;
    public ImageView typeIconView;

    /**
     * No attribute set is passed; the row uses the referral_history_item layout and its content
     * view gets an opaque white background.
     */
    public ReferralItemView(Context context, LayoutInflater inflater)
    {
        super(context, null, inflater, R.layout.referral_history_item);
        View contentView = this.getContentView();
        contentView.setBackgroundColor(0xffffffff);

        this.emailView = contentView.findViewById(R.id.referral_item_email);
        this.dateView = contentView.findViewById(R.id.referral_item_date);
        this.viaView = contentView.findViewById(R.id.referral_item_via);
        this.typeView = contentView.findViewById(R.id.referral_item_type);
        this.resendView = contentView.findViewById(R.id.referral_item_resend);
        this.typeIconView = contentView.findViewById(R.id.referral_item_type_icon);
    }

    @Override
    public void setItem(FeedHost feedHost, FancyApi.ResponseMap response, ImageViewLoader imageViewLoader)
    {
        this.bindReferral(feedHost.getActivity(), response);
    }

    public void bindReferral(final Activity activity, final FancyApi.ResponseMap referral)
    {
        // date_invited is parsed by UserParser.parseDate and shown in the default date style of
        // the default locale.
        Date date = UserParser.parseDate((String) referral.get("date_invited"));

        String dateStr = DateFormat.getDateInstance().format(date);
        this.dateView.setText(dateStr);

        String via = (String) referral.get("via");
        // Capitalizes the first letter, so "email" becomes "Email"; a null or empty via throws
        // inside the try and is shown unchanged.
        try
        {
            via = Character.toUpperCase(via.charAt(0)) + via.substring(1);
        }
        catch (Throwable throwable)
        {
            ;
        }
        this.viaView.setText(via);

        FancyApi.ResponseMap registrant = referral.getMap("registrant");
        String email = (String) referral.get("invitee_email");
        boolean expired = referral.getBoolean("key_expired");
        boolean usable = referral.getBoolean("is_usable");

        if (registrant != null)
        {
            if (email != null)
            {
                // A registrant with an invitee email shows as "fullname (email)"; without an email
                // only the full name is shown.
                email = (String) registrant.get("fullname") + " (" + email + ")";
                this.emailView.setText(email);
            }
            else
            {
                this.emailView.setText((String) registrant.get("fullname"));
            }

            this.emailView.setVisibility(View.VISIBLE);
            this.typeView.setText(R.string.referrals_registered);
            this.typeIconView.setImageResource(R.drawable.referrals_registered);

            final int registrantId = registrant.getInt("id");
            // Only registrants of type "user" with a positive id become clickable; the listener
            // reads the registrant again from referral at tap time and opens ProfileFragment with
            // user_id.
            if ("user".equals(registrant.get("type")) && registrantId > 0)
            {
                this.emailView.setBackgroundResource(R.drawable.bg_referrals_candidate);
                this.emailView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        FancyApi.ResponseMap registrant = referral.getMap("registrant");
                        if (registrant != null)
                        {
                            int id = registrant.getInt("id");
                            if ("user".equals(registrant.get("type")) && id > 0)
                            {
                                Intent intent = FancyWrapperActivity.newIntent(activity, ProfileFragment.class);
                                intent.putExtra("user_id", id);
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
            }
            else
            {
                // Background and listener are cleared explicitly so a view bound earlier to a
                // clickable registrant does not keep that state.
                this.emailView.setBackgroundResource(0);
                this.emailView.setOnClickListener(null);
            }
        }
        else
        {
            if (email != null)
            {
                this.emailView.setText(email);
            }
            else
            {
                this.emailView.setText("");
            }

            // INVISIBLE rather than GONE keeps the email line's space in the row even though its
            // text is set.
            this.emailView.setVisibility(View.INVISIBLE);
            this.emailView.setBackgroundResource(0);
            this.emailView.setOnClickListener(null);

            this.typeView.setText(R.string.referrals_pending);
            this.typeIconView.setImageResource(R.drawable.referrals_pending);
        }

        // The resend control is always hidden, and the row itself has no click action.
        this.resendView.setVisibility(View.GONE);

        this.setOnClickListener(null);

    }
}
