/*
 * Click listener whose ids 0 and 1 both cast target to a WelcomeUserAdapter.UserViewHolder and
 * pass it to the static toggleFollow. Any other id throws a NullPointerException on click.
 */
package unnamed;

import app.tour.friends.WelcomeUserAdapter;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which of the merged click actions this listener performs.
    public final int id;
    /**
     * For ids 0 and 1 this must be a WelcomeUserAdapter.UserViewHolder, or the cast in onClick
     * fails.
     */
    public final Object target;

    public ActionClickListener(int id, Object target) {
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
            WelcomeUserAdapter.UserViewHolder.toggleFollow((WelcomeUserAdapter.UserViewHolder) this.target);
            return;
        }
        WelcomeUserAdapter.UserViewHolder.toggleFollow((WelcomeUserAdapter.UserViewHolder) this.target);
    }
}
