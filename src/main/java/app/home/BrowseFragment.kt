/*
 * Shows the browse screen: a vertical navigation list filled from NavigationRequest, a horizontal
 * menu strip, and a search field that opens a SearchDialog. isLoaded links the lifecycle steps.
 * onViewCreated clears it, so each new view is loaded once in onStart, and the first successful
 * result sets it once both lists are attached. The companion's openItem either opens
 * ProductFragment for an item with children or opens the item's url.
 */
package app.home

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.request.FancyApi.PageCursors
import app.api.request.FancyApi.PagedListener
import app.api.request.FancyApi.ResponseMap
import app.api.request.FancyApi.ResultList
import app.api.request.NavigationRequest
import app.search.SearchDialog
import app.ui.base.FancyFragment
import com.zallavia.app.R
import com.zallavia.app.common.FancyActivity
import com.zallavia.app.common.FancyWrapperActivity
import com.zallavia.app.common.Main

class BrowseFragment : FancyFragment() {
    private var isLoaded = false

    private var searchDialog: SearchDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setHasOptionsMenu(false)
        // The view is inflated without a parent; the returned view is attached by the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_browse, null)
    }

    override fun onStart() {
        super.onStart()

        if (!isLoaded) {
            val context = requireContext()
            NavigationRequest(context).start(object : PagedListener<Long> {
                override fun onResult(result: ResultList, pageCursor: PageCursors<Long>) {
                    // A result that arrives after the view is gone is dropped.
                    val root = view ?: return
                    root.findViewById<FrameLayout>(R.id.spinner).gone()

                    // This check is repeated because a second onStart before the first result
                    // starts another request, and only the first result may attach the adapters.
                    if (!isLoaded) {
                        isLoaded = true

                        root.findViewById<RecyclerView>(R.id.navigation_recycler_view).apply {
                            visible()
                            layoutManager = LinearLayoutManager(this@BrowseFragment.context, RecyclerView.VERTICAL, false)
                            adapter = NavigationAdapter(result)
                        }

                        root.findViewById<RecyclerView>(R.id.shop_misc_recycler_view).apply {
                            visible()
                            layoutManager = LinearLayoutManager(this@BrowseFragment.context, RecyclerView.HORIZONTAL, false)
                            adapter = MenuAdapter()
                        }
                    }
                }

                // isLoaded stays false after an error, so the next onStart tries again.
                override fun onError(message: String) {
                    val root = view ?: return
                    Toast.makeText(this@BrowseFragment.context, message, Toast.LENGTH_LONG).show()
                    root.findViewById<FrameLayout>(R.id.spinner).gone()
                }

                // On cancel the spinner is left as it is.
                override fun onCancel() {

                }

            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.search_text).setOnClickListener {
            // The dialog is built on the first tap and reused after that.
            if (searchDialog == null) {
                searchDialog = SearchDialog(activity as FancyActivity)
            }
            searchDialog?.show()
        }

        requireView().findViewById<RecyclerView>(R.id.shop_misc_recycler_view).apply {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                // The spacing is read once; it pads both sides of every item, so neighbouring
                // items are twice that apart.
                private val spacing = resources.getDimensionPixelSize(R.dimen.recycler_view_item_spacing)
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.left = spacing
                    outRect.right = spacing
                }
            })
        }

        // This is cleared so that a recreated view gets filled again in the next onStart.
        isLoaded = false
    }

    override fun onClickFancyLogoView() {
        view?.findViewById<NestedScrollView>(R.id.shop_scrollview)?.fullScroll(View.FOCUS_UP)
    }

    override fun useFullHeight() = true

    override fun useTranslucentActionBar() = false

    override fun getActionBarTitle(resources: Resources, arguments: Bundle?) = "Browse"

    companion object {
        @JvmStatic
        fun openItem(context: Context, item: ResponseMap) {
            // Any children list, even an empty one, sends the item as bytes to ProductFragment.
            // Otherwise a url containing "://" is used as is, and any other url is joined to the
            // site root with exactly one slash, so "shoes/red" and "/shoes/red" open the same
            // page; an item with no url does nothing.
            if (item.getList("children") != null) {
                FancyWrapperActivity.newIntent(context, ProductFragment::class.java).apply {
                    putExtra("item", item.toBytes())
                }.also(context::startActivity)
            } else {
                (item.get("url") as String?)?.let { url ->
                    // Relative URLs are resolved against the site root
                    (if (url.contains("://")) url else (if (url.startsWith("/")) "https://store.example$url" else "https://store.example/$url")).let { Main.openUrl(context, it) }
                }
            }
        }
    }
}
