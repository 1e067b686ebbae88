/*
 * Builds a tour step that lets the user find friends from three sources: Facebook, Twitter and the
 * phone's contacts. showContent inflates one layout, caches its views in the fields, and ties a
 * tab row to a ViewPager so that tapping a tab or swiping a page highlights the same source. Each
 * connect button starts a FriendsLoader. The loader's listener swaps the source's intro for a
 * spinner and then for a list of the loaded users, or restores the intro and shows the error in a
 * toast. selectTab is the single place where tab highlighting and the pager position are kept in
 * step.
 */
package app.tour.friends

import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.feed2.FriendsLoader
import app.feed2.PagedFeed
import app.ui.util.AppPreferences
import com.zallavia.app.R
import com.zallavia.app.activities.entrance.FancyTourActivity

class FriendsScreen : FancyTourActivity.TourStep {
    /**
     * These views are only assigned in showContent and stay null until then, so every use goes
     * through a safe call.
     */
    var facebookItem: View? = null
    var facebookText: TextView? = null
    var facebookIntro: View? = null
    var facebookList: RecyclerView? = null
    var facebookSpinner: View? = null
    var facebookIcon: ImageView? = null

    var twitterItem: View? = null
    var twitterText: TextView? = null
    var twitterIntro: View? = null
    var twitterList: RecyclerView? = null
    var twitterSpinner: View? = null
    var twitterIcon: ImageView? = null

    var contactsItem: View? = null
    var contactsText: TextView? = null
    var contactsIntro: View? = null
    var contactsList: RecyclerView? = null
    var contactsSpinner: View? = null
    var contactsIcon: ImageView? = null

    /**
     * The pager is shared by the tab click path (selectTab) and the swipe path (onPageSelected).
     * Each path drives the other, so the highlighted tab and the visible page stay matched.
     */
    var pager: ViewPager? = null

    override fun start() {

    }

    override fun stop() {

    }

    override fun showContent(activity: FancyTourActivity, screen: FrameLayout, title: TextView, description: TextView) {
        // The view is inflated with no parent, so its root layout parameters come from the addView
        // call below rather than from the layout file.
        val view = activity.layoutInflater.inflate(R.layout.activity_welcome_friends, null)
        facebookItem = view.findViewById(R.id.welcome_friends_facebook)
        facebookText = view.findViewById(R.id.welcome_friends_facebook_text)

        twitterItem = view.findViewById(R.id.welcome_friends_twitter)
        twitterText = view.findViewById(R.id.welcome_friends_twitter_text)

        contactsItem = view.findViewById(R.id.welcome_friends_contacts)
        contactsText = view.findViewById(R.id.welcome_friends_contacts_text)
        facebookIntro  = view.findViewById(R.id.welcome_friends_facebook_intro)

        facebookList = view.findViewById(R.id.facebook_friends_recylcer_view)
        facebookList?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        facebookSpinner = view.findViewById(R.id.facebook_friends_spinner)
        facebookSpinner?.visibility = View.GONE

        twitterIntro = view.findViewById(R.id.welcome_friends_twitter_intro)
        twitterList = view.findViewById(R.id.twitter_friends_recylcer_view)
        twitterList?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        twitterSpinner = view.findViewById(R.id.twitter_friends_spinner)
        twitterSpinner?.visibility = View.GONE


        contactsIntro = view.findViewById(R.id.welcome_friends_contacts_intro)
        contactsList = view.findViewById(R.id.contacts_friends_recylcer_view)
        contactsList?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        contactsSpinner = view.findViewById(R.id.contacts_friends_spinner)
        contactsSpinner?.visibility = View.GONE

        facebookIcon = view.findViewById(R.id.welcome_friends_facebook_icon)
        twitterIcon = view.findViewById(R.id.welcome_friends_twitter_icon)
        contactsIcon = view.findViewById(R.id.welcome_friends_contacts_icon)

        // The !! makes inflation fail at once if the layout lacks any of the three placeholder
        // images. Each one gets the same default avatar drawable.
        arrayOf<ImageView>(
                view.findViewById<ImageView>(R.id.facebook_placeholder)!!,
                view.findViewById<ImageView>(R.id.twitter_placeholder)!!,
                view.findViewById<ImageView>(R.id.contacts_placeholder)!!).forEach {
            it.setImageDrawable(AppCompatResources.getDrawable(it.context, R.drawable.default_avatar_placeholder_bigger))
        }

        screen.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        val pagerAdapter = WelcomePagerAdapter()
        pager = view.findViewById<View>(R.id.welcome_friends_pager) as ViewPager
        pager?.adapter = pagerAdapter

        // ViewPager keeps this many pages alive on each side of the current one. That is well
        // above the three positions handled below, so no page's views are torn down while swiping
        // between them.
        pager?.offscreenPageLimit = 10
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Pages 0, 1 and 2 map to the Facebook, Twitter and contacts tabs. Any other position
            // leaves the tabs unchanged.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    selectTab(facebookItem, facebookText)
                }
                else if (position == 1) {
                    selectTab(twitterItem, twitterText)
                }
                else if (position == 2) {
                    selectTab(contactsItem, contactsText)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The tab listeners hold this screen and read its fields when clicked, so they see the
        // views assigned above.
        facebookItem?.setOnClickListener(FacebookTabClick(this))
        twitterItem?.setOnClickListener(TwitterTabClick(this))
        contactsItem?.setOnClickListener(ContactsTabClick(this))

        val preferences = AppPreferences.getInstance(activity)
        // The user id is read once here and captured by the Facebook and Twitter click handlers. A
        // later change to the stored id is not picked up until showContent runs again.
        val accountId = preferences.userId

        // Every click builds a new loader with its own listener. Repeated taps start separate
        // loads, and each load reports back to these same views.
        view.findViewById<View>(R.id.connect_facebook)?.setOnClickListener {
            val loader = FriendsLoader(it.context, 2, accountId, "fb")
            // The listener is registered before refresh is called, so the loader has somewhere to
            // report its result from the first moment.
            loader.addListener(object : PagedFeed.FeedListener() {
                override fun onLoaded(feed: PagedFeed<*>?, feedStart: Int, feedCount: Int, feedIsWaiting: Boolean, payload: Any?) {
                    facebookSpinner?.visibility = View.GONE
                    facebookList?.visibility = View.VISIBLE

                    // When the feed or its items are null, the list is still made visible but
                    // keeps whatever adapter it had. Otherwise it gets a fresh adapter over the
                    // loaded items.
                    feed?.items?.let { items -> facebookList?.adapter = WelcomeUserAdapter(items) }
                }

                override fun onError(feed: PagedFeed<*>?, error: String?) {
                    facebookIntro?.visibility = View.VISIBLE
                    facebookSpinner?.visibility = View.GONE
                    // The toast uses the context of the clicked button, captured by the outer
                    // lambda.
                    Toast.makeText(it.context, error, Toast.LENGTH_LONG).show()
                }
            })

            // refresh starts the load. The spinner and intro changes below mark the source as
            // busy.
            loader.refresh(activity)

            facebookSpinner?.visibility = View.VISIBLE
            facebookIntro?.visibility = View.GONE
        }

        view.findViewById<View>(R.id.connect_twitter)?.setOnClickListener {
            // The Twitter connect button follows the same flow as the Facebook one, with a
            // different source tag.
            val loader = FriendsLoader(it.context, 2, accountId, "tw")
            loader.addListener(object : PagedFeed.FeedListener() {
                override fun onLoaded(feed: PagedFeed<*>?, feedStart: Int, feedCount: Int, feedIsWaiting: Boolean, payload: Any?) {
                    twitterSpinner?.visibility = View.GONE
                    twitterList?.visibility = View.VISIBLE

                    feed?.items?.let { items -> twitterList?.adapter = WelcomeUserAdapter(items) }
                }

                override fun onError(feed: PagedFeed<*>?, error: String?) {
                    twitterSpinner?.visibility = View.GONE
                    twitterIntro?.visibility = View.VISIBLE
                    Toast.makeText(it.context, error, Toast.LENGTH_LONG).show()
                }
            })

            loader.refresh(activity)

            twitterSpinner?.visibility = View.VISIBLE
            twitterIntro?.visibility = View.GONE
        }

        view.findViewById<View>(R.id.connect_contacts)?.setOnClickListener {
            // Uses no account id. On failure the spinner is hidden and the intro is shown again.
            val loader = FriendsLoader(it.context, 3)
            loader.addListener(object : PagedFeed.FeedListener() {
                override fun onLoaded(feed: PagedFeed<*>?, feedStart: Int, feedCount: Int, feedIsWaiting: Boolean, payload: Any?) {
                    contactsSpinner?.visibility = View.GONE
                    contactsList?.visibility = View.VISIBLE

                    // As for the other sources, a null feed or item list shows the list but leaves
                    // its adapter unchanged.
                    feed?.items?.let { items -> contactsList?.adapter = WelcomeUserAdapter(items) }
                }

                override fun onError(feed: PagedFeed<*>?, error: String?) {
                    contactsSpinner?.visibility = View.GONE
                    contactsIntro?.visibility = View.VISIBLE
                    Toast.makeText(it.context, error, Toast.LENGTH_LONG).show()
                }
            })

            loader.refresh(activity)

            contactsSpinner?.visibility = View.VISIBLE
            contactsIntro?.visibility = View.GONE
        }

        // Facebook is highlighted first, to match the pager's starting page of 0.
        selectTab(facebookItem, facebookText)

        // The title and description are set once for Facebook. Changing tabs afterwards does not
        // update them.
        title.setText(R.string.str_facebook_friends)
        description.setText(R.string.str_find_friends_from_facebook)
    }

    /**
     * Nothing is removed here, so the inflated view and its listeners stay attached to the screen.
     */
    override fun clearScreen(screen: FrameLayout) {

    }

    /**
     * Highlights one tab and moves the pager to its page. It first resets the icons, backgrounds
     * and labels of all three tabs, then applies the orange variants to the chosen one. A null
     * view or label makes the call do nothing.
     */
    fun selectTab(view: View?, textView: TextView?) {
        if (view == null || textView == null)
            return

        // All icons go back to their plain drawables, so only the chosen tab ends up with the
        // orange icon set further down.
        facebookIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.fb_icon))
        twitterIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.tw_icon))
        contactsIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.contacts_icon))

        for (item in arrayOf(facebookItem, twitterItem, contactsItem)) {
            if (item == null)
                return

            // setBackground exists from API 16 (Jelly Bean). Older versions use
            // setBackgroundDrawable, which has the same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                item.setBackground(ContextCompat.getDrawable(item.context, R.drawable.white_topline_gray))
            }
            else {
                item.setBackgroundDrawable(ContextCompat.getDrawable(item.context, R.drawable.white_topline_gray))
            }
        }

        // A missing label is skipped, and the remaining labels are still reset to the plain text
        // colour.
        for (label in arrayOf(facebookText, twitterText, contactsText)) {
            if (label == null)
                continue

            label.setTextColor(Color.parseColor("#2f333b"))
        }

        // The reset above ran first, so exactly one label keeps this highlight colour.
        textView.setTextColor(ContextCompat.getColor(view.context, R.color.fancydotme_orange))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(ContextCompat.getDrawable(view.context, R.drawable.white_topline_orange))
        }
        else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(view.context, R.drawable.white_topline_orange))
        }

        // The tab is identified by reference equality with the cached fields. A view that is not
        // one of the three tab items is restyled but moves neither the icon nor the pager.
        if (view == facebookItem) {
            facebookIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.fb_icon_orange))
            // When this call came from onPageSelected, the pager is already on this item, so
            // setting it again does not fire another page selection.
            pager?.currentItem = 0
        }
        else if (view == twitterItem) {
            twitterIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.tw_icon_orange))
            pager?.currentItem = 1
        }
        else if (view == contactsItem) {
            contactsIcon?.setImageDrawable(AppCompatResources.getDrawable(view.context, R.drawable.contacts_icon_orange))
            pager?.currentItem = 2
        }
    }

    /**
     * Maps a tap on the Facebook row to selectTab with the Facebook views. The Twitter and
     * contacts classes below do the same for their own rows.
     */
    class FacebookTabClick (private val screen: FriendsScreen) : View.OnClickListener {
        override fun onClick(v: View) {
            screen.selectTab(screen.facebookItem, screen.facebookText)
        }
    }

    class TwitterTabClick (private val screen: FriendsScreen) : View.OnClickListener {
        override fun onClick(v: View) {
            screen.selectTab(screen.twitterItem, screen.twitterText)
        }
    }

    class ContactsTabClick (private val screen: FriendsScreen) : View.OnClickListener {
        override fun onClick(v: View) {
            screen.selectTab(screen.contactsItem, screen.contactsText)
        }
    }
}
