/*
 * Runs the invite-friends screen. Its content stays hidden until a credit-summary request returns
 * the invite link, and the link is then carried by the Facebook, Twitter, email and SMS channels.
 * onStart sends that request once per fragment instance, and InviteLinkCallback fills inviteLink
 * and rootView. Each button click logs a tracking event before it acts.
 */
package app.invite.contacts;

import app.api.request.FancyApi;
import app.social.FacebookShare;
import app.ui.base.FancyFragment;
import app.ui.util.AppPreferences;
import app.ui.util.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyWrapperActivity;
import com.zallavia.app.network.NetworkData;

public class InviteFriendsFragment extends FancyFragment implements View.OnClickListener {

    public View rootView;
    /**
     * Null until InviteLinkCallback stores the link from the response.
     */
    public String inviteLink;
    public AppPreferences session;
    /**
     * Set on the first onStart so the link request is sent once per instance.
     */
    public boolean started = false;

    
    // --------------------------------------------------------------------------------------------------| Inherently Public

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.session = AppPreferences.getInstance(getActivity());
    }
    
    @Override
    public String getActionBarTitle(Resources res, Bundle arguments) {
        return res.getString(R.string.title_invite_friends);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_invite_friends, null);
        if (this.rootView == null) return null;
        
        // Hidden until InviteLinkCallback shows it after the link arrives.
        this.rootView.findViewById(R.id.scrollview).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.invite_btn_facebook).setOnClickListener(this);
        this.rootView.findViewById(R.id.invite_btn_twitter).setOnClickListener(this);
        this.rootView.findViewById(R.id.invite_btn_email).setOnClickListener(this);
        this.rootView.findViewById(R.id.invite_btn_sms).setOnClickListener(this);
        
        getActivity().getApplicationContext();
        return this.rootView;
    }

    @Override
    public void onClick(View view) {
        
        switch (view.getId()) {
        case R.id.invite_btn_facebook:
            NetworkData.trackEvent(getActivity(), "Begin Invite Friends", new String[] {"channel", "Facebook"});
            // Facebook shares the link directly, with no friend list.
            FacebookShare fb = new FacebookShare(getFancyActivity());
            fb.shareLink(inviteLink, "Join me on Brightshelf!");
            break;
            
        case R.id.invite_btn_twitter:
            NetworkData.trackEvent(getActivity(), "Begin Invite Friends", new String[] {"channel", "Twitter"});
            int userId = this.session.getUserId();
            String title = getString(R.string.title_twitter_lookup);
            Intent intent = FancyWrapperActivity.newIntent(getActivity(), FriendsFeedFragment.class);
            intent.putExtra("title", title);
            // Feed type 100 makes FriendsFeedFragment send invites on row clicks, and tw selects
            // Twitter.
            intent.putExtra("feedtype", 100);
            intent.putExtra("feedid", userId);
            intent.putExtra("feedparam", "tw");
            intent.putExtra("table_type", DeviceUtils.isTablet() ? 1 : 0);
            intent.putExtra("invite_link", inviteLink);
            startActivity(intent);
            break;
            
        case R.id.invite_btn_email:
            NetworkData.trackEvent(getActivity(), "Begin Invite Friends", new String[] {"channel", "Contacts"});
            // Email and SMS open the same contact screen, told apart by invite_type 0 or 1.
            startInviteActivity(getString(R.string.invite_address_book), 0);
            break;
            
        case R.id.invite_btn_sms:
            NetworkData.trackEvent(getActivity(), "Begin Invite Friends", new String[] {"channel", "SMS"});
            startInviteActivity(getString(R.string.invite_address_book), 1);
            break;
            
        default:
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            // The response goes to InviteLinkCallback, which checks isAdded before it touches any
            // views.
            new FancyApi.CreditSummary(getActivity()).start(new InviteLinkCallback(this));            
        }
    }

    /**
     * Passes the current inviteLink and puts mode in as invite_type.
     */
    public final void startInviteActivity(String title, int mode) {
        Intent intent = FancyWrapperActivity.newIntent(getActivity(), ContactInviteFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("invite_type", mode);
        intent.putExtra("invite_link", this.inviteLink);
        startActivity(intent);
    }
}
