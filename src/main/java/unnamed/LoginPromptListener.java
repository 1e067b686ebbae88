/*
 * Click listener that acts on a ThingDetailView's parent fragment only when
 * ActivityParser.isAvailable returns false for that fragment's activity. Id 1 then starts the
 * intent from ActivityParser.newLoginIntent, and id 0 opens GiftCardFragment inside
 * FancyWrapperActivity. When isAvailable returns true, a click does nothing.
 */
package unnamed;

import app.article.ThingDetailView;
import app.home.GiftCardFragment;

import app.parser.ActivityParser;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zallavia.app.common.FancyWrapperActivity;

public final class LoginPromptListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    public final Object target;

    public LoginPromptListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            if (!ActivityParser.isAvailable(((ThingDetailView) this.target).parent.getActivity())) {
                Fragment fragment = ((ThingDetailView) this.target).parent;
                fragment.startActivity(ActivityParser.newLoginIntent(fragment.getActivity()));
            }
            return;
        }
        if (!ActivityParser.isAvailable(((ThingDetailView) this.target).parent.getActivity())) {
            // For id 0 the gift card screen is wrapped in FancyWrapperActivity and launched
            // through the parent fragment, not through its activity.
            Intent newIntent = FancyWrapperActivity.newIntent(((ThingDetailView) this.target).parent.getActivity(), GiftCardFragment.class);
            ((ThingDetailView) this.target).parent.startActivity(newIntent);
        }
    }
}
