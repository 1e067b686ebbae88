/*
 * Wraps a single ActionButton in a fragment; newInstance stores icon and caption resource ids in
 * the arguments, and onCreateView applies them to a new button.
 */
package com.zallavia.app.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.app.widgets.ActionButton;

public class ActionButtonFragment extends Fragment {

    ActionButton mButton;

    public static ActionButtonFragment newInstance(int iconResId, int captionResId) {
        Bundle args = new Bundle ();
        args.putInt("icon_res_id", iconResId);
        args.putInt("caption_res_id", captionResId);

        ActionButtonFragment f = new ActionButtonFragment();
        f.setArguments(args);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mButton = new ActionButton(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields -1 and an id of 0 is also rejected, so only positive ids are
            // applied and the button keeps its own defaults otherwise.
            int iconResId = args.getInt("icon_res_id", -1);
            if (iconResId > 0) {
                mButton.setIcon(iconResId);
            }
            int captionResId = args.getInt("caption_res_id", -1);
            if (captionResId > 0) {
                mButton.setCaption(captionResId);
            }
        }
        return mButton;
    }

    /**
     * Forwards to the button made in onCreateView, so it must be called only after the view
     * exists, while mButton is still null before that.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

}
