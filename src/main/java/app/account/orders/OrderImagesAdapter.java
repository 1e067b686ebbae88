/*
 * Item count and each item's image come from OrderHelper lookups on the single order map given at
 * construction. The list therefore covers only that order and never resizes on its own. Views are
 * built in code as square FancyImageViews. Binding loads the sale item's first image URL and sets
 * a left margin that spaces the items apart.
 */
package app.account.orders;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.api.request.FancyApi.ResponseMap;
import app.data.OrderHelper;
import app.data.SaleHelper;
import app.ui.util.ViewUtils;

import com.zallavia.app.widgets.FancyImageView;

/**
 * Adapter binding one image per sale item of an order.
 */
public final class OrderImagesAdapter extends RecyclerView.Adapter<OrderImagesAdapter.ImageViewHolder> {

    public final ResponseMap order;
    /**
     * Used as both width and height of every image view, in pixels as LayoutParams take them.
     */
    public final int imageWidth;
    public final int imageSpacing;

    public OrderImagesAdapter(final ResponseMap order, final int imageWidth, final int imageSpacing) {
        super();
        this.order = order;
        this.imageWidth = imageWidth;
        this.imageSpacing = imageSpacing;
    }

    @Override
    public int getItemCount() {
        return OrderHelper.getSaleItemCount(order);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        final ResponseMap item = OrderHelper.getSaleItem(order, position);
        final String imageUrl = SaleHelper.getFirstImageUrl(item);
        // Only items after the first get the spacing, so n items span n*imageWidth +
        // (n-1)*imageSpacing; e.g. three 100 px images with spacing 8 span 316 px.
        ViewUtils.setLeftMargin(holder.imageView, position > 0 ? imageSpacing : 0);

        if (imageUrl != null) {
            holder.imageView.setImageUrl(imageUrl);
        } else {
            // Clears any image left in a recycled holder whose earlier item had a URL.
            holder.imageView.reset();
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();

        final FancyImageView imageView = new FancyImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Opaque light grey shows wherever no image has been set.
        imageView.setBackgroundColor(0xfff9f9f9);
        return new ImageViewHolder(imageView);
    }


    /**
     * ViewHolder for {@link OrderImagesAdapter}.
     */
    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final FancyImageView imageView;

        public ImageViewHolder(final FancyImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
