/*
 * Opens a StyledDialog on click using the host fragment's activity, a constant title string
 * resource and the stored message, with a dimension from the fragment's resources passed alongside
 * the message.
 */
package app.feed;

import android.view.View;

import com.zallavia.app.widgets.styled.StyledDialog;

public final class InfoClickListener implements View.OnClickListener {
   public final ProfileFragment activity;
   public final CharSequence message;

   public InfoClickListener(ProfileFragment host, CharSequence message) {
      this.activity = host;
      this.message = message;
   }

   @Override
   public final void onClick(View view) {
      StyledDialog dialog = new StyledDialog(this.activity.getActivity());
      dialog.setDialogTitle(2131756029);
      dialog.setMessage(this.message, this.activity.getResources().getDimensionPixelSize(2131165787));
      dialog.show();
   }
}
