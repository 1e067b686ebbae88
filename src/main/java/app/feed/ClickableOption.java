/*
 * A text span that, when tapped, forwards action code 9 and its stored response map to the owning
 * activity feed item view. Its colors go to the parent span, with null as the fourth argument.
 */
package app.feed;

import android.view.View;

import app.api.request.FancyApi.ResponseMap;
import app.ui.util.ClickableColorSpan;

public class ClickableOption extends ClickableColorSpan {
    public final ActivityFeedItemView owner;
    public final ResponseMap item;

    public ClickableOption(ActivityFeedItemView owner, int defaultNameColor, int pressedBgColor, int defaultLinkColor, ResponseMap item) {
        super(defaultNameColor, pressedBgColor, defaultLinkColor, null);
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View widget) {
        this.owner.fireActionEvent(9, this.item);
    }
}
