/*
 * Stacks PicksCardView children on a shared top edge, lets the user drag the front card (index 0
 * of cardViews) and, on release, either springs it back or flings it off-screen and drops it from
 * the list. onMeasure gives every card the same 4:5 size and sets cardTop, which onLayout reads.
 * animateCardStack then moves the remaining cards into a shrinking stack that rises above the
 * front card. It uses pendingAnimations and layoutPending to put off a new pass while animators
 * are still running. handleTouch, moveTopCard and resetTopCard share the gesture state
 * (downX/downY, activePointerId, dragging, velocityTracker) and report progress through
 * OnCardActionListener.
 */
package com.zallavia.app.activities.picks;

import app.api.request.FancyApi;
import app.picks.animation.CardAnimatorListener;
import app.picks.animation.CardSwipeTask;
import app.picks.animation.DeckSyncTask;
import app.picks.animation.DeckUpdateTask;
import fancy.app.core.ui.picks.SwipeEndListener;
import app.ui.util.DeviceUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

import java.util.ArrayList;

public class PicksDeckView extends ViewGroup {

    /**
     * Pixels per millisecond once scaled by density. At density 2 this is 4.8 px/ms. It sets how
     * long a displaced front card takes to return in animateCardStack, and it replaces an infinite
     * release speed.
     */
    public final static float flingSpeed = 2.4f * DeviceUtils.getDensity(); // pixels per millisecond
    /**
     * Floor for the release speed, so a very slow or NaN velocity still gives a finite fling
     * duration (distance / speed).
     */
    public final static float minFlingVelocity = 0.5f * DeviceUtils.getDensity(); // pixels per millisecond
    /**
     * onDragProgress receives a value clamped to [-1, 1], where the sign is the drag direction.
     * onTopCardChanged receives (-1, null) when the deck is empty. onSettled fires as soon as the
     * spring-back animation starts, not when it ends.
     */
    public static interface OnCardActionListener {
        public void onCardSwiped(int thingIndex, FancyApi.ResponseMap thing, boolean accepted);
        public void onCardDismissed(int thingIndex, FancyApi.ResponseMap thing, boolean accepted);
        public void onTopCardChanged(int thingIndex, FancyApi.ResponseMap thing);
        public void onDragProgress(float progressRatio);
        public void onSettled();
    }

    public OnCardActionListener cardActionListener;
    /**
     * Order is the stacking order: index 0 is the front card, which every getter, the touch code
     * and the animations treat as current. A successful swipe removes index 0.
     */
    public ArrayList<PicksCardView> cardViews;
    public float density;
    public int sidePadding;
    /**
     * Written by onMeasure and read by onLayout, so it is only valid after a measure pass.
     */
    public int cardTop;
    /**
     * Vertical room kept above the front card for the cards behind it. animateCardStack spreads
     * the stack's upward shift from this value.
     */
    public int stackOffset;
    public int maxCardHeight;
    public int minCardWidth;

    public VelocityTracker velocityTracker = null;
    /**
     * Gesture origin. It is moved to the current point when a drag begins, so drag offsets count
     * from there and the card does not jump by the touch slop.
     */
    public float downX;
    public float downY;
    /**
     * INVALID_POINTER_ID means no press on the front card is being tracked. ACTION_UP and
     * ACTION_CANCEL only spring the card back while this holds a real id.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Squared so it can be compared with a squared travel distance without taking a square root.
     */
    public int touchSlopSquared;
    public boolean dragging = false;
    /**
     * Number of card animators from the last animateCardStack pass that are not yet done. While it
     * is above zero, another pass only sets layoutPending.
     */
    public int pendingAnimations = 0;
    public boolean layoutPending = false;
    /** Set while the owner rebuilds the stack, so no layout pass is posted in between. */
    public boolean isUpdating = false;
    /** Takes the cards' share taps. */
    public PicksCardView.CardListener cardListener;

    public PicksDeckView(Context context) {
        super(context);
        init(context);
    }

    public PicksDeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // In the layout editor ViewConfiguration is not read, so touchSlopSquared stays 0.
        if (! isInEditMode()) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            final int touchSlop = configuration.getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;
        }
        cardViews = new ArrayList<PicksCardView>();
        sidePadding = context.getResources().getDimensionPixelSize(R.dimen.size_md);
        stackOffset = context.getResources().getDimensionPixelSize(R.dimen.size_md_half);
        // Used in onMeasure as a lower bound on the content-height term of the card height, not as
        // a width.
        minCardWidth = DeviceUtils.dpToPx(context, 240.0f);
        maxCardHeight = DeviceUtils.dpToPx(context, 640.0f);
        // Cards are rotated, flung and translated above cardTop by the stack animation, so drawing
        // outside this view's bounds must not be clipped.
        setClipChildren(false);
        setClipToPadding(false);
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    public int getCardCount() {
        return cardViews.size();
    }

    /**
     * Computed from this view's height rather than cardTop. The top is the larger of padding plus
     * stackOffset and the centred offset. Example: height 1000, card 600, padding 0, offset 16
     * gives max(16, 200) = 200, so the result is 500. With no cards it returns just that top.
     */
    public int getCenterOfCard() {
        int height = (cardViews.size() > 0 ? cardViews.get(0).getMeasuredHeight() :0);
        int y = Math.max(getPaddingTop()+stackOffset, (getHeight()-height)/2);
        if (cardViews.size() == 0) {
            return y;
        }
        return (cardViews.get(0).getMeasuredHeight()/2) + y;
    }

    public PicksCardView getCurrentCardView()
    {
        if (cardViews.size() == 0) return null;
        return cardViews.get(0);
    }

    public FancyImageView getCurrentImageView()
    {
        if (cardViews.size() == 0) return null;
        return cardViews.get(0).getImageView();
    }

    public FancyApi.ResponseMap getCurrentThing()
    {
        if (cardViews.size() == 0) return null;
        return cardViews.get(0).getThing();
    }

    public int getCurrentThingIndex()
    {
        if (cardViews.size() == 0) return -1;
        return cardViews.get(0).getThingIndex();
    }

    public OnCardActionListener getOnCardActionListener()
    {
        return cardActionListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns true only once a horizontal drag has started, or while one is moving, so child
        // views keep taps until then.
        return handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes, so the rest of the gesture is delivered here even when no child took
        // ACTION_DOWN.
        handleTouch(event);
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        // Every card gets the same frame, centred horizontally at cardTop. The visible stacking
        // comes only from translation and scale set by the animations.
        int width = right - left;

        int childTop = cardTop;
        for (PicksCardView view : cardViews) {
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int childLeft = (width - childWidth) / 2;
            view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Height left once padding and the stack's headroom are removed.
        int contentHeight = height - getPaddingTop() - getPaddingBottom() - stackOffset;

        // Example: 400x1000 view, sidePadding 16, stackOffset 8, no padding, 480 px minCardWidth.
        // contentHeight is 992 and the height is min(min(maxCardHeight, 960), max(480, 992)) =
        // 960. That makes the width 768, which exceeds 400 - 32 = 368, so the size becomes 368x460
        // and cardTop becomes (992 - 460) / 2 + 8 = 274.
        int minCardHeight = Math.min(
            Math.min(maxCardHeight, height - sidePadding*2 - stackOffset),
            Math.max(minCardWidth, contentHeight));
        int _cardWidth = (int)(0.8f * minCardHeight);
        int _cardHeight = minCardHeight;
        int maxCardWidth = width - sidePadding*2;
        // When the card is too wide for the view, width is capped and height recomputed so the 4:5
        // ratio still holds.
        if (_cardWidth > maxCardWidth) {
            _cardWidth = maxCardWidth;
            _cardHeight = (int)((float)_cardWidth / 0.8f);
        }
        cardTop = (contentHeight-_cardHeight)/2 + getPaddingTop() + stackOffset;

        int widthSpec = MeasureSpec.makeMeasureSpec(_cardWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(_cardHeight, MeasureSpec.EXACTLY);
        for (PicksCardView view : cardViews) {
            view.measure(widthSpec, heightSpec);
        }

        setMeasuredDimension(width, height);
    }

    public void setOnCardActionListener(OnCardActionListener l) {
        cardActionListener = l;
    }

    public void moveTopCard(float dx, float dy) {
        if (cardViews.size() == 0) return;

        PicksCardView view = cardViews.get(0);
        view.setTranslationX(dx);
        view.setTranslationY(dy);

        int halfScreenX = getWidth()/2;
        // Computed in integer arithmetic before conversion. |dx*dy| is capped at this value and
        // then scaled so the tilt never exceeds 30 degrees. Example: 400x800 view gives a radius
        // of 80000, and dx=100, dy=-50 gives 5000 * 30 / 80000 = 1.875 degrees. A purely
        // horizontal drag gives no tilt.
        float rotationRadius = getHeight()*halfScreenX/2;
        float rotation = Math.min(rotationRadius, Math.abs(dx*dy));
        // ratio is the slope of the card's diagonals. topLeft is true when the grab point lies
        // above the top-left to bottom-right diagonal, and topRight when it lies above the
        // top-right to bottom-left one. The zero checks avoid dividing by zero at the card's left
        // or right edge.
        float ratio = (float)view.getHeight() / view.getWidth();
        float cornerX1 = downX - view.getLeft();
        float cornerY1 = downY - view.getTop();
        boolean topLeft = (cornerX1 == 0 || cornerY1 / cornerX1 < ratio);
        boolean topRight = (view.getWidth() == cornerX1 || cornerY1 / (view.getWidth() - cornerX1) < ratio);
        // The tilt direction depends on the quadrant of the drag and which side of the matching
        // diagonal the card was grabbed. The result is then mirrored again for leftward drags
        // below.
        if ((dx > 0 && dy < 0 && topRight == false) ||
            (dx > 0 && dy > 0 && topLeft == false) ||
            (dx < 0 && dy < 0 && topLeft == false) ||
            (dx < 0 && dy > 0 && topRight == false)) {
            rotation = -rotation;
        }
        rotation = rotation * 30.0f / rotationRadius;
        // The pivot sits at the grab point, so the card turns around the finger.
        view.setPivotX(downX - view.getLeft());
        view.setPivotY(downY - view.getTop());
        if (dx > 0) {
            view.setRotation(rotation);
        } else {
            view.setRotation(-rotation);
        }

        // A fifth of the width. The next card's overlay fades from 1 to 0 as |dx| reaches it, and
        // progress saturates there. Example: width 500 gives 100, so dx=50 gives overlay 0.5 and
        // progress 0.5, while dx=-150 gives progress -1.
        float swipeThreshold = getWidth() / 5.0f;
        if (cardViews.size() > 1) {
            cardViews.get(1).setOverlayAlpha(1.0f - Math.min(swipeThreshold, Math.abs(dx)) / swipeThreshold);
        }
        if (cardActionListener != null) {
            if (dx > 0) {
                cardActionListener.onDragProgress(Math.min(swipeThreshold, dx)/swipeThreshold);
            } else {
                cardActionListener.onDragProgress(Math.max(-swipeThreshold, dx)/swipeThreshold);
            }
        }
    }

    public void resetTopCard() {
        if (cardViews.size() == 0) return;

        PicksCardView view = cardViews.get(0);
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();

        // Every property goes back to rest over 250 ms with overshoot, and the next card's overlay
        // returns to 1 at the same time.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, view.getScaleX(), 1.0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, view.getScaleY(), 1.0f);
        PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX, 0.0f);
        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY, 0.0f);
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, view.getRotation(), 0.0f);
        ObjectAnimator duration1 = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhTranslationX, pvhTranslationY, pvhRotation);
        duration1.setDuration(250);
        duration1.setInterpolator(new OvershootInterpolator());
        ObjectAnimator duration2 = null;
        if (cardViews.size() > 1) {
            PicksCardView nextView = cardViews.get(1);
            duration2 = ObjectAnimator.ofFloat(nextView, "overlayAlpha",
                new float[] { nextView.getOverlayAlpha(), 1.0f });
            duration2.setDuration(250);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        if (duration2 != null) {
            animatorSet.playTogether(duration1, duration2);
        } else {
            animatorSet.play(duration1);
        }
        animatorSet.start();

        if (cardActionListener != null) {
            cardActionListener.onSettled();
        }
    }

    /**
     * Static and driven through the passed view. It is reached only through calls from elsewhere,
     * for instance via the posted tasks.
     */
    public static void animateCardStack(final PicksDeckView view) {

        // Cleared first, then set again if animators are still running, so exactly one relayout
        // stays owed. It is only posted here once the count has drained through skipped dragged
        // cards.
        view.layoutPending = false;
        if (view.pendingAnimations > 0)
        {
            // we are pending animations
            view.layoutPending = true;
        }
        else
        {
            int count = view.cardViews.size();
            if (count == 0) {
                view.pendingAnimations = 0;
            } else {
                PicksCardView firstChild = view.cardViews.get(0);
                // Zero width means the cards have not been laid out yet, so the pass is retried
                // through a posted DeckUpdateTask and the listener is not called.
                if (firstChild.getWidth() == 0) {
                    view.pendingAnimations = 0;
                    view.post(new DeckUpdateTask(view));
                    return;
                }

                // One pending unit per card. Cards skipped because they are being dragged give
                // theirs back at once.
                view.pendingAnimations = count;
                float targetScale = 1.0f;
                float targetTop = 0.0f;
                long startDelay = 0l;
                int stackSize = count-1;
                // Scale ratio between neighbouring cards, chosen by how many cards sit behind the
                // front one, capped at three.
                float interScale = (new float[] { 1.0f, 0.8f, 0.8945f, 0.9285f })[Math.min(3,stackSize)];
                double c = 0.0f;
                // c = interScale + interScale^2 + ... + interScale^stackSize. The first upward
                // step is stackOffset / c, and each later step shrinks by interScale. Example: two
                // cards with stackOffset 16 give c = 0.8 and a step of 20, so the back card
                // targets -20 at scale 0.8.
                for (int i = 0; i < stackSize; i++) {
                    c += Math.pow(interScale, i+1);
                }
                float travelDistanceUnit;
                if (c == 0.0f) {
                    // avoid divide by zero. only happen when count = 1.
                    travelDistanceUnit = stackSize == 0 ? 0 : view.stackOffset/stackSize;
                } else {
                    travelDistanceUnit = (float)(((double)view.stackOffset)/c);
                }

                PicksCardView previousView = null;
                for (int i = 0; i < count; i++) {
                    final PicksCardView card = view.cardViews.get(i);
                    // A card still under the finger is not animated. If it held the last pending
                    // unit and a relayout is owed, a DeckSyncTask is posted.
                    if (card.dragging) {
                        view.pendingAnimations--;
                        if (view.pendingAnimations <= 0) {
                            view.pendingAnimations = 0;
                            if (view.layoutPending) {
                                view.post(new DeckSyncTask(view));
                            }
                        }
                    } else {
                        // Pivot at the top centre, so scaling pulls a card toward its top edge and
                        // the cards behind peek out above.
                        card.setPivotX(card.getWidth()/2);
                        card.setPivotY(0.0f);
                        card.setRotation(0.0f);

                        long duration;
                        // A card at the back that is not yet opaque is treated as new. It starts
                        // stackOffset higher at 0.8 scale and fades in over 500 ms.
                        if (i == stackSize && card.getAlpha() != 1.0f) {
                            // add new card at the end of the stack.
                            card.setTranslationY(-view.stackOffset);
                            card.setScaleX(0.8f);
                            card.setScaleY(0.8f);
                            duration = 500l;
                        } else if (i == 0 && card.getTranslationX() != 0.0f ) {
                            // dismissed top card, animate to normal position.
                            float a = card.getTranslationX();
                            float b = targetTop - card.getTranslationY();
                            float c2 = (float)Math.sqrt(a*a+b*b);
                            // Duration is distance over flingSpeed. Example: offset (300, 400) to
                            // top 0 is 500 px, which at 4.8 px/ms gives 104 ms.
                            duration = (int)(c2/flingSpeed);
                        } else {
                            duration = 180l; 
                        }
                        // Only the front card's overlay goes to 0, fully uncovering it. Every card
                        // behind goes back to 1.
                        boolean dim = i == 0;
                        float alpha = (i == 0) ? 0.0f : 1.0f;
                        PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, card.getTranslationX(), 0.0f);
                        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, card.getTranslationY(), targetTop);
                        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, card.getScaleX(), targetScale);
                        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, card.getScaleY(), targetScale);
                        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, card.getAlpha(), 1.0f);
                        ObjectAnimator animator;
                        // While the card in front is dragged, overlayAlpha is left out, so this
                        // card keeps the overlay value that moveTopCard is setting from the drag.
                        if (previousView != null && previousView.dragging) {
                            animator = ObjectAnimator.ofPropertyValuesHolder(card, pvhTranslationX, pvhTranslationY, pvhScaleX, pvhScaleY, pvhAlpha);
                        } else {
                            PropertyValuesHolder pvhAlpha2 = PropertyValuesHolder.ofFloat("overlayAlpha", card.getOverlayAlpha(), alpha);
                            animator = ObjectAnimator.ofPropertyValuesHolder(card, pvhTranslationX, pvhTranslationY, pvhScaleX, pvhScaleY, pvhAlpha, pvhAlpha2);
                        }
                        animator.setDuration(duration);
                        animator.setStartDelay(startDelay);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.addListener(new CardAnimatorListener(view, card, dim, targetTop, targetScale, alpha));
                        animator.start();
                    }

                    // Each step down the stack scales by interScale, rises by a shrinking amount
                    // and starts 40 ms after the previous card.
                    targetScale *= interScale;
                    targetTop -= travelDistanceUnit;
                    travelDistanceUnit *= interScale;
                    startDelay += 40l;
                    previousView = card;
                }
            }

            // Reported even for an empty deck, as (-1, null).
            if (view.cardActionListener != null) {
                if (count == 0) {
                    view.cardActionListener.onTopCardChanged(-1, null);
                } else {
                    PicksCardView firstChild = view.cardViews.get(0);
                    view.cardActionListener.onTopCardChanged(firstChild.getThingIndex(), firstChild.getThing());
                }
            }
        }
    }

    public boolean handleTouch(MotionEvent event) {
        // With no cards nothing is tracked, intercepted or consumed.
        if (cardViews.size() == 0) return false;

        float X = event.getX();
        float Y = event.getY();
        PicksCardView view = cardViews.get(0);

        // Before a drag starts, every event returns false except the move that begins the drag.
        if (!dragging)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN: {

                    // A press outside the front card only stops that card's running animator. A
                    // press inside records the origin and pointer for a possible drag.
                    if (X < view.getLeft() ||
                        X > view.getRight() ||
                        Y < view.getTop() ||
                        Y > view.getBottom()) {
                        if (cardViews.size() != 0) {
                            PicksCardView topView = cardViews.get(0);
                            topView.cancelAnimator();
                        }
                    } else {
                        activePointerId = event.getPointerId(0);
                        downX = X;
                        downY = Y;
                        dragging = false;
                        view.setDragging(dragging);
                    }
                } break;
                case MotionEvent.ACTION_POINTER_UP: 
                {
                    // do nothing
                } break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // Releasing a press that never became a drag still springs the card back and
                    // fires onSettled.
                    if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        resetTopCard();
                    }
                } break;
                case MotionEvent.ACTION_MOVE:
                {

                    int pointerIndex = event.findPointerIndex(activePointerId);
                    // -1 when no press on the card was recorded, so moves are ignored.
                    if (pointerIndex == -1) break;

                    float x = X - this.downX;
                    float y = Y - this.downY;
                    float dd = x*x+y*y;
                    if (dd > touchSlopSquared)
                    {
                        float absX = Math.abs(x);
                        float absY = Math.abs(y);
                        // Mostly vertical movement is left alone. Later moves are measured again
                        // from the same origin, so the drag can still start if they turn
                        // horizontal.
                        if (absX < absY) break;

                        downX = X;
                        downY = Y;
                        dragging = true;
                        view.setPivotX(X - view.getLeft());
                        view.setPivotY(downY - view.getTop());
                        view.setDragging(dragging);
                        // Offsets of zero clear any leftover translation and tilt and report zero
                        // progress before the first real move.
                        moveTopCard(0.0f, 0.0f);
                        // The tracker is obtained once, then cleared and reused at every drag
                        // start.
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        if (velocityTracker != null) {
                            velocityTracker.clear();
                            velocityTracker.addMovement(event);
                        }
                        cancelLongPress();
                        // Stops ancestors from taking over the gesture once the card is being
                        // dragged.
                        requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                } break;
            }
            return false;
        }

        // Currently tracking a drag of the top card
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP: {
                // do nothing
            } break;
            case MotionEvent.ACTION_UP: {
                // fall to cancel
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                dragging = false;
                view.setDragging(dragging);

                if (velocityTracker == null) {
                    resetTopCard();
                } else {
                    // Units of 1 give pixels per millisecond, the same unit as flingSpeed and
                    // minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1);
                    int swipeDistance = (int)(X - this.downX);
                    int swipeThreshold = getWidth()/5;
                    float velocityX = velocityTracker.getXVelocity(activePointerId);
                    float velocityY = velocityTracker.getYVelocity(activePointerId);
                    float velocity = (float)Math.sqrt(velocityX*velocityX + velocityY*velocityY);
                    float swipeVelocityThreshold = DeviceUtils.dpToPx(1.33f);
                    // A swipe is taken when the drag passes a fifth of the width without velocity
                    // pointing back, or when speed reaches 1.33 dp per ms in the drag's direction.
                    // Example: with width 500, a release at dx=120 and velocityX 0 swipes right,
                    // while dx=40 at 2 px/ms and density 2 (threshold 2.66) springs back.
                    if ((swipeDistance > swipeThreshold && velocityX >= 0) ||
                        (swipeDistance < -swipeThreshold && velocityX <= 0) ||
                        (velocity >= swipeVelocityThreshold && ((swipeDistance > 0 && velocityX > 0) || (swipeDistance < 0 && velocityX < 0)))) {

                        if (cardViews.size() != 0) {
                            PicksCardView swipeView = cardViews.get(0);
                            float currentX = swipeView.getTranslationX();
                            float currentY = swipeView.getTranslationY();
                            // The direction and slope come from the card's current offset, not the
                            // velocity, so the card leaves along the line from its rest position
                            // through where it was dropped.
                            boolean swipeRight = currentX > 0.0f;
                            float m = (currentY / currentX);
                            if (cardViews.size() != 0) {
                                PicksCardView dismissedView = cardViews.get(0);
                                dismissedView.cancelAnimator();
                                float x = dismissedView.getTranslationX();
                                float y = dismissedView.getTranslationY();
    
                                float targetX, targetY;
                                if (swipeRight) {
                                    // Target is the distance to the edge plus two card widths, so
                                    // the card ends well past the edge on its side.
                                    int distance = getWidth() - dismissedView.getRight();
                                    targetX = distance + dismissedView.getWidth()*2;
                                    targetY = targetX * m;
                                } else {
                                    int distance = dismissedView.getLeft();
                                    targetX = -(distance + dismissedView.getWidth() * 2);
                                    targetY = targetX * m;
                                }

                                float distanceX = x - targetX;
                                float distanceY = y - targetY;
                                float swipeDistance2 = (float)Math.sqrt(distanceX*distanceX + distanceY*distanceY);

                                float speed = velocity;
                                // A NaN or too-slow speed uses the floor, and an infinite one uses
                                // flingSpeed.
                                if (Float.isNaN(speed) || speed < minFlingVelocity) {
                                    speed = minFlingVelocity;
                                } else if (Float.isInfinite(speed)) {
                                    speed = flingSpeed;
                                }

                                ObjectAnimator duration1 = null;
                                PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, dismissedView.getScaleX(), 1.0f);
                                PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, dismissedView.getScaleY(), 1.0f);
                                PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x, targetX);
                                PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y, targetY);
                                duration1 = ObjectAnimator.ofPropertyValuesHolder(dismissedView, pvhScaleX, pvhScaleY, pvhTranslationX, pvhTranslationY);
                                // Linear motion lasting distance / speed ms. Example: 1000 px at 2
                                // px/ms gives 500 ms.
                                duration1.setDuration((int)(swipeDistance2 / speed));
                                duration1.setInterpolator(new LinearInterpolator());

                                ObjectAnimator duration2 = null;
                                // The next card's overlay fades to 0 over 250 ms, uncovering it
                                // while the front card flies off.
                                if (cardViews.size() > 1) {
                                    PicksCardView backView = cardViews.get(1);
                                    duration2 = ObjectAnimator.ofFloat(backView, "overlayAlpha",
                                        new float[] { backView.getOverlayAlpha(), 0.0f });
                                    duration2.setDuration(250);
                                }
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.addListener(new SwipeEndListener(this, dismissedView));
                                if (duration2 != null) {
                                    animatorSet.playTogether(duration1, duration2);
                                } else {
                                    animatorSet.play(duration1);
                                }
                                animatorSet.start();

                                // The card is dropped from cardViews right away, so the next card
                                // becomes the front for the getters and for later touches. The
                                // dismissed view is handed to SwipeEndListener and, 250 ms later,
                                // to CardSwipeTask.
                                postDelayed(new CardSwipeTask(this, dismissedView, swipeRight, true), 250l);
                                cardViews.remove(0);
                            } 
                        }
                    } else {
                        resetTopCard();
                    }
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                // Offsets are measured from the drag origin. Each move is consumed and fed to the
                // velocity tracker.
                moveTopCard(X-this.downX, Y-this.downY);
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                return true;
            }
        }
        return false;
    }

}
