/*
 * Renders one activity card in a feed. The card has a title image, a title line built from a
 * string pattern chosen by activity type, and a horizontal strip of up to 30 item images. The
 * constructor wires the views and one ImageStripAdapter, and setItem binds a ResponseMap each time
 * the card is reused. resetImages and reloadImages flip the adapter's paused flag so the strip
 * either releases or reloads its bitmaps. The static addTitleItems queues the same downloads
 * without needing a card, and clicks on the title or a strip image open a profile, an activity or
 * an item.
 */
package app.activity.feed;

import app.util.StringUtils;
import app.parser.ActivityParser;
import app.feed2.ItemMenuController;
import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;
import app.ui.util.ClickableColorSpan.SpanLinkMovementMethod;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.HorizontalListView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

public class ActivityFeedHolder
extends FeedCardBaseView  {
    
    
    public FancyImageView titleImage;
    public FancyTextView titleText;
    public HorizontalListView imageList;
    public ImageStripAdapter imageAdapter;
    
    
    public ActivityFeedHolder(Activity activity, int position, LayoutInflater inflater, ItemMenuController menuController) {
        super(activity, position, inflater, R.layout.activity_feed_row);
        View mainView = this.getContentView();
        
        titleImage = (FancyImageView) mainView.findViewById(R.id.activity_feed_title_image);
        titleText = (FancyTextView) mainView.findViewById(R.id.activity_feed_title_text);
        // Set once here because every later setItem reuses this text view and puts spans built
        // with clickListener into it.
        titleText.setMovementMethod(new SpanLinkMovementMethod());
        
        imageList = (HorizontalListView) mainView.findViewById(R.id.activity_feed_image_listview);

        // One adapter lives as long as the holder; setItem swaps its items rather than creating a
        // new adapter, so the strip keeps its cell views across rebinds.
        imageAdapter = new ImageStripAdapter(activity, menuController);
        imageList.setAdapter(imageAdapter);
    }
    
    /**
     * Queues the title image and every strip image of an activity map for download, even images
     * beyond the 30 the strip shows. It picks the user image or the store logo by the same type-1
     * test that setItem uses, and it needs no holder instance.
     */
    public static void addTitleItems(ResponseMap referenceItem) {
        ResponseMap target = ActivityParser.getTarget(referenceItem);
        boolean userTarget = ActivityParser.getTargetType(referenceItem) == 1;
        if(userTarget) {
            ImageLoader.queueDownload(UserParser.getImageUrlOrOriginal(target));
        } else {
            ImageLoader.queueDownload(StoreItemHelper.getLogoImage(target));
        }
        for(ResponseMap image : ActivityParser.getImages(referenceItem)) {
            ImageLoader.queueDownload(StoreItemHelper.getImageUrl(image));
        }
    }
    

    public HorizontalListView getListView() {
        return imageList;
    }
    
    /**
     * Undoes resetImages: it reloads the title and, only if the strip was paused, unpauses it and
     * notifies, so each visible cell is rebound through bindImage's loading branch. The paused
     * check makes a second call a no-op for the strip.
     */
    @Override
    public void reloadImages(ImageViewLoader imageViewLoader) {
        imageViewLoader.load(titleImage);
        if(imageAdapter != null) {
            if(imageAdapter.paused) {
                imageAdapter.paused = false;
                imageAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Releases the title bitmap and, if the strip is live, marks it paused and notifies, so
     * visible cells go through bindImage's recycle branch before a collection is requested.
     * Because of the paused check, repeated calls only recycle the title.
     */
    @Override
    public void resetImages(ImageViewLoader imageViewLoader) {
        imageViewLoader.recycle(titleImage);
        if(imageAdapter != null) {
            if(!imageAdapter.paused) {
                imageAdapter.paused = true;
                imageAdapter.notifyDataSetChanged();
                System.gc();
            }
        }
    }

    /**
     * Binds one activity map in three steps: title image, then title text, then strip. Target type
     * 1 is treated as a user target; every other type is treated as a store target.
     */
    @Override
    public void setItem(final FeedHost feedHost, final ResponseMap item, ImageViewLoader imageViewLoader) {
        final Resources resources = this.getResources();
        final ResponseMap target = ActivityParser.getTarget(item);
        final boolean userTarget = ActivityParser.getTargetType(item) == 1;
        
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener serves the title image and the primary-item spans, so both
                // lead to the same destination.
                if(userTarget) {
                    ActivityParser.openProfile(feedHost.getActivity(), target, titleImage);
                } else {
                    ActivityParser.openActivity(feedHost.getActivity(), target);
                }
            }
        };
        
        // title image clicking
        if(userTarget) {
            imageViewLoader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(target));
            // For user targets the URL chosen with the opposite preference is queued as well;
            // store targets get only their logo.
            ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(target));
        } else {
            imageViewLoader.loadImage(titleImage, StoreItemHelper.getLogoImage(target));
        }
        titleImage.setOnClickListener(clickListener);
        
        // title textview
        int titlePattern = 0;
        // Types 2 and 6 share one pattern, while 7, 8 and 9 each have their own. Any other type
        // leaves 0, which clears the title below, so a new type needs its own case here or its
        // card shows no title text.
        switch(ActivityParser.getActivityType(item)) {
        case 2:
        case 6:
            titlePattern = 2131755095;
            break;
        case 7:
            titlePattern = 2131755096;
            break;
        case 8:
            titlePattern = 2131755097;
            break;
        case 9:
            titlePattern = 2131755098;
        }
        if(titlePattern == 0) {
            titleText.setText(null);
        } else {
            // Placeholder 1 gets the primary items as text wired to clickListener, and placeholder
            // 2 gets the secondary items with no listener. The second call is handed builtString
            // itself, and that builder is what the view then shows.
            SpannableStringBuilder builtString = ViewUtils.replaceNumberedPlaceholder(
                        resources.getString(titlePattern),
                        1, buildItemsText(ActivityParser.getPrimaryItems(item), true, clickListener));
            ViewUtils.replaceNumberedPlaceholder(
                    builtString,
                    2, buildItemsText(ActivityParser.getSecondaryItems(item), false, null));
            titleText.setText(builtString);
        }
        
        // image strip
        ImageStripAdapter adapter = imageAdapter;
        ResultList images = ActivityParser.getImages(item);
        // The strip is rebound when the adapter has no list yet, when the new list differs by
        // equals, or when resetImages paused it. For example, rebinding the same card with the
        // same list after a pause only unpauses. The loader is refreshed on each rebind because
        // bindImage calls it in both branches.
        boolean newImages = adapter.items == null || !adapter.items.equals(images) ? true : false;
        if(newImages || adapter.paused) {
            adapter.items = images;
            adapter.imageLoader = imageViewLoader;
            adapter.paused = false;
            adapter.notifyDataSetChanged();
        }
        // Only a new list resets the scroll to the start; an unpause alone keeps the user's
        // position.
        if(newImages) {
            imageList.scrollTo(0);
        }
    }
    
    
    /**
     * Supplies the strip's cells. The holder writes items, imageLoader and paused directly, and
     * bindImage reads them whenever the list asks for a view, so imageLoader must be set before
     * the first visible bind.
     */
    public static class ImageStripAdapter
    extends BaseAdapter {
        
        public ResultList items;
        public final Activity activity;
        public Handler handler = new Handler();
        public int imageHeight;
        public int imageWidth;
        public ImageViewLoader imageLoader;
        public boolean paused = false;
        
        public ImageStripAdapter(Activity act, ItemMenuController menuController) {
            activity = act;
            // Width comes from a dimension resource, and height fills the strip.
            imageWidth = act.getResources().getDimensionPixelOffset(R.dimen.activity_inline_image_width);
            imageHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    
        public int
        getCount() {
            // At most 30 cells: a list of 45 images shows the first 30, and a null list gives an
            // empty strip.
            return items == null ? 0 : Math.min(30, items.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View
        getView(int position, View convertView, ViewGroup parent) {
            final Resources r = activity.getResources();
            View view;
            ImageHolder holder;
            // New cells are built in code as fixed-width, center-cropped images on a grey
            // background, with the holder kept in the tag so a recycled convertView skips this
            // setup.
            if(convertView == null) {
                FancyImageView image = new FancyImageView(activity);
                image.setBackgroundColor(0xFFBDC0C3);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageHeight);
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder = new ImageHolder();
                holder.image = image;
                image.setTag(holder);
                view = image;
            } else {
                view = convertView;
                holder = (ImageHolder) view.getTag();
            }
            bindImage(items.get(position), holder);
            return view;
        }
        
        private void bindImage(final ResponseMap item, final ImageHolder holder) {
            FancyImageView imageView = holder.image;
            
            // Paused cells release their bitmap instead of loading one and keep whatever click
            // listener they already had.
            if(paused) {
                imageLoader.recycle(imageView);
            } else {
                imageLoader.loadImage(imageView, StoreItemHelper.getImageUrl(item));
                
                // Cells move between positions, so a name set on an earlier click must not stay on
                // the item bound here.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setTransitionName(null);  // clear out the previous transition name
                }
                
                // A new listener on every bind captures this cell's current item and view, so a
                // recycled cell opens the item it now shows.
                imageView.setOnClickListener(new ImageClickListener(this, item, imageView));

            }
        }
        
        
        public static class ImageHolder {
            public FancyImageView image;
        }
        
        
        final class ImageClickListener
        implements View.OnClickListener {
            
            ImageClickListener(ImageStripAdapter adapter, ResponseMap item, FancyImageView imageView) {
                this.adapter = adapter;
                this.item = item;
                this.imageView = imageView;
            }
            
            final ResponseMap item;
            final FancyImageView imageView;
            final ImageStripAdapter adapter;
            
            @Override
            public void onClick(View v) {
                // On Lollipop and later the launch is posted 50 ms later on the adapter's handler
                // through TransitionRunnable; older versions start at once without a shared
                // element.
                Intent intent = ActivityParser.newThingIntent(adapter.activity, item, -1, null);
                
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    
                    adapter.handler.postDelayed(new TransitionRunnable(this, intent), 50);
                    
                } else {
                    adapter.activity.startActivity(intent);
                }
            }
            
            
            final class TransitionRunnable
            implements Runnable {
                
                TransitionRunnable(ImageClickListener listener, Intent intent) {
                    this.listener = listener;
                    this.intent = intent;
                }
                
                final ImageClickListener listener;
                final Intent intent;
                
                @Override
                public void run() {
                    // name the image so it can act as the shared element of the transition
                    String transitionName = StringUtils.newBuilder("thing_image_transition_").append(StoreItemHelper.getThingId(listener.item)).toString();
                    // For a thing id of 42 the name becomes thing_image_transition_42. The same
                    // string goes to makeSceneTransitionAnimation, which pairs this view with a
                    // view of that name in the opened screen.
                    listener.imageView.setTransitionName(transitionName);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(listener.adapter.activity, listener.imageView, transitionName);
                    
                    ContextCompat.startActivity(listener.adapter.activity, intent, options.toBundle());
                }
            }
            
        }
    }
    
}
