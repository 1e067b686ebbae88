/*
 * Builds the styled, partly clickable text that names the objects of a feed activity for card
 * titles. buildItemsText picks a builder by item count and by whether items are shown as a brand.
 * Each of the four private builders switches on the activity type of the single or first item,
 * read through NavigationHelper. Names go through buildCountText as a medium-font
 * ClickableColorSpan with an optional quantity-string suffix; other cases use fixed strings or the
 * item's "title" field.
 */
package app.activity.feed;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.ui.util.AppPreferences;
import app.ui.util.ClickableColorSpan;
import app.ui.util.FontSpan;
import app.ui.util.FontUtils;
import app.ui.util.ViewUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.zallavia.app.widgets.feed.CardFeedView;

import a.g.a.b.d.l.u.NavigationHelper;

public abstract class FeedCardBaseView extends CardFeedView {

    public FeedCardBaseView(Activity sourceActivity, int viewType, LayoutInflater inflater, int contentLayoutId) {
        super(sourceActivity, viewType, inflater, contentLayoutId);
    }

    /**
     * A null or empty list gives "". For example, three items with showThingAsBrand true go to
     * buildManyItemsTextAsBrand, and one item with it false goes to buildOneItemText.
     */
    public CharSequence buildItemsText(ResultList itemList, boolean showThingAsBrand, View.OnClickListener clickListener) {
        int count = (itemList==null?0:itemList.size());
        if (count == 0)
            return "";
        
        if (count == 1) { // 只有一个对象
            if (showThingAsBrand)
                return buildOneItemTextAsBrand(itemList.get(0), clickListener);
            else
                return buildOneItemText(itemList.get(0), clickListener);
        }
        
        // 多个对象
        if (showThingAsBrand)
            return buildManyItemsTextAsBrand(itemList, clickListener);
        else 
            return buildManyItemsText(itemList);
    }
    
    /**
     * A name with no suffix, since extraCount 0 skips the " + " part.
     */
    public CharSequence buildNameText(String name, View.OnClickListener clickListener) {
        return buildCountText(name, 0, 0, clickListener);
    }

    /**
     * Returns null when no Resources are available. The suffix is added only for extraCount above
     * 0, and extraCount both picks the plural form and fills two format arguments. For example,
     * name "A" with extraCount 2 gives "A", then " + ", then the plural text for 2.
     */
    public CharSequence buildCountText(String name, int extraCount, int extraCountStringId, View.OnClickListener clickListener) {
        Resources resources = this.getResources();
        if (resources == null)
            return null;
        SpannableStringBuilder ssbCaption = new SpannableStringBuilder();
        // The name gets both a font span and a clickable colour span, so it is styled and reacts
        // to taps through clickListener.
        ViewUtils.appendWithSpans(ssbCaption, name, new FontSpan(this.getContext(), FontUtils.mediumFontName), new ClickableColorSpan(-13683909, -13683909, resources.getColor(2131099806), clickListener));
        if (extraCount > 0) {
            ssbCaption.append(" + ");
            ViewUtils.appendWithSpans(ssbCaption, resources.getQuantityString(extraCountStringId, extraCount, extraCount, extraCount), new ForegroundColorSpan(-13683909));
        }
        
        return ssbCaption;
    }
    
    private CharSequence buildOneItemText(ResponseMap objectMap, View.OnClickListener clickListener) {
        Resources resources = this.getResources();
        CharSequence result = null;
        int activityType = NavigationHelper.getActivityType(objectMap);
        ResponseMap targetObjectMap = NavigationHelper.getTarget(objectMap);
        switch (activityType) {
            case 0:
                result = resources.getString(2131755092);
                break;
            case 1:
                // When the target user is the logged-in user, a fixed string replaces the name and
                // no click listener is attached.
                if (AppPreferences.getInstance(getContext()).getUserId() == UserParser.getUserId(targetObjectMap)) {
                    result = resources.getString(2131755107);
                } else
                    result = buildNameText(UserParser.getFullname(targetObjectMap), clickListener);
                break;
            case 2:
                result = resources.getString(2131755094);
                break;
            case 3:
                result = resources.getString(2131755093);
                break;
            default:
                // Unknown activity types fall back to the item's own "title" field, which is null
                // if the key is absent or objectMap is null.
                result = objectMap==null?null:(String)objectMap.get("title");
                break;
        }
        return result;
    }

    private CharSequence buildOneItemTextAsBrand(ResponseMap objectMap, View.OnClickListener clickListener){
        Resources resources = this.getResources();
        CharSequence result = null;
        int activityType = NavigationHelper.getActivityType(objectMap);
        ResponseMap targetObjectMap = NavigationHelper.getTarget(objectMap);
        switch (activityType) {
            // Unlike buildOneItemText, types 0 and 3 fall through to "title" here, and type 2 shows
            // the brand name.
            case 1:
                // Same check against the logged-in user as in buildOneItemText.
                if (AppPreferences.getInstance(getContext()).getUserId() == UserParser.getUserId(targetObjectMap)) {
                    result = resources.getString(2131755107);
                } else
                    result = buildNameText(UserParser.getFullname(targetObjectMap), clickListener);
                break;
            case 2:
                // Type 2 names the target's brand, clickable through the same listener.
                result = buildNameText(StoreItemHelper.getBrandName(targetObjectMap), clickListener);
                break;
            default:
                result = objectMap==null?null:(String)objectMap.get("title");
                break;
        }
        return result;
    }

    /**
     * Only the first item's activity type is read, so a mixed list is labelled by that type. The
     * count is passed as both the quantity and the format arguments.
     */
    private CharSequence buildManyItemsText(ResultList itemList) {
        CharSequence result = null;
        Resources resources = this.getResources();
        int objectCount = itemList.size();
        int activityType = NavigationHelper.getActivityType(itemList.get(0));
        switch (activityType) {
            case 1:
                result = resources.getQuantityString(2131623944, objectCount, objectCount, objectCount);
                break;
            case 2:
                result = resources.getQuantityString(2131623950, objectCount, objectCount, objectCount);
                break;
            case 3:
                result = resources.getQuantityString(2131623945, objectCount, objectCount, objectCount);
                break;
            default:
                result = resources.getQuantityString(2131623942, objectCount, objectCount, objectCount);
                break;
        }
        return result;
    }

    private CharSequence buildManyItemsTextAsBrand(ResultList itemList, View.OnClickListener clickListener){
        // Starting from "" means activity types other than 1 and 2 produce empty text.
        CharSequence result ="";
        ResponseMap objectMap = itemList.get(0);
        ResponseMap targetObjectMap = NavigationHelper.getTarget(objectMap);
        int activityType = NavigationHelper.getActivityType(objectMap);
        int objectCount=itemList.size();

        switch (activityType) {
            case 1:
                // The first target is named and the rest are counted; for example, 4 items give
                // that name plus the plural suffix for 3.
                result = buildCountText(UserParser.getFullname(targetObjectMap), objectCount-1, 2131623944, clickListener);
                break;
            case 2:
                result = buildCountText(StoreItemHelper.getBrandName(targetObjectMap), objectCount-1, 2131623950, clickListener);
                break;
        }
        return result;
    }

}
