/*
 * Opens the SMS app with a prefilled invite for one contact row. It marks the row as sent at once,
 * then shows the button as completed shortly after. The fragment's onActivityResult logs the
 * invite under request code 101.
 */
package app.invite.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;

import app.ui.util.AppPreferences;

public class SmsClickListener implements View.OnClickListener
{
    public final ContactInviteFragment.ContactAdapter adapter;
    public final long id;
    public final FancyFollowButton button;
    public final String phoneNumber;

    public SmsClickListener(ContactInviteFragment.ContactAdapter adapter, long id, FancyFollowButton button, String phoneNumber)
    {
        this.adapter = adapter;
        this.id = id;
        this.button = button;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v)
    {
        adapter.sentInvites.put(id, true);
        adapter.setFollowState(button, true, false);

        String phone = phoneNumber;
        AppPreferences pref = AppPreferences.getInstance(adapter.fragment.getActivity());
        // The message is the localized invite text with the user's name, then a space and the
        // fragment's inviteLink, which may be empty.
        String text = adapter.context.getString(R.string.invite_message, pref.getUsername()) + " " + adapter.fragment.inviteLink;

        // From KitKat on, a SENDTO intent with an smsto: URI is used, pinned to the default SMS
        // app when one is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(adapter.fragment.getActivity());
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            sendIntent.putExtra("sms_body", text);

            if(defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }

            adapter.fragment.startActivityForResult(sendIntent, 101);
        }
        else // Older versions open the messaging app with the address and body as extras.
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phone);
            smsIntent.putExtra("sms_body", text);
            adapter.fragment.startActivityForResult(smsIntent, 101);
        }

        // mark the invite as sent after a short delay
        button.postDelayed(new ResetButtonRunnable(this), 500l);
    }
}
