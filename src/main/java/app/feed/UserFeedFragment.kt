/*
 * Shows a paged feed built from feedId inside a table feed, and swaps in an empty-state message
 * when the arguments say the list is empty or private. onCreate reads the fragment arguments into
 * fields that later steps rely on. getFeedView hands the seller and own-profile flags to each
 * ProfileListView, getFeedProvider uses feedId to build the paged source, and showEmptyMessage
 * picks its icon and text from isEmptyForPrivate, mSettings and userName. The message views are
 * found through findCachedView, whose map is emptied in onDestroyView so that a recreated view
 * tree is searched afresh.
 */
package app.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.zallavia.app.R
import com.zallavia.app.widgets.feed.BaseFeedView
import com.zallavia.app.widgets.feed.TableFeedFragment
import app.api.request.FancyApi.PagedRequest
import app.api.request.FancyApi.ResponseMap
import app.data.ObjectJsonParser
import app.feed2.PagedFeed
import app.feed2.PagedThingFeed
import androidx.core.content.ContextCompat

class UserFeedFragment : TableFeedFragment<Long>() {
    /**
     * Stays null until onCreate reads "feedid". When arguments exist but lack the key,
     * Bundle.getInt gives 0. getFeedProvider unwraps it with !!, so it must be set before a
     * provider is requested.
     */
    private var feedId: Int? = null
    var userName: String? = null
    /**
     * Decides which empty message showEmptyMessage shows. onCreate and setEmptyForPrivate set it,
     * and setEmpty resets it to false.
     */
    private var isEmptyForPrivate = false
    var isSellerCollection = false
    var isMe = false
    /**
     * Created on the first findCachedView call and maps a view id to the view found under this
     * fragment's root.
     */
    private var viewCache: HashMap<Int, View>? = null
    public override fun getDividerHeight(): Int {
        return 0
    }

    public override fun getDefaultTableType(): Int {
        return 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedId = arguments?.getInt("feedid")
        userName = arguments?.getString("user_name")
        isSellerCollection = arguments?.getBoolean("is_seller_collections", false) ?: false
        isMe = arguments?.getBoolean("is_me", false) ?: false
        // The private flag wins over "is_empty". When both are set, only the private message is
        // shown and setEmpty is not called, so no rows are cleared here.
        if (arguments?.getBoolean("is_empty_for_private", false) ?: false) {
            isEmptyForPrivate = true
            showEmptyMessage()
        } else if (arguments?.getBoolean("is_empty", false) ?: false) {
            setEmpty(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The background colour is applied only after the base class has built the view, and it is
        // skipped when the fragment has no context.
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val context: Context? = getContext()
        if (context != null) {
            // list background color resource
            mListView.setBackgroundColor(ContextCompat.getColor(context, 2131099978))
        }
        return root
    }

    public override fun getFeedView(columnCount: Int): BaseFeedView {
        // A new ProfileListView is built on each call and given the flags read in onCreate. The
        // column count is not used.
        val feedView = ProfileListView(
            activity as FragmentActivity, this.feedStyle, LayoutInflater.from(
                activity
            )
        )
        feedView.sellerCollection = isSellerCollection
        feedView.isMe = isMe
        return feedView
    }

    public override fun getFeedProvider(feedIndex: Int, query: String): PagedFeed<Long> {
        @Suppress("UNCHECKED_CAST")
        return (if (isSellerCollection) {
            PagedThingFeed(
                activity,
                3,
                feedId!!,
                "",
                6
            )
        } else PagedThingFeed(activity, 0, feedId!!, "", 6)) as PagedFeed<Long>
    }

    /**
     * Row ids are the item's parsed id widened to Long, the key type of this feed.
     */
    public override fun getItemId(item: ResponseMap?): Long {
        return ObjectJsonParser.getId(item).toLong()
    }

    public override fun preloadFeedImages(item: ResponseMap?) {
        // this feed does not preload images
    }

    public override fun getListTask(
        activity: Context?,
        page: Int,
        api: Int,
        subType: String?,
        taskId: Long?
    ): PagedRequest<Long>? {
        throw NotImplementedError("not implemented")
    }

    /**
     * Clears the rows and drops any private state before showing the regular empty message.
     */
    public override fun setEmpty(empty: Boolean) {
        clearRows(true)
        isEmptyForPrivate = false
        showEmptyMessage()
    }

    /**
     * Unlike setEmpty, this keeps the existing rows and only switches the message between its
     * private and regular forms.
     */
    public override fun setEmptyForPrivate(empty: Boolean) {
        isEmptyForPrivate = empty
        showEmptyMessage()
    }

    /**
     * Both short overloads pass -1 for the slots they do not supply and null for the last one.
     */
    public override fun showMessages(mainText: Int) {
        showMessages(-1, -1, mainText, -1, null)
    }

    public override fun showMessages(icon: Int, mainText: Int) {
        showMessages(icon, mainText, -1, -1, null)
    }

    /**
     * For the own profile the message is fixed. Otherwise emptyText, which is userName when called
     * from showEmptyMessage(), is formatted into the string resource.
     */
    public override fun showEmptyMessage(myself: Boolean, emptyText: String?) {
        // same icon; the text differs for the own profile and for other users
        if (myself) {
            showMessages(2131231319, 2131755442)
        } else {
            showMessages(
                2131231319,
                getString(2131755432, emptyText)
            )
        }
    }

    /**
     * When the list is not private and mSettings is null, no message is shown at all. The
     * own-profile test compares getFeedId() with mSettings.userId.
     */
    public override fun showEmptyMessage() {
        if (isEmptyForPrivate) {
            showMessages(2131231320, 2131755444)
        } else if (mSettings != null) {
            val isMe = getFeedId() == mSettings.userId
            showEmptyMessage(isMe, userName)
        }
    }

    /**
     * Hides the icon, both texts and the button of the message area, and skips any view that
     * cannot be found.
     */
    public override fun hideMessages() {
        var view = findCachedView(R.id.feed_message_icon)
        if (view != null) {
            view.visibility = View.GONE
        }
        view = findCachedView(R.id.feed_message_text_main)
        if (view != null) {
            view.visibility = View.GONE
        }
        view = findCachedView(R.id.feed_message_text_sub)
        if (view != null) {
            view.visibility = View.GONE
        }
        view = findCachedView(R.id.feed_message_button)
        if (view != null) {
            view.visibility = View.GONE
        }
    }

    /**
     * Caches only views that were found, so a missing id is searched again on the next call.
     * Returns null when the fragment currently has no view.
     */
    fun findCachedView(viewId: Int): View? {
        var cachedView: View?
        if (viewCache == null) {
            viewCache = HashMap()
            cachedView = null
        } else {
            cachedView = viewCache!![viewId]
        }
        if (cachedView == null) {
            cachedView = this.view?.findViewById(viewId)
            if (cachedView != null) {
                viewCache!![viewId] = cachedView
            }
        }
        return cachedView
    }

    /**
     * Clearing drops the references to the old view tree, so after recreation findCachedView finds
     * the new views instead of stale ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refreshes the feed only when request code 100 comes back with RESULT_OK. The base class
        // still receives every result.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            this.refreshFeed()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
