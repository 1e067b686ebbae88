/*
 * Binds a list of store items to cards, shown either as a plain list or as a two-column grid.
 * Every row inflates the same layout. Binding sizes the image in grid mode, then loads or clears
 * the image and sets the title. It then sets the brand and price from the item's first sale, with
 * a struck-through retail price when one exists. hideImages and showImages flip a flag and rebind
 * every row. Images load through the optional ImageViewLoader when there is one, and through
 * FancyImageView itself otherwise. A recycled row has its image reset.
 */
package app.home

import android.content.res.Resources
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.api.request.FancyApi.ResponseMap
import app.api.request.FancyApi.ResultList
import app.data.SaleHelper
import app.data.StoreItemHelper
import app.ui.util.ImageViewLoader
import com.zallavia.app.R
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyTextView
import unnamed.ViewUtils

internal class ThingListAdapter(val items: ResultList, val gridMode: Boolean, private val imageLoader: ImageViewLoader?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is true, binding clears images instead of loading them. Changing it affects rows
     * already on screen, so both toggles call notifyDataSetChanged.
     */
    private var imagesHidden = false

    fun hideImages() {
        imagesHidden = true
        notifyDataSetChanged()
    }

    fun showImages() {
        imagesHidden = false
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThingViewHolder(ViewUtils.inflate(parent, 2131493178, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ThingViewHolder
        val item = items[position] as ResponseMap
        val isGrid = gridMode
        val hideImages = imagesHidden
        val imageLoader = imageLoader

        if (isGrid) {
            // Square image half the screen wide, with margins for a two-column grid
            val density = Resources.getSystem().displayMetrics.density
            val marginTopAndLeft = (13 * density).toInt()
            val availableWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
            // Example: density 2 and a width of 1080 px give a margin of 26 and a card width of
            // 540 - (26 + 13) = 501.
            val cardWidth = (availableWidth * 0.5).toInt() - (marginTopAndLeft + marginTopAndLeft / 2)
            val imageView = viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image)
            imageView.layoutParams.width = cardWidth
            // The height copies the width, so the image is square.
            viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).layoutParams.height = viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).layoutParams.width
            viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).setCornerRadius(20)
            val layoutParams = viewHolder.itemView.findViewById<LinearLayout>(R.id.thing_item_wrapper).layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = marginTopAndLeft
            // Even positions count as the left column and get the full left margin. Odd positions
            // get half of it.
            val isLeftGridItem = (position % 2 == 0)
            layoutParams.leftMargin = if (isLeftGridItem) marginTopAndLeft else marginTopAndLeft / 2
            viewHolder.itemView.findViewById<LinearLayout>(R.id.thing_item_wrapper).layoutParams = layoutParams
        }
        viewHolder.name = item["name"] as String?

        if (imageLoader == null) {
            if (hideImages) {
                viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).reset()
            } else {
                viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).setImageUrl(StoreItemHelper.getImageUrl(item))
            }
        } else {
            if (hideImages) {
                imageLoader.recycle(viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image))
            } else {
                imageLoader.loadImage(viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image), StoreItemHelper.getImageUrl(item))
            }
        }
        viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_title_text).text = StoreItemHelper.getName(item)

        val defaultSale = StoreItemHelper.getFirstSale(item)

        // An item without a sale hides the brand and both price views, so a reused holder does not
        // keep the previous item's values.
        if (defaultSale != null) {
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_brand_text).text = StoreItemHelper.getBrandName(SaleHelper.getSeller(defaultSale))
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_brand_text).visibility = View.VISIBLE

            val minPrice = SaleHelper.getPriceMin(defaultSale)
            val maxPrice = SaleHelper.getPriceMax(defaultSale)
            // When the minimum and maximum differ, the text is prefixed. Example: a minimum of 10
            // and a maximum of 20 give "from 10".
            val isRange = minPrice != maxPrice
            var priceText = if (isRange) "from " + minPrice else minPrice
            val retailMinPrice = SaleHelper.getFormattedMinRetailPrice(defaultSale)

            // A non-null formatted retail price marks a discount. The retail price is shown struck
            // through, and the price uses a different color.
            if (retailMinPrice != null) { // discounted prices
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).text = retailMinPrice
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).paintFlags = viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_price_text).setTextColor(ContextCompat.getColor(viewHolder.itemView.context, 2131099800))
            } else { // regular prices
                // Both branches set the original price visibility and the price color, so state
                // from an earlier bind does not carry over.
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).visibility = View.GONE
                viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_price_text).setTextColor(ContextCompat.getColor(viewHolder.itemView.context, 2131099795))
            }

            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_price_text).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_price_text).text = priceText
        } else {
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_brand_text).visibility = View.GONE
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_price_text).visibility = View.GONE
            viewHolder.itemView.findViewById<FancyTextView>(R.id.thing_original_price_text).visibility = View.GONE
        }

        // A new listener is made on each bind and captures the current holder and item.
        viewHolder.itemView.setOnClickListener(ActionClickListener(viewHolder, item))
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ThingViewHolder
        // The image is reset on recycling whether or not a loader is in use.
        viewHolder.itemView.findViewById<FancyImageView>(R.id.thing_image).reset()
    }

    internal class ThingViewHolder constructor(var view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set on each bind from the item's "name" field, which is separate from the title shown
         * through StoreItemHelper.getName.
         */
        var name: String? = null
        override fun onClick(v: View?) {}
    }
}
