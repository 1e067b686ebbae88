/*
 * Supplies card views for at most the first ten items of a result list given through setThings,
 * each card being a ThingFeedView inside a card container. Views are reused through a
 * ThingViewHolder tag and rebound on each getView. Their menu actions go to the ItemMenuController
 * together with a FeedAdapter built from the same list. An optional ViewCreatedListener is told
 * about every bind.
 */
package com.zallavia.app.widgets;

import app.feed2.FeedAdapter;
import app.feed2.ItemMenuController;
import app.feed2.FeedSource;
import app.feed2.FeedLoader;
import app.core.common.api.Api;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedCardWrapperView;
import com.zallavia.app.widgets.feed.FeedView;

/**
 * 适配器，用于显示卡片风格的一个物品。
 *
 */
public class ThingCardListAdapter extends BaseAdapter implements FeedView.OnActionListener {
    
    /**
     * Called after every bind, for new and recycled views alike, with the inner feed view rather
     * than the card wrapper.
     */
    static public interface ViewCreatedListener {
        void onViewCreated(View view, Api.ResponseMap item);        
    }
    
    /**
     * Rebuilt on each setThings call and passed along with every menu action; it is null until the
     * first call.
     */
    public FeedSource mProvider;
    public Api.ResultList mThings;
    public Context mContext;
    public ItemMenuController mActionController;
    public int mCardWidth;
    public int mCardHeight;
    public ViewCreatedListener mViewCreatedListener = null;

    public ThingCardListAdapter(Context context, ItemMenuController actionController, int width, int height) {
        mContext = context;
        mActionController = actionController;
        mCardWidth = width;
        mCardHeight = height;
    }
    
    @Override
    public int getCount() {
        // The count is capped at ten, so a list of 25 shows 10 cards; before setThings it is 0.
        return mThings == null ? 0 : Math.min(10, mThings.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     
        mContext.getResources();
                
        View view;
        ThingViewHolder holder; 
        
        if (convertView == null) {
            
            ThingFeedView thing = new ThingFeedView(mContext,
                                                    4, 
                                                    true, 
                                                    1, 
                                                    false);
            
            FeedView card = (FeedView) FeedCardWrapperView.cardView(mContext, 
                                                                      thing, 
                                                                      mCardWidth,
                                                                      mCardHeight);
            // From Lollipop on, the card is treated as a FeedCardWrapperView with its elevation
            // set to zero; below that it is used as a plain View.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FeedCardWrapperView wrapper = (FeedCardWrapperView) card;
                view = wrapper;
                wrapper.setCardElevation(0);
            } else {
                view = (View) card;
            }
            
            holder = new ThingViewHolder();
            
            holder.feedView = thing;
            // The tag lets a recycled convertView find its inner feed view, which assumes every
            // convertView was built here.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ThingViewHolder) view.getTag();
        }
        
        // mThings is non-null here, because getCount returns 0 while it is null.
        Api.ResponseMap thing = mThings.get(position);
        
        ThingFeedView thingView = holder.feedView;
        thingView.setBorderVisible(false);
        thingView.setItem(thing);
        thingView.setItemIndex(position);
        // Actions come back to onAction, which forwards them to the menu controller.
        thingView.setOnActionListener(this);
        thingView.getMainImageView().setImageUrl((String)thing.get("image_url"));
        
        if (mViewCreatedListener != null)
            mViewCreatedListener.onViewCreated(thingView, thing);
        
        return view;
    }
    
    @Override
    public void onAction(BaseFeedView view, int action, float x, float y, Object tag) {
        // The cast holds for views built by getView, which registers this adapter only on
        // ThingFeedView instances.
        mActionController.onMenuAction(mProvider, (ThingFeedView)view, action);
    }

    /**
     * The same list becomes both the displayed items and the prefix of a new FeedAdapter, and the
     * list then refreshes.
     */
    public void setThings(FeedLoader.FeedType feedType, int feedId, String feedName, Api.ResultList prefix) {
        
        mProvider = new FeedAdapter(mContext, feedType, feedId, feedName, prefix);
        mThings = prefix;
        notifyDataSetChanged();
    }
    
    public void setViewCreatedListener(ViewCreatedListener listener) {
        mViewCreatedListener = listener;        
    }
    
    public static class ThingViewHolder {
        public ThingFeedView feedView;
    }
}
