/*
 * Renders one grouped entry of an activity feed as a row with a header, a rich body text, a
 * relative time and a left and a right image. setItem is the entry point: it takes the "type" and
 * the "items" list from the response map and uses the first item for all content. It then calls
 * the link builders or bindMessage for the text, setDate for the time, and the image helpers for
 * the two slots, in that order. The build*Link methods turn an entity map into a styled span whose
 * tap calls fireActionEvent with a numeric code and the entity, and bindMessage and buildMessage
 * splice those spans into server text at placeholder positions. Several steps set the row's click
 * listener and the last call decides how the row responds, so the order of calls inside setItem
 * matters; the host passed to setItem must be a NotificationFeedFragment.
 */
package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.TableFeedView;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.ui.util.AppPreferences;
import app.ui.util.ClickableColorSpan;
import app.ui.util.FontSpan;
import app.ui.util.FontUtils;
import app.ui.util.ImageViewLoader;
import app.ui.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Feed row with a header (typeText), a body (contentText), a time (timeText) and two image slots.
 * The public helpers are the steps setItem combines, and a maintainer adding a new activity type
 * usually adds a branch in both passes of setItem.
 */
public class ActivityFeedItemView extends TableFeedView {

    /**
     * The right image of the activity.
     */
    public FancyImageView rightImage;

    /**
     * The left image of the activity.
     */
    public FancyImageView leftImage;

    /**
     * The relative time of the activity.
     */
    public FancyTextView timeText;

    /**
     * The activity consolidated text.
     */
    public FancyTextView contentText;

    /**
     * The activity type header.
     */
    public FancyTextView typeText;

    /**
     * Profile image url of the current user.
     */
    public String userImageUrl;

    /**
     * Hands the row layout to the TableFeedView constructor and then looks up children in
     * getContentView(), so the layout must contain all five ids used here. userImageUrl is read
     * from AppPreferences only here, so this instance keeps that value for every later bind.
     */
    public ActivityFeedItemView(Context context, LayoutInflater inflater) {
        super(context, null, inflater, R.layout.feed_activity_item);
        View content = getContentView();
        userImageUrl = AppPreferences.getInstance(getContext()).getProfileImage();
        typeText = (FancyTextView)content.findViewById(R.id.activity_type);
        contentText = (FancyTextView)content.findViewById(R.id.activity_content);
        // Installs the movement method from ClickableColorSpan on the body text so the clickable
        // spans built by the build*Link methods and bindMessage can respond to touches inside the
        // text.
        contentText.setMovementMethod(new ClickableColorSpan.SpanLinkMovementMethod());
        timeText = (FancyTextView)content.findViewById(R.id.activity_time);
        leftImage = (FancyImageView)content.findViewById(R.id.activity_left_image0);
        rightImage = (FancyImageView)content.findViewById(R.id.activity_right_image0);
    }

    /**
     * Gives both image views back to the loader; reloadImages below is its counterpart and asks
     * the same loader to load the same two views again.
     */
    @Override
    public void resetImages(ImageViewLoader loader) {
        loader.recycle(leftImage);
        loader.recycle(rightImage);
    }

    @Override
    public void reloadImages(ImageViewLoader loader) {
        loader.load(leftImage);
        loader.load(rightImage);
    }

    /**
     * Besides attaching the listener to the whole content view, switches its background: the
     * clickable drawable when a listener is given, plain white when it is null. Passing null is
     * how the other methods make the row non-interactive.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        getContentView().setOnClickListener(listener);
        if (listener != null) {
            getContentView().setBackgroundResource(R.drawable.table_clickable_item);
        } else {
            getContentView().setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Loads the left image of the current view.
     * @param url The url of the image.
     * @param border Whether to show the image circled.
     * @param loader The image loader.
     */
    public void loadTopImage(String url, boolean border, ImageViewLoader loader, View.OnClickListener listener) {
        // Despite its name this fills leftImage. border true gives a circled image over the
        // profile photo background; false gives a square image on a flat fill color. The listener
        // goes on the image itself, not on the row, and may be null. The fetch is delegated to the
        // inherited loadImage with the given url.
        FancyImageView imageView = leftImage;
        // Made visible first because clearLeftImage sets GONE; without this a slot cleared by an
        // earlier bind would stay hidden.
        imageView.setVisibility(View.VISIBLE);
        if (border) {
            imageView.setBackground(getResources().getDrawable(R.drawable.profile_photo_background));
            imageView.setCircled(true);
        } else {
            imageView.setBackgroundColor(0xFFE3E4E6);
            imageView.setCircled(false);
        }
        imageView.setFadeInAnimation(250);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(listener);
        loadImage(imageView, url, loader);
    }

    /**
     * Loads the right image of the current view.
     * @param url The url of the image.
     * @param border Whether to show the image circled.
     * @param loader The image loader.
     */
    public void loadBottomImage(String url, boolean border, ImageViewLoader loader, View.OnClickListener listener) {
        // Same steps as loadTopImage but on rightImage; keep the two methods in step if the image
        // styling changes.
        FancyImageView imageView = rightImage;
        imageView.setVisibility(View.VISIBLE);
        if (border) {
            imageView.setBackground(getResources().getDrawable(R.drawable.profile_photo_background));
            imageView.setCircled(true);
        } else {
            imageView.setBackgroundColor(0xFFE3E4E6);
            imageView.setCircled(false);
        }
        imageView.setFadeInAnimation(250);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(listener);
        loadImage(imageView, url, loader);
    }


    /**
     * Resets leftImage and takes it out of the layout with GONE; only loadTopImage makes the slot
     * visible again.
     */
    public final void clearLeftImage() {
        leftImage.reset();
        leftImage.setVisibility(GONE);
    }

    /**
     * Same as clearLeftImage, for rightImage; used whenever the right slot has nothing to show.
     */
    public final void clearRightImage() {
        rightImage.reset();
        rightImage.setVisibility(GONE);
    }

    /**
     * Builds the deal's store link.
     * @param entity The deal entity.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildStoreLink(final ResponseMap entity, boolean color, String store) {
        // Returns null when the view has no Resources, before anything is built; callers pass that
        // result straight on to replacePlaceholder.
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // The entity's "store_name", when present, replaces the store argument, so the argument is
        // only a fallback; with a null entity the argument is used as given.
        if (entity != null) {
            String name = (String)entity.get("store_name");
            if (name != null) {
                store = name;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // color picks the medium font and one fixed link color; otherwise the regular font and a
        // second color. The same color goes in the first two span slots and link_highlight in the
        // third.
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

        ViewUtils.appendWithSpans(
                builder,
                store,
                new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        color ? 0xFF323232 : 0xFF4487C2,
                        color ? 0xFF323232 : 0xFF4487C2,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap reports action code 6 with the captured entity, which is null if
                        // none was given.
                        fireActionEvent(6, entity);
                    }
                }
        );
        return builder;
    }

    /**
     * Builds the order link.
     * @param entity The order entity.
     * @param color Whether to use the medium font.
     */
    public final SpannableStringBuilder buildOrderLink(final ResponseMap entity, boolean color, String order) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // orderId stays null unless an entity is given; only a present "order_id" replaces the
        // fallback text.
        Integer orderId = null;
        if (entity != null) {
            orderId = entity.getInt("order_id");
        }
        if (orderId != null) {
            // Left-pads the id with zeros and keeps the last eight characters: id 1234 gives
            // "000000001234", then "00001234", shown as "#00001234". An id with more than eight
            // digits keeps only its last eight, so 123456789 becomes "#23456789".
            String padded = "00000000" + orderId;
            order = "#" + padded.substring(padded.length() - 8);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

        // The order link uses the same fixed color whether or not color is set; here color only
        // picks the font.
        ViewUtils.appendWithSpans(
                builder,
                order,
                new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        0xFF323232,
                        0xFF323232,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap reports action code 2 with the order entity.
                        fireActionEvent(2, entity);
                    }
                }
        );
        return builder;
    }

    /**
     * Builds the name link.
     * @param entity The name entity.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildNameLink(final ResponseMap entity, boolean color, String name) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // The store entity's "name" replaces the fallback when present.
        if (entity != null) {
            String title = (String)entity.get("name");
            if (title != null) {
                name = title;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

        ViewUtils.appendWithSpans(
                builder, name, new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        color ? 0xFF323232 : 0xFF4487C2,
                        color ? 0xFF323232 : 0xFF4487C2,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap reports action code 8 with the store entity.
                        fireActionEvent(8, entity);
                    }
                }
        );
        return builder;
    }

    /**
     * Loads an item image.
     */
    public final void loadItemImage(final ResponseMap item, boolean border, View.OnClickListener listener, ImageViewLoader loader) {
        // item must be non-null. Prefers "image_url_120" and falls back to "image_url"; when
        // neither is set the right slot is cleared so it does not keep an image from a previous
        // bind. Both border and listener are passed to loadBottomImage, so the image lands in
        // rightImage.
        String imageUrl = ((String)item.get("image_url_120"));
        if (imageUrl == null) {
            imageUrl = ((String)item.get("image_url"));
        }
        if (imageUrl != null) {
            loadBottomImage(imageUrl, border, loader, listener);
        } else {
            clearRightImage();
        }
    }

    /**
     * Builds the user link.
     * @param entity The user entity.
     * @param likes The number of likes.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildUserLink(final ResponseMap entity, int likes, boolean color, String user) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // The user entity's "fullname" replaces the user fallback when present.
        if (entity != null) {
            String title = (String)entity.get("fullname");
            if (title != null) {
                user = title;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

        ViewUtils.appendWithSpans(
                builder,
                user,
                new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        color ? 0xFF323232 : 0xFF4487C2,
                        color ? 0xFF323232 : 0xFF4487C2,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap on the name reports action code 1 with the user entity.
                        fireActionEvent(1, entity);
                    }
                }
        );
        // Appends a grey like count after a space, using the singular string for exactly 1 and the
        // formatted count otherwise; 0 or less adds nothing. setItem passes the group size minus
        // one, so a group of three activities shows a count of 2.
        if (likes > 0) {
            String message = likes == 1? resources.getString(R.string.activity_one_like) : resources.getString(R.string.activity_like_count, likes);
            builder.append(' ');
            ViewUtils.appendWithSpans(
                    builder,
                    message,
                    new ForegroundColorSpan(0xFF838B91)
            );
        }
        return builder;
    }

    /**
     * Builds the product link.
     * @param entity The thing entity.
     * @param likes The number of likes.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildProductLink(final ResponseMap entity, int likes, boolean color, String user) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // The thing entity's "name" replaces the fallback when present.
        if (entity != null) {
            String title = (String)entity.get("name");
            if (title != null) {
                user = title;
            }
        }
        // No FontSpan is added here, so the product text keeps the TextView's own font; color only
        // switches between two link colors.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        ViewUtils.appendWithSpans(
                builder, user,
                new ClickableColorSpan(
                        color ? 0xFF888B91 : 0xFF494C53,
                        color ? 0xFF888B91 : 0xFF494C53,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap reports action code 0 with the thing entity.
                        fireActionEvent(0, entity);
                    }
                }
        );
        // Same count rule as buildUserLink, but with the product like strings.
        if (likes > 0) {
            String message = likes == 1? resources.getString(R.string.product_one_like) : resources.getString(R.string.product_like_count, likes);
            builder.append(' ');
            ViewUtils.appendWithSpans(builder, message, new ForegroundColorSpan(0xFF838B91));
        }
        return builder;
    }

    /**
     * Builds the user link without a fallback name.
     * @param entity The user entity.
     * @param likes The number of likes.
     */
    public final SpannableStringBuilder buildUserSpan(ResponseMap entity, int likes, boolean like) {
        // Passes null as the fallback, so the text comes only from the entity's "fullname"; like
        // is passed on as the color flag.
        return buildUserLink(entity, likes, like, null);
    }

    /**
     * Builds the title link.
     * @param entity The list entity.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildTitleLink(final ResponseMap entity, boolean color, String title) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // The list entity's "title" replaces the fallback when present.
        if (entity != null) {
            String name = (String)entity.get("title");
            if (name != null) {
                title = name;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

        ViewUtils.appendWithSpans(
                builder,
                title,
                new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        color ? 0xFF323232 : 0xFF4487C2,
                        color ? 0xFF323232 : 0xFF4487C2,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        // A tap reports action code 7 with the list entity.
                        fireActionEvent(7, entity);
                    }
                }
        );
        return builder;
    }

    /**
     * Builds the substitution link.
     * @param entity The deal entity.
     * @param color Highlight color associated.
     */
    public final SpannableStringBuilder buildSubstitutionLink(final ResponseMap entity, boolean color, String title) {
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }
        // Never reads text from the entity: the given title is always shown, and the entity is
        // only handed to the click action, code 5.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;
        ViewUtils.appendWithSpans(
                builder,
                title,
                new FontSpan(getContext(), fontName),
                new ClickableColorSpan(
                        color ? 0xFF323232 : 0xFF4487C2,
                        color ? 0xFF323232 : 0xFF4487C2,
                        resources.getColor(R.color.link_highlight),
                        null) {
                    @Override
                    public void onClick(View widget) {
                        fireActionEvent(5, entity);
                    }
                }
        );
        return builder;
    }

    /**
     * Sets the header.
     */
    public final void setHeader(int icon, int what, int color) {
        // icon 0 removes any drawable left from a previous bind; a non-zero id is placed left of
        // the text with the small spacing dimension as padding.
        if (icon != 0) {
            typeText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            typeText.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.space_small));
        } else {
            typeText.setCompoundDrawables(null, null, null, null);
        }
        // what is a string resource id; color is applied only together with it.
        if (what != 0) {
            typeText.setText(what);
            typeText.setTextColor(color);
        } else {
            typeText.setText(null);
        }
        // Hidden only when icon and what are both 0, as in setHeader(0, 0, 0), which setItem uses
        // for types without a header.
        typeText.setVisibility(icon == 0 && what == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds the dynamic message.
     */
    public final SpannableStringBuilder buildMessage(ResponseMap activity, boolean color) {
        // Starts from the activity's "text" converted from HTML to trimmed text, then replaces
        // each substitution's "format" placeholder, in list order. The key picks which entity of
        // the activity backs the link and which builder makes it; "coupon_code" reuses the deal
        // entity. Keys not listed insert the plain value, in the medium font when color is true.
        // There is no "shop" case and clickability is not touched, so callers set it themselves.
        String text = (String)activity.get("text");
        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append(UserParser.htmlToTrimmedText(text));
        ResultList substitutions = activity.getList("substitutions");
        if (substitutions != null) {
            for (int i = 0; i < substitutions.size(); ++i) {
                ResponseMap substitution = substitutions.get(i);
                String format = (String)substitution.get("format");
                String value = (String)substitution.get("value");
                String key = (String)substitution.get("key");
                // "user" and "username" both map to the first user entity; "user2" uses the
                // second.
                if ("user".equals(key) || "username".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildUserLink(activity.getMap("entity_user"), 0, color, value));
                } else if ("user2".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildUserLink(activity.getMap("entity_user2"), 0, color, value));
                } else if ("order".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildOrderLink(activity.getMap("entity_order"), color, value));
                } else if ("thing".equals(key)) {
                    // Product links in messages always use the color-true variant and no like
                    // count, whatever color the caller passed.
                    ViewUtils.replacePlaceholder(content, format, buildProductLink(activity.getMap("entity_thing"), 0, true, value));
                } else if ("deal".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildStoreLink(activity.getMap("entity_deal"), color, value));
                } else if ("coupon_code".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildSubstitutionLink(activity.getMap("entity_deal"), color, value));
                } else if ("list".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildTitleLink(activity.getMap("entity_list"), color, value));
                } else if ("store".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildNameLink(activity.getMap("entity_store"), color, value));
                } else if (color) {
                    // Plain values get only a font span, no click handling.
                    ViewUtils.replacePlaceholder(content, format, value, new FontSpan(getContext(), FontUtils.mediumFontName));
                } else {
                    ViewUtils.replacePlaceholder(content, format, value);
                }
            }
        }
        return content;
    }

    /**
     * Binds the message.
     */
    public final void bindMessage(FancyTextView text, ResponseMap activity, boolean color) {
        // Same substitution pass as buildMessage plus a "shop" key, and the result is written
        // straight into text. value first holds the source text and is then reused for each
        // substitution's value.
        String value = (String)activity.get("text");
        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append(UserParser.htmlToTrimmedText(value));

        // Only entity links make the text clickable
        boolean fired = false;
        ResultList substitutions = activity.getList("substitutions");
        if (substitutions != null) {
            for (int i = 0; i < substitutions.size(); ++i) {
                ResponseMap substitution = substitutions.get(i);
                String format = (String)substitution.get("format");
                value = (String)substitution.get("value");
                String key = (String)substitution.get("key");
                // Each entity key sets fired; the plain-value branches at the end do not.
                if ("user".equals(key) || "username".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildUserLink(activity.getMap("entity_user"), 0, color, value));
                    fired = true;
                } else if ("user2".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildUserLink(activity.getMap("entity_user2"), 0, color, value));
                    fired = true;
                } else if ("order".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildOrderLink(activity.getMap("entity_order"), color, value));
                    fired = true;
                } else if ("thing".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildProductLink(activity.getMap("entity_thing"), 0, true, value));
                    fired = true;
                } else if ("deal".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildStoreLink(activity.getMap("entity_deal"), color, value));
                    fired = true;
                } else if ("coupon_code".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildSubstitutionLink(activity.getMap("entity_deal"), color, value));
                    fired = true;
                } else if ("list".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildTitleLink(activity.getMap("entity_list"), color, value));
                    fired = true;
                } else if ("store".equals(key)) {
                    ViewUtils.replacePlaceholder(content, format, buildNameLink(activity.getMap("entity_store"), color, value));
                    fired = true;
                } else if ("shop".equals(key)) {
                    // The shop link is built inline: "brand_name" overrides the value, and taps
                    // are handled by a ClickableOption given this view and the entity instead of
                    // by fireActionEvent. Without Resources, builder stays null and is still
                    // passed to replacePlaceholder.
                    final ResponseMap entity = activity.getMap("entity_shop");
                    Resources resources = getResources();
                    SpannableStringBuilder builder = null;
                    if (resources != null) {
                        if (entity != null) {
                            String title = (String)entity.get("brand_name");
                            if (title != null) {
                                value = title;
                            }
                        }
                        builder = new SpannableStringBuilder();
                        String fontName = color ? FontUtils.mediumFontName : FontUtils.regularFontName;

                        ViewUtils.appendWithSpans(
                                builder,
                                value,
                                new FontSpan(getContext(), fontName),
                                new ClickableOption(
                                        this,
                                        color ? 0xFF323232 : 0xFF4487C2,
                                        color ? 0xFF323232 : 0xFF4487C2,
                                        resources.getColor(R.color.link_highlight),
                                        entity)
                        );
                    }
                    ViewUtils.replacePlaceholder(content, format, builder);

                } else if (color) {
                    ViewUtils.replacePlaceholder(content, format, value, new FontSpan(getContext(), FontUtils.mediumFontName));
                } else {
                    ViewUtils.replacePlaceholder(content, format, value);
                }
            }
        }
        // Set after the loop, so one entity key anywhere in the list is enough; a message with
        // only plain keys stays non-clickable.
        text.setClickable(fired);

        text.setText(content);
    }

    /**
     * Binds the thumbnail of the first activity's thing.
     */
    public final void bindThumbnail(ResultList activities, ImageViewLoader loader, boolean click) {
        // Only the first activity is used. A missing "entity_thing" clears the right image and
        // returns without touching the row listener, so whatever an earlier step set remains.
        // Otherwise the same listener, or null when click is false, goes on both the thumbnail and
        // the row, and null also resets the row background to white. A caller wanting a different
        // row listener must set it after this call.
        if (activities.size() > 0) {
            ResponseMap firstActivity = activities.get(0);
            final ResponseMap thing = firstActivity.getMap("entity_thing");
            if (thing == null) {
                clearRightImage();
                return;
            }
            View.OnClickListener listener = click? new OpenClickListener(this, thing) : null;
            String imageUrl = (String)thing.get("thumb_image_url");
            loadBottomImage(imageUrl, false, loader, listener);
            setOnClickListener(listener);
        } else {
            // An empty list clears the right slot and makes the row non-clickable.
            clearRightImage();
            setOnClickListener(null);
        }
    }

    /**
     * Binds the avatar.
     */
    public final void bindAvatar(ResultList activities, boolean click, ImageViewLoader loader) {
        // Uses the first activity's "entity_user" for a circled left image. The avatar always
        // reports action code 1 with that user; the row gets the same listener only when click is
        // true and otherwise keeps what it had. With no activities the left slot is cleared and
        // the row listener removed; a missing user only clears the image.
        if (activities.size() > 0) {
            ResponseMap firstActivity = activities.get(0);
            final ResponseMap user = firstActivity.getMap("entity_user");
            if (user == null) {
                clearLeftImage();
                return;
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireActionEvent(1, user);
                }
            };
            // The avatar URL is picked from the user map by UserParser.
            String imageUrl = UserParser.getOriginalOrImageUrl(user);
            loadTopImage(imageUrl, true, loader, listener);
            if (click) {
                setOnClickListener(listener);
            }
        } else {
            clearLeftImage();
            setOnClickListener(null);
        }
    }

    /**
     * data carries a "type" and an "items" list of grouped activities. Header and body are bound
     * first, then the time, then a second branch on the same type sets images and row listeners.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setItem(FeedHost host, ResponseMap data, ImageViewLoader loader) {
        // host must be a NotificationFeedFragment. isMyNotification picks the wording and the image
        // layout for the current user's own trail.
        final boolean myTrail = ((NotificationFeedFragment)host).isMyNotification;

        Resources resources = getResources();
        ResultList activities = data.getList("items");
        // Missing Resources or an empty group hides the header, clears the body and hides the
        // time, then returns without touching the images or listeners.
        if (resources == null || activities == null || activities.size() == 0) {
            setHeader(0, 0, 0);
            contentText.setText(null);
            setDate(null);
            return;
        }

        String type = (String)data.get("type");

        ResponseMap mainActivity = activities.get(0);
        // Only "fancy" and "comment" get a header; every other type hides it.
        if ("fancy".equals(type)) {
            setHeader(R.drawable.activity_like_icon, R.string.activity_user_likes, 0xFF4487C2);
        } else if ("comment".equals(type)) {
            setHeader(R.drawable.activity_comment_icon, R.string.activity_user_comments, 0xFFA3A7AD);
        } else {
            setHeader(0, 0, 0);
        }
        // Counts passed below are size - 1, the others in the group: size 1 appends no count, size
        // 2 uses the singular string.
        int size = activities.size();
        ResponseMap mainUser = mainActivity.getMap("entity_user");
        ResponseMap mainProduct = mainActivity.getMap("entity_thing");
        ResponseMap mainComment = mainActivity.getMap("entity_comment");
        ResponseMap mainPurchase = mainActivity.getMap("entity_order");
        ResponseMap mainDeal = mainActivity.getMap("entity_deal");
        ResponseMap shopDeal = mainActivity.getMap("entity_store");
        ResponseMap manualShip = mainActivity.getMap("entity_showmebox");

        // Body text by type. A branch whose required entity is missing falls to bindMessage in the
        // final else, so an unknown type or incomplete data still shows the server's text.
        if ("fancy".equals(type) && mainProduct != null) {
            int upto = size - 1;
            SpannableStringBuilder title = buildProductLink(mainProduct, upto, false, null);
            contentText.setClickable(true);
            contentText.setText(title);
        } else if ("comment".equals(type) && mainComment != null) {
            // Comment text is shown plain and the body is made non-clickable.
            String comment = (String)mainComment.get("comment");
            CharSequence title = UserParser.htmlToTrimmedText(comment);
            contentText.setClickable(false);
            contentText.setText(title);
        } else if ("follow".equals(type)) {
            // With myTrail the user link uses color true and the your-followers string; otherwise
            // buildUserSpan with color false and the followed-you string. Both put the link into
            // the string's placeholder and count the other size - 1 users.
            if (myTrail) {
                int upto = size - 1;
                SpannableStringBuilder title = buildUserLink(mainUser, upto, true, null);
                title = ViewUtils.replacePlaceholderWithSpans(resources.getString(R.string.activity_user_your_followers), title);
                contentText.setClickable(true);
                contentText.setText(title);
            } else {
                int upto = size - 1;
                SpannableStringBuilder title = buildUserSpan(mainUser, upto, false);
                title = ViewUtils.replacePlaceholderWithSpans(resources.getString(R.string.activity_user_followed_you), title);
                contentText.setClickable(true);
                contentText.setText(title);
            }
        } else if ("fancyd".equals(type) && mainUser != null && mainProduct != null) {
            bindMessage(contentText, mainActivity, myTrail);
        } else if ("comments_on_fancyd".equals(type) && mainUser != null && mainComment != null) {
            // First line is the user link in the commented string; the comment follows on a new
            // line in quotes, with quotes and text in the same grey.
            int upto = size - 1;
            SpannableStringBuilder title = buildUserLink(mainUser, upto, true, null);
            title = ViewUtils.replacePlaceholderWithSpans(resources.getString(R.string.activity_user_commented), title);
            title.append("\n");
            ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
            String comment = (String)mainComment.get("comment");
            ViewUtils.appendWithSpans(title, UserParser.htmlToTrimmedText(comment), new ForegroundColorSpan(0xFF888B91));
            ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
            contentText.setClickable(true);
            contentText.setText(title);
        } else if ("followed_commented".equals(type) && mainComment != null) {
            // Same quoted-comment layout, but the first line comes from buildMessage, which does
            // not set clickability, so it is set here.
            SpannableStringBuilder title = buildMessage(mainActivity, myTrail);
            title.append("\n");
            ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
            String comment = (String)mainComment.get("comment");
            ViewUtils.appendWithSpans(title, UserParser.htmlToTrimmedText(comment), new ForegroundColorSpan(0xFF888B91));
            ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
            contentText.setClickable(true);
            contentText.setText(title);
        } else if ("shown_to_me".equals(type) && manualShip != null) {
            SpannableStringBuilder title = buildMessage(mainActivity, myTrail);
            String comment = (String)manualShip.get("note");
            // The note is quoted only when it has non-blank text; a null or whitespace note leaves
            // just the message.
            if (comment != null && comment.trim().length() > 0) {
                title.append("\n");
                ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
                ViewUtils.appendWithSpans(title, comment, new ForegroundColorSpan(0xFF888B91));
                ViewUtils.appendWithSpans(title, "\"", new ForegroundColorSpan(0xFF888B91));
            }
            contentText.setClickable(true);
            contentText.setText(title);
        } else {
            bindMessage(contentText, mainActivity, myTrail);
        }
        // The time comes from the first activity whichever branch ran above.
        setDate(mainActivity);

        // The second pass reads the first activity's entities again and adds the list, store,
        // second-user and shop entities used only for images and listeners.
        mainActivity = activities.get(0);
        mainUser = mainActivity.getMap("entity_user");
        mainProduct = mainActivity.getMap("entity_thing");
        mainComment = mainActivity.getMap("entity_comment");
        mainPurchase = mainActivity.getMap("entity_order");
        mainDeal = mainActivity.getMap("entity_deal");

        ResponseMap listDeal = mainActivity.getMap("entity_list");
        shopDeal = mainActivity.getMap("entity_store");
        ResponseMap userDeal = mainActivity.getMap("entity_user2");
        ResponseMap brandDeal = mainActivity.getMap("entity_shop");

        // Images and row listener by type. Where a helper sets the row listener and a later call
        // sets another, the later one is what the row keeps.
        if ("fancy".equals(type)) {
            clearLeftImage();
            bindThumbnail(activities, loader, true);
        } else if ("comment".equals(type)) {
            clearLeftImage();
            bindThumbnail(activities, loader, true);
        } else if ("follow".equals(type)) {
            // With myTrail the follower's avatar is on the left and the right slot cleared;
            // otherwise the follower appears circled on the right, with a ShareClickListener on
            // both image and row.
            if (myTrail) {
                clearRightImage();
                bindAvatar(activities, true, loader);
            } else {
                clearLeftImage();
                if (activities.size() > 0) {
                    ResponseMap firstActivity = activities.get(0);
                    final ResponseMap user = firstActivity.getMap("entity_user");
                    if (user == null) {
                        clearRightImage();
                    } else {
                        View.OnClickListener listener = new ShareClickListener(this, user);
                        String imageUrl = UserParser.getOriginalOrImageUrl(user);
                        loadBottomImage(imageUrl, true, loader, listener);
                        setOnClickListener(listener);
                    }
                } else {
                    clearRightImage();
                    setOnClickListener(null);
                }
            }
        } else if ("fancyd".equals(type)) {
            // bindAvatar with click false leaves the row listener to bindThumbnail, which sets the
            // open listener when the activity has a thing.
            bindAvatar(activities, false, loader);
            bindThumbnail(activities, loader, true);
        } else if ("followstore".equals(type)) {
            clearLeftImage();
            // The shop entity's "logo_image" goes in the right slot; the row listener is set even
            // when there is no logo.
            if (brandDeal == null) {
                clearRightImage();
                setOnClickListener(null);
            } else {
                View.OnClickListener listener = new DeleteClickListener(this, brandDeal);
                String imageUrl = (String)brandDeal.get("logo_image");
                if (imageUrl != null) {
                    loadBottomImage(imageUrl, true, loader, listener);
                } else {
                    clearRightImage();
                }
                setOnClickListener(listener);
            }
        } else if ("comments_on_fancyd".equals(type)) {
            bindAvatar(activities, false, loader);
            bindThumbnail(activities, loader, true);
        } else if ("order_shipped".equals(type)) {
            // The left slot shows the current user's own image from userImageUrl with no listener;
            // the right slot shows the activity's item image, and the order entity backs both the
            // image and row listeners.
            View.OnClickListener listener = new SelectClickListener(this, mainPurchase);
            loadTopImage(userImageUrl, true, loader, null);
            loadItemImage(mainActivity, false, listener, loader);
            setOnClickListener(listener);
        } else if ("gift_card_received".equals(type)) {
            // The row listener is bound only to this view; the right slot is always cleared.
            View.OnClickListener listener = new FirstActionClickListener(this);
            bindAvatar(activities, false, loader);
            clearRightImage();
            setOnClickListener(listener);
        } else if ("promotion".equals(type)) {
            View.OnClickListener listener = new MenuClickListener(this);
            clearLeftImage();
            // The item image gets no listener, so only the row responds.
            loadItemImage(mainActivity, true, null, loader);
            setOnClickListener(listener);
        } else if ("followed_promoted".equals(type)) {
            View.OnClickListener listener = new ThingActionClickListener(this, mainUser);
            bindAvatar(activities, false, loader);
            loadItemImage(mainActivity, true, null, loader);
            setOnClickListener(listener);
        } else if ("list".equals(type)) {
            // bindThumbnail with click false first sets the row listener to null, so the list
            // listener has to be set after it.
            View.OnClickListener listener = new ThingMenuClickListener(this, listDeal);
            clearLeftImage();
            bindThumbnail(activities, loader,false);
            setOnClickListener(listener);
        } else {
            // Fallback for all other types. Left slot: avatar when myTrail and a user exist, the
            // current user's own image when myTrail has no user, cleared otherwise.
            if (myTrail) {
                if (mainUser != null) {
                    bindAvatar(activities, false, loader);
                } else {
                    loadTopImage(userImageUrl, true, loader, null);
                }
            } else {
                clearLeftImage();
            }
            // The right slot and row are chosen by the first match in this order: activity
            // "image_url", thing, second user, deal, store, nothing.
            String imageUrl = (String)mainActivity.get("image_url");
            if (imageUrl != null) {
                // loadItemImage uses "image_url_120" first if present, even though the check above
                // tested "image_url".
                loadItemImage(mainActivity, false, null, loader);
                setOnClickListener(null);
            } else if (mainProduct != null) {
                View.OnClickListener listener = new PrimaryActionClickListener(this, mainProduct);
                bindThumbnail(activities, loader, true);
                // bindThumbnail already put the open listener on the row; this overrides it, so a
                // group of two or more leaves the row non-clickable while the thumbnail still
                // opens, and a single activity gets the PrimaryActionClickListener.
                setOnClickListener(activities.size() > 1? null : listener);
            } else if (userDeal != null) {
                // The image and the row get different listeners for the same entity, listener on
                // the image and listener1 on the row; the deal and store branches below follow the
                // same pattern.
                View.OnClickListener listener1 = new SecondaryActionClickListener(this, userDeal);
                View.OnClickListener listener = new ItemClickListener(this, userDeal);
                imageUrl = UserParser.getOriginalOrImageUrl(userDeal);
                if (imageUrl != null) {
                    loadBottomImage(imageUrl, true, loader, listener);
                } else {
                    clearRightImage();
                }
                setOnClickListener(listener1);
            } else if (mainDeal != null) {
                View.OnClickListener listener1 = new TertiaryActionClickListener(this, mainDeal);
                View.OnClickListener listener = new EditClickListener(this, mainDeal);
                imageUrl = (String)mainDeal.get("image_url");
                if (imageUrl != null) {
                    loadBottomImage(imageUrl, true, loader, listener);
                } else {
                    clearRightImage();
                }
                setOnClickListener(listener1);
            } else if (shopDeal != null) {
                View.OnClickListener listener1 = new QuaternaryActionClickListener(this, shopDeal);
                View.OnClickListener listener = new StoreClickListener(this, shopDeal);
                imageUrl = (String)shopDeal.get("image_url");
                if (imageUrl != null) {
                    loadBottomImage(imageUrl, true, loader, listener);
                } else {
                    clearRightImage();
                }
                setOnClickListener(listener1);
            } else {
                // Nothing to show on the right, so the row is also made non-clickable.
                clearRightImage();
                setOnClickListener(null);
            }
        }
    }

    /**
     * Shows the relative creation date of the activity.
     */
    private void setDate(ResponseMap activity) {
        // A null activity, a missing "date_created" or a value UserParser cannot parse hides the
        // time. When format returns null, the view is still made visible with null text.
        Date date = activity != null ? UserParser.parseDate((String)activity.get("date_created")) : null;
        if (date == null) {
            timeText.setVisibility(View.GONE);
            return;
        }

        timeText.setText(format(getContext(), date));
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the date relative to now.
     */
    private static String format(Context context, Date date) {
        // Returns null for dates after now or at or before the epoch.
        long dateUnix = date.getTime();
        long nowUnix = Calendar.getInstance().getTime().getTime();
        if (dateUnix > nowUnix || dateUnix <= 0) {
            return null;
        }

        // The division is done on longs before Math.round, so minutes are truncated: 150,000 ms
        // gives 150 seconds and then 2 minutes.
        int minutes = Math.round(Math.abs(nowUnix - dateUnix) / 1000 / 60);
        Resources res = context.getResources();
        // Buckets: 0 just now, 1 one minute, 2 to 58 minutes, 59 and 60 one hour, 61 to 1434 hours
        // as minutes/60 (130 gives 2), 1435 to 1444 one day, then days as minutes/1440 below 10080
        // (1500 gives 1).
        if (minutes == 0) {
            return res.getString(R.string.just_now);
        } else if (minutes == 1) {
            return res.getString(R.string.one_minute_ago);
        } else if (minutes < 59) {
            return res.getString(R.string.minutes_ago, minutes);
        } else if (minutes < 61) {
            return res.getString(R.string.one_hour_ago);
        } else if (minutes < 1435) {
            return res.getString(R.string.hours_ago, minutes / 60);
        } else if (minutes < 1445) {
            return res.getString(R.string.one_day_ago);
        } else if (minutes < 10080) {
            // Further buckets: 10080 to 11519 one week, weeks as minutes/10080 below 43200, one
            // month below 86400, months as minutes/43200 below 525600, one year below 1051200,
            // otherwise the multi-year string with minutes/525600.
            return res.getString(R.string.days_ago, minutes / 1440);
        } else if (minutes < 11520) {
            return res.getString(R.string.one_week_ago);
        } else if (minutes < 43200) {
            return res.getString(R.string.weeks_ago, minutes / 10080);
        } else if (minutes < 86400) {
            return res.getString(R.string.one_month_ago);
        } else if (minutes < 525600) {
            return res.getString(R.string.months_ago, minutes / 43200);
        } else if (minutes < 1051200) {
            return res.getString(R.string.one_year_ago);
        } else {
            return res.getString(R.string.multi_5years_ago, minutes / 525600);
        }
    }

}
