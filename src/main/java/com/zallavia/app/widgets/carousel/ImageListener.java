package com.zallavia.app.widgets.carousel;

import com.zallavia.app.widgets.FancyImageView;

/** Fills a carousel page's image view when the page is made. */
public interface ImageListener {
    void setImageForPosition(int position, FancyImageView view);
}
