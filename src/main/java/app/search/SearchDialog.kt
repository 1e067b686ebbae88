/*
 * A full-screen search dialog that shows history, recently viewed things and live suggestions
 * through one SearchListAdapter. init wires the edit field, the list and the cancel button to
 * small listener classes that hold this dialog and call back into it, and searchDebouncer, with a
 * 300 ms window, feeds queries to SearchQueryListener. show resets the suggestion cache, loads
 * recently viewed things from LocalCache and focuses the field. openSearch starts the search
 * screen and records the query 500 ms later, while submitSearch sends a DeleteSearchHistory
 * request and updates the adapter. The companion object exposes static forms of three methods for
 * Java callers.
 */
package app.search

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.zallavia.app.R
import com.zallavia.app.common.FancyActivity
import com.zallavia.app.widgets.FancyTextView
import com.zallavia.app.widgets.SearchListAdapter
import app.api.request.FancyApi.ApiListener
import app.api.request.FancyApi.DeleteSearchHistory
import app.api.request.FancyApi.ResponseMap
import app.api.request.FancyApi.SearchHistory
import app.feed2.LocalCache
import app.ui.util.ThrottledDispatcher
import app.parser.ActivityParser
import androidx.core.content.ContextCompat

class SearchDialog(@JvmField val activity: FancyActivity) : Dialog(activity, 2131820990) {
    /**
     * Holds suggestion responses keyed by string. It is emptied on each show so an earlier
     * session's results are not reused.
     */
    @JvmField val suggestionCache = HashMap<String, ResponseMap>()
    @JvmField var adapter: SearchListAdapter? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * before searchDebouncer is assigned. init() must therefore not use searchDebouncer.
     */
    init {
        init()
    }

    @JvmField var searchDebouncer = ThrottledDispatcher<String>(
        300L,
        SearchQueryListener(this)
    )

    private fun init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // search dialog layout
        setContentView(layoutInflater.inflate(2131493121, null))

        // to ensure the layout covers the entire screen
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The adapter is created before the listeners so that SearchAdapterListener can be
        // attached to it.
        adapter = SearchListAdapter(activity, layoutInflater)
        findViewById<ListView>(R.id.search_dialog_listview)!!.adapter = adapter
        adapter!!.setListener(SearchAdapterListener(this))
        findViewById<EditText>(R.id.search_text)!!.addTextChangedListener(SearchTextWatcher2(this))
        findViewById<EditText>(R.id.search_text)!!
            .setOnEditorActionListener(EmailEditorActionListener(this))
        findViewById<FancyTextView>(R.id.search_cancel)!!
            .setOnClickListener(CancelClickListener2(this))
    }

    public override fun show() {
        // Returning early stops a second call from clearing the cache and the text of a dialog
        // that is already open.
        if (isShowing) {
            return
        }
        // Window.statusBarColor exists only from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = ContextCompat.getColor(context, 2131099952)
        }
        suggestionCache.clear()
        // Shows a loading state only when there is no history yet, so existing entries stay
        // visible while the cache loads.
        if (adapter != null && adapter!!.historySize == 0) {
            adapter?.showLoading()
        }
        // Reads "recently_things.dat" and passes 7 days in milliseconds, 7×24×60×60×1000 =
        // 604,800,000. The result goes to RecentlyViewedCallback.
        LocalCache.getInstance().loadCached(
            activity, false, RecentlyViewedCallback(this),
            "recently_things.dat",
            101, 7 * 24 * 60 * 60 * 1000L /* 7 days */, null
        )
        // setText also notifies SearchTextWatcher2, here with empty text.
        findViewById<EditText>(R.id.search_text)!!.setText("")
        // When the field is not focused yet, it is focused first and the keyboard is requested
        // once the dialog is shown.
        if (!findViewById<EditText>(R.id.search_text)!!.hasFocus()) {
            findViewById<EditText>(R.id.search_text)!!.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Posting defers the keyboard request until after super.show below has run. A direct
            // call could come before the dialog is visible.
            findViewById<EditText>(R.id.search_text)!!.post {
                imm.showSoftInput(findViewById(R.id.search_text), InputMethodManager.SHOW_IMPLICIT)
            }
        }


        super.show()
    }

    /**
     * Dismisses after 500 ms, and only if the dialog is still showing at that moment.
     */
    fun dismissDelayed() {
        findViewById<LinearLayout>(R.id.search_root)!!.postDelayed({
            if (isShowing) {
                dismiss()
            }
        }, 500L)
    }

    /**
     * A null query clears the whole history in the adapter, and any other query removes only that
     * entry. EmptyCallback ignores the request's outcome, so the list changes whether or not the
     * request succeeds.
     */
    fun submitSearch(query: String?) {
        // delete the history first, then update the list
        DeleteSearchHistory(activity, query).start(EmptyCallback())
        if (query == null) {
            adapter?.clearHistory()
        } else {
            adapter?.deleteHistory(query)
        }
    }

    /**
     * A null suggestion clears the suggestions. Otherwise the keywords, users and sellers from the
     * response are shown with the trimmed text. Nothing happens without an adapter.
     */
    fun showSuggestions(trimmedStr: String, suggestion: ResponseMap?) {
        if (suggestion == null) {
            if (adapter != null) {
                adapter!!.clearSuggestion()
            }
        } else {
            if (adapter != null) {
                val suggestions = suggestion.getStringList("keywords")
                val users = suggestion.getList("users")
                val sellers = suggestion.getList("sellers")
                adapter!!.showSuggestion(trimmedStr, suggestions, users, sellers)
            }
        }
    }

    fun openSearch(query: String?) {
        if (query != null) {
            // Trimming removes every char up to and including the space, so control characters go
            // too. A query such as "   " becomes empty, and nothing starts.
            val newQuery = query.trim { it <= ' ' }
            if (newQuery.isEmpty()) {
                return
            }
            activity.startActivity(
                ActivityParser.getSearchIntent(
                    activity, newQuery
                )
            )
            // AddHistoryTask runs 500 ms after the search screen is started, posted on the root
            // view.
            findViewById<LinearLayout>(R.id.search_root)!!.postDelayed(AddHistoryTask(this, newQuery), 500)
        }
    }

    fun loadRecentSearches() {
        SearchHistory(activity).start(SearchResultsCallback(this))
    }

    fun getTrimmedSearchText(): String {
        val text = findViewById<EditText>(R.id.search_text)!!
        val s = text.text.toString()
        // Uses the same trimming rule as openSearch, so the text returned here matches what would
        // be searched.
        return s.trim { it <= ' ' }
    }

    /**
     * Ignores result, error and cancel. Used where the response is not needed.
     */
    class EmptyCallback : ApiListener {
        override fun onResult(data: ResponseMap) {}
        override fun onError(message: String) {}
        override fun onCancel() {}
    }

    companion object {
        @JvmStatic fun openSearch(dialog: SearchDialog, query: String?) = dialog.openSearch(query)
        @JvmStatic fun getTrimmedSearchText(dialog: SearchDialog) = dialog.getTrimmedSearchText()
        @JvmStatic fun loadRecentSearches(dialog: SearchDialog) = dialog.loadRecentSearches()
    }
}
