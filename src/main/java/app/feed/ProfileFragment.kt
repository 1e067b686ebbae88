/*
 * Shows a user's profile: a header with picture, name, counts, bio and action buttons above two
 * tabbed feeds keyed "Fancyd" and "Lists". onStart calls loadProfile, which binds data passed in
 * the arguments, subscribes to the shared ItemLoader when the profile is the signed-in user's, or
 * requests the user by name or id. The successful paths end in bindUser, which fills the header
 * and, on first load or refresh, rebuilds the tabs through setupTabs. onViewCreated must run
 * first, because it creates filterMenu, tabAdapter, topAttachable and swipeAdapter, which later
 * steps use without null checks. Views are read through getViewById's per-id cache, which
 * onDestroyView clears. Nested listener classes route clicks by an integer kind to follow
 * toggling, the store, invites, orders, the filter dialog and the search field.
 */
package app.feed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.api.request.FancyApi
import app.account.orders.OrdersFragment
import app.data.ItemProperty
import app.invite.contacts.InviteFriendsFragment
import unnamed.DialogClickListener
import app.data.UserParser
import app.data.UserProfile
import app.feed.filter.FeedCallbackAdapter
import app.feed.filter.ThingFeedFragment
import app.feed2.FeedLoader
import app.feed2.ItemLoader
import app.feed2.LocalCache
import app.search.ImageViewerDialog
import app.search.ShareMenu
import app.settings.SettingsFragment
import app.ui.base.FancyFragment
import app.ui.util.AppPreferences
import com.zallavia.app.R
import com.zallavia.app.activities.entrance.EntranceActivity
import com.zallavia.app.common.FancyActivity
import com.zallavia.app.common.FancyApplication
import com.zallavia.app.common.FancyWrapperActivity
import com.zallavia.app.common.Main
import com.zallavia.app.widgets.FancyImageView
import com.zallavia.app.widgets.FancyLinearLayout
import com.zallavia.app.widgets.FancyTabViewPagerAdapter
import com.zallavia.app.widgets.FancyTextView
import com.zallavia.app.widgets.FancyViewPager
import com.zallavia.app.widgets.MultiLineEllipsizableTextView
import com.zallavia.app.widgets.ProgressSpinner
import com.zallavia.app.widgets.SlideUpMenuDialog
import com.zallavia.app.widgets.extscroll.CircluarDropSwipeAdapter
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector
import com.zallavia.app.widgets.extscroll.OnSwipeToActionListener
import com.zallavia.app.widgets.extscroll.SwipeToActionAdapter
import com.zallavia.app.widgets.extscroll.ToolbarScrollTopAttachable
import com.zallavia.app.widgets.feed.FeedFragment
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Keeps the bound profile in user and the signed-in account in loadedUserId and loadedUsername.
 * Whether the screen counts as the viewer's own profile is derived from these fields and the
 * fragment arguments.
 */
class ProfileFragment : FancyFragment() {

    /**
     * Id of the signed-in account, read from AppPreferences in onCreateView; loadProfile and
     * isMyProfile compare the requested user_id argument against it.
     */
    var loadedUserId: Int? = null
    /**
     * Username of the signed-in account, matched against the "username" argument through
     * UserParser.equalsOptionalIgnoreCase when the ids differ.
     */
    var loadedUsername: String? = null
    /**
     * Profile currently shown; set only by bindUser and reset to null when setupTabs throws
     * IllegalStateException.
     */
    @JvmField var user: UserProfile? = null
    var started: Boolean = false
    /**
     * Kept as a field because ItemLoader.listeners holds only WeakReferences; this strong
     * reference stops the listener from being collected before the loader calls it back.
     */
    var userListener: ItemLoader.DataLoadedListener? = null
    /**
     * One scroll effector per tab, both created in setupTabs; selectTab copies the chosen tab's
     * effector into currentEffector, which onHiddenChanged re-attaches to the name view.
     */
    var fancydEffector: ExtendedScrollEffector? = null
    var listsEffector: ExtendedScrollEffector? = null
    var currentEffector: ExtendedScrollEffector? = null
    /**
     * Created in onViewCreated and handed to every effector built by createScrollEffector, so
     * setupTabs must not run before onViewCreated.
     */
    lateinit var topAttachable: ToolbarScrollTopAttachable
    /**
     * Tab selected when setupTabs finishes; the "tab_name" argument can replace it, and its enum
     * name is also the key the tab is added under.
     */
    var currentTab = ListKind.Fancyd
    /**
     * Set in onViewCreated; a full swipe reloads the profile, and its indeterminate state makes
     * bindUser rebuild the tabs.
     */
    lateinit var swipeAdapter: SwipeToActionAdapter
    lateinit var tabAdapter: FancyTabViewPagerAdapter
    /**
     * Cache of id to looked-up view; created lazily by getViewById and emptied in onDestroyView.
     */
    var viewCache: HashMap<Int, View>? = null
    /**
     * Filter and search state shared with the Fancyd feed: params holds the keyword under
     * searchKey, and reloadFeed applies the current params.
     */
    var filterMenu: FilterMenu? = null
    /**
     * Activity that already received this fragment's result listener; onViewCreated registers
     * again only when the activity differs, and the weak reference does not keep an old activity
     * alive.
     */
    private var resultListenerActivity: WeakReference<FancyActivity>? = null

    /**
     * Each item is added only when findItem shows it missing, so building the menu again adds no
     * duplicate. The order values place help at 1, share at 2 and settings at 3; help and settings
     * are added only on the viewer's own profile.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu.findItem(R.id.menu_item_share) == null) {
            val item = menu.add(
                0, R.id.menu_item_share, 2,
                2131756158
            )
            item?.setIcon(2131231404)?.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS
            )
        }
        if (isMyProfile) {
            if (menu.findItem(R.id.menu_item_help) == null) {
                menu.add(0, R.id.menu_item_help, 1, 2131755063)
                    .setIcon(2131231266)
                    .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                    )
            }
            if (menu.findItem(R.id.menu_item_settings) == null) {
                menu.add(0, R.id.menu_item_settings, 3, 2131755689)
                    .setIcon(2131231377)
                    .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                    )
            }
        }
    }

    /**
     * The signed-in id and name are read here, before onStart's loadProfile compares the requested
     * user against them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setHasOptionsMenu(true)
        val appPreferences = AppPreferences.getInstance(activity)
        loadedUserId = appPreferences.userId
        loadedUsername = appPreferences.username
        return inflater.inflate(2131493211, null)
    }

    /**
     * The cached views belong to the destroyed hierarchy; clearing the map makes getViewById look
     * them up in the next view instead of handing back old ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * When the fragment becomes visible again, the active effector's split title is detached and
     * attached anew to the full-name view, then refreshed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            currentEffector?.clearSplitTitleView()
            currentEffector?.setSplitTitleView(getViewById(R.id.profile_fullname) as FancyTextView?, true)
            currentEffector?.update()
        }
    }

    override fun fitsSystemWindows(): FancyFragment.WindowInsetsMode {
        return FancyFragment.WindowInsetsMode.FALSE
    }

    /**
     * Scrolls the current tab's feed to the top. The index is found by the ListKind name, the same
     * key setupTabs adds the tab under, and the count check skips the scroll while fewer tabs
     * exist than that index needs.
     */
    override fun onClickFancyLogoView() {
        val idx = tabAdapter.getTabIndex(currentTab.name)
        if (tabAdapter.fragmentCount > idx) {
            val lf = tabAdapter.getFragment(idx)
            if (lf != null && lf is FeedFragment) {
                val listView = lf.listView
                listView?.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Returns true for every item, including items none of the branches handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_item_help) {
            val appPreferences = AppPreferences.getInstance(activity)
            // The help page language is the forced locale from preferences when one is set,
            // otherwise the device's default language code.
            val locale = if (appPreferences.forceLocale == null) Locale.getDefault().language else appPreferences.forceLocale
            Main.openUrl(activity, "http://shop.example/help?lang=" + locale)
        } else if (id == R.id.menu_item_settings) {
            if (isMyProfile) {
                startActivity(FancyWrapperActivity.newIntent(activity, SettingsFragment::class.java))
            }
        } else if (id == R.id.menu_item_share && user != null) {
            val appPreferences = AppPreferences.getInstance(activity)
            if (!appPreferences.isLoggedIn) {
                startActivity(Intent(activity, EntranceActivity::class.java))
            } else {
                val a = activity as? FancyActivity
                if (a != null) {
                    ShareMenu(a).showShareMenu(user?.item, 1)
                }
            }
        }
        return true
    }

    /**
     * Each start reloads with forceLoad true, so the serialized "user" argument is not read on
     * this path, and the profile is fetched again after every return to the screen.
     */
    override fun onStart() {
        super.onStart()
        if (!started) {
            started = true
        }
        loadProfile(true)
        tabAdapter.onStart(this)
    }

    /**
     * The adapter is stopped before super.onStop, the reverse of onStart, where it is started
     * after loading begins.
     */
    override fun onStop() {
        tabAdapter.onStop(this)
        super.onStop()
    }

    /**
     * The order of steps matters: filterMenu, tabAdapter, topAttachable and swipeAdapter are
     * created here, and setupTabs, selectTab and createScrollEffector later use them without null
     * checks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        if (context != null) {
            fun resIcon(iconId: Int): Drawable? {
                return AppCompatResources.getDrawable(context, iconId)
            }
            (getViewById(R.id.profile_icon_location) as ImageView).setImageDrawable(resIcon(2131231294))
            (getViewById(R.id.profile_action_store_icon) as ImageView).setImageDrawable(resIcon(2131231418))
        }

        // The cast expects the host activity to be a FancyActivity.
        filterMenu = FilterMenu(activity as FancyActivity, false)

        val button1 = getViewById(R.id.sort_filter_button) as ImageView
        button1.setOnClickListener(ProfileClickListener(0, this@ProfileFragment))

        val editText = getViewById(R.id.search_keyword_text) as EditText
        // Acts on the Done action or an Enter key-down. Example outcomes: the text "lamp" stores
        // the keyword, reloads the feed and shows the cancel button; empty text with a stored
        // keyword removes it, reloads and hides the cancel button; empty text with no stored
        // keyword changes nothing. Each matching event is reported as handled.
        editText.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled  = false
                if(actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.action == KeyEvent.ACTION_DOWN
                        && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    (textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(textView.windowToken, 0)

                    val editText1 = getViewById(R.id.search_keyword_text) as EditText
                    val editable = editText1.text
                    val text = editable?.toString()
                    if (text == null || text.length == 0) {
                        val currentKeyword = if (filterMenu != null)
                            filterMenu!!.params[filterMenu!!.searchKey]
                        else
                            null
                        if (currentKeyword == null || currentKeyword.length == 0) {
                            handled = true
                        } else {
                            filterMenu?.let {
                                it.params.remove(it.searchKey)
                                it.reloadFeed()
                            }
                            val cancelView = getViewById(R.id.search_keyword_cancel) as FancyTextView
                            cancelView.visibility = View.GONE
                        }
                    } else {
                        filterMenu?.let {
                            it.params[it.searchKey] = text
                            it.reloadFeed()
                        }
                        (getViewById(R.id.search_keyword_cancel) as FancyTextView)
                                .visibility = View.VISIBLE
                    }
                    handled = true
                }
                return handled
            }
        })

        val cancelKeywordButton = getViewById(R.id.search_keyword_cancel) as FancyTextView?
        cancelKeywordButton?.setOnClickListener(ProfileClickListener(1, this@ProfileFragment))

        (getViewById(R.id.tab_pager) as FancyViewPager).setSwipeEnabled(false)

        // Each time a tab is shown, an analytics event records the username, whether this is the
        // viewer's own profile, and the key of tab i.
        tabAdapter = object : FancyTabViewPagerAdapter(activity, this@ProfileFragment, null,
                getViewById(R.id.tab_pager) as FancyViewPager, true) {
            override fun onShow(currentTab: View, i: Int) {
                super.onShow(currentTab, i)
                sendAnalytics("User Profile",
                        "username", user?.username,
                        "my profile", isMyProfile,
                        "tab", tabAdapter.getTabKey(i))
            }
        }

        // The tab headers call selectTab, which recolors the labels and switches the adapter's
        // selected tab.
        val onFancydClick = object: View.OnClickListener {
            override fun onClick(v: View) {
                selectTab(ListKind.Fancyd)
            }
        }
        (getViewById(R.id.fancyd_tab_text) as LinearLayout).setOnClickListener(onFancydClick)

        val onListsClick = object: View.OnClickListener {
            override fun onClick(v: View) {
                selectTab(ListKind.Lists)
            }
        }
        (getViewById(R.id.lists_tab_text) as LinearLayout).setOnClickListener(onListsClick)

        // The header container is kept invisible until loadProfile binds cached data or setupTabs
        // finishes.
        topAttachable = ToolbarScrollTopAttachable(fancyActivity, getViewById(R.id.profile_top_attachable) as FancyLinearLayout)
        topAttachable.setAttachedFragment(WeakReference(this@ProfileFragment))
        (getViewById(R.id.profile_top_attachable) as FancyLinearLayout).visibility = View.INVISIBLE

        // A full swipe shows the indeterminate state and reloads with forceLoad; because
        // isIndeterminate is then true, bindUser rebuilds the tabs when the new data arrives.
        swipeAdapter = CircluarDropSwipeAdapter(activity, getViewById(R.id.profile_root) as FrameLayout).setOnSwipeToActionListener(object: OnSwipeToActionListener {
            override fun onFullSwiped() {
                swipeAdapter.showIndeterminate(getString(2131755809))
                loadProfile(true)
            }
        })

        (getViewById(R.id.spinner) as ProgressSpinner).visibility = View.VISIBLE

        val fancyActivity = fancyActivity
        // Registers only when the current activity is not the one remembered, so another
        // onViewCreated on the same activity adds no second listener.
        if (fancyActivity != null && resultListenerActivity?.get() !== fancyActivity) {
            resultListenerActivity = WeakReference(fancyActivity)
            fancyActivity.addActivityResultListener(object: FancyActivity.ActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    if (isAdded) {
                    }
                    return false
                }
            })
        }

        // Reads the requested starting tab from the arguments; it takes effect when setupTabs
        // calls selectTab(currentTab).
        val arguments = arguments
        if (arguments != null) {
            // The name is passed through UserParser.capitalize and matched against ListKind
            // constant names; an unknown name falls back to Fancyd.
            val tabName = arguments.getString("tab_name")
            if (tabName != null) {
                try {
                    currentTab = ListKind.valueOf(UserParser.capitalize(tabName))
                } catch (e: IllegalArgumentException) {
                    currentTab = ListKind.Fancyd
                }
            }
        }
    }

    override fun useGoogleClient(): Boolean {
        return true
    }

    /**
     * Toolbar alpha follows the header's position. maxEdge is half the action bar inset, and rel =
     * statusbarH + actionbarH + maxEdge - relativeTop. For example, with statusbarH 24 and
     * actionbarH 56, maxEdge is 28 and rel = 108 - relativeTop. At relativeTop 108 or lower rel is
     * 0 or more; at relativeTop 94, rel is 14 and alpha is 14 * 255 / 28 = 127; above 28 alpha is
     * fixed at 255.
     */
    fun createScrollEffector(): ExtendedScrollEffector {
        // Each call builds a new effector over profile_root, sharing topAttachable and
        // swipeAdapter, with the full-name view as its split title; update recomputes the toolbar
        // alpha as described above.
        return object : ExtendedScrollEffector(fancyActivity, getViewById(R.id.profile_root) as FrameLayout?) {
            override fun update(): ExtendedScrollEffector {
                super.update()
                val relativeTop = mSplitTitleManager.relativeTop
                val edge = mSplitTitleManager.relativeTop.toString()
                val a = this@ProfileFragment.activity as FancyActivity
                val statusbarH = a.statusBarHeight
                val actionbarH = a.actionBarInset
                val minEdge = 0
                val maxEdge = actionbarH.div(2)
                val rel = statusbarH + actionbarH + maxEdge - relativeTop
                if (rel < minEdge) {
                    a.setToolbarAlpha(0, true)
                } else if (rel > maxEdge) {
                    a.setToolbarAlpha(255, true)
                } else {
                    a.setToolbarAlpha(rel * 255 / maxEdge, true)
                }
                return this
            }
        }
            .setTopAttachable(topAttachable)
            .setSplitTitleView(getViewById(R.id.profile_fullname) as FancyTextView?, true)
            .setUpdateToolbarEnabled(true)
            .setUpdateToolbarBgEnabled(true)
            .setSwipeToActionAdapter(swipeAdapter)
    }

    /**
     * Picks among three sources of data. Arguments give user_id (0 when absent) and username.
     * Serialized "user" bytes are used only when forceLoad is false. The viewer's own profile goes
     * through the shared ItemLoader; anyone else's is requested with FancyApi.UserInfo unless
     * cached data was found.
     */
    fun loadProfile(forceLoad: Boolean) {
        val activity = activity
        val args = arguments
        var userId = 0
        var username: String? = null
        var user: UserProfile? = null
        if (args != null) {
            userId = args.getInt("user_id", 0)
            username = args.getString("username")
            if (!forceLoad) {
                // The bytes are accepted only when the parsed userId equals the user_id argument;
                // any parse failure is swallowed, leaving user null so the profile is loaded
                // instead.
                val userBytes = args.getByteArray("user")
                if (userBytes != null) {
                    try {
                        val res1 = FancyApi.ResponseMap.fromBytes(userBytes)
                        val tmpUser = UserProfile(res1)
                        if (userId == tmpUser.userId) {
                            user = tmpUser
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
        // No id and no name in the arguments means the viewer's own profile; otherwise the
        // argument id is compared with the signed-in id. Example: user_id 42 with loadedUserId 42
        // gives true.
        val sameUserId = if (userId == 0 && username == null) {
            true
        } else {
            loadedUserId != null && userId == loadedUserId
        }
        // When the ids differ, a username match through UserParser.equalsOptionalIgnoreCase still
        // marks the profile as the viewer's own; otherwise the result is true whenever the ids
        // matched.
        val isByMeHasUserName = if (!sameUserId)
            loadedUsername != null && UserParser.equalsOptionalIgnoreCase(loadedUsername!!, username, true)
        else
            true

        // With cached data the header shows at once and the picture gets a transition name built
        // from the user id. Another user's cached data is bound immediately; the viewer's own
        // profile waits for the loader.
        if (user != null) {
            (getViewById(R.id.profile_top_attachable) as FancyLinearLayout).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                (getViewById(R.id.profile_userimage) as FancyImageView).setTransitionName("user_image_transition_" + userId)
            }
            if (!isByMeHasUserName) {
                bindUser(user)
            }
        } else {
            // Without cached data the transition name is removed from the picture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val iv =  (getViewById(R.id.profile_userimage) as FancyImageView?)
                iv?.setTransitionName(null)
            }
        }
        if (isByMeHasUserName) {
            // A new listener is made whenever no cached user exists or none was kept, so a
            // listener is reused only when cached data came with the arguments.
            if (user == null || userListener == null) {
                userListener = object: ItemLoader.DataLoadedListener {
                    override fun onDataLoaded(item: FancyApi.ResponseMap?) {
                        if (!isAdded)
                            return
                        if (!isByMeHasUserName)
                            return
                        val a = getActivity()
                        // bindUser changes views, so the result is posted to the UI thread; item!!
                        // expects the loader to deliver a non-null map.
                        a?.runOnUiThread { bindUser(UserProfile(item!!)) }
                    }
                }
            }
            val loader = ItemLoader.getInstance(getActivity())
            // A forced load clears the loader's cachedData and loadStartTime before refresh is
            // called.
            if (forceLoad) {
                loader.cachedData = null
                loader.loadStartTime = 0
            }

            // Walks the list backwards so removeAt never shifts an entry not yet checked. It drops
            // cleared references and any earlier registration of this listener, then adds one
            // fresh reference, so each refresh reaches this listener once.
            val ml: ItemLoader.DataLoadedListener? = userListener
            if (ml != null) {
                var i = loader.listeners.size - 1
                while (i >= 0) {
                    val ref = loader.listeners[i]
                    if (ref.get() == null || ml == ref.get()) {
                        loader.listeners.removeAt(i)
                    }
                    i -= 1
                }
                loader.listeners.add(WeakReference<ItemLoader.DataLoadedListener>(ml))
                loader.refresh()
            }
        } else {
            // Another user's profile: the loader listener is dropped, and a request is made only
            // without cached data, by username when one was given, otherwise by id.
            userListener = null
            if (user == null) {
                val req: FancyApi.UserInfo
                if (username != null) {
                    req = FancyApi.UserInfo(activity, username)
                } else {
                    req = FancyApi.UserInfo(activity, userId)
                }
                req.start(object: FancyApi.ApiListener {
                    // Errors are handled only while attached, with a host activity and a message.
                    // With a "deep_link" argument, the link is opened with ACTION_VIEW; if
                    // starting it throws, a toast shows the link; if no activity is available, the
                    // message is shown instead. In every handled case the host activity is
                    // finished afterwards.
                    override fun onError(message: String?) {
                        if (isAdded && getActivity() != null && message != null) {
                            val args = arguments
                            if (args != null) {
                                val uri = args.getParcelable<Uri>("deep_link")
                                if (uri != null) {
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    var handled = false
                                    try {
                                        intent.data = uri
                                        val current = getActivity()
                                        if (current != null) {
                                            current.startActivity(intent)
                                            handled = true
                                        }
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        Toast.makeText(activity!!, activity.getString(2131755405, uri.toString()), Toast.LENGTH_SHORT).show()
                                        handled = true
                                    }
                                    if (!handled) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show()
                                    }
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show()
                                }
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show()
                            }
                            getActivity()?.finish()
                        }
                    }

                    // No attachment check is needed here, because bindUser returns at once when
                    // the fragment is detached.
                    override fun onResult(result: FancyApi.ResponseMap) {
                        val item = UserProfile(result)
                        bindUser(item)
                    }

                    override fun onCancel() {}

                })
            }
        }
    }

    /**
     * Fills the header from item, then rebuilds the tabs only when no tab exists yet, when a swipe
     * refresh shows its indeterminate state, or when the spinner that onViewCreated shows is still
     * visible.
     */
    fun bindUser(item: UserProfile) {
        if (!isAdded) {
            return
        }
        user = item
        if (isAdded) {
            // Missing seller, following and private flags are all treated as false.
            val isSeller = user?.isSeller?.value as Boolean? ?: false
            val showFollowing = user?.getFollowing() ?: false
            val isPrivate = user?.getPrivate() ?: false
            (getViewById(R.id.profile_top_attachable) as FancyLinearLayout).setPassVerticalMove(true)
            val imageUrl = user?.displayImageUrl
            if (imageUrl != null) {
                (getViewById(R.id.profile_userimage) as FancyImageView).setImageUrl(imageUrl, 0)
                // Tapping the picture opens ImageViewerDialog with the same URL.
                ImageViewerDialog.bindOpenClick(activity, getViewById(R.id.profile_userimage) as FancyImageView, imageUrl)
            }
            val fullname = user?.fullname ?: null
            (getViewById(R.id.profile_fullname) as FancyTextView).text = fullname

            val username = user?.username ?: null
            (getViewById(R.id.profile_username) as FancyTextView).text = username
            (getViewById(R.id.profile_icon_private) as ImageView).visibility = if (isPrivate) View.VISIBLE else View.GONE

            // The verified icon is changed only when the flag is present; a missing flag leaves it
            // as it was.
            val verified = user?.isVerified?.value as Boolean?
            if (verified != null) {
                (getViewById(R.id.profile_icon_verified) as ImageView)
                        .visibility = if (verified) View.VISIBLE else View.GONE
            }

            // The label is singular only for a count of exactly 1, and the number is shown in
            // compact form with outer spaces trimmed.
            if (user != null && user!!.numCollection.value != null) {
                val numFancyd = (user!!.numCollection.value as Number).toInt()
                (getViewById(R.id.fancyd_tab_label) as FancyTextView)
                        .text = resources.getString(if (numFancyd == 1) 2131755624 else 2131755625)
                (getViewById(R.id.fancyd_tab_count) as FancyTextView)
                        .setText(UserParser.formatCompactCount(numFancyd).trim())
            }
            if (user != null && user!!.numLists.value != null) {
                val numLists = (user!!.numLists.value as Number).toInt()
                (getViewById(R.id.lists_tab_label) as FancyTextView)
                        .text = resources.getString(if (numLists == 1) 2131755645 else 2131755653)
                (getViewById(R.id.lists_tab_count) as FancyTextView)
                        .setText(UserParser.formatCompactCount(numLists).trim())
            }

            val location = user?.location?.value as String?
            (getViewById(R.id.profile_location_and_web) as FancyTextView).text = location

            // The location icon is hidden only when the text read back is non-null and empty.
            val locationText = (getViewById(R.id.profile_location_and_web) as FancyTextView).text
            (getViewById(R.id.profile_icon_location) as ImageView)
                    .visibility = if (locationText != null && locationText.length == 0) View.GONE else View.VISIBLE
            // Missing follow counts are shown as 0, and the followers label uses the singular
            // string only for exactly 1.
            val numFollowing = (user?.numFollowing?.value as Number?)?.toInt() ?: 0
            (getViewById(R.id.text_num_following) as FancyTextView).text = UserParser.formatCompactCount(numFollowing)
            val numFollowers = (user?.numFollowers?.value as Number?)?.toInt() ?: 0
            (getViewById(R.id.label_num_followers) as FancyTextView).text = resources.getString(
                    if (numFollowers == 1) 2131755461 else 2131755462)
            (getViewById(R.id.text_num_followers) as FancyTextView).text = UserParser.formatCompactCount(numFollowers)
            (getViewById(R.id.profile_icon_follows_you) as FancyTextView).visibility = if (user?.followed?.value == true) View.VISIBLE else View.GONE
            (getViewById(R.id.panel_followers) as LinearLayout).setOnClickListener(FeedOpenListener(0, this, isPrivate))
            (getViewById(R.id.panel_following) as LinearLayout).setOnClickListener(FeedOpenListener(1, this, isPrivate))

            // All five action buttons are hidden first, then shown again per case. Example: a
            // public seller the viewer does not follow shows follow and store; the viewer's own
            // profile shows orders, plus earn when the credit amount parses, plus store when a
            // seller.
            for (b in listOf<View>(
                            getViewById(R.id.profile_action_earn) as LinearLayout,
                            getViewById(R.id.profile_action_follow) as LinearLayout,
                            getViewById(R.id.profile_action_following) as LinearLayout,
                            getViewById(R.id.profile_action_orders) as LinearLayout,
                            getViewById(R.id.profile_action_store) as LinearLayout)) {
                b.visibility = View.GONE
            }
            // On a private profile all five buttons are disabled; the own-profile branch below
            // enables earn, orders and store again.
            if (isPrivate) {
                for (b in listOf<View>(
                                getViewById(R.id.profile_action_earn) as LinearLayout,
                                getViewById(R.id.profile_action_follow) as LinearLayout,
                                getViewById(R.id.profile_action_following) as LinearLayout,
                                getViewById(R.id.profile_action_orders) as LinearLayout,
                                getViewById(R.id.profile_action_store) as LinearLayout)) {
                    b.isEnabled = false
                }
            }
            if (isMyProfile) {
                for (b in listOf(
                        getViewById(R.id.profile_action_earn) as LinearLayout,
                        getViewById(R.id.profile_action_orders) as LinearLayout,
                        getViewById(R.id.profile_action_store) as LinearLayout)) {
                    b.isEnabled = true
                }
                (getViewById(R.id.profile_action_orders) as LinearLayout)
                        .visibility = View.VISIBLE
                // The cast expects the application object to be a FancyApplication; contentStrings
                // may be null, in which case earn stays hidden.
                val cs = (context?.applicationContext as FancyApplication).contentStrings
                if (cs != null) {
                    val iac = cs["inviter_credit_amount"]
                    if (iac != null) {
                        val amountS = iac.toString()
                        // A value that does not parse as a Double leaves the earn button hidden.
                        val amount: Double? = amountS.toDoubleOrNull()
                        if (amount != null) {
                            // The pattern "##.00" always gives two decimals and no forced leading
                            // digit: 5 gives "5.00", 12.5 gives "12.50", 0.5 gives ".50".
                            val formatted = DecimalFormat("##.00").format(amount)
                            (getViewById(R.id.profile_action_earn_text) as FancyTextView).text = resources.getString(2131755379, formatted)
                            (getViewById(R.id.profile_action_earn) as LinearLayout).visibility = View.VISIBLE
                        }
                    }
                }
            } else if (!isPrivate) {
                // getFollowing decides whether Following or Follow is offered.
                if (showFollowing) {
                    (getViewById(R.id.profile_action_following) as LinearLayout)
                                    .visibility = View.VISIBLE
                } else {
                    (getViewById(R.id.profile_action_follow) as LinearLayout)
                                    .visibility = View.VISIBLE
                }
            }
            // Sellers get the store button shown even on a private profile, where it stays
            // disabled unless the profile is the viewer's own.
            if (isSeller) {
                (getViewById(R.id.profile_action_store) as LinearLayout).visibility = View.VISIBLE
            }
            (getViewById(R.id.profile_action_follow) as LinearLayout).setOnClickListener(ProfileActionListener(0, this))
            (getViewById(R.id.profile_action_following) as LinearLayout).setOnClickListener(ProfileActionListener(1, this))
            (getViewById(R.id.profile_action_store) as LinearLayout).setOnClickListener(ProfileActionListener(2, this))
            (getViewById(R.id.profile_action_earn) as LinearLayout).setOnClickListener(ProfileActionListener(3, this))
            (getViewById(R.id.profile_action_orders) as LinearLayout).setOnClickListener(ProfileActionListener(4, this))
            // With enhancedBio true the bio is converted from HTML to trimmed text; otherwise the
            // raw string is trimmed. A missing bio yields null, which hides the view.
            val bio: CharSequence? = if (user != null && user!!.bio.value != null)
                if (user!!.enhancedBio.value == true)
                    UserParser.htmlToTrimmedText(user!!.bio.value as String)
                 else
                    (user!!.bio.value as String).trim()
             else null
            if (bio == null || bio.length == 0) {
                (getViewById(R.id.profile_bio) as MultiLineEllipsizableTextView).visibility = View.GONE
            } else {
                val bioView = getViewById(R.id.profile_bio) as MultiLineEllipsizableTextView
                bioView.visibility = View.VISIBLE
                bioView.text = bio
                // The bio is limited to two lines, and tapping it opens InfoClickListener's dialog
                // with the full text.
                bioView.maxLines = 2
                bioView.setFireOnlyEllipsized(true)
                bioView.setOnClickListener(InfoClickListener(this, bio))
            }
        }
        // When setupTabs throws IllegalStateException, user is cleared and started reset, so the
        // profile counts as not bound.
        if (tabAdapter.fragmentCount == 0 || (swipeAdapter.isShowing && swipeAdapter.isIndeterminate() || (getViewById(R.id.spinner) as ProgressSpinner).isShown())) {
            try {
                setupTabs()
            } catch (e: IllegalStateException) {
                user = null
                started = false
            }
        }
    }

    /**
     * With a bound user the answer comes from the arguments, as in loadProfile: no arguments, no
     * id and no name, a matching id, or a matching username each mean the viewer's own profile.
     */
    val isMyProfile: Boolean
        get() {
            if (user != null) {
                val bundle = arguments
                        ?: return true
                val id = bundle.getInt("user_id", 0)
                val username = bundle.getString("username")
                return id == 0 && username == null ||
                        loadedUserId != null && id == loadedUserId || (loadedUsername != null &&
                                UserParser.equalsOptionalIgnoreCase(loadedUsername!!, username, true))
            } else
                return user?.userId == loadedUserId
        }

    /**
     * Resets all four tab texts to the inactive grey and hides the search bar, then colors the
     * chosen tab, shows search only for Fancyd and switches currentEffector. kind.name is passed
     * as the tab key, so it must equal the "Fancyd" and "Lists" keys given to addTab.
     */
    fun selectTab(kind: ListKind) {
        val activeColor = Color.parseColor("#9099a6")
        val selectColor = ContextCompat.getColor(context!!, 2131099794)
        for (tv in listOf(
                getViewById(R.id.fancyd_tab_count) as FancyTextView,
                getViewById(R.id.fancyd_tab_label) as FancyTextView,
                getViewById(R.id.lists_tab_count) as FancyTextView,
                getViewById(R.id.lists_tab_label) as FancyTextView)) {
            tv.setTextColor(activeColor)
        }
        (getViewById(R.id.user_search) as FancyLinearLayout).visibility = View.GONE
        when (kind) {
            ListKind.Fancyd -> {
                (getViewById(R.id.user_search) as FancyLinearLayout).visibility = View.VISIBLE
                currentEffector = fancydEffector
                for (tv in listOf(
                        getViewById(R.id.fancyd_tab_count) as FancyTextView,
                        getViewById(R.id.fancyd_tab_label) as FancyTextView)) {
                    tv.setTextColor(selectColor)
                }
            }
            ListKind.Lists -> {
                currentEffector = listsEffector
                for (tv in listOf(
                        getViewById(R.id.lists_tab_count) as FancyTextView,
                        getViewById(R.id.lists_tab_label) as FancyTextView)) {
                    tv.setTextColor(selectColor)
                }
            }
        }
        currentTab = kind
        tabAdapter.setSelectedTab(kind.name)
    }

    /**
     * Needs an attached fragment and a bound user. It hides both loading indicators, clears the
     * adapter and adds each tab whose count is present, then reapplies the remembered tab.
     */
    fun setupTabs() {
        if (!isAdded) {
            return
        }
        if (user == null) return
        (getViewById(R.id.spinner) as ProgressSpinner).visibility = View.GONE
        swipeAdapter.hideIndeterminate()
        if (isAdded && user != null) {
            tabAdapter.clear()
            val userId = if (user != null) user!!.userId else null
            // the feed fragments receive the display name under "user_name"
            val username = if (user != null) user!!.fullname else null
            // The Fancyd tab is added only when the collection count is present and the user has
            // both an id and a full name.
            if (user != null && user!!.numCollection.value != null) {
                val numThings = (user!!.numCollection.value as Number).toInt()
                // Privacy counts only on other users' profiles, and it takes precedence over
                // emptiness: a private stranger with 0 things gets is_empty_for_private, not
                // is_empty.
                val isPrivate = if (user != null && user!!.getPrivate() != null)
                        user!!.getPrivate()!! && !isMyProfile
                    else
                        false
                if (userId != null && username != null) {
                    val args = Bundle()
                    args.putInt("feedtype", FeedLoader.FeedType.USER_COLLECTION.code)
                    args.putInt("feedid", userId)
                    args.putInt("feedstyle", 4)
                    args.putBoolean("need_search_menu", false)
                    args.putBoolean("need_refresh_menu", false)
                    args.putBoolean("swipe_to_refresh_enabled", false)
                    args.putBoolean("feed_view_shows_action_buttons", false)
                    if (isPrivate) {
                        args.putBoolean("is_empty_for_private", true)
                    } else if (numThings == 0) {
                        args.putBoolean("is_empty", true)
                    }
                    args.putString("user_name", username)
                    args.putBoolean("install_tap_actionbar_to_top", false)
                    args.putBoolean("refresh", true)
                    args.putInt("background_color", ContextCompat.getColor(context!!, 2131099978))
                    val f = ThingFeedFragment()
                    f.arguments = args
                    // filterMenu becomes the feed's refine adapter and gets a callback to this
                    // feed, so search and sort changes reload it; filterMenu!! relies on
                    // onViewCreated having run.
                    f.refineAdapter = filterMenu
                    filterMenu!!.callback = FeedCallbackAdapter(f)
                    // Each rebuild makes a fresh effector for the new feed fragment.
                    fancydEffector = createScrollEffector()
                    f.setScrollEffector(fancydEffector)
                    tabAdapter.addTab("Fancyd", f, getString(2131755801))
                }
            }
            // The Lists tab follows the same rules, using the lists count and passing whether this
            // is the viewer's own profile.
            if (user != null && user!!.numLists.value != null) {
                val numLists = (user!!.numLists.value as Number).toInt()
                val isPrivate = if (user != null && user!!.getPrivate() != null)
                    user!!.getPrivate()!! && !isMyProfile
                else
                    false
                if (userId != null && username != null) {

                    val args = Bundle()
                    args.putInt("feedid", userId)
                    if (isPrivate) {
                        args.putBoolean("is_empty_for_private", true)
                    } else if (numLists == 0) {
                        args.putBoolean("is_empty", true)
                    }
                    args.putString("user_name", username)
                    args.putInt("table_type", 0)
                    args.putInt("background_color", ContextCompat.getColor(context!!, 2131099978))
                    args.putBoolean("is_me", isMyProfile)
                    val f = UserFeedFragment()
                    f.arguments = args
                    listsEffector = createScrollEffector()
                    f.setScrollEffector(listsEffector)
                    tabAdapter.addTab("Lists", f, getString(2131755802))
                }
            }

            // Runs after both tabs exist, so selectTab can pick up the effectors just created.
            selectTab(currentTab)
        }
        // Makes sure the header is visible once tabs are built, even when no cached data showed it
        // earlier.
        if ((getViewById(R.id.profile_top_attachable) as FancyLinearLayout).visibility != View.VISIBLE) {
            (getViewById(R.id.profile_top_attachable) as FancyLinearLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Returns null while the fragment has no view. A found view is stored by id; an id whose
     * lookup returns null is stored as null and looked up again on the next call.
     */
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            val view2 = getView() ?: return null
            view = view2.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * The action bar title stays empty; the full name sits in profile_fullname, which the
     * effectors use as split title.
     */
    override fun getActionBarTitle(r: Resources?, actionbarSubtitle: Bundle?): String? {
        return ""
    }

    override fun useFullHeight(): Boolean {
        return true
    }

    override fun useTranslucentActionBar(): Boolean {
        return true
    }

    /**
     * Opens a themed dialog with the given text in the info view and the name view hidden; the
     * safe casts skip views the layout lacks.
     */
    internal inner class InfoClickListener(private val parent: ProfileFragment, private val text: CharSequence) : View.OnClickListener {
        override fun onClick(view: View) {
            val dialog = Dialog(view.context, R.style.CustomDialogTheme)
            dialog.setContentView(R.layout.image_info_popup)
            (dialog.findViewById<View>(R.id.image_info_name) as? FancyTextView)?.visibility = View.GONE
            (dialog.findViewById<View>(R.id.image_info_info) as? MultiLineEllipsizableTextView)?.text = text
            dialog.show()
        }
    }

    /**
     * Kind selects the action: 0 follow, 1 unfollow, 2 open store, 3 invite friends, 4 orders;
     * bindUser attaches each kind to its matching button.
     */
    private inner class ProfileActionListener

    internal constructor(val kind: Int, val target: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0 -> setFollowState(true)
                1 -> setFollowState(false)
                2 -> {
                    // When globalConfig lists supported countries and the signed-in user's country
                    // is not among them, an alert is shown; the store_url is opened afterwards in
                    // either case.
                    val currencySupportedCountries = if (AppPreferences.getInstance(getActivity()).globalConfig != null)
                        (AppPreferences.getInstance(getActivity()).globalConfig
                                .get("site.currencySupportedCountries") as ArrayList<String>) else
                        null
                    if (currencySupportedCountries != null && currencySupportedCountries.indexOf(AppPreferences.getInstance(getActivity()).userInfo["country"]) < 0) {
                        val ctx = if (context != null) context else if (getActivity() != null) getActivity() else null
                        if (ctx != null) {
                            AlertDialog.Builder(ctx)
                                    .setTitle(R.string.feed_buy_store_info_neutral)
                                    .setMessage(R.string.buy_store_country_not_supported)
                                    .setPositiveButton(R.string.ok_text, null)
                                    .show()
                        }
                    }
                    Main.openUrl(activity, (user?.item?.get("store_url") as String?))
                }
                // Invites open only when the bound user has an id; user!! expects a profile to be
                // bound.
                3 -> if (user!!.userId != null) {
                    startActivity(FancyWrapperActivity.newIntent(getActivity(), InviteFriendsFragment::class.java))
                }
                4 -> startActivity(FancyWrapperActivity.newIntent(activity, OrdersFragment::class.java))
            }
        }

        // Swaps the follow and following buttons at once, before toggleFollow runs, so the screen
        // shows the requested state without waiting for the result; target must be a
        // ProfileFragment.
        fun setFollowState(follow: Boolean) {
            val thisTarget = target as ProfileFragment
            if (follow) {
                (thisTarget.getViewById(R.id.profile_action_follow) as LinearLayout).visibility = View.GONE
                (thisTarget.getViewById(R.id.profile_action_following) as LinearLayout).visibility = View.VISIBLE
            } else {
                (thisTarget.getViewById(R.id.profile_action_follow) as LinearLayout).visibility = View.VISIBLE
                (thisTarget.getViewById(R.id.profile_action_following) as LinearLayout).visibility = View.GONE
            }
            if (thisTarget.user != null) {
                thisTarget.user!!.toggleFollow(thisTarget.activity as Activity, follow, EmptyItemCallback.INSTANCE)
            }
        }
    }

    /**
     * Opens the follower (kind 0) or following (kind 1) list only on the viewer's own profile or a
     * public one; otherwise the tap does nothing.
     */
    private inner class FeedOpenListener internal constructor(private val kind: Int, private val target: ProfileFragment, private val isPrivate: Boolean) : View.OnClickListener {

        override fun onClick(v: View) {
            if (target.isMyProfile || !isPrivate) {
                unnamed.FeedOpenListener(kind, target, isPrivate).onClick(v)
            }
        }

    }

    /**
     * Kind 0 opens the sort and filter dialog, 1 clears the search keyword, 2 and 3 select the
     * Fancyd and Lists tabs.
     */
    private inner class ProfileClickListener(val kind: Int, val target: ProfileFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (kind) {
                0 -> {
                    filterMenu?.let {
                        // return@let leaves only the let block, so the dialog opens only while
                        // filterMenu reports dirty.
                        if (!it.dirty) {
                            return@let
                        }
                        // The dialog is built and wired the first time, then the same instance is
                        // shown again on later clicks.
                        if (it.menuDialog == null) {
                            it.menuDialog = SlideUpMenuDialog(it.activity)
                            it.menuDialog!!.setMenuView(2131492987, NoDragAdapter())
                            it.menuDialog?.setOnDismissListener(DismissListener(it))
                            val menuView = it.menuDialog?.menuView
                            it.emptyImage = menuView?.findViewById<View>(R.id.dialog_back_button) as FancyImageView?
                            it.emptyImage?.setOnClickListener(DialogClickListener(0, it))
                            it.resetButton = menuView?.findViewById<View>(R.id.filter_sort_reset) as FancyTextView?
                            it.resetButton?.setOnClickListener(DialogClickListener(1, it))
                            it.headerText = menuView?.findViewById<View>(R.id.filter_sort_apply) as FancyTextView?
                            it.headerText?.setOnClickListener(DialogClickListener(2, it))
                            it.listView = menuView?.findViewById<View>(R.id.filter_listview) as ListView?
                            it.optionAdapter = FilterMenu.FilterOptionAdapter(it, it.activity, ArrayList(it.options))
                            it.listView?.adapter = it.optionAdapter
                            if (it.listView != null && it.menuDialog != null) {
                                // Height is the sum of every item's unconstrained measured height
                                // plus a fixed 230. Example: three items of 48 each give 144, so
                                // the initial height is 374.
                                var adjustedSize = 0
                                if (it.listView!!.adapter != null) {
                                    val listAdapter = it.listView!!.adapter
                                    val listItemCount = listAdapter.count
                                    for (i in 0..listItemCount - 1) {
                                        val listItem = it.listView!!.adapter.getView(i, null, it.listView)
                                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                        adjustedSize += listItem.measuredHeight
                                    }
                                }
                                adjustedSize += 230
                                it.menuDialog!!.setInitialHeight(adjustedSize)
                            }
                            it.listView?.onItemClickListener = FilterItemClickListener(it)
                            // Category options are loaded through LocalCache with FeedLoadCallback
                            // while the new dialog is being shown.
                            LocalCache.getInstance().loadCached(it.activity, false,
                                    FeedLoadCallback(it),
                                    "thing_categories.dat",
                                    103,
                                    604800000L,
                                    FancyApi.ThingCategories(it.activity))
                            it.menuDialog?.show()
                        } else {
                            it.menuDialog!!.show()
                        }
                    }
                }
                // Matches the editor's empty-text path, but always removes the keyword and
                // reloads, even when none was stored.
                1 -> {
                    val searchEditText = target.getViewById(R.id.search_keyword_text) as EditText?
                    searchEditText!!.text.clear()
                    (target.getViewById(R.id.search_keyword_text) as EditText?)!!.clearFocus()
                    target.filterMenu?.let {
                        it.params.remove(it.searchKey)
                        it.reloadFeed()
                    }
                    (target.getViewById(R.id.search_keyword_cancel) as FancyTextView?)
                            ?.visibility = View.GONE
                }
                2 -> target.selectTab(ListKind.Fancyd)
                3 -> target.selectTab(ListKind.Lists)
            }
        }

    }

    /**
     * The listener is created only to reach setFollowState, which never reads the kind passed
     * here.
     */
    companion object {
        /** Follows or unfollows the shown user, as the profile's follow buttons do. */
        @JvmStatic fun setFollowState(fragment: ProfileFragment, follow: Boolean) =
            fragment.ProfileActionListener(0, fragment).setFollowState(follow)
    }

}

/** The value a UserProfile property holder reads from the user map. */
private val ItemProperty<*>.value: Any? get() = getValue(null, null)
