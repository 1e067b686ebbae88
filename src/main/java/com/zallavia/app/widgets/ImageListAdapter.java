/*
 * Adapter that shows a list of ImageUrlSet entries as thumbnail image views of a fixed height.
 * getView builds a styled FancyImageView once per recycled row, keeps it in a ViewHolder tag, and
 * loads only the thumbnail URL. setImages swaps the list and tells observers to refresh.
 */
package com.zallavia.app.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    public List<ImageUrlSet> mImages;
    public Context mContext;
    public int mItemHeight;
    public AdapterView mParent;
    
    public static class ImageUrlSet {
        public ImageUrlSet(String imageUrl, String thumbImageUrl) {
            this.imageUrl = imageUrl;
            this.thumbImageUrl = thumbImageUrl;
        }
        public String imageUrl;
        public String thumbImageUrl;
    }
    
    public static class ViewHolder {
        public FancyImageView imageView;
    }
    
    public ImageListAdapter(Context context, int itemHeight) {
        mContext = context;
        mItemHeight = itemHeight;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setImages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views are configured only here; recycled ones keep that setup and get just a new
        // URL.
        if (convertView == null) {
            FancyImageView imageView = new FancyImageView(mContext);
            convertView = imageView;
            imageView.setBackgroundColor(0xffe3e4e6);
            imageView.setHoverEnabled(true);
            imageView.setFadeInAnimation(250);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setWidthRatioPercent(100f);
            // Width 0 with a fixed height, which comes from the constructor's itemHeight.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, mItemHeight);
            imageView.setLayoutParams(lp);
            
            holder = new ViewHolder();
            holder.imageView = imageView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        ImageUrlSet urlSet = mImages.get(position);
        holder.imageView.setImageUrl(urlSet.thumbImageUrl);
        return convertView;
    }
    
    public void setImages(List<ImageUrlSet> images) {
        // The list is held by reference, so later changes to it need another notifyDataSetChanged
        // to show.
        mImages = images;
        notifyDataSetChanged();
    }

    public void setListView(AdapterView parent) {
        mParent = parent;
    }
}
