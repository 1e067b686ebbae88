/*
 * Displays one thing from the picks deck as a card with an image, title, price, user name, share
 * button and overlay. onInit inflates the layout and caches the image, share button and overlay
 * views, which bind, setEnabled and the overlay methods use, so onInit must have run first. bind
 * stores the thing and its index and passes share taps and long presses to a CardListener.
 * Starting a drag animates the card back to full scale and opacity and drives the overlay through
 * the overlayAlpha property.
 */
package com.zallavia.app.activities.picks;

import app.api.request.FancyApi;
import app.data.StoreItemHelper;
import app.data.UserParser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;

public class PicksCardView extends FancyFrameLayout {

    public FancyImageView imageView;
    public FancyFrameLayout overlay;
    public View shareButton;
    /**
     * The last animation started by setDragging, kept so a new drag can cancel it.
     */
    public Animator animator;
    /**
     * Only a change from false to true starts the scale-back animation.
     */
    public boolean dragging = false;
    public int thingIndex;
    public FancyApi.ResponseMap thing;

    public PicksCardView(Context context) {
        super(context, null);
    }

    public PicksCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What a card hands on: a tap on its share button and a long tap on the card. */
    public interface CardListener {
        void onShare(PicksCardView card);
        void onLongTap(PicksCardView card);
    }

    /** Shows a thing of the deck: its picture, name, price and the user who added it. */
    public void bind(int thingIndex, FancyApi.ResponseMap thing, final CardListener listener) {
        this.thingIndex = thingIndex;
        this.thing = thing;
        // With a null listener no handlers are set, so handlers from an earlier bind stay
        // attached.
        if (listener != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShare(PicksCardView.this);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongTap(PicksCardView.this);
                    // Returning true consumes the long press, so no regular click follows it.
                    return true;
                }
            });
        }
        imageView.setImageUrl(StoreItemHelper.getImageUrl(thing));
        ((FancyTextView) findViewById(R.id.picks_card_title)).setText(thing.getString("name"));
        // The price comes from the thing's first sale; with no sale the price text is set to null.
        FancyApi.ResponseMap sale = StoreItemHelper.getFirstSale(thing);
        ((FancyTextView) findViewById(R.id.picks_card_price)).setText(sale == null ? null : sale.getString("price"));
        ((FancyTextView) findViewById(R.id.picks_card_user_name)).setText(UserParser.getDisplayName(StoreItemHelper.getUser(thing)));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Returns early when the state is unchanged, so the overlay is reset to opaque only on a
        // real switch to enabled; disabling leaves its alpha as it was.
        if (isEnabled == isEnabled())
            return;

        super.setEnabled(isEnabled);

        overlay.setEnabled(isEnabled);
        if (isEnabled) {
            overlay.setAlpha(1.0f);
        }
    }

    @Override
    public void onInit(Context context, AttributeSet attrs) {
        super.onInit(context, attrs);
        LayoutInflater.from(context).inflate(2131493098, this, true);

        imageView = (FancyImageView) findViewById(R.id.picks_card_image);

        FancyTextView title = (FancyTextView) findViewById(R.id.picks_card_title);

        FancyTextView price = (FancyTextView) findViewById(R.id.picks_card_price);

        FancyTextView user_name = (FancyTextView) findViewById(R.id.picks_card_user_name);

        shareButton = findViewById(R.id.picks_card_share_btn);

        overlay = (FancyFrameLayout) findViewById(R.id.picks_card_overlay);

    }

    public FancyImageView getImageView() {
        return imageView;
    }

    public FancyApi.ResponseMap getThing() {
        return thing;
    }

    public int getThingIndex() {
        return thingIndex;
    }

    /**
     * @return the alpha of the overlay
     */
    public float getOverlayAlpha() {
        return overlay.getAlpha();
    }

    /**
     * @param alpha the alpha value to set if the card is disabled
     */
    public void setOverlayAlpha(float alpha) {
        // An enabled card keeps its overlay fully opaque whatever alpha is passed, so the drag
        // animation fades the overlay only on a disabled card.
        float t = isEnabled() ? 1f : alpha;
        overlay.setAlpha(t);
    }

    /**
     * @return the reference to the share button
     */
    public View getShareButton() {
        return shareButton;
    }

    /**
     * Set the card to the dragging state.
     * @param dragging true if the card is being dragged; false otherwise.
     */
    public void setDragging(boolean dragging) {
        // Only the start of a drag reacts: any running animation is cancelled, and a scaled card
        // animates over 250 ms back to scale 1 and alpha 1 while the overlay alpha heads to 0; a
        // card at scale 0.9 grows from 0.9 to 1.0 on both axes.
        if (!this.dragging && dragging) {
            cancelAnimator();
            if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
                animator = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, getScaleX(), 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, getScaleY(), 1.0f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, getAlpha(), 1.0f),
                        PropertyValuesHolder.ofFloat("overlayAlpha", getOverlayAlpha(), 0.0f));
                animator.setDuration(250);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }
        }
        this.dragging = dragging;
    }

    /**
     * Cancels the stored animator, if any.
     */
    public void cancelAnimator() {
        if (animator != null)
            animator.cancel();
    }

}
