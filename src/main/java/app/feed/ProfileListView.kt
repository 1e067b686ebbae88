/*
 * Shows a profile list card: a tappable title followed by a horizontal strip of up to five thing
 * thumbnails. The HorizontalListView and its ThingAdapter are created once in init. setItem reads
 * the response map, makes the title open ListDetailFragment, and adds a styled suffix to the
 * title. It then copies the first things into ThingAdapter. ThingAdapter reuses rounded
 * FancyImageView thumbnails and hands each thumbnail click to ThingClickListener, which starts the
 * thing screen through the adapter's activity and handler.
 */
package app.feed

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.zallavia.app.R
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyTextView
import com.zallavia.app.widgets.HorizontalListView
import com.zallavia.app.widgets.feed.CardFeedView
import com.zallavia.app.widgets.styled.StyledProperty
import app.api.request.FancyApi.ResponseMap
import app.api.request.FancyApi.ResultList
import app.data.UserParser
import app.data.ObjectJsonParser
import app.data.StoreItemHelper
import app.ui.base.FancyFragment
import app.ui.util.ImageViewLoader
import app.ui.util.ViewUtils
import com.zallavia.app.common.FancyWrapperActivity

class ProfileListView(activity: Activity, feedType: Int, inflater: LayoutInflater) : CardFeedView(activity, feedType, inflater,
        R.layout.view_profile_collection) {

    /**
     * Sent as the is_collection extra when the title opens the list detail screen.
     */
    var sellerCollection = false
    /**
     * When true, the title opens the detail screen even if num_collection is zero.
     */
    var isMe = false
    val activity: Activity
    /**
     * Kept across setItem calls; setItem only swaps its items.
     */
    private val thingAdapter: ThingAdapter

    init {
        this.activity = activity

        // children
        thingAdapter = ThingAdapter(activity)

        val hscrollView = this.findViewById(R.id.profile_list_things_listview) as HorizontalListView
        hscrollView.setAdapter(thingAdapter)
    }

    /**
     * A null itemData returns early, so the previous title, listener and thumbnails stay in place.
     */
    override fun setItem(parent: FeedHost?, itemData: ResponseMap?, imageLoader: ImageViewLoader?) {
        if (itemData == null) {
            return
        }

        // The host is kept so the click can launch the detail screen only when it is a
        // FancyFragment; with any other host the title click does nothing.
        val viewHolder = parent

        // listeners
        val titleLayout = this.findViewById(R.id.profile_list_title_layout) as LinearLayout
        titleLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Example: isMe false with num_collection 0 gives false and the click is ignored;
                // num_collection 3 gives true.
                val haveItems = isMe || (if (itemData == null) 0 else itemData!!.getInt("num_collection")) > 0
                if (haveItems && viewHolder is FancyFragment) {
                    viewHolder.startActivityForResult(FancyWrapperActivity.newIntent(activity, ListDetailFragment::class.java)
                            .putExtra("user_id", ObjectJsonParser.getUserId(itemData)).putExtra("list_id", ObjectJsonParser.getId(itemData))
                            .putExtra("is_collection", sellerCollection), 100)
                }
            }
        })

        // styles
        val titleStr = ObjectJsonParser.getTitle(itemData)
        val builder = SpannableStringBuilder(titleStr)
        // The title gets a trailing " >" drawn in its own fixed color, while the rest keeps the
        // text view's color.
        ViewUtils.appendWithSpans(builder, " >", ForegroundColorSpan(0xFF9099A6.toInt()))

        val title = this.findViewById(R.id.profile_list_title_text) as FancyTextView
        title.setText(builder)

        // things
        val maxThings = Math.min(5, ObjectJsonParser.getThingCount(itemData))
        val things = ResultList()
        for (i in UserParser.createRange(0, maxThings)) {
            things.add(ObjectJsonParser.getThingAt(itemData, i))
        }

        // binding
        if ((thingAdapter.items == null || thingAdapter.items != things)) {
            thingAdapter.items = things
            thingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Adapter for the thumbnail strip; ThingClickListener also uses its activity and handler to
     * start the thing screen.
     */
    class ThingAdapter(val activity: Activity) : BaseAdapter() {
        private val thumbWidth: Int
        private val thumbHeight: Int
        /**
         * Created on the thread that builds the adapter; ThingClickListener posts delayed activity
         * starts to it.
         */
        internal val handler: Handler
        internal var items: ResultList? = null

        init {
            // Thumbnails are as wide as the collection height dimension and fill the parent's
            // height.
            thumbWidth = activity.getResources().getDimensionPixelOffset(R.dimen.profile_collection_height)
            thumbHeight = FrameLayout.LayoutParams.MATCH_PARENT
            handler = Handler()
        }

        override fun getCount(): Int {
            val r = if (items == null) 0 else items!!.size
            // The count is capped at 30, although setItem supplies at most five items.
            val max = 30
            return Math.min(max, r)
        }

        /**
         * Returns null for every position; getView reads items directly.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: Holder
            // New thumbnails are built in code with a rounded border and center-crop scaling, with
            // a Holder stored in the tag; recycled views reuse that Holder.
            if (convertView == null) {
                view = FancyImageView(activity)
                view.setBackgroundColor(-0x423F3D)
                view.setLayoutParams(ViewGroup.LayoutParams(thumbWidth, thumbHeight))
                view.setScaleType(ImageView.ScaleType.CENTER_CROP)
                val s = StyledProperty()
                s.border.setCornerRadius(15)
                view.setStyle(s)

                holder = Holder()
                holder.image = view
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as Holder
            }
            val item = items!![position]

            // image
            val itemImage = holder.image
            itemImage!!.setImageUrl(StoreItemHelper.getImageUrl(item))

            // event
            if (Build.VERSION.SDK_INT >= 21) {
                // Clears any transition name that an earlier click left on a recycled view, so
                // only the thumbnail being clicked gets one when ThingClickListener runs.
                itemImage!!.setTransitionName(null)
            }
            // A new listener is set on each bind, so the click uses this position's item and not
            // the item a recycled view showed before.
            itemImage!!.setOnClickListener(ThingClickListener(this, item, itemImage))
            return view
        }

        private class Holder {
            internal var image: FancyImageView? = null
        }
    }
}
