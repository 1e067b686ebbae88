/*
 * Shows the children of one menu item as a vertical list and opens a child when it is tapped. The
 * item arrives as a byte array in the fragment arguments. onViewCreated decodes it, sets the
 * action bar title from it and attaches a NavigationAdapter over it. The adapter puts an optional
 * header image at position 0 and shifts every child row down by one when it does. Each child row
 * stores its child map in the view tag, and a single click listener reads that tag back to open
 * the child through BrowseFragment.openItem.
 */
package app.home

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api.request.FancyApi.ResponseMap
import app.api.request.FancyApi.ResultList
import app.ui.base.FancyFragment
import app.ui.util.ResizeUrl
import com.zallavia.app.R
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyTextView
import unnamed.ViewUtils

/**
 * Lists the children of a menu item; tapping one opens it.
 * The item's image_url, if set, is shown as a header image above them.
 */
class ProductFragment : FancyFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setHasOptionsMenu(false)
        return inflater.inflate(2131493147, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // runCatching turns any decode exception into null, so corrupt bytes take the same path as
        // a missing argument.
        val item = arguments?.getByteArray("item")?.let { byteArray ->
            runCatching {
                ResponseMap.fromBytes(byteArray)
            }.getOrNull()
        }
        if (item == null) {
            Toast.makeText(activity, 2131755183, Toast.LENGTH_SHORT).show()
            // After the toast the host activity closes, and no list is set up.
            activity?.finish()
        } else {
            val actionBar: ActionBar = supportActionBar
            actionBar.title = item.get("title") as String?

            requireView().findViewById<RecyclerView>(R.id.navigation_recycler_view)
                    .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.navigation_recycler_view)
                    .adapter = NavigationAdapter(item)
        }
    }


    class NavigationAdapter(item: ResponseMap) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        /**
         * A missing "children" entry becomes an empty list, so an item with only an image_url
         * shows just the header.
         */
        var children = item.getList("children") ?: ResultList()
        val imageUrl = item.get("image_url") as String?

        override fun getItemCount(): Int {
            // Example: with 3 children and an image_url there are 4 rows, the header at 0 and the
            // children at 1 to 3.
            return if (imageUrl == null)
                children.count()
            else
                children.count() + 1
        }

        // 2: header image at position 0 when there is an image_url, 1: child label
        override fun getItemViewType(position: Int): Int {
            return when {
                imageUrl == null -> 1
                position != 0 -> 1
                else -> 2
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            when (viewType) {
                2 -> {
                    val imageView = FancyImageView(parent.context)
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                    // This local imageUrl shadows the property. When the screen width reads as 0,
                    // the unresized URL is used as is.
                    val imageUrl = if (screenWidth > 0) {
                        ResizeUrl(imageUrl).buildUrl("max", screenWidth)
                    } else {
                        imageUrl
                    }
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(2131165201))
                    imageView.setBackgroundColor(0xFF6F6F6F.toInt())
                    imageView.setImageUrl(imageUrl)
                    return ImageViewHolder(imageView)
                }
                else -> {
                    val holder = ViewUtils.inflate(parent, 2131493148, false) as ViewGroup
                    val label = holder.getChildAt(0) as FancyTextView
                    // The adapter itself is the listener for every row. It tells rows apart only
                    // by the tag set in onBindViewHolder.
                    holder.setOnClickListener(this)
                    return TextViewHolder(holder, label)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This repeats the rule in getItemViewType. A header holder needs no binding, because
            // its image is set when the holder is created.
            val thingViewType = when {
                imageUrl == null -> 1
                position != 0 -> 1
                else -> 2
            }

            if (thingViewType != 2) {
                // Example: with a header, position 1 maps to children[0].
                val childPosition = if (imageUrl == null) position else position - 1
                val childItem = children[childPosition] as ResponseMap
                val label = (holder as TextViewHolder).label
                label.text = childItem.get("title") as String?
                holder.itemView.tag = childItem
            }
        }

        override fun onClick(v: View?) {
            // A click on a view whose tag is not a ResponseMap does nothing.
            val item = v?.tag as? ResponseMap
            if (item != null) {
                BrowseFragment.openItem(v!!.context, item)
            }
        }
    }

    class ImageViewHolder(view: FancyImageView) : RecyclerView.ViewHolder(view)

    class TextViewHolder(view: View, val label: FancyTextView) : RecyclerView.ViewHolder(view)
}
