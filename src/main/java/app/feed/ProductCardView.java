/*
 * Card row for a store entry in a feed, showing a cover image, a seller logo or default avatar,
 * the brand name, a product count and a follow button. setItem binds the item, records its user id
 * in itemId, and ends by calling accept. accept is also the ItemCallback entry for follow-state
 * updates and applies only those whose user id matches itemId. Taps on the cover, logo and name
 * fire action 0; the follow button fires 2 when already following and 1 otherwise. reloadImages
 * and resetImages load or recycle both image views together.
 */
package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFollowButton;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.CardFeedView;
import com.zallavia.app.widgets.styled.StyledProperty;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.feed2.FlagUpdater;
import app.feed2.ItemCallback;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.ui.util.ImageViewLoader;

public class ProductCardView extends CardFeedView implements ItemCallback {
    public FancyImageView coverImage;
    public FrameLayout innerLayout;
    /**
     * User id of the bound store, used by accept to ignore updates for other items.
     */
    public int itemId;
    public FancyFollowButton followButton;
    public FancyTextView productCount;
    public FancyImageView sellerImage;
    public FancyTextView userName;

    public ProductCardView(Context context, int viewType, LayoutInflater inflater) {
        super(context, viewType, inflater, R.layout.product_card_feed_view);
        View view = getContentView();
        this.innerLayout = (FrameLayout) view.findViewById(R.id.card_inner_layout);
        this.coverImage = (FancyImageView) view.findViewById(R.id.product_card_feed_view_cover_image);
        this.sellerImage = (FancyImageView) view.findViewById(R.id.product_card_feed_view_user_image);
        this.userName = (FancyTextView) view.findViewById(R.id.product_card_feed_view_user_name);
        this.productCount = (FancyTextView) view.findViewById(R.id.product_card_feed_view_product_count);
        this.followButton = (FancyFollowButton) view.findViewById(R.id.product_card_feed_view_follow_btn);
    }

    @Override
    public void setItem(FeedHost host, final ResponseMap item, ImageViewLoader imageLoader) {
        Resources res = getResources();
        this.itemId = StoreItemHelper.getUserId(item);
        // The item goes to FlagUpdater.followingUpdater before accept reads its follow state.
        FlagUpdater.followingUpdater.update(item);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCardView.this.fireActionEvent(0, item);
            }
        };
        imageLoader.loadImage(this.coverImage, StoreItemHelper.getCoverImage(item));
        this.coverImage.setOnClickListener(onClick);
        String url = StoreItemHelper.getLogoImage(item);
        // A blank logo URL recycles the seller image in the loader and shows the default avatar
        // instead of loading anything.
        if (UserParser.isBlank(url)) {
            imageLoader.recycle(this.sellerImage);
            this.sellerImage.setImageResource(R.drawable.default_user_avatar);
        } else {
            imageLoader.loadImage(this.sellerImage, url);
        }
        this.sellerImage.setOnClickListener(onClick);
        this.userName.setText(StoreItemHelper.getBrandName(item));
        this.userName.setOnClickListener(onClick);
        // A null item counts as zero products. The count picks the plural form (for example, 1
        // selects the singular string) and is also passed twice as a format argument.
        int numProducts = item == null ? 0 : item.getInt("num_products");
        this.productCount.setText(res.getQuantityString(R.plurals.product_card_product_count, numProducts, new Object[]{Integer.valueOf(numProducts), Integer.valueOf(numProducts)}));
        // Runs after itemId is set from this same item, so the ids match and the follow button is
        // always bound here.
        accept(item);
    }

    @Override
    public void accept(final ResponseMap item) {
        int userId = StoreItemHelper.getUserId(item);
        // Only refresh when the update belongs to the item currently shown.
        if (this.itemId != userId) {
            return;
        }
        final boolean isFollowing = StoreItemHelper.isFollowing(item);
        // State 1 means following and 0 means not. isFollowing is captured when the button is
        // bound, so a tap acts on that state until accept runs again.
        this.followButton.setButtonState(isFollowing ? 1 : 0, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollowing) {
                    ProductCardView.this.fireActionEvent(2, item);
                } else {
                    ProductCardView.this.fireActionEvent(1, item);
                }
            }
        });
    }

    @Override
    public void reloadImages(ImageViewLoader imageLoader) {
        imageLoader.load(this.coverImage);
        imageLoader.load(this.sellerImage);
    }

    @Override
    public void resetImages(ImageViewLoader imageLoader) {
        imageLoader.recycle(this.coverImage);
        imageLoader.recycle(this.sellerImage);
    }

    /**
     * Changes only the inner layout's height and keeps its other layout params.
     */
    public void setFixedCardHeight(int height) {
        ViewGroup.LayoutParams p = this.innerLayout.getLayoutParams();
        p.height = height;
        this.innerLayout.setLayoutParams(p);
    }

    /**
     * Queues the cover download and, when the URL is not blank, the logo download for an item; it
     * needs no view instance.
     */
    public static void trackItemView(ResponseMap item) {
        ImageLoader.queueDownload(StoreItemHelper.getCoverImage(item));
        String imageUrl = StoreItemHelper.getLogoImage(item);
        if (!UserParser.isBlank(imageUrl)) {
            ImageLoader.queueDownload(imageUrl);
        }
    }

    public ImageView getCoverImageView() {
        return this.coverImage;
    }

    public ImageView getSellerImageView() {
        return this.sellerImage;
    }

    @Override
    public void setRoundedCorner(int dpSize) {
        // Only the two top corners of the cover are rounded; the follow button gets the same
        // radius on its bottom corners.
        StyledProperty border = new StyledProperty();
        border.border.cornerRadiusTopLeft = dpSize;
        border.border.cornerRadiusTopRight = dpSize;
        this.coverImage.setStyle(border);
        this.followButton.setBottomCorner(dpSize);
    }

    public void setFollowingButtonEnabled(boolean enabled) {
        this.followButton.setEnabled(enabled);
    }
}
