/*
 * A pager over three pages that already exist as children of the container: `instantiateItem`
 * looks each page up by id instead of inflating it, and `destroyItem` removes nothing, so all
 * pages stay in the layout. Each page's key is the view itself, so `isViewFromObject` matches by
 * identity.
 */
package app.tour.friends;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zallavia.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomePagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        // Fixed at three, matching the three ids that `instantiateItem` maps.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        if (arg0 == null) {
            Intrinsics.checkNotNullParameter(null, "arg0");
            throw null;
        } else if (arg1 != null) {
            // The key returned by `instantiateItem` is the page view, so reference equality is
            // enough.
            return arg0 == ((View) arg1);
        } else {
            Intrinsics.checkNotNullParameter(null, "arg1");
            throw null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container == null) {
            Intrinsics.checkNotNullParameter(null, "container");
            throw null;
        } else if (object == null) {
            Intrinsics.checkNotNullParameter(null, "object");
            throw null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container != null) {
            int i;
            if (position != 0) {
                if (position == 1) {
                    i = R.id.welcome_friends_twitter_page;
                } else {
                    // Positions outside 0–2 map to id 0; no view is found for it, and the not-null
                    // check below then throws.
                    i = position != 2 ? 0 : R.id.welcome_friends_contacts_page;
                }
            } else {
                i = R.id.welcome_friends_facebook_page;
            }
            View view = container.findViewById(i);
            Intrinsics.checkExpressionValueIsNotNull(view, "container.findViewById(resId)");
            return view;
        }
        Intrinsics.checkNotNullParameter(null, "container");
        throw null;
    }
}
