/*
 * Builds a search-field header that sits above a scrollable list and slides by changing its own
 * negative top margin. Every edit to the field sends the field's full text to the keyword
 * listener. moveBy shifts the margin by a scroll delta, clamped between 0 (fully shown) and the
 * limit from computeTopLimit. reposition later snaps a partly hidden header fully in or out. The
 * height getters report the measured height, or the part still on screen, and 0 while the view is
 * not VISIBLE.
 */
package app.invite.contacts;

import app.data.UserParser;
import app.ui.util.ViewUtils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.extscroll.ExtendedScrollable;
import com.zallavia.app.widgets.extscroll.ScrollTopAttachable;

public class UserSearchHeader implements ScrollTopAttachable
{

    public static interface KeywordListener
    {
        void onKeywordChanged(String keyword);
    }

    public FancyEditText searchField;
    public View rootView;
    public KeywordListener listener;

    public UserSearchHeader(LayoutInflater inflater, KeywordListener listener)
    {
        this.listener = listener;

        rootView = inflater.inflate(2131493214, null);
        searchField = (FancyEditText)rootView.findViewById(R.id.user_search_keyword);

        searchField.setOnBackKeyListener(new FancyEditText.OnBackKeyListener() {
            @Override
            public boolean onBack() {
                searchField.clearFocus();
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reads the whole current text rather than the edited range, so an emptied field
                // reports an empty string. The listener field is read on each edit, so it must not
                // be null.
                final String username = searchField.getText().toString();

                UserSearchHeader.this.listener.onKeywordChanged(username);
            }
        });
    }

    public final int computeTopLimit(ExtendedScrollable scrollable)
    {
        // The limit is negative, and a margin of minus the height hides the header. While the list
        // shows its first row, the limit shrinks so the header never uncovers space above that
        // row. For example, height 120, first-row scroll 30 and top space 100 give max(-120 - 30 +
        // 100, -120) = -50.
        final int height = -rootView.getMeasuredHeight();
        if ((scrollable != null) && (scrollable.getFirstVisibleRow() == 0)) {
            return Math.max(height - scrollable.getFirstVisibleRowScrollY() + scrollable.getTopSpace(), height);
        }
        return height;
    }

    @Override
    public int getContentHeight()
    {
        if (rootView.getVisibility() == View.VISIBLE) {
            return rootView.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    public int getVisibleHeight()
    {
        if (rootView.getVisibility() == View.VISIBLE) {
            // The top margin is 0 or negative, so this is the part left on screen: height 120 at
            // margin -50 gives 70.
            return rootView.getMeasuredHeight() + ViewUtils.getTopMargin(rootView);
        }
        return 0;
    }


    @Override
    public void moveBy(ExtendedScrollable scrollable, int delta)
    {
        // Stops any running slide so it cannot overwrite the margin set below.
        rootView.clearAnimation();

        final int topMargin = ViewUtils.getTopMargin(rootView);

        final int maxPosition = computeTopLimit(scrollable);
        // Clamps into [limit, 0]: margin -20 with delta -60 and limit -120 gives -80, while margin
        // -20 with delta +40 stops at 0.
        final int position = Math.max(maxPosition, Math.min(0, delta + topMargin));

        if (position != topMargin) {
            ViewUtils.setTopMargin(rootView, position);
        }
    }

    private static final int SLIDE_MOTION_DURATION = 150;

    @Override
    public void reposition(ExtendedScrollable scrollable, boolean animate)
    {
        // This is the hidden amount as a positive number; 0 means the header is fully shown and
        // needs nothing.
        final int position = -ViewUtils.getTopMargin(rootView);
        if (position == 0) {
            return;
        }
        final int topLimit = computeTopLimit(scrollable);
        if (position == -topLimit) {
            // already at limit
            return;
        }
        // The margin is past the limit, for example after the limit shrank as the list reached its
        // top, so it snaps to the limit without animating.
        if (-position < topLimit) {
            ViewUtils.setTopMargin(rootView, topLimit);
            return;
        }
        // Snaps according to how much is hidden: at height 120, 50 hidden slides back to 0, and 70
        // hidden slides to the limit.
        if (position <= (rootView.getMeasuredHeight() / 2)) {
            // bring to visible
            if (animate) {
                UserParser.slideMarginAnimation(rootView, 0, new AccelerateInterpolator(), SLIDE_MOTION_DURATION, null);
            } else {
                ViewUtils.setTopMargin(rootView, 0);
            }
        } else {
            // hide
            final int position2 = computeTopLimit(scrollable);
            if (animate) {
                UserParser.slideMarginAnimation(rootView, position2, new AccelerateInterpolator(), SLIDE_MOTION_DURATION, null);
            } else {
                ViewUtils.setTopMargin(rootView, position2);
            }
        }
    }

    @Override
    public void fold(ExtendedScrollable scrollable)
    {
    }

    @Override
    public void expand(Runnable maxPaddingPosition)
    {
    }

    @Override
    public int getOverlapHeight()
    {
        return 0;
    }

    @Override
    public int getMinVisibleHeight()
    {
        return 0;
    }

}
