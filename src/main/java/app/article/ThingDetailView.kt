/*
 * Builds and refreshes the detail page for one item inside a ThingPagerFragment pager: an image
 * carousel, title, prices and buy row, then sections for sale details, the seller's store and
 * similar items, which are added on first use. setThing is the entry point. It swaps in an item
 * from a FeedSource, resets per-item state when the item id changes, picks a sale and calls
 * updateViews. It then either fills the extra sections through updateSales or hands the id to a
 * throttled dispatcher. initViews inflates the views once into rootLayout, above a loading
 * spinner. onResume and onStop track visibility, which decides whether list adapters show images,
 * and nested listeners read the current item through the shared thing field.
 */
package app.article

import app.api.request.ExposureLogger
import app.api.request.FancyApi
import app.api.request.PermissionCallback
import app.data.UserParser
import app.data.ProductType
import app.data.SaleHelper
import app.data.StoreItemHelper
import app.feed2.FeedSource
import app.feed2.ItemCache
import app.feed2.ItemListCache
import app.feed2.LocalCache
import app.cart.ExpressCheckoutView
import app.search.AddToListDialog
import app.search.ImageViewerDialog
import app.search.VideoDialog
import app.home.ThingListAdapter
import app.ui.util.DeviceUtils
import app.ui.util.AppPreferences
import app.ui.util.ThrottledDispatcher
import com.facebook.appevents.AppEventsLogger
import com.zallavia.app.R
import com.zallavia.app.activities.entrance.EntranceActivity
import com.zallavia.app.common.FancyActivity
import com.zallavia.app.network.NetworkData
import com.zallavia.app.widgets.CodeLayout
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyLinearLayout
import com.zallavia.app.widgets.FancyTextView
import com.zallavia.app.widgets.FullScreenProgressDialog
import com.zallavia.app.widgets.HudDialog
import com.zallavia.app.widgets.MultiLineEllipsizableTextView
import com.zallavia.app.widgets.ProgressSpinner
import com.zallavia.app.widgets.carousel.FancyCarouselView
import com.zallavia.app.widgets.carousel.ImageListener
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventScrollView
import com.zallavia.app.widgets.extscroll.ScrollBouncer
import com.zallavia.app.widgets.styled.StyledDialog
import com.zallavia.app.widgets.styled.StyledPageLayout
import com.zallavia.app.widgets.styled.StyledTable
import com.zallavia.app.widgets.styled.StyledTableLinearLayoutRow
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import java.util.HashMap
import unnamed.LoginPromptListener

/**
 * Item positions in the long-press share dialog; they must match the order of the options array
 * built in onLongPress.
 */
private const val POS_DOWNLOAD_IMAGE = 0
private const val POS_COPY_THING_LINK = 1

/**
 * Holds one page's views and state. parent must already be attached to an activity when this is
 * constructed, because init dereferences parent.activity with !!.
 */
class ThingDetailView(@JvmField val parent: ThingPagerFragment, val inflater: LayoutInflater) {

    /**
     * Inflated by initViews. updateViews checks isInitialized before touching it, and it is set
     * GONE while no item is set.
     */
    lateinit var contentView: View
    /**
     * Assigned in initViews. It must be set before onStop runs, since onStop reads it directly.
     */
    lateinit var scrollView: ExtendedScrollEventScrollView

    /**
     * Container handed to the pager. The spinner is its first child, and contentView is added
     * above it.
     */
    @JvmField val rootLayout: FrameLayout
    /**
     * Created in initViews. It drives toolbar and title updates and the image bouncer, and its
     * toolbar updates are enabled only for the pager's current item.
     */
    @JvmField var scrollEffector: ExtendedScrollEffector? = null
    lateinit var mainTable: StyledTable
    private lateinit var page: StyledPageLayout

    /**
     * Row under the image. Its measured height limits the image height in the CodeLayout measure
     * pass.
     */
    private var infoRow: StyledTableLinearLayoutRow? = null
    @JvmField var provider: FeedSource? = null
    /**
     * The item map currently shown; null keeps the spinner up. It is replaced only in setThing,
     * and the listeners read it when their event fires.
     */
    @JvmField var thing: FancyApi.ResponseMap? = null
    /**
     * storeView, salesContainer and similarView are inflated together by the first updateSales
     * that finds the item buyable, and stay null until then.
     */
    @JvmField var storeView: View? = null
    private var storeRecycler: RecyclerView? = null
    private var storeAdapter: ThingListAdapter? = null

    @JvmField var similarView: View? = null
    /**
     * Related items taken from ItemListCache for this id. Null means not loaded yet, which keeps
     * isBuyable false.
     */
    @JvmField var similarThings: FancyApi.ResultList? = null
    internal var similarAdapter: ThingListAdapter? = null
    private var saleRecycler: RecyclerView? = null
    /**
     * Sale used for pricing, checkout and the shipping rows. It is set through setSale, so the
     * checkout controller receives the same value.
     */
    @JvmField var saleThing: FancyApi.ResponseMap? = null
    /**
     * Shown until the first item arrives; updateViews shows it again when the item becomes null.
     */
    private val spinner: ProgressSpinner
    @JvmField val settings: AppPreferences
    @JvmField var sharePopup: VideoDialog? = null

    /**
     * Reset to 0 whenever setThing switches to a different item id.
     */
    @JvmField var scrollX = 0
    @JvmField var scrollY = 0
    /**
     * Reset to 32 on every item change in setThing.
     */
    @JvmField var maxImages = 32

    /**
     * Index of the item in provider. It is passed together with provider to the favourite toggle
     * request.
     */
    @JvmField var thingPosition: Int = 0
    // the signed-in user's id as the pager's menu last looked it up (-1 signed out, 0 not yet)
    @JvmField var saleIndex: Int = 0
    /**
     * True between onResume and onStop. Adapters created while it is false start with their images
     * hidden.
     */
    @JvmField var visible: Boolean = false

    /**
     * Carousel image URLs in page order, as built by updateViews. reset sets it to null, which
     * forces the next updateViews to rebind the carousel.
     */
    private var imageUrls: List<String?>? = null
    @JvmField var carousel: FancyCarouselView? = null
    @JvmField var titleView: TextView? = null
    @JvmField var sponsorBadge: FancyImageView? = null
    @JvmField var salesContainer: LinearLayout? = null

    /**
     * Request tied to the current item; setThing cancels it with cancelAndNotify when the item id
     * changes.
     */
    @JvmField var pendingRequest: FancyApi.ApiRequest? = null

    /**
     * Load state per carousel page: false while an image is requested, true once its bitmap
     * arrives, and absent for pages never bound. Keys are indices into imageUrls.
     */
    private var imageLoaded: HashMap<Int, Boolean> = HashMap()

    /**
     * Checkout controller built in initViews and wired to the buy row views. It is null before
     * that, so setSale and setBuyButton change nothing until the views exist.
     */
    private var buyController: ExpressCheckoutView? = null

    /**
     * Created by the first setThing, together with the views. It receives thing ids for changed
     * items that are not yet buyable.
     */
    private var refreshTimer: ThrottledDispatcher<Any>? = null

    /**
     * Registered on the carousel each time its image list is rebuilt. The listener is removed
     * before it is added, so it is never registered twice.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {
        }

        override fun onPageSelected(i: Int) {
            // Only pages whose image has finished loading hide the spinner; pending or unbound
            // pages show it.
            if (imageLoaded[i] == true)
                carousel?.setSpinnerVisibility(View.GONE)
            else
                carousel?.setSpinnerVisibility(View.VISIBLE)
            // When there is a video, updateViews puts the cover thumbnail at page 0, so the badge
            // that opens the video is shown only on that page.
            if (StoreItemHelper.hasVideo(thing) && DeviceUtils.supportsJellyBean()) {
                if (i == 0)
                    sponsorBadge?.visibility = View.VISIBLE
                else
                    sponsorBadge?.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(i: Int) {
        }
    }

    /**
     * Binds a carousel page to its URL and records its load state in imageLoaded, which the
     * page-change listener reads.
     */
    private val imageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, view: FancyImageView) {
            // The page is marked pending before the request, so a later onPageSelected shows the
            // spinner until the bitmap arrives.
            imageLoaded[position] = false
            carousel?.let {
                if (position == it.currentItem) {
                    carousel?.setSpinnerVisibility(View.VISIBLE)
                }
            }
            imageUrls?.let {
                // A null URL leaves the page with no image request, callback or touch handling, so
                // its entry stays false.
                val imageUrl = it[position]
                imageUrl?.let { url ->
                    view.setImageUrl(url, 2)
                    view.setCallback(object : FancyImageView.ImageViewCallback() {
                        override fun onImageLoaded(view: FancyImageView, bmp: Bitmap) {
                            super.onImageLoaded(view, bmp)
                            // The callback closes over position, so it updates the page it was
                            // bound for even if the user has swiped away. The spinner is hidden
                            // only when that page is the current one.
                            imageLoaded[position] = true
                            carousel?.let {
                                if (it.currentItem == position) {
                                    carousel?.setSpinnerVisibility(View.GONE)
                                }
                            }
                        }
                    })
                    // Each page gets its own gesture listener holding its position. The viewer
                    // dialog and the download file name both use that position.
                    view.setOnTouchListener(GestureTouchListener(position, view))
                    view.setHoverEnabled(true)
                    view.isClickable = true
                }
            }

        }
    }

    /**
     * Only the spinner is created here. The content views wait until setThing or updateViews needs
     * them.
     */
    init {
        val activity = parent.activity!!
        rootLayout = FrameLayout(activity)
        spinner = ProgressSpinner(activity, 1)
        spinner.visibility = View.VISIBLE
        // spinner size
        val spinnerSize = activity.resources?.getDimensionPixelSize(2131165289) ?: 0
        val params = FrameLayout.LayoutParams(spinnerSize, spinnerSize)
        params.gravity = Gravity.CENTER
        rootLayout.addView(spinner, params)
        settings = AppPreferences.getInstance(parent.activity)
    }

    /**
     * Reads sale_id from the first entry of the item's sales list. It returns -1 when there is no
     * item, no list or an empty list. For example, sales = [{sale_id: 7}, {sale_id: 9}] gives 7.
     */
    fun getSaleId(): Int {
        val sales = thing?.get("sales") as? FancyApi.ResultList
        sales?.let {
            if (it.size > 0) {
                val sale: FancyApi.ResponseMap = it[0]
                return sale.getInt("sale_id")
            }
        }
        return -1
    }


    /**
     * Returns 0 when no item is set.
     */
    fun getThingId(): Long {
        return thing?.getLong("thing_id") ?: 0
    }

    /**
     * True once the extra sections have their data: the item has no sale (id -1) or a sale map is
     * loaded, and the similar list has arrived. For example, an item with sale 7, similarThings
     * loaded and saleThing null is not buyable, so updateViews shows the info spinner.
     */
    fun isBuyable(): Boolean = (getSaleId() == -1 || saleThing != null) && similarThings != null

    /**
     * Marks the page hidden: toolbar updates stop, list images are hidden, and the carousel drops
     * its shared-element transition name so it does not share that name with another page.
     */
    fun onStop() {
        visible = false
        scrollEffector?.setUpdateToolbarEnabled(false)
        storeAdapter?.hideImages()
        similarAdapter?.hideImages()
        scrollView.hideSwipeProgressIndicator()
        // transitionName is available from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            carousel?.transitionName = null
    }

    /**
     * Runs when the page becomes current. It re-enables toolbar updates, shows list images, sets
     * the transition name, and records view analytics plus a recently viewed entry for the item.
     * It returns early if the fragment is detached or has no FancyActivity; in the second case
     * visible has already been set.
     */
    fun onResume() {
        if (!parent.isAdded) return
        val thingId = getThingId()
        visible = true
        parent.fancyActivity ?: return
        scrollEffector?.setUpdateToolbarEnabled(true)
        scrollEffector?.updateSplitTitle()
        scrollEffector?.update()
        storeAdapter?.showImages()
        similarAdapter?.showImages()
        if (Build.VERSION.SDK_INT >= 21 && thing != null) {

            carousel?.transitionName = "thing_image_transition_" + StoreItemHelper.getThingId(thing)
        }
        // Local copy so the smart cast holds inside the block.
        val thing = thing
        if (thing != null) {
            parent.sendAnalytics("View Thing Detail", "thing id", thingId.toString(), "ad", thing.getBoolean("sponsored"))
            ExposureLogger.getInstance().recordExposure("thing", thingId)

            // Logs a content-view app event only when the item has a first sale, using that sale's
            // id and its deal price value in USD.
            StoreItemHelper.getFirstSale(thing)?.let {
                val params = Bundle()
                params.putString("fb_currency", "USD")
                params.putString("fb_content_type", "product")
                params.putString("fb_content_id", SaleHelper.getSaleId(it).toString())
                AppEventsLogger.newLogger(parent.activity).logEvent("fb_mobile_content_view",
                        SaleHelper.getDealPriceValue(it), params)
            }

            // Loads the stored recently viewed list and saves it again with this item at the
            // front.
            LocalCache.getInstance().loadCached(parent.activity, false, object : LocalCache.ItemListCallback {
                override fun onStart() {}


                override fun onLoadedFromCache(list: FancyApi.ResultList, cached: Boolean) {

                    // Any entry with the same id is removed first, so the item appears only once.
                    // For example, [A,B,C,D,E] viewing C becomes [C,A,B,D,E]. Viewing F gives
                    // [F,A,B,C,D,E], then E is dropped to keep five entries.
                    var i = 0
                    val size = list.size
                    while (i < size) {
                        if (StoreItemHelper.getThingId(list[i]) == StoreItemHelper.getThingId(this@ThingDetailView.thing)) {
                            list.removeAt(i)
                            break
                        }
                        i++
                    }

                    list.add(0, this@ThingDetailView.thing)
                    if (list.size > 5)
                        list.removeAt(list.size - 1)
                    LocalCache.getInstance().saveList(parent.activity, list, "recently_things.dat", 101)

                    list.size.toString()
                }

                override fun onLoaded(list: FancyApi.ResultList) {}

                // On a load error, a list holding only this item is saved under the same name.
                override fun onError(error: String) {
                    val list = FancyApi.ResultList()
                    list.add(0, this@ThingDetailView.thing)
                    LocalCache.getInstance().saveList(parent.activity, list, "recently_things.dat", 101)
                }
            }, "recently_things.dat", 101, 604800000L, null)
        }
    }

    /**
     * Clears per-item image state. The null imageUrls makes the next updateViews rebuild the
     * carousel, and the list adapters hide their images.
     */
    fun reset() {
        imageUrls = null
        carousel?.resetImages()
        storeAdapter?.hideImages()
        similarAdapter?.hideImages()
        scrollEffector?.resetBouncer()
    }

    /**
     * Brings back images for the same item after reset or a hidden period. List images are shown
     * only while the page is visible.
     */
    fun onRestore() {
        carousel?.restoreImages()
        if (visible) {
            storeAdapter?.showImages()
            similarAdapter?.showImages()
        }
        scrollEffector?.resetBouncer()
    }

    /**
     * Opens the video dialog for the current item. The window manager throws BadTokenException
     * when the activity window is no longer valid; here that exception is only logged.
     */
    fun showPopup() {
        sharePopup = VideoDialog.obtain(parent.context, 0, object : VideoDialog.PositionCallback {
            override fun onPosition(index: Int) {
            }
        })
        try {
            sharePopup?.showVideo(thing)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws the badge, carousel, title, buy row and prices from thing and saleThing, inflating
     * the views on the first call. It returns false without drawing when the fragment is detached
     * or no item is set, leaving the spinner up, and true otherwise.
     */
    fun updateViews(): Boolean {
        if (!parent.isAdded) return false

        if (!::contentView.isInitialized)
            initViews()
        if (thing == null) {
            contentView.visibility = View.GONE
            spinner.visibility = View.VISIBLE
            return false
        } else {
            spinner.visibility = View.GONE
        }
        // Hidden by default; it is shown again below only when the item has a playable video.
        sponsorBadge?.visibility = View.GONE

        // Image order is: optional video thumbnail, then the item's main image, then the first
        // sale's images not flagged hide_on_thing. For example, sale images [a (hidden), b, c],
        // main image m and video cover v give [v, m, b, c].
        val first = StoreItemHelper.getFirstSale(thing)
        val images: MutableList<String?> = mutableListOf()
        if (first != null) {
            first.getList("images")?.forEach {
                if (it.getBoolean("hide_on_thing")) {
                    return@forEach
                }
                images.add(it["image_url"] as String?)
            }
        }
        images.add(0, StoreItemHelper.getImageUrl(thing))
        // A video needs both hasVideo and the device check. Its thumbnail becomes page 0, and the
        // badge opens the video through RefreshClickListener.
        if (StoreItemHelper.hasVideo(thing) && DeviceUtils.supportsJellyBean()) {
            StoreItemHelper.getVideoCover(thing)?.let {
                images.add(0, it["thumbnail"] as String?)
            }
            sponsorBadge?.visibility = View.VISIBLE
            sponsorBadge?.setOnClickListener(RefreshClickListener(this))
        }

        // the carousel is only rebuilt when the image list changed; load states of unchanged pages are kept
        val previousImages = imageUrls
        // Lists compare element by element, so setting the same URLs again leaves the carousel
        // untouched.
        if (previousImages == null || previousImages != images) {
            if (previousImages != null) {
                // Keeps load state only for indices whose URL did not change. For example, old [m,
                // b] and new [m, b, d], with both loaded, keeps 0 and 1. Old [m, b] and new [v, m,
                // b] keeps none, because every index shifted.
                val newMap = HashMap<Int, Boolean>()
                val preserveIndices = ArrayList<Int>()
                for (i in 0 until Math.min(previousImages.size, images.size))
                    if (previousImages[i] == images[i] && imageLoaded.containsKey(i))
                        preserveIndices.add(i)
                preserveIndices.forEach { newMap[it] = imageLoaded[it] ?: false }
                imageLoaded = newMap
            }

            imageUrls = images


            carousel?.setImageListener(imageListener)
            carousel?.removeOnPageChangeListener(pageChangeListener)
            carousel?.addOnPageChangeListener(pageChangeListener)
            carousel?.setPageCount(images.size)
            // A single page needs no page indicator.
            carousel?.setPageIndicatorVisibility( if (images.size <= 1) View.GONE else View.VISIBLE)
        }

        titleView?.text = StoreItemHelper.getName(thing)
        // Products use the express checkout row only once a sale is loaded. Gift cards and vanity
        // numbers get a plain buy button; items not for sale get none.
        when (StoreItemHelper.getSaleType(thing)) {
            ProductType.PRODUCT ->
                if (saleThing == null)
                    mainTable.setRowVisibility(R.id.thing_main_row_buy, View.GONE)
                else
                    mainTable.setRowVisibility(R.id.thing_main_row_buy, View.VISIBLE)
            ProductType.GIFT_CARD -> setBuyButton(R.string.buy_now, LoginPromptListener(0, this))
            ProductType.VANITY_NUMBER -> setBuyButton(R.string.buy_now, LoginPromptListener(1, this))
            ProductType.NOT_FOR_SALE -> mainTable.setRowVisibility(R.id.thing_main_row_buy, View.GONE)
            else -> {
            }
        }

        // Rebinds the favourite button and icon to the current item on every redraw.
        updateButtons()
        var dealPrice: String? = null
        var retailPrice: String? = null
        var localPrice: String? = null
        var businessName: String? = null
        // Prices and seller name come only from the first sale of a product. Other sale types
        // leave them null, which hides the seller line and the whole price block.
        val saleType = StoreItemHelper.getSaleType(thing)
        if (saleType === ProductType.PRODUCT) {
            val firstSale = StoreItemHelper.getFirstSale(thing)
            dealPrice = SaleHelper.getDealPrice(firstSale)
            retailPrice = SaleHelper.getFormattedRetailPrice(firstSale)
            val settings = AppPreferences.getInstance(parent.activity)
            // The local price converts the raw deal_price string using the user's settings.
            localPrice = firstSale?.let { UserParser.formatCurrencyPrice(settings, it["deal_price"] as String?) }
            businessName = UserParser.getDisplayName(SaleHelper.getSeller(firstSale))
        }

        val container = mainTable.findViewById<View>(R.id.thing_price_content_container)
        val textBusiness = mainTable.findViewById<FancyTextView>(R.id.thing_text_business)
        val textPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_price)
        val textOriginalPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_original_price)
        val textLocalPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_local_price)

        if (businessName != null && businessName.isNotEmpty()) {
            textBusiness.visibility = View.VISIBLE
            textBusiness.text = businessName
        } else {
            textBusiness.visibility = View.GONE
            textBusiness.text = null
        }
        // The deal price is coloured as a discount when there is no retail price to compare
        // against, and as a sale price otherwise. The retail price is shown struck through.
        if (dealPrice != null || retailPrice != null) {
            container.visibility = View.VISIBLE
            textPrice.visibility = if (dealPrice != null) View.VISIBLE else View.GONE
            textPrice.text = dealPrice
            textPrice.setTextColor(ContextCompat.getColor(textPrice.context, if (retailPrice == null) R.color.discount_price_color else R.color.sale_price_color))
            textOriginalPrice.paintFlags = textOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            textOriginalPrice.text = retailPrice
            textOriginalPrice.visibility = if (retailPrice != null) View.VISIBLE else View.GONE
            textLocalPrice.visibility = if (localPrice != null) View.VISIBLE else View.GONE
            textLocalPrice.text = parent.getString(R.string.equivalent_price, localPrice)
        } else {
            container.visibility = View.GONE
        }
        // Until the extra data arrives, the sections are hidden and the info spinner is shown;
        // updateSales hides that spinner when it finishes.
        if (!isBuyable()) {
            rootLayout.findViewById<View>(R.id.spinner_ext_info)?.visibility = View.VISIBLE
            salesContainer?.visibility = View.GONE
            storeView?.visibility = View.GONE
            similarView?.visibility = View.GONE
        }

        rootLayout.requestLayout()


        scrollEffector?.updateSplitTitle()
        scrollEffector?.update()
        // Fades contentView in when it was hidden, for example after a null item set it GONE.
        if (contentView.visibility == View.GONE) {
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.duration = 250
            contentView.startAnimation(anim)
            contentView.visibility = View.VISIBLE
        }
        return true
    }

    /**
     * Shows the item at position in provider. A positive timeout delays the follow-up work by that
     * many milliseconds, and 0 or less runs it at once. The delayed work checks parent.isAdded
     * first, because the fragment may have been detached by then.
     */
    fun setThing(provider: FeedSource, position: Int, timeout: Long) {

        // The first call creates the views and the dispatcher together, so refreshTimer also marks
        // whether the views exist.
        if (refreshTimer == null) {
            initViews()
            refreshTimer = ThrottledDispatcher(1500, UpdateHandler<Any>(this))
        }

        val newItem = provider.getItem2(position)
        // Counts as changed when either item is null or the ids differ. Setting the same id again
        // keeps the images, scroll position and pending request.
        val changed = (thing == null || newItem == null || thing?.getLong("thing_id") != newItem.getLong("thing_id"))
        "Set Thing : $thingPosition, ${getThingId()}-> $position, ${newItem?.getLong("thing_id") ?: 0}  - changed: $changed"

        // Per-item reset: the scroll position is cleared, focus moves to scroll_dummy, and the
        // pending request is cancelled.
        if (changed) {
            System.gc()
            reset()
            maxImages = 32
            scrollX = 0
            scrollY = 0
            rootLayout.findViewById<View>(R.id.scroll_dummy)?.requestFocus()
            pendingRequest?.let {
                it.cancelAndNotify()
                pendingRequest = null
            }
            carousel?.reset()
        }

        thing = newItem
        thingPosition = position
        this.provider = provider


        // Read after thing was replaced, so this is the new item's first sale id.
        val oldSaleId = getSaleId()

        // Only the pager's current item may update the toolbar.
        scrollEffector?.setUpdateToolbarEnabled(newItem != null && parent.isCurrentThing(StoreItemHelper.getThingId(newItem)))


        if (newItem != null) {
            // A sale cached in ItemCache takes priority over the first sale embedded in the item;
            // with no sale id, saleThing is cleared.
            when (oldSaleId) {
                -1 -> setSale(null)
                else -> {
                    val sale = ItemCache.instance.get(oldSaleId)
                    sale?.let { setSale(sale) } ?: run { setSale(StoreItemHelper.getFirstSale(newItem)) }
                }

            }
            val cache = ItemListCache.instance
            val map = cache.relatedCache
            // Null when the related list is not cached. That keeps isBuyable false and leads to
            // the dispatcher branch below.
            similarThings = cache.getList(map, getThingId())
        } else {
            setSale(null)
            similarThings = null
        }
        updateViews()
        // Resets header offsets that the scroll effects may have applied.
        carousel?.translationY = 0f
        sponsorBadge?.setTranslateY(0)
        sponsorBadge?.alpha = 1f
        // When the data is ready, the extra sections are filled. Otherwise a changed, non-null
        // item's id is sent to refreshTimer, which was created with UpdateHandler. An unchanged
        // item that is not buyable dispatches nothing.
        if (isBuyable()) {
            if (timeout > 0)
                rootLayout.postDelayed(object : Runnable {
                    override fun run() {
                        if (!parent.isAdded) return
                        updateSales(changed)
                    }
                }, timeout)
            else
                updateSales(changed)
            scrollView.hideSwipeProgressIndicator()
        } else
            if (changed && thing != null) {
                if (timeout > 0)
                    rootLayout.postDelayed(object : Runnable {
                        override fun run() {
                            if (!parent.isAdded) return
                            refreshTimer?.dispatch(getThingId())
                        }
                    }, timeout)
                else
                    refreshTimer?.dispatch(getThingId())

            }
    }

    /**
     * Fills the sale info, store and similar sections, and does nothing until isBuyable is true.
     * wasChanged makes each section rebuild even when it is already visible.
     */
    fun updateSales(wasChanged: Boolean) {
        if (!this.isBuyable())
            return

        // Inflates the three sections once, in page order (sale info, store, similar), each
        // starting GONE. Their recyclers are registered with the pager through
        // setTouchEventConsumer.
        if (salesContainer == null) {
            salesContainer = inflater.inflate(R.layout.thing_detail_sale_info_table, null) as LinearLayout
            salesContainer?.visibility = View.GONE
            page.addViewWithTopPadding(salesContainer)

            storeView = inflater.inflate(R.layout.thing_detail_store, null)


            storeView?.visibility = View.GONE

            storeRecycler = storeView?.findViewById<RecyclerView>(R.id.thing_detail_store_recycler_view)
            parent.pager.setTouchEventConsumer(storeRecycler)
            page.addViewWithTopPadding(storeView)

            similarView = inflater.inflate(R.layout.thing_detail_similar_table, null)
            similarView?.visibility = View.GONE
            page.addViewWithTopPadding(similarView)

            similarView?.let {
                it.findViewById<RecyclerView>(R.id.similar_recycler_view) ?.let {
                    parent.pager.setTouchEventConsumer(it)
                    // Similar items use a two-column grid.
                    it.layoutManager = GridLayoutManager(parent.context, 2)
                }
            }


        }
        if (parent.isAdded) {
            if (salesContainer != null) {
                // force rebuilds the description when a sale exists but the section is not shown
                // yet, or when the item changed.
                val force = (saleThing != null && salesContainer!!.visibility != View.VISIBLE) || wasChanged
                if (thing != null) {
                    val sales = thing?.get("sales") as? FancyApi.ResultList

                    // The description row is hidden when there is neither a loaded sale nor any
                    // embedded sale. Otherwise it is refilled if the section or row is hidden, or
                    // if force is set.
                    if (saleThing == null && (sales == null || sales.size == 0)) {
                        salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_descr_row)?.visibility = View.GONE
                    } else {
                        val container = salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_descr_row)
                        if (salesContainer == null || salesContainer!!.visibility != View.VISIBLE || container == null || container.visibility != View.VISIBLE || force) {
                            (salesContainer as? StyledTable)?.setRowVisibility(R.id.thing_detail_ext_sale_descr_row, View.VISIBLE)
                            val saleDescr = saleThing?.get("description") as String?
                            (salesContainer?.findViewById<View>(R.id.thing_detail_sale_description) as? MultiLineEllipsizableTextView)?.let {
                                it.maxLines = 6
                                // The HTML description is converted to trimmed text and cut at 6
                                // lines. If it is ellipsized, a read-more link opens
                                // SaleInfoClickListener for this sale.
                                it.text = UserParser.htmlToTrimmedText(saleDescr).toString()
                                it.setOnClickListener(null)
                                it.setAddReadMoreIfEllipsized(R.string.read_more, true,
                                SaleInfoClickListener(this, saleThing))
                            }

                        }
                    }
                }

                // Shipping rows: cost, origin and window each show their row only when
                // shipping_info holds that string. Missing shipping_info hides all three.
                val shippingInfo = saleThing?.getMap("shipping_info")
                var value = shippingInfo?.get("cost") as String?
                if (shippingInfo != null && value != null) {
                    salesContainer?.let { container ->
                        container.findViewById<FancyTextView>(R.id.thing_detail_ext_sale_shipping_cost)?.let { view->
                            view.text = value

                        }
                    }
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_shipping_cost_row)?.visibility = View.VISIBLE
                } else {
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_shipping_cost_row)?.visibility = View.GONE
                }

                value = shippingInfo?.get("origin") as String?
                if (shippingInfo != null && value != null) {
                    salesContainer?.let { container ->
                        container.findViewById<FancyTextView>(R.id.thing_detail_ext_sale_shipping_origin)?.let { view->
                            view.text = value

                        }
                    }

                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_origin_row)?.visibility = View.VISIBLE
                } else {
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_origin_row)?.visibility = View.GONE
                }

                value = shippingInfo?.get("window") as String?
                if (shippingInfo != null && value != null) {
                    salesContainer?.let { container ->
                        container.findViewById<FancyTextView>(R.id.thing_detail_ext_sale_estimated_arrival)?.let { view->
                            view.text = value

                        }
                    }
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_delivery_row)?.visibility = View.VISIBLE
                } else {
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_delivery_row)?.visibility = View.GONE
                }

                // The return policy row shows a fixed underlined label, and a tap passes the
                // policy text to MessageDialogClickListener. No policy hides the row.
                val policy = saleThing?.get("shipping_policy") as String?
                policy?.let {
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_return_policy_row)?.visibility = View.VISIBLE
                    val view = salesContainer?.findViewById<FancyTextView>(R.id.thing_detail_ext_sale_return_policy)
                    val str = parent.getString(R.string.return_policy)
                    val spannable = SpannableString(str)
                    spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
                    view?.text = spannable
                    view?.setOnClickListener(MessageDialogClickListener(policy, this))
                } ?: run {
                    salesContainer?.findViewById<View>(R.id.thing_detail_ext_sale_return_policy_row)?.visibility = View.GONE
                }
                // The sale section as a whole is visible only when a sale map is loaded, whatever
                // the rows above were set to.
                salesContainer?.visibility = if (saleThing != null) View.VISIBLE else View.GONE

            }
        }
        // Store section: rebuilt when hidden or changed. It is shown only if the sale has a seller
        // and its store lists at least one item, and its images start hidden when the page is not
        // visible.
        storeView?.let {
            if (thing == null)
                it.visibility = View.GONE
            else {
                if (it.visibility != View.VISIBLE || wasChanged) {
                    if (saleThing != null && SaleHelper.getSeller(saleThing) != null) {
                        val store = saleThing?.getMap("store")
                        val landing = store?.getList("things")
                        if (landing != null && landing.size > 0) {
                            it.visibility = View.VISIBLE
                            it.findViewById<FancyTextView>(R.id.thing_detail_store_title)?.let { view->
                                view.text =
                                        parent.getString(R.string.shop, StoreItemHelper.getBrandName(store))
                            }

                            storeRecycler?.let { recycler ->
                                recycler.layoutManager =
                                        LinearLayoutManager(parent.activity, LinearLayoutManager.HORIZONTAL, false)
                            }
                            storeAdapter = ThingListAdapter(landing, false, parent.imageLoader)
                            if (!visible)
                                storeAdapter?.hideImages()
                            storeRecycler?.adapter = storeAdapter
                            it.findViewById<View>(R.id.thing_detail_store_more)?.setOnClickListener(
                                    StartActivityClickListener(this))
                        } else {
                            it.visibility = View.GONE
                            storeAdapter = null
                            storeRecycler?.adapter = null
                        }
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
        }

        // The similar section is hidden and its adapter dropped when there is no item or the list
        // is null or empty. Otherwise it is rebuilt when hidden or changed, with nested scrolling
        // off inside the page's scroll view.
        val similar = similarThings
        similarView?.let {
            it.findViewById<RecyclerView>(R.id.similar_recycler_view)?.let { similarRecycler ->
                "updateSimilarTable $wasChanged ${similar?.size ?: 0}"

                if (thing == null || similar == null || similar.size == 0) {
                    it.visibility = View.GONE
                    similarAdapter = null
                    similarRecycler.adapter = null
                } else if (it.visibility != View.VISIBLE || wasChanged) {
                    it.visibility = View.VISIBLE

                    similarAdapter = ThingListAdapter(similar, true, parent.imageLoader)
                    if (!visible)
                        similarAdapter?.hideImages()
                    similarRecycler.adapter = similarAdapter
                    similarRecycler.isNestedScrollingEnabled = false
                }
            }
        }
        rootLayout.requestLayout()
        // Ends the loading state that updateViews shows for an item that is not buyable.
        val view = rootLayout.findViewById<View>(R.id.spinner_ext_info)
        view.visibility = View.GONE
    }

    /**
     * Stores the sale. For products, or when no item is set, it also passes the item name, the
     * sale and the sponsored flag to the checkout controller and refreshes its options. Other sale
     * types keep the plain button from setBuyButton.
     */
    fun setSale(sale: FancyApi.ResponseMap?) {
        saleThing = sale
        if (thing == null || StoreItemHelper.getSaleType(thing) == ProductType.PRODUCT) {
            buyController?.apply {
                val optionLabel = StoreItemHelper.getName(this@ThingDetailView.thing)
                val dealActive = this@ThingDetailView.thing?.getBoolean("sponsored") ?: false
                this.optionLabel = optionLabel
                this.sale = sale
                this.pendingRequest = null
                this.dealActive = dealActive
                updateOptions()
            }
        }
    }

    /**
     * Turns the buy row into one plain button. Checkout options, the wallet button and subscribe
     * are hidden and the express path is disabled, then the label and listener are set.
     */
    private fun setBuyButton(label: Int, listener: View.OnClickListener) {
        buyController?.apply {
            optionsList.visibility = View.GONE
            optionSpinner?.visibility = View.GONE
            expressEnabled = false
            googleWalletButton.visibility = View.GONE
        }
        mainTable.setRowVisibility(R.id.thing_main_row_buy, View.VISIBLE)
        saleRecycler?.visibility = View.GONE

        val layoutBuy = mainTable.findViewById<View>(R.id.add_cart_button_add_to_cart)
        layoutBuy.isEnabled = true
        layoutBuy.setOnClickListener(listener)

        val buyText = mainTable.findViewById<TextView>(R.id.add_cart_button_text_add_to_cart)
        buyText.isEnabled = true
        buyText.setText(label)

        val layoutSubscribe = mainTable.findViewById<View>(R.id.add_cart_layout_subscribe)
        layoutSubscribe.visibility = View.GONE
    }

    /**
     * Plays a 250 ms linear animation from animResId, but only on a visible view; null or hidden
     * views are skipped.
     */
    fun animateSlide(v: View?, animResId: Int, fillAfter: Boolean) {
        if (v != null && v!!.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(parent.activity, animResId)
            anim.setDuration(250)
            anim.setInterpolator(LinearInterpolator())
            anim.setFillAfter(fillAfter)
            v!!.startAnimation(anim)
        }
    }


    /**
     * Sets the favourite icon from the item's fancyd flag, with a bounce when animate is true, and
     * rebinds the favourite button. With no item the views are left untouched.
     */
    fun updateButtons(animate: Boolean = false) {
        val thing = thing
        if (thing != null) {
            val fancyd = thing.getBoolean("fancyd")
            val imageView = rootLayout.findViewById<FancyImageView>(R.id.thing_favourite_icon)
            val c = parent.context
            if (c != null) {
                imageView.setImageDrawable(AppCompatResources.getDrawable(c, if (fancyd) R.drawable.favourite_icon_active else R.drawable.favourite_icon_default))
                if (animate) {
                    val anim = AnimationUtils.loadAnimation(c, R.anim.image_bounce)
                    anim.setDuration(150)
                    anim.setInterpolator(LinearInterpolator())
                    imageView.startAnimation(anim)
                }
            }
            parent.context?.let {
                val imageAddLoved = rootLayout.findViewById<FancyImageView>(R.id.thing_add_to_list_icon)
                imageAddLoved.setImageDrawable(AppCompatResources.getDrawable(it, R.drawable.add_to_loved))
            }

            // The listener captures the thing present when it is bound; updateViews calls this
            // method again on each redraw. Signed-out users are sent to EntranceActivity instead.
            rootLayout.findViewById<View>(R.id.thing_favourite_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!parent.isLoggedIn) {
                        parent.startActivity(Intent(parent.activity, EntranceActivity::class.java))
                        return
                    }
                    val fancyd = thing.getBoolean("fancyd")
                    val thingId = thing.getLong("thing_id")
                    // Sends the toggle with the opposite of fancyd, then redraws the icon, with
                    // animation, from the map's flag.
                    UserParser.createFancyToggleRequest(provider, thingPosition, thingId, !fancyd)
                    updateButtons(true)
                }
            })
        }
    }

    /**
     * Inflates the page layout, looks up its views, and wires the image sizing, scroll effects and
     * checkout controller. It must run before updateViews, updateSales or setSale use these views.
     */
    private fun initViews() {
        contentView = inflater.inflate(R.layout.new_thing_detail, null)
        rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Clears image state left from any earlier item before the new views are bound.
        reset()


        page = rootLayout.findViewById<View>(R.id.page_layout) as StyledPageLayout
        mainTable = rootLayout.findViewById(R.id.thing_main_table)

        carousel = rootLayout.findViewById<View>(R.id.carouselView) as FancyCarouselView
        carousel?.let {
            it.isClickable = true
            parent.pager.setTouchEventConsumer(it)
        }


        titleView = rootLayout.findViewById<View>(R.id.thing_text_title) as TextView


        infoRow = rootLayout.findViewById<View>(R.id.thing_main_row_info) as StyledTableLinearLayoutRow

        sponsorBadge = rootLayout.findViewById<View>(R.id.sponsor_badge) as FancyImageView

        saleRecycler = rootLayout.findViewById<View>(R.id.sale_option_recycler_view) as RecyclerView?
        parent.pager.setTouchEventConsumer(saleRecycler)

        (rootLayout.findViewById<View>(R.id.thing_image_layout) as CodeLayout).setLayoutCode(object : CodeLayout.LayoutCode() {
            // Image height follows the item's aspect ratio, capped so the info row still fits on
            // screen, then scaled by the bouncer. For example, width 1080 and an 800x1200 image
            // give 1620; with display height 1920 and an info row of 300 the cap is 1620, so the
            // height is 1620. A bouncer factor of 1.1 then gives 1782. A missing size falls back
            // to 350dp.
            override fun onMeasure(widthSpec: Int, heightSpec: Int, outSize: CodeLayout.Dimension): Boolean {

                val display = parent.activity?.windowManager?.defaultDisplay
                val width = getSize(widthSpec)
                val imageWidth = thing?.getInt("image_url_width") ?: 0
                val imageHeight = thing?.getInt("image_url_height") ?: 0
                val height: Int
                if (imageWidth <= 0 || imageHeight <= 0) {
                    height = DeviceUtils.dpToPx(350f)
                } else {
                    val maxHeight = DeviceUtils.getDisplayHeight(display)
                    val imageHeightPerWidth = (width * imageHeight).toFloat() / imageWidth
                    val infoRowHeight = infoRow?.measuredHeight ?: 0
                    // Before the info row has been measured its height is 0, so 120dp is reserved
                    // instead.
                    val thumbHeight = if (infoRowHeight == 0)
                        DeviceUtils.dpToPx(120f)
                    else
                        infoRowHeight
                    height = Math.min(imageHeightPerWidth.toInt(), maxHeight - thumbHeight)
                }
                val sizeMod = scrollEffector?.bouncerCurrentScaleFactor ?: 1f
                outSize.set(width, (height * sizeMod).toInt())
                return false
            }
        })

        rootLayout.findViewById<View>(R.id.thing_action_info).setOnClickListener(ActionClickListener(ActionClickListener.ACTION_INFO, this))
        rootLayout.findViewById<View>(R.id.thing_add_to_list).setOnClickListener(
                ActionClickListener(ActionClickListener.ACTION_ADD_TO_LIST, this))
        scrollView = rootLayout.findViewById(R.id.ext_scrollview)
        scrollEffector = ArticleScrollEffector(this, parent.fancyActivity, rootLayout, scrollView)
                .setBouncer(ScrollBouncer(
                        ArticleBouncerAdapter(this, rootLayout.findViewById<View>(R.id.thing_image_layout) as CodeLayout)))
                .setUpdateToolbarEnabled(true)
                .setUpdateToolbarBgEnabled(true)
                .setSplitTitleView(titleView, true)
                .update()
        // The chain above enables toolbar updates; this line limits them to the pager's current
        // item.
        scrollEffector?.setUpdateToolbarEnabled(thing != null && parent.isCurrentThing(StoreItemHelper.getThingId(thing)))

        val expressCheckoutView = ExpressCheckoutView(parent.activity)
        // onCancel creates the progress dialog and hideSpinner removes it. A second onCancel while
        // one is showing does nothing.
        expressCheckoutView.listener = object : ExpressCheckoutView.CheckoutDialog {
            private var progressDialog: FullScreenProgressDialog? = null

            override fun onCancel() {
                if (progressDialog != null)
                    return
                progressDialog = FullScreenProgressDialog.show(parent.activity)
            }

            override fun hideSpinner() {
                progressDialog?.dismiss()
                progressDialog = null
            }

            override fun dismiss() {

            }

            override fun onError(error: String) {
                Toast.makeText(parent.activity, error, Toast.LENGTH_LONG).show()
            }
        }
        // The controller drives these buy row and price views directly; they are the same views
        // updateViews writes prices to.
        expressCheckoutView.optionsList = saleRecycler

        val layoutBuy = mainTable.findViewById<FancyLinearLayout>(R.id.add_cart_button_add_to_cart)
        val textBuy = mainTable.findViewById<TextView>(R.id.add_cart_button_text_add_to_cart)
        expressCheckoutView.expressButton = layoutBuy
        expressCheckoutView.expressLabel = textBuy

        val buttonWallet = mainTable.findViewById<View>(R.id.add_cart_button_buy_now)
        expressCheckoutView.setGoogleWalletButton(buttonWallet)

        val layoutSubscribe = mainTable.findViewById<View>(R.id.add_cart_layout_subscribe)
        val textSubscribe = mainTable.findViewById<FancyTextView>(R.id.add_cart_button_subscribe)
        expressCheckoutView.divider = layoutSubscribe
        expressCheckoutView.subscribeButton = textSubscribe

        val textPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_price)
        val textOriginalPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_original_price)
        val textLocalPrice = mainTable.findViewById<FancyTextView>(R.id.thing_text_local_price)
        expressCheckoutView.priceText = textPrice
        expressCheckoutView.retailPriceText = textOriginalPrice
        expressCheckoutView.localPriceText = textLocalPrice
        buyController = expressCheckoutView
    }

    /**
     * Touch handler for one carousel page. position is fixed when the page is bound.
     */
    internal inner class GestureTouchListener(private val position: Int, private val imageView: FancyImageView) : View.OnTouchListener {

        private val gestureDetector: GestureDetector

        init {
            val callbacks = GestureCallbacks()
            gestureDetector = GestureDetector(parent.activity, callbacks)
            gestureDetector.setOnDoubleTapListener(callbacks)
            gestureDetector.setIsLongpressEnabled(true)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

        internal inner class GestureCallbacks : GestureDetector.SimpleOnGestureListener() {
            /**
             * Returning true claims the gesture, so later taps, double taps and long presses are
             * detected.
             */
            override fun onDown(e: MotionEvent): Boolean {

                return true
            }

            /**
             * A tap opens the full-screen viewer at this page. If the video badge is showing, the
             * tap acts as a badge click instead. Without a carousel or URL list the tap is not
             * handled.
             */
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val carouselView = carousel ?: return false
                thing ?: return true
                imageUrls ?: return false
                if (sponsorBadge != null && sponsorBadge?.visibility == View.VISIBLE) {
                    sponsorBadge?.performClick()
                    return true
                }

                val images = imageUrls?.toTypedArray()
                val dialog = ImageViewerDialog(parent.activity)

                dialog.showImages(images, position, object:ImageViewerDialog.PageListener {
                    @TargetApi(11)
                    override fun getSourceRect(page: Int): IntArray {
                        val loc = IntArray(2)
                        carouselView.getLocationOnScreen(loc)
                        loc[0] += carouselView.translationX.toInt()
                        loc[1] += carouselView.translationY.toInt()
                        val rect = IntArray(4)
                        rect[0] = loc[0]
                        rect[1] = loc[1]
                        rect[2] = loc[0] + carouselView.width
                        rect[3] = loc[1] + carouselView.height
                        return rect
                    }

                    override fun setPageLoaded(page: Int, loaded: Boolean) {
                        // Hides this page's image while the viewer reports its page as loaded.
                        imageView.setImageHidden(loaded)
                    }

                    override fun canNavigate(): Boolean {
                        // Keeps the carousel on the page the viewer moved to.
                        carouselView.currentItem = dialog.position
                        return true
                    }
                })
                return true
            }


            /**
             * A double tap acts like the favourite button. It then shows a HUD icon chosen from
             * the fancyd flag as read after that click.
             */
            override fun onDoubleTap(e: MotionEvent): Boolean {
                val thing = thing ?: return false
                val faveButton = rootLayout.findViewById<View>(R.id.thing_favourite_button) ?: return false
                faveButton.performClick()
                val isFav = thing.getBoolean("fancyd")
                HudDialog(parent.activity, if (isFav) R.drawable.ic_fav_wht else R.drawable.ic_unfav_wht).showAnimated()
                return true
            }

            /**
             * A long press opens a share dialog with download and copy-link options, in the order
             * given by the POS constants.
             */
            override fun onLongPress(e: MotionEvent) {
                val thing = thing ?: return
                val options = arrayOf<CharSequence>(parent.getString(R.string.thing_context_download), parent.getString(R.string.thing_context_copyurl))
                parent.activity?.let {
                    val dialog = StyledDialog(it)
                    dialog.setDialogTitle(parent.getString(R.string.share))
                    dialog.setListView(ArrayAdapter<CharSequence>(it, R.layout.share_dialog_item, android.R.id.text1,
                            options),
                            ShareDialogItemListener(it, thing, dialog))
                    dialog.show()
                }
            }

            internal inner class ShareDialogItemListener(
                    val activity: FragmentActivity,
                    val thing: FancyApi.ResponseMap,
                    val dialog: StyledDialog
            ) : AdapterView.OnItemClickListener {

                /**
                 * itemPosition is the chosen dialog option. The image used is the page this
                 * gesture listener was bound to.
                 */
                override fun onItemClick(adapterView: AdapterView<*>, arg1: View, itemPosition: Int, arg3: Long) {
                    val images = imageUrls ?: return

                    when (itemPosition) {
                        POS_COPY_THING_LINK -> {
                            // The spinner stays until ShortUrlCallback closes the dialog.
                            dialog.showSpinner()
                            val request = FancyApi.GetThingShortUrl(activity, thing.getLong("thing_id"))
                            request.useClientToken = true
                            request.start(ShortUrlCallback())
                        }
                        POS_DOWNLOAD_IMAGE -> {
                            val imgUrl = images[position]
                            // The file name is the item id for page 0 and id-(page+1) for later
                            // pages. For example, item 42 on page 2 gives 42-3.jpg.
                            val name = (if (position == 0) {
                                "${StoreItemHelper.getThingId(thing)}"
                            } else {
                                "${StoreItemHelper.getThingId(thing)}-${position + 1}"
                            }) + ".jpg"
                            // The callback, built from the image URL and file name, is stored on a
                            // FancyActivity before any permission request.
                            if (activity is FancyActivity) {
                                val cb = PermissionCallback(activity, imgUrl, name)
                                activity.permissionCallback = cb
                            }
                            // From Android M the write permission is requested at runtime. Without
                            // it the download is not started here, and the dialog is dismissed
                            // either way.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                activity.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 103)
                            } else {
                                NetworkData.downloadPicture(activity, imgUrl, name)
                            }
                            dialog.dismiss()
                        }
                    }
                }

                /**
                 * Every outcome closes the dialog. Success copies the short URL, an error copies
                 * the item's own url instead, and cancel copies nothing.
                 */
                internal inner class ShortUrlCallback : FancyApi.ApiListener {
                    override fun onCancel() {
                        dialog.hideSpinner()
                        dialog.dismiss()
                    }

                    override fun onError(errorCode: String?) {
                        UserParser.copyToClipboard(activity, thing["url"] as String)
                        dialog.hideSpinner()
                        dialog.dismiss()
                    }

                    override fun onResult(data: FancyApi.ResponseMap) {
                        UserParser.copyToClipboard(activity, data["short_url"] as String)
                        dialog.hideSpinner()
                        dialog.dismiss()
                    }
                }
            }

        }
    }

    /**
     * Click handler for the page's action buttons, chosen by the action constant.
     */
    internal class ActionClickListener(private val action: Int, private val host: ThingDetailView) : View.OnClickListener {

        override fun onClick(v: View) {
            when (action) {
                // The info button shares the current item through the fragment.
                ACTION_INFO -> {
                    val thing = host.thing
                    if (thing != null)
                        host.parent.shareThing(thing)
                }
                // Add-to-list needs a signed-in user; otherwise EntranceActivity is opened. The
                // dialog gets the item id, its fancyd flag and an ArticleRefreshListener for this
                // page.
                ACTION_ADD_TO_LIST -> {
                    if (!host.parent.isLoggedIn) {
                        host.parent.startActivity(Intent(host.parent.activity, EntranceActivity::class.java))
                        return
                    }
                    val thing = host.thing ?: return
                    val activity = host.parent.activity ?: return

                    val faved = thing.getBoolean("fancyd")
                    val dialog = AddToListDialog(host.parent.activity)
                    dialog.setTarget(host.getThingId(), faved, ArticleRefreshListener(host))
                    dialog.show(activity.window)
                    host.updateButtons()
                }
                else -> throw NullPointerException()
            }
        }

        companion object {

            const val ACTION_INFO = 0
            const val ACTION_ADD_TO_LIST = 1
        }
    }

}
