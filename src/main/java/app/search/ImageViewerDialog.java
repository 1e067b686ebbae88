/*
 * Full-screen viewer that pages through URLs and animates between a thumbnail rectangle and the
 * fitted image. A separate overlay ImageView carries the bitmap during transitions while its
 * margins and size are animated; the pager pages receive it afterwards. showImages stores urls,
 * position and listener and calls show, which runs onCreate to build the views, then creates one
 * page per URL; ImageShowListener picks the opening. Pages within one of the current position are
 * decoded through ImageLoader and others reset. A vertical drag moves the overlay and fades the
 * backdrop, closing or springing back on release.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyViewPager;
import com.zallavia.app.widgets.ZoomableImageView;

import app.api.request.ImageLoader;
import app.api.request.ImageLoader.ImageCallback;
import app.data.UserParser;
import app.ui.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageViewerDialog extends Dialog {
    /**
     * Rectangle in pixels relative to the overlay's parent, applied as left and top margins plus
     * width and height of the overlay's layout params.
     */
    public static class Bounds {
        public int left, top, width, height;
    }
    
    /**
     * Bitmap taken out of the current page when a vertical drag starts; passed to the open or
     * close animation on release and then cleared.
     */
    public Bitmap currentBitmap;
    /**
     * Black backdrop holding the pager; its alpha follows the drag distance and is faded during
     * opening and closing.
     */
    public FrameLayout container;
    /**
     * Overlay frame used only during transitions and drags; it is GONE whenever setFrameBitmap
     * receives null.
     */
    public ImageView image;
    /**
     * Page label at the bottom, shown only when there is more than one URL.
     */
    public TextView counter;
    public FancyViewPager pager;
    
    public Context context;
    
    public List<String> urls;
    /**
     * Index of the displayed page; the pager's onShow callback keeps it current.
     */
    public int position;
    public PageListener listener;
    /**
     * Thumbnail rectangle {left, top, right, bottom} in screen coordinates for the current page;
     * when null, closing fades only and does not zoom back.
     */
    public int[] sourceRect;
    
    /**
     * One page view per URL, created in showImages, indexed like urls.
     */
    public ZoomableImageView[] pages;
    /**
     * Pending decode callback per page; set to null when that decode completes or fails.
     */
    public PageLoadCallback[] loaders;
    
    /**
     * Minimum finger travel in pixels before a gesture is classified as paging or dragging.
     */
    public int touchSlop;
    public float touchStartX, touchStartY;
    /**
     * True from a down event until the gesture is classified or abandoned.
     */
    public boolean tracking = false;
    /**
     * True while a vertical drag is moving the overlay frame.
     */
    public boolean dragging = false;
    /**
     * Backdrop opacity from 0 to 1; the start of the next fade and the value tested against 0.8 on
     * release.
     */
    public float dragAlpha;
    
    /**
     * Callback for the synchronous decode in ImageShowListener; only the target size is used, so
     * the load and error hooks are empty. Holding the dialog through a WeakReference lets it be
     * collected while a decode is outstanding.
     */
    public static class PreviewLoadCallback extends ImageCallback {
        public final WeakReference<ImageViewerDialog> ownerRef;
        
        public PreviewLoadCallback(ImageViewerDialog owner) {
            ownerRef = new WeakReference<>(owner);
        }
        
        @Override
        public boolean usesRgb565() {
            return false;
        }
        
        @Override
        public Point getTargetSize(int loadedWidth, int loadedHeight) {
            // Returns null once the dialog has been garbage-collected.
            ImageViewerDialog owner = ownerRef.get();
            if (owner == null) {
                return null;
            }
            // The target size is computed from the dialog width and the display height together
            // with the loaded dimensions.
            return UserParser.scaleToFit(DeviceUtils.getDialogWidth(owner), 
                    DeviceUtils.getDisplayHeight(owner.getWindow().getWindowManager().getDefaultDisplay()), 
                loadedWidth, loadedHeight);
        }
        
        @Override
        public void onImageLoaded(Bitmap bitmap, String url, int width, int height) {
        }
        
        @Override
        public void onImageError(String error, String url) {
        }
    }
    
    /**
     * Decode callback for one pager page; on success it hands the bitmap to that page, and in
     * either outcome hides the spinner and clears the loaders slot.
     */
    public static class PageLoadCallback extends ImageCallback {
        public final WeakReference<ImageViewerDialog> ownerRef;
        public int page;
        
        public PageLoadCallback(ImageViewerDialog owner, int page) {
            ownerRef = new WeakReference<>(owner);
            this.page = page;
        }
        
        @Override
        public boolean usesRgb565() {
            return false;
        }
        
        @Override
        public Point getTargetSize(int loadedWidth, int loadedHeight) {
            ImageViewerDialog owner = ownerRef.get();
            if (owner == null) {
                return null;
            }
            return UserParser.scaleToFit(DeviceUtils.getDialogWidth(owner), 
                    DeviceUtils.getDisplayHeight(owner.getWindow().getWindowManager().getDefaultDisplay()), 
                loadedWidth, loadedHeight);
        }
        
        @Override
        public void onImageLoaded(Bitmap bitmap, String url, int width, int height) {
            ImageViewerDialog owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            // When this page is current and the overlay frame is showing, the page gets its bitmap
            // from the open animation's end handler, so this decode is recycled; otherwise the
            // page takes it, keeping its present spinner state.
            if (this.page != owner.position || owner.image.getVisibility() != View.VISIBLE) {
                owner.pages[this.page].setImageBitmap(bitmap, owner.pages[this.page].isSpinnerVisible());
            } else {
                bitmap.recycle();
            }
            owner.pages[this.page].setSpinnerVisible(false);
            // A null slot marks that no decode is pending for this page.
            owner.loaders[this.page] = null;
        }
        
        @Override
        public void onImageError(String error, String url) {
            ImageViewerDialog owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            owner.pages[this.page].setSpinnerVisible(false);
            owner.loaders[this.page] = null;
            Toast.makeText(owner.context, error, Toast.LENGTH_LONG).show();
        }
    }
    

    /**
     * Builds a full-screen, transparent, undimmed window; from API 19 the status bar is
     * translucent so content can extend under it. Touches outside do not cancel, so closing goes
     * through dismiss or the drag gesture.
     */
    public ImageViewerDialog(Context context) {
        super(context, R.style.FancyImageViewerDialog);
        this.context = context;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        WindowManager.LayoutParams params;
        final Window window = getWindow();
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.FadeInFancyDialogWindow);
        // The window stays transparent; the black comes from the container so that fading the
        // container fades the backdrop.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setCanceledOnTouchOutside(false);
    }
    
    /**
     * Caller hooks: getSourceRect gives a page's thumbnail rectangle on screen, setPageLoaded
     * reports whether the overlay frame holds the image, and canNavigate, when true after a zoom
     * back, adds a 200 ms fade of the whole layout before dismissal.
     */
    public static interface PageListener {
        int[] getSourceRect(int position);
        void setPageLoaded(int position, boolean loading);
        boolean canNavigate();
    }
    
    /**
     * A null URL removes any click handler from the view; otherwise an ImagePopupClickListener is
     * installed with a one-element URL array.
     */
    public static void bindOpenClick(Context context, FancyImageView view, String url) {
        if (url == null) {
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new ImagePopupClickListener(context, new String[]{url}, view));
        }
    }
    
    /**
     * Does nothing if the dialog is already showing. Pages and loaders are built after show()
     * because setPageViews needs the pager that onCreate creates.
     */
    public void showImages(String[] urls, int position, PageListener listener) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(urls));
        if (isShowing()) {
            return;
        }
        // urls and position must be set before show(), since show() runs onCreate, which reads
        // both for the counter.
        this.urls = list;
        this.position = position;
        this.listener = listener;
        
        setOnShowListener(new ImageShowListener(this, position));
        setOnDismissListener(new ImageDismissListener(this));
        show();
        
        this.pages = new ZoomableImageView[this.urls.size()];
        this.loaders = new PageLoadCallback[this.urls.size()];
        for (int i = 0; i < this.urls.size(); i++) {
            this.pages[i] = new ZoomableImageView(context);
            this.pages[i].setBackgroundColor(0xFF000000);
            this.loaders[i] = null;
        }
        
        // The pager receives the pages in URL order, so pager index and position coincide.
        pager.setPageViews(this.pages);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources res = context.getResources();
        int buttonSize = res.getDimensionPixelSize(R.dimen.fancy_dialog_button_size);
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(0);
        
        container = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // swallow every touch that reaches the backdrop
                return true;
            }
        };
        container.setBackgroundColor(0xFF000000);
        pager = new FancyViewPager(context);
        pager.setStretchAtEdge(true);
        pager.setOnPageChangeListener(new FancyViewPager.OnPageChangeListener() {
            @Override
            public void onPrepare(View view, int position) {
            }

            @Override
            public void onShow(View view, int position) {
                // Each page change updates position, the 1-based counter (index 2 of 5 reads as 3
                // of 5), queues the neighbouring decodes and refreshes the rectangle that closing
                // zooms back to.
                ImageViewerDialog.this.position = position;
                if (urls.size() > 1) {
                    counter.setText(context.getString(R.string.fancy_pager_label, position + 1, urls.size()));
                }
                loadAdjacentPages(ImageViewerDialog.this);
                if (listener != null) {
                    sourceRect = listener.getSourceRect(position);
                }
            }

            @Override
            public void onHide(View view, int position) {
            }
            
        });
        container.addView(pager, -1, -1);
        layout.addView(container, -1, -1);
        
        // The overlay starts hidden; every animation overwrites its margins and size before
        // showing it.
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonSize);
        // Top-left gravity makes leftMargin and topMargin act as absolute x and y inside the
        // layout, which is what the Bounds animations rely on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        layout.addView(image, params);
        
        counter = new TextView(context);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.fancy_text_size_smaller));
        counter.setTextColor(0xFFFFFFFF);
        counter.setGravity(Gravity.CENTER);
        counter.setBackgroundColor(0xCD000000);
        // A single image gets no counter; urls must be non-null here.
        if (urls.size() <= 1) {
            counter.setVisibility(View.GONE);
        } else {
            counter.setVisibility(View.VISIBLE);
            counter.setText(res.getString(R.string.fancy_pager_label, position + 1, urls.size()));
        }
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonSize);
        params.gravity = Gravity.BOTTOM;
        layout.addView(counter, params);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);

        setContentView(layout);
    }
    
    /**
     * Shows a bitmap in the overlay frame, or with null hides and empties it. On null the listener
     * hears false at once; with a bitmap it hears true from a posted runnable, which runs after
     * the frame has been made visible.
     */
    public final void setFrameBitmap(Bitmap bitmap) {
        // Before onCreate has built the views there is nothing to update.
        if (image == null) {
            return;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.setPageLoaded(this.position, false);
            }
            image.setVisibility(View.GONE);
        }
        image.setImageBitmap(bitmap);
        if (bitmap != null) {
            if (listener != null) {
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.setPageLoaded(position, true);
                    }
                });
            }
            image.setVisibility(View.VISIBLE);
        }
    }

    // Loads the current page and its neighbours, releases all other pages
    public static void loadAdjacentPages(ImageViewerDialog viewer) {
        for (int i = 0; i < viewer.pages.length; i++) {
            // The kept window is position-1 to position+1; e.g. position 0 of 5 pages keeps 0 and
            // 1 and resets 2, 3 and 4.
            if (i == viewer.position || i == viewer.position - 1 || i == viewer.position + 1) {
                // Pages that already hold a bitmap are skipped, so calling this on every page
                // change does not decode them again.
                if (viewer.pages[i].getImageBitmap() == null) {
                    // The current page is skipped while the overlay frame is visible, because the
                    // frame's bitmap goes to that page when the open animation ends.
                    if (i != viewer.position || viewer.image.getVisibility() != View.VISIBLE) {
                        // The spinner appears only for URLs the loader has not cached.
                        viewer.pages[i].setSpinnerVisible(!ImageLoader.isCached(viewer.urls.get(i)));
                        viewer.loaders[i] = new PageLoadCallback(viewer, i);
                        ImageLoader.queueDecode(viewer.urls.get(i), viewer.loaders[i], 1);
                    }
                }
            } else {
                viewer.pages[i].reset();
            }
        }
        System.gc();
    }
    
    /**
     * Classifies each gesture before the pager sees it: horizontal travel past touch slop leaves
     * it to the pager, vertical travel past slop starts a drag that moves the overlay and fades
     * the backdrop. On release below 0.8 opacity the viewer closes; otherwise it animates back
     * open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches pass straight through while the backdrop is hidden or the current page has no
        // bitmap, unless a drag is already in progress.
        if (!dragging && (container.getVisibility() != View.VISIBLE
                || pages[position].getImageBitmap() == null)) {
            return super.dispatchTouchEvent(event);
        }
        
        // paging and drag-to-close only work while the image is not zoomed in
        ZoomableImageView current = (ZoomableImageView)pager.getDisplayedView();
        // Swipes are allowed only near default zoom: with default 1.0, scale 1.05 gives 0.9975 and
        // enables them, while scale 1.1 gives 1.045 and disables them. A missing displayed view
        // disables them too.
        boolean enablePagerSwipe = current != null ? (current.getScale() * 0.95) <= current.zoomDefault() : false;
        pager.setSwipeEnabled(enablePagerSwipe);
        if (!enablePagerSwipe) {
            return super.dispatchTouchEvent(event);
        }
        
        boolean handled = false;
        int action = event.getAction();
        if (!dragging) {
            if (action == MotionEvent.ACTION_DOWN) {
                tracking = true;
                touchStartX = event.getX();
                touchStartY = event.getY();
            } else if (tracking) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (tracking) {
                        float deltaX = Math.abs(event.getX() - touchStartX);
                        // Horizontal travel is tested first, so a move crossing both slops at once
                        // counts as paging and ends tracking.
                        if (deltaX >= touchSlop) {
                            tracking = false;
                        } else {
                            float deltaY = Math.abs(event.getY() - touchStartY);
                            if (deltaY >= touchSlop) {
                                dragging = true;
                                // The page's bitmap is taken by popImageBitmap and shown in the
                                // overlay frame, so the frame rather than the pager follows the
                                // finger.
                                Bitmap bitmap = pages[position].popImageBitmap();
                                if (bitmap != null) {
                                    currentBitmap = bitmap;
                                    setFrameBitmap(bitmap);
                                    hideCounter();
                                }
                                dragImage(event.getY() - touchStartY);
                                // Turning this event into CANCEL makes the children, the pager
                                // included, abandon the gesture they had started.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                    }
                } else {
                    // Any other action while tracking, such as up or cancel, ends classification
                    // without a drag.
                    tracking = false;
                }
            }
        } else {
            // The offset is measured from the down position, so the frame tracks the finger's
            // total vertical travel.
            if (action == MotionEvent.ACTION_MOVE) {
                dragImage(event.getY() - touchStartY);
            } else {
                dragging = false;
                // With a 1000 px tall container, a 250 px drag gives opacity 0.75 and closes,
                // while 150 px gives 0.85 and springs back open.
                if (dragAlpha < 0.8) {
                    Bounds bounds = new Bounds();
                    // The frame's current margins and size become the animation's starting
                    // rectangle.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
                    bounds.left = params.leftMargin;
                    bounds.top = params.topMargin;
                    bounds.width = params.width;
                    bounds.height = params.height;
                    animateClose(currentBitmap, bounds);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
                    Bounds bounds = new Bounds();
                    bounds.left = params.leftMargin;
                    bounds.top = params.topMargin;
                    bounds.width = params.width;
                    bounds.height = params.height;
                    animateOpen(currentBitmap, bounds);
                }
                // The animation now holds the bitmap, so the field is cleared for the next drag.
                currentBitmap = null;
            }
            // While dragging, every event is consumed and none reach the pager.
            handled = true;
        }
        if (handled) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * Fades the counter out over 200 ms; fill-after keeps it transparent afterwards. Nothing
     * happens for a single image.
     */
    public final void hideCounter() {
        if (urls.size() <= 1) {
            return;
        }
        counter.setVisibility(View.VISIBLE);
        AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
        out.setInterpolator(new DecelerateInterpolator());
        out.setDuration(200);
        out.setFillAfter(true);
        counter.startAnimation(out);
    }
    
    /**
     * Largest rectangle with the bitmap's aspect ratio that fits the overlay's parent, centred;
     * returns null without a bitmap. For a 1080x1920 parent, a 2000x1000 bitmap fits by width as
     * 1080x540 at top 690, while a 1000x3000 bitmap would need 3240 high, so it fits by height as
     * 640x1920 at left 220.
     */
    public final Bounds computeFitBounds(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        View parent = ((View)image.getParent());
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int fitWidth = parentWidth;
        int fitHeight = parentWidth * bitmap.getHeight() / bitmap.getWidth();
        if (fitHeight > parentHeight) {
            fitHeight = parentHeight;
            fitWidth = parentHeight * bitmap.getWidth() / bitmap.getHeight();
        }
        Bounds bounds = new Bounds();
        bounds.left = (parentWidth - fitWidth) / 2;
        bounds.top = (parentHeight - fitHeight) / 2;
        bounds.width = fitWidth;
        bounds.height = fitHeight;
        return bounds;
    }
    
    /**
     * Places the frame at its fitted bounds shifted down by y and sets backdrop opacity to 1 - |y|
     * / container height via a zero-length fill-after animation; does nothing when no bitmap is
     * held.
     */
    public final void dragImage(float y) {
        Bounds bounds = computeFitBounds(currentBitmap);
        if (bounds == null) {
            return;
        }
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)image.getLayoutParams();
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top + (int)y;
        params.width = bounds.width;
        params.height = bounds.height;
        image.requestLayout();
        
        dragAlpha = Math.min(1.0f, 1.0f - Math.abs(y) / container.getHeight());
        AlphaAnimation anim = new AlphaAnimation(dragAlpha, dragAlpha);
        anim.setDuration(0);
        anim.setFillAfter(true);
        container.startAnimation(anim);
    }
    
    /**
     * Moves the overlay frame from bounds to the bitmap's fitted rectangle while fading the
     * backdrop from dragAlpha to opaque; used for the zoom from the thumbnail and for springing
     * back after a short drag. When the motion ends the bitmap goes into the current page,
     * neighbours are queued, the counter fades back in for several images, and the frame is
     * cleared.
     */
    public final void animateOpen(final Bitmap bitmap, final Bounds bounds) {
        counter.setVisibility(View.GONE);
        pages[position].setSpinnerVisible(false);
        container.setVisibility(View.VISIBLE);
        AlphaAnimation animIn = new AlphaAnimation(dragAlpha, 1.0f);
        animIn.setInterpolator(new DecelerateInterpolator());
        animIn.setDuration(250);
        animIn.setFillAfter(true);
        // Reset after animIn has captured the old value, so the fade still starts from the drag
        // opacity.
        dragAlpha = 1.0f;
        setFrameBitmap(bitmap);
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)image.getLayoutParams();
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        params.width = bounds.width;
        params.height = bounds.height;
        image.requestLayout();

        // Uses the parent's current size, so the layout must already be measured for the target to
        // be right.
        final Bounds fitBounds = computeFitBounds(bitmap);
        Animation animOut = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                int startLeft = fitBounds.left;
                int startTop = fitBounds.top;
                int endLeft = bounds.left;
                int endTop = bounds.top;
                int startWidth = fitBounds.width;
                int startHeight = fitBounds.height;
                int endWidth = bounds.width;
                int endHeight = bounds.height;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
                // At t=0 the frame sits at bounds and at t=1 at the fitted rectangle; e.g. bounds
                // left 100 and fitted left 0 give 50 at t=0.5.
                params.leftMargin = (int)(endLeft + ((startLeft - endLeft) * interpolatedTime));
                params.topMargin = (int)(endTop + ((startTop - endTop) * interpolatedTime));
                params.width = (int)(endWidth + ((startWidth - endWidth) * interpolatedTime));
                params.height = (int)(endHeight + ((startHeight - endHeight) * interpolatedTime));
                image.requestLayout();
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                pages[position].setSpinnerVisible(false);
                pages[position].setImageBitmap(bitmap);
                container.setVisibility(View.VISIBLE);
                loadAdjacentPages(ImageViewerDialog.this);
                if (urls.size() > 1) {
                    counter.setVisibility(View.VISIBLE);
                    AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
                    animIn.setInterpolator(new DecelerateInterpolator());
                    animIn.setDuration(200);
                    animIn.setFillAfter(true);
                    counter.startAnimation(animIn);
                }
                // Clearing the frame is posted, so it runs after this callback returns and the
                // page already holds the bitmap.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        setFrameBitmap(null);
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
        
        // The frame starts moving 50 ms after the backdrop fade begins and moves for 250 ms.
        animOut.setStartOffset(50);
        animOut.setDuration(250);
        animOut.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(animIn);
        image.startAnimation(animOut);
    }
    
    /**
     * Replaces the immediate dismissal with an animation: when a thumbnail rectangle exists the
     * page's bitmap is taken and zoomed back from its fitted bounds, otherwise only the backdrop
     * fades. The window itself is closed later by animateClose through super.dismiss.
     */
    @Override
    public void dismiss() {
        Bitmap bitmap = sourceRect != null ? pages[position].popImageBitmap() : null;
        hideCounter();
        animateClose(bitmap, computeFitBounds(bitmap));
    }
    
    /**
     * Fades the backdrop from dragAlpha to transparent and, given a bitmap, bounds and thumbnail
     * rectangle, moves the overlay frame from bounds to that rectangle at the same time. When the
     * fade ends the listener hears false and the dialog is really dismissed, after an extra 200 ms
     * layout fade if a zoom back ran and canNavigate is true.
     */
    public final void animateClose(Bitmap bitmap, Bounds bounds) {
        final View parent = ((View)image.getParent());
        // A frame without a parent has no views to animate, so the dialog closes at once.
        if (parent == null) {
            super.dismiss();
            return;
        }

        AlphaAnimation anim = new AlphaAnimation(dragAlpha, 0.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setStartOffset(50);
        anim.setDuration(250);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.setPageLoaded(position, false);
                }
                // Any missing piece or a false canNavigate skips the second fade; the dismissal is
                // posted so it runs after this callback returns.
                if (bitmap == null || bounds == null || sourceRect == null || listener == null 
                    || !listener.canNavigate()) {
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageViewerDialog.super.dismiss();
                        }
                    });
                } else {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setStartOffset(50);
                    anim.setDuration(200);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            image.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageViewerDialog.super.dismiss();
                                }
                            });
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    parent.startAnimation(anim);
                }
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        
        // Without a bitmap, bounds or thumbnail rectangle there is nothing to zoom to, so only the
        // fade runs and its end handler dismisses.
        if (bitmap == null || bounds == null || sourceRect == null) {
            parent.startAnimation(anim);
            return;
        }
        
        int[] parentOffset = new int[2];
        parent.getLocationOnScreen(parentOffset);
        // The screen rectangle is made parent-relative exactly as ImageShowListener does for the
        // opening.
        final int endLeft    = sourceRect[0] - parentOffset[0];
        final int endTop     = sourceRect[1] - parentOffset[1];
        final int endWidth   = sourceRect[2] - sourceRect[0];
        final int endHeight  = sourceRect[3] - sourceRect[1];

        // The bitmap moves into the frame and the page view is reset, so only the frame shows the
        // image while it shrinks.
        setFrameBitmap(bitmap);
        pages[position].reset();
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)image.getLayoutParams();
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        params.width = bounds.width;
        params.height = bounds.height;
        image.requestLayout();

        Animation anim2 = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                int startLeft = bounds.left;
                int startTop = bounds.top;
                int startWidth = bounds.width;
                int startHeight = bounds.height;
                
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
                // Linear from bounds at t=0 to the thumbnail rectangle at t=1; e.g. width 1080
                // toward 200 is 640 at t=0.5.
                params.leftMargin = startLeft + ((int)((endLeft - startLeft) * interpolatedTime));
                params.topMargin = (int)((endTop - startTop) * interpolatedTime + startTop);
                params.width = startWidth + ((int)((endWidth - startWidth) * interpolatedTime));
                params.height = (int)((endHeight - startHeight) * interpolatedTime + startHeight);
                image.requestLayout();
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        
        anim2.setDuration(250);
        anim2.setInterpolator(new DecelerateInterpolator());
        // Both start together; the frame motion has no start offset while the backdrop fade waits
        // 50 ms.
        container.startAnimation(anim);
        image.startAnimation(anim2);
    }
}
