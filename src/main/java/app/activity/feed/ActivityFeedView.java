/*
 * Fills one activity-feed card with the actor's avatar, a title naming what they acted on, an
 * embedded thing card for the target object, the actor's comment with its links rewritten, and an
 * inline comment box. The constructor looks up the child views once and wires the comment box to
 * its edit text and button. setItem then fills those views from a ResponseMap, reading the actor,
 * the first primary item and the target through NavigationHelper. trackItem queues the same three
 * images for download ahead of binding. reloadImages and resetImages load or recycle both image
 * views and forward the call to the embedded thing view.
 */
package app.activity.feed;

import app.api.request.ImageLoader;
import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.feed2.CommentBox;
import app.feed2.FeedAdapter;
import app.feed2.ItemMenuController;
import app.feed2.OpenMainClickListener;
import app.feed2.OpenProfileClickListener;
import app.ui.util.ClickableColorSpan;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.R;
import com.zallavia.app.activities.thingfeed.ThingFeedView;
import com.zallavia.app.widgets.FancyEditText;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.BaseFeedView;
import com.zallavia.app.widgets.feed.FeedView;

import java.util.HashMap;

import a.g.a.b.d.l.u.NavigationHelper;

public class ActivityFeedView extends FeedCardBaseView {
    public FancyImageView titleImage;
    public FancyTextView titleText;
    public FancyImageView commentImage;
    public FancyTextView commentUserText;
    public FancyTextView commentUserName;
    public FancyTextView commentText;
    public FancyEditText commentEditText;
    public FancyTextView commentButton;
    /**
     * Receives menu actions raised by the embedded thing view, together with the FeedAdapter built
     * for the current item.
     */
    public ItemMenuController listener;
    public ThingFeedView thingFeedView;
    public CommentBox commentHelper;
    
    public ActivityFeedView(Activity activity, int layoutId, LayoutInflater inflater, ItemMenuController itemClickListener) {
        // The caller's layoutId goes where the base constructor takes a view type, and the fixed
        // resource id fills its content-layout slot, whose views getContentView returns below.
        super(activity, layoutId, inflater, 2131492903);
        
        View root = getContentView();
        
        titleImage = (FancyImageView) root.findViewById(R.id.activity_feed_title_image);
        titleText = (FancyTextView) root.findViewById(R.id.activity_feed_title_text);
        // A link movement method lets the ClickableColorSpan that buildItemsText puts in the title
        // react to taps.
        titleText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        commentImage = (FancyImageView) root.findViewById(R.id.activity_feed_comment_image);
        commentUserText = (FancyTextView) root.findViewById(R.id.activity_feed_comment_user_text);
        commentUserName = (FancyTextView) root.findViewById(R.id.activity_feed_comment_user_name);
        commentText = (FancyTextView) root.findViewById(R.id.activity_feed_comment_text);
        // Set here as a starting state; setItem keeps, replaces or clears it for each item
        // depending on whether the comment has clickable links.
        commentText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        commentEditText = (FancyEditText) root.findViewById(R.id.activity_feed_comment_edittext);
        commentButton = (FancyTextView) root.findViewById(R.id.activity_feed_comment_btn);
        this.thingFeedView = (ThingFeedView) root.findViewById(R.id.activity_feed_thing_feed_view);
        
        this.listener = itemClickListener;

        // The comment box is bound to its input views once; setItem only retargets it for each
        // item.
        commentHelper = new CommentBox() {};
        commentHelper.setCommentFields(commentEditText, commentButton);
    }
    
    /**
     * Prefetches the images setItem will show, using the same actor, first-primary-item and target
     * lookups; a null objectMap skips the target lookup instead of reading "target" from it.
     */
    public static void trackItem(ResponseMap objectMap) {
        ResponseMap imageMap = NavigationHelper.getActor(objectMap);
        ResponseMap activityMap = NavigationHelper.getFirstPrimaryItem(objectMap);
        // The raw "target" entry is passed through NavigationHelper.getTarget before use, matching
        // setItem.
        ResponseMap targetObjectMap = objectMap==null?null:NavigationHelper.getTarget(objectMap.getMap("target"));
        ImageLoader.queueDownload(StoreItemHelper.getImageUrl(activityMap));
        ImageLoader.queueDownload(imageMap==null?null:(String)imageMap.get("image_url"));
        ImageLoader.queueDownload(StoreItemHelper.getImageUrl(targetObjectMap));
    }
    
    @Override
    public void reloadImages(ImageViewLoader imageLoader) {
        imageLoader.load(titleImage);
        imageLoader.load(commentImage);
        thingFeedView.reloadImages(imageLoader);
    }
    
    @Override
    public void resetImages(ImageViewLoader imageLoader) {
        imageLoader.recycle(titleImage);
        imageLoader.recycle(commentImage);
        thingFeedView.resetImages(imageLoader);
    }
    
    @Override
    public void setItem(FeedHost host, ResponseMap objectMap, ImageViewLoader imageLoader) {
        Resources resources = this.getResources();
        final Activity activity = host.getActivity();
        final ResponseMap imageMap = NavigationHelper.getActor(objectMap);
        final HashMap<String, Object> activityMap = NavigationHelper.getFirstPrimaryItem(objectMap);
        final ResponseMap targetObjectMap = objectMap==null?null:NavigationHelper.getTarget(objectMap.getMap("target"));
        
        // Shared by the title image and the clickable name span in the title, so both open the
        // actor's profile.
        final View.OnClickListener titleTextClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NavigationHelper.openProfileOnClick(activity, imageMap, titleImage);
            }
        };
        
        // The view loads the URL from getImageUrlOrOriginal, while a separate download is queued
        // for getOriginalOrImageUrl, so both helpers' URLs are requested.
        imageLoader.loadImage(titleImage, UserParser.getImageUrlOrOriginal(imageMap));
        titleImage.setOnClickListener(titleTextClickListener);
        
        ImageLoader.queueDownload(UserParser.getOriginalOrImageUrl(imageMap));
        
        // Only feed types 3 and 10 pick a title template. Any other type leaves stringResId at 0,
        // and the title is cleared rather than keeping the previous item's text.
        int stringResId = 0;
        switch (NavigationHelper.getType(objectMap)) {
            case 3:
                stringResId = 2131755100;
                break;
            case 10:
                stringResId = 2131755101;
                break;
        }
        if (stringResId == 0)
            this.titleText.setText(null);
        else {
            // Placeholder 1 of the template is replaced by the items text built with
            // showThingAsBrand true. A single user or brand item therefore becomes a clickable
            // name using titleTextClickListener.
            this.titleText.setText(ViewUtils.replaceNumberedPlaceholder(
                    resources.getString(stringResId),
                    1,
                    buildItemsText(NavigationHelper.getPrimaryItems(objectMap), true, titleTextClickListener)));
        }
        
        // One adapter instance wraps the target and is shared by the menu-action callback and the
        // comment box, so both act on the same object.
        FeedAdapter container = new FeedAdapter(activity, targetObjectMap);
        thingFeedView.setItem(host, targetObjectMap, imageLoader);
        thingFeedView.loadMainImage(targetObjectMap, imageLoader);
        thingFeedView.setOnActionListener(new FeedView.OnActionListener() {
            @Override
            public void onAction(BaseFeedView feedView, int actionId, float percentOffsetX, float percentOffsetY, Object actionArg) {
                // The cast assumes the action comes from a ThingFeedView, which holds because the
                // listener is registered only on thingFeedView.
                listener.onMenuAction(container, (ThingFeedView) feedView, actionId);
            }
        });
        
        View.OnClickListener imageClickListener = new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                NavigationHelper.openProfileOnClick(activity, imageMap, commentImage);
            }
        };
        // The comment avatar reads "image_url" directly, unlike the title image, which goes
        // through UserParser.
        imageLoader.loadImage(commentImage, imageMap==null?null:(String)imageMap.get("image_url"));
        commentImage.setOnClickListener(imageClickListener);
        commentUserText.setText(UserParser.getFullname(imageMap));
        commentUserText.setOnClickListener(imageClickListener);
        commentUserName.setText(new StringBuilder("@").append(UserParser.getUsername(imageMap)).toString());
        commentUserName.setOnClickListener(imageClickListener);
        FancyTextView commentTextView = commentText;
        // The comment is stored as HTML; with no comment, commentHtml stays null and the text view
        // is cleared.
        String comment = activityMap==null?null:(String)activityMap.get("comment");
        SpannableString commentHtml = null;
        if (comment != null) {
            commentHtml = new SpannableString(Html.fromHtml(comment));
        }
        URLSpan[] urlSpans = commentHtml == null ? null : commentHtml.getSpans(0, commentHtml.length(), URLSpan.class);
        boolean containsLinkSpan = false;
        if (urlSpans != null) {
            for (int i = 0; i < urlSpans.length; i++) {
                String url = urlSpans[i].getURL();
                int start = commentHtml.getSpanStart(urlSpans[i]);
                int end = commentHtml.getSpanEnd(urlSpans[i]);
                if (url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                    commentHtml.setSpan(new ClickableColorSpan(-12286014, -12286014, -657931, new OpenMainClickListener(activity, url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    containsLinkSpan = true;
                } else if (url != null && url.startsWith("/")) {
                    url = url.substring(1);
                    commentHtml.setSpan(new ClickableColorSpan(-12286014, -12286014, -657931, new OpenProfileClickListener(activity, url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    containsLinkSpan = true;
                } else {
                    // Any other href, such as a relative path without a slash, is only recoloured
                    // and stays non-clickable.
                    commentHtml.setSpan(new ForegroundColorSpan(-6710887), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                // The original URLSpan is removed so only the replacement span remains on that
                // range.
                commentHtml.removeSpan(urlSpans[i]);
            }
        }
        
        commentTextView.setText(commentHtml);
        // The link movement method is installed only when a clickable span was added. Otherwise it
        // is cleared, so the card does not keep link handling from an earlier item.
        if (containsLinkSpan) {
            MovementMethod currentMovement = commentTextView.getMovementMethod();
            if (currentMovement == null || !(currentMovement instanceof ClickableColorSpan.SpanLinkMovementMethod))
                commentTextView.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        } else
            commentTextView.setMovementMethod(null);
        
        // The comment box is pointed at the current target and adapter on every bind, with feed id
        // 0. Pending state and edit-text focus are reset each time.
        CommentBox commentBox = this.commentHelper;
        commentBox.setActivity(host.getActivity());
        commentBox.setThing(targetObjectMap);
        commentBox.setFeedId(0);
        commentBox.setAdapter(container);
        commentBox.clearPending();
        commentEditText.clearFocus();
        
    }

}
