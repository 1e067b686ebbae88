/*
 * Adapter that shows a list of things as fixed-size feed cards, at most ten of them. setThings
 * stores the list and wraps it in a ThingListProvider, and getView binds each recycled
 * ThingFeedView card to one thing. Each card reports its actions back to this adapter, which
 * forwards them with the current provider and list to the shared ThingActionController.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallavia.app.activities.thing.ThingActionController;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.data.ThingData;
import com.zallavia.app.data.ThingDataSource;
import com.zallavia.app.data.ThingListProvider;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedCardFactory;
import com.zallavia.app.widgets.feed.FeedCardHelper;

/**
 * Acts as the action listener for every card it binds, so all card actions arrive in onAction.
 */
public class ThingCardListAdatper extends BaseAdapter implements FeedCardHelper.OnActionListener {

    /**
     * Held in each card's tag so a recycled card reuses its feed view.
     */
    private static final class ViewHolder {

        public ThingFeedView feedView;
    }

    private Context mContext;
    private ThingActionController mActionController;
    private ThingActionController.Provider mProvider;

    private ThingData.ThingList mThings;
    private int mCardWidth;
    private int mCardHeight;

    public ThingCardListAdatper(Context context, ThingActionController actionController, int cardWidth, int cardHeight) {
        mContext = context;
        mActionController = actionController;
        mCardWidth = cardWidth;
        mCardHeight = cardHeight;
    }

    /**
     * Replaces the provider and the list together, so later actions always get the list that is on
     * screen; must be called before any card can appear.
     */
    public void setThings(ThingDataSource.ThingDataListener listener, int src, String id, ThingData.ThingList things) {
        mProvider = new ThingListProvider(mContext, listener, src, id, things);
        mThings = things;

        notifyDataSetChanged();
    }

    // Shows at most ten cards.
    @Override
    public int getCount() {
        // Before setThings the list is null and the count is 0. With 25 things this gives 10, and
        // with 3 it gives 3.
        return mThings == null ? 0 : Math.min(10, mThings.size());
    }

    @Override
    public Object getItem(int position) {
        // getView reads things from mThings directly, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mContext.getResources();

        // Builds a card only when there is no view to recycle; the holder goes in the tag so later
        // calls skip this branch.
        if (convertView == null) {

            ViewHolder viewHolder = new ViewHolder();
            ThingFeedView feedView = new ThingFeedView(mContext, 2, true, 1, false);
            viewHolder.feedView = feedView;
            
            convertView = FeedCardFactory.createCard(mContext, feedView, mCardWidth, mCardHeight);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Safe by position only because getCount never exceeds the list size.
        ThingData.Thing thing = mThings.get(position);

        ThingFeedView feedView = viewHolder.feedView;
        feedView.setBorderVisible(false);
        feedView.setItem(thing);
        feedView.setItemIndex(position);
        feedView.setOnActionListener(this);
        // The image comes from the thing's "image_url" field.
        feedView.getMainImageView().setImageUrl(thing.getString("image_url"));

        return convertView;
    }

    @Override
    public void onAction(final BaseFeedView source, int actionCode, float x, float y, Object args) {
        // The cast holds because this listener is only set on ThingFeedView cards in getView; the
        // provider and list are read at action time, not at bind time.
        mActionController.handleAction(mProvider, mThings, (ThingFeedView) source, actionCode);
    }
}
