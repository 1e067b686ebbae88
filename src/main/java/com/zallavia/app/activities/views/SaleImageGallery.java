package com.zallavia.app.activities.views;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.api.request.FancyApi;

import com.zallavia.app.widgets.FancyImageView;

/** A sale's images side by side, scrolled sideways; each is described by the sale's title. */
public class SaleImageGallery extends HorizontalScrollView {
    public SaleImageGallery(Context context, FancyApi.ResultList images, String title) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        int size = (int) (240 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; images != null && i < images.size(); i++) {
            FancyImageView image = new FancyImageView(context);
            image.setContentDescription(title);
            image.setImageUrl(images.get(i).getString("url"));
            row.addView(image, new LinearLayout.LayoutParams(size, size));
        }
        addView(row);
    }

    /** Lets go of the images when the screen closes. */
    public void release() {
        removeAllViews();
    }
}
